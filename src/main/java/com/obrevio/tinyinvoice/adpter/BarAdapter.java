/*
 * Feeds a RecyclerView of chart bars: each ChartData becomes one histogram_item view with a
 * vertical progress bar, a name and an optional year label. Entries tagged 1 get the alternate bar
 * drawable and text color; all others get the normal ones. Every item except the last gets a 12 dp
 * right margin, so bars are spaced with no trailing gap. setData swaps the list and redraws
 * everything.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ChartData;

import java.util.List;

import app.util.AppUtils;

@Deprecated
public class BarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; getItemCount then reports 0.
     */
    private List<ChartData> items;
    private LayoutInflater inflater;
    private Context context;

    public BarAdapter(Context context, List<ChartData> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ChartData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    /**
     * Child views are looked up on every bind rather than cached in fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(final View itemView) {
            super(itemView);
        }

        /**
         * The cast is unchecked: the caller's target type must match the real view, or a
         * ClassCastException is thrown at the assignment.
         */
        @SuppressWarnings("unchecked")
        public <T extends View> T findView(final int id) {
            return (T) itemView.findViewById(id);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        final ChartData data = items.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        TextView name = viewHolder.findView(R.id.name);

        ProgressBar pb_vertical =viewHolder.findView(R.id.pb_vertical);
        // The float progress is rounded to the nearest int, e.g. 42.5 becomes 43, because
        // Math.round rounds halves up.
        float progress = data.getProgress();
        pb_vertical.setVisibility(View.VISIBLE);
        TextView year = viewHolder.findView(R.id.year);
        if(data.getTag() == 1){
            pb_vertical.setProgressDrawable(ContextCompat.getDrawable(context,R.drawable.progress_normal_lastyear));
            year.setTextColor(ContextCompat.getColor(context,R.color.draft));
        }else {
            pb_vertical.setProgressDrawable(ContextCompat.getDrawable(context,R.drawable.progress_normal));
            year.setTextColor(ContextCompat.getColor(context,R.color.progress_green));
        }
        pb_vertical.setProgress(Math.round(progress));
        name.setText(data.getName());
        // The year is shown only when it is non-null and non-empty; otherwise its text is cleared.
        if (data.getYear() != null && !"".equals(data.getYear())) {
            year.setVisibility(View.VISIBLE);
            year.setText(data.getYear());
        } else {
            year.setText("");
        }

        RelativeLayout layout = viewHolder.findView(R.id.rl_chart_item);
        // Both branches reset the margin, because holders are recycled and a view that was last
        // may later sit in the middle of the list.
        if (items.size() != 0 && position == items.size()-1){
            ViewGroup.MarginLayoutParams mp = (RecyclerView.LayoutParams) layout.getLayoutParams();
            mp.rightMargin = 0;
            layout.setLayoutParams(mp);
        }else {
            ViewGroup.MarginLayoutParams mp = (RecyclerView.LayoutParams) layout.getLayoutParams();
            // 12 dp is converted to pixels for the screen density.
            mp.rightMargin = AppUtils.dpToPx(context,12);
            layout.setLayoutParams(mp);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                      final int viewType) {
        // Inflating against the parent without attaching gives the item RecyclerView layout
        // params, which the margin code casts to.
        final View itemView = inflater.inflate(R.layout.histogram_item, parent,
                false);
        return new ViewHolder(itemView);
    }
}
