package com.obrevio.tinyinvoice.ViewPagerStyleGallery;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * PagerAdapter that works like a list adapter: subclasses give each page through getView, and a
 * page removed from the pager is handed back as convertView for the next one.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * Views taken out of the pager, waiting to be handed to getView again.
     */
    private final ArrayList<View> recycledViews = new ArrayList<View>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses the most recently removed view. With none waiting, getView gets null and must
        // inflate its own.
        View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The view is kept rather than dropped, so the next page built can reuse it.
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    /**
     * Pages are rebuilt on every notifyDataSetChanged, since their content may have changed.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
