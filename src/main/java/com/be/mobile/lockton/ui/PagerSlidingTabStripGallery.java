package com.be.mobile.lockton.ui;

/**
 * Tab strip of the gallery pager. The code only uses its icon contract, which galeriaAdapter
 * implements; no layout places the strip itself.
 */
public class PagerSlidingTabStripGallery {

    /**
     * Gives the drawable shown on the tab of each page.
     */
    public interface IconTabProvider {
        /**
         * Returns a drawable resource id for the tab of the page at position.
         */
        int getPageIconResId(int position);
    }
}
