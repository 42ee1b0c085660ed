/*
 * Pages three guide messages in a ViewPager by reporting a very large page count and choosing the
 * message from the position modulo 3, so swiping keeps cycling through them. Each page is inflated
 * fresh, tagged with its position and added to the container; destroyItem removes it again.
 * isViewFromObject works because instantiateItem returns the page view itself as its key object.
 */
package com.obrevio.tinyinvoice.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obrevio.tinyinvoice.R;

public class GuideSubscriptionAdapter extends PagerAdapter {
    private Activity activity;
    public GuideSubscriptionAdapter(Activity activity){
        this.activity = activity;
    }


    /**
     * 4000 * 3 = 12000 pages. Because it is a multiple of 3, every cycle of the three messages is
     * complete.
     */
    @Override
    public int getCount() {
        return 4000 * 3;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_subs_subscription,null);
        TextView title_tv = (TextView)view.findViewById(R.id.title_tv);
        TextView content_tv = (TextView)view.findViewById(R.id.content_tv);
        // Example: position 7 gives 7 % 3 = 1, so the page shows the second title and message.
        switch (position%3){
            case 0:
                title_tv.setText(activity.getResources().getString(R.string.guide_comment_title_1));
                content_tv.setText(activity.getResources().getString(R.string.guide_comment_msg_1));
                break;
            case 1:
                title_tv.setText(activity.getResources().getString(R.string.guide_comment_title_2));
                content_tv.setText(activity.getResources().getString(R.string.guide_comment_msg_2));
                break;
            case 2:
                title_tv.setText(activity.getResources().getString(R.string.guide_comment_title_3));
                content_tv.setText(activity.getResources().getString(R.string.guide_comment_msg_3));
                break;
        }
        // The tag holds the page position, so callers can tell which page a view belongs to.
        view.setTag(position);
        container.addView(view);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
