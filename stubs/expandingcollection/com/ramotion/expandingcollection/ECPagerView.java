// Stand-in for the expanding collection card pager: the cards side by side in a ViewPager, one swipe per card.
package com.ramotion.expandingcollection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class ECPagerView extends FrameLayout {

    public interface OnCardSelectedListener {
        /**
         * selectedPosition: the card now shown; scrolledOffset: how many cards it moved by
         * (negative to the left, 0 for the first report); totalOffset: the number of cards.
         */
        void cardSelected(int selectedPosition, int scrolledOffset, int totalOffset);
    }

    private final ViewPager pager;
    private int cardWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int cardHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private ECPagerViewAdapter adapter;
    private ECBackgroundSwitcherView backgroundSwitcher;
    private OnCardSelectedListener onCardSelectedListener;
    private int selected;

    public ECPagerView(Context context) {
        this(context, null);
    }

    public ECPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    /** Card size in pixels, and how many cards are kept built on each side of the one shown. */
    public void setAttributes(int cardWidth, int cardHeight, int cardsOnEachSide) {
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
        pager.setOffscreenPageLimit(cardsOnEachSide);
        if (adapter != null) {
            adapter.setCardSize(cardWidth, cardHeight);
        }
    }

    public void setPagerViewAdapter(ECPagerViewAdapter adapter) {
        this.adapter = adapter;
        adapter.setCardSize(cardWidth, cardHeight);
        pager.setAdapter(adapter);
        select(pager.getCurrentItem());
    }

    public void setBackgroundSwitcherView(ECBackgroundSwitcherView view) {
        backgroundSwitcher = view;
        select(selected);
    }

    /** The listener hears about the card shown now, then about each card selected after it. */
    public void setOnCardSelectedListener(OnCardSelectedListener listener) {
        onCardSelectedListener = listener;
        select(selected);
    }

    private void select(int position) {
        int moved = position - selected;
        selected = position;
        if (adapter == null || position >= adapter.getCount()) {
            return;
        }
        if (backgroundSwitcher != null) {
            backgroundSwitcher.show(adapter.getCard(position).getMainBackgroundResource());
        }
        if (onCardSelectedListener != null) {
            onCardSelectedListener.cardSelected(position, moved, adapter.getCount());
        }
    }
}
