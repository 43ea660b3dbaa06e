// Stand-in for the expanding collection pager adapter: builds each card (a head above a list) and has the app fill it.
package com.ramotion.expandingcollection;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class ECPagerViewAdapter extends PagerAdapter {

    private final Context ecContext;
    private final List<ECCardData> ecDataset;
    private int ecCardWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int ecCardHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    public ECPagerViewAdapter(Context context, List<ECCardData> dataset) {
        ecContext = context;
        ecDataset = dataset;
    }

    /** Fills one card: its head container and the list under it. */
    public abstract void instantiateCard(LayoutInflater inflater, ViewGroup head, ListView list, ECCardData data);

    void setCardSize(int width, int height) {
        ecCardWidth = width;
        ecCardHeight = height;
    }

    ECCardData getCard(int position) {
        return ecDataset.get(position);
    }

    @Override
    public int getCount() {
        return ecDataset == null ? 0 : ecDataset.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ECCardData data = ecDataset.get(position);

        FrameLayout head = new FrameLayout(ecContext);
        if (data.getHeadBackgroundResource() != null) {
            head.setBackgroundResource(data.getHeadBackgroundResource());
        }
        ListView list = new ListView(ecContext);

        LinearLayout card = new LinearLayout(ecContext);
        card.setOrientation(LinearLayout.VERTICAL);
        card.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        card.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        FrameLayout page = new FrameLayout(ecContext);
        page.addView(card, new FrameLayout.LayoutParams(ecCardWidth, ecCardHeight, Gravity.CENTER));

        instantiateCard(LayoutInflater.from(ecContext), head, list, data);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
