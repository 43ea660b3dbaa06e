// Stand-in for the expanding collection card data: what one card of the card pager shows.
package com.ramotion.expandingcollection;

import java.util.List;

public interface ECCardData<T> {

    /** Drawable shown behind the pager while this card is selected, or null. */
    Integer getMainBackgroundResource();

    /** Drawable behind the card's head, or null. */
    Integer getHeadBackgroundResource();

    /** Items of the list under the card's head. */
    List<T> getListItems();
}
