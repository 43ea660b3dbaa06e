/*
 * Plain holder for one comment row: picture resource, author name, text and date string, set by
 * the constructor and changeable through setters.
 */
package com.be.mobile.lockton.pojo;

public class Comment {
    /**
     * Must be non-null when shown, because CommentArrayAdapter unboxes it into setImageResource.
     */
    public Integer commentPersonPictureRes;
    public String commentPersonName;
    public String commentText;
    /**
     * Kept as display text; nothing here parses it as a date.
     */
    public String commentDate;

    /**
     * Arguments are stored as given, with no checks.
     */
    public Comment(Integer commentPersonPictureRes, String commentPersonName,
                   String commentText, String commentDate) {
        this.commentPersonPictureRes = commentPersonPictureRes;
        this.commentPersonName = commentPersonName;
        this.commentText = commentText;
        this.commentDate = commentDate;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public String getCommentPersonName() {
        return commentPersonName;
    }

    public Integer getCommentPersonPictureRes() {
        return commentPersonPictureRes;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public void setCommentPersonName(String commentPersonName) {
        this.commentPersonName = commentPersonName;
    }

    public void setCommentPersonPictureRes(Integer commentPersonPictureRes) {
        this.commentPersonPictureRes = commentPersonPictureRes;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }
}
