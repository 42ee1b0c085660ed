/*
 * Binds sales-by-aging report rows to a list, one row per ReportShowDao, with its seven string
 * fields shown as a customer name, a total and five due columns. setReports replaces the data and
 * refreshes the list, and getView fills recycled row views through an AgingHolder kept in each
 * view's tag. The last row is drawn bold. Each amount cell is underlined and clickable, and a
 * click is passed to the listener set through setOnClickListener together with the row position
 * and a column code from 1 to 6.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ReportShowDao;

import java.util.ArrayList;

public class SalesAgingAdapter  extends BaseAdapter {
	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it is only
	 * meaningful inside that call.
	 */
	private AgingHolder holder;
    private Activity activity;
	private SharedPreferences preferences;
	private String currency;
	private LayoutInflater inflater;
	private MyApplication application;
	private SharedPreferences.Editor editor;
    /**
     * Starts empty, so getCount returns 0 and no rows are drawn until setReports is called.
     */
    private  ArrayList<ReportShowDao> reports = new ArrayList<>();

    /**
     * The inflater and the "tinyinvoice" preferences are both taken from the activity passed in.
     */
    public SalesAgingAdapter(Activity context, MyApplication application){
        this.activity =context;
		this.inflater =LayoutInflater.from(context);
		this.preferences =context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        this.application =application;
        this.editor = preferences.edit();

	}

    /**
     * Copies the list, so later changes to the caller's list do not show until setReports is
     * called again; a null argument throws from the ArrayList constructor.
     */
    public void setReports(ArrayList<ReportShowDao> reports) {
		this.reports = new ArrayList<>(reports);
		notifyDataSetChanged();
	}


    @Override
    @SuppressLint({"InflateParams", "DefaultLocale"})
	public View getView(final int position, View convertView, ViewGroup parent) {

        currency	= preferences.getString("setting_currency","$");

        // Inflates a new row only when the list has no view to recycle; otherwise it reuses the
        // holder stored in that view's tag, which skips the findViewById lookups.
        if (convertView==null) {
            holder = new AgingHolder();
            convertView = inflater.inflate(R.layout.reports_salesbyaging_listview_items_1, null);

            holder.customer  = (TextView) convertView.findViewById(R.id.aging_customer_textview);
            holder.total     = (TextView) convertView.findViewById(R.id.aging_total_textview);
            holder.currentDue= (TextView) convertView.findViewById(R.id.aging_currentdue_textview);
            holder.duePast1  = (TextView) convertView.findViewById(R.id.aging_duepast1_textview);
            holder.duePast2  = (TextView) convertView.findViewById(R.id.aging_duepast2_textview);
            holder.duePast3  = (TextView) convertView.findViewById(R.id.aging_duepast3_textview);
            holder.duePast4  = (TextView) convertView.findViewById(R.id.aging_duepast4_textview);

            // Stores the holder so the else branch can find it when this view comes back as
            // convertView.
            convertView.setTag(holder);
        } else {
            holder = (AgingHolder)convertView.getTag();
        }

        // setFlags replaces the paint's whole flag set, so anti-aliasing has to be switched back
        // on after each call; this runs on every bind, recycled views included.
        holder.total.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        holder.total.getPaint().setAntiAlias(true);//抗锯齿

        holder.currentDue.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        holder.currentDue.getPaint().setAntiAlias(true);//抗锯齿

        holder.duePast1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        holder.duePast1.getPaint().setAntiAlias(true);//抗锯齿

        holder.duePast2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        holder.duePast2.getPaint().setAntiAlias(true);//抗锯齿

        holder.duePast3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        holder.duePast3.getPaint().setAntiAlias(true);//抗锯齿

        holder.duePast4.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        holder.duePast4.getPaint().setAntiAlias(true);//抗锯齿

        // position must be below reports.size(), which getCount guarantees for rows the list asks
        // for.
        ReportShowDao report = reports.get(position);

		// Column mapping: string1 is the customer, string2 the total, string3 the current due
		// amount, and string4 to string7 fill the four past-due columns in order.
		holder.customer.setText(report.getString1());
		holder.total.setText(report.getString2());
		holder.currentDue.setText(report.getString3());
		holder.duePast1.setText(report.getString4());
		holder.duePast2.setText(report.getString5());
		holder.duePast3.setText(report.getString6());
		holder.duePast4.setText(report.getString7());
		// Only the final row is bold, e.g. with 5 reports only position 4. The else branch clears
		// bold because a recycled view may have been the last row before.
		if (position==reports.size()-1){
			holder.customer.getPaint().setFakeBoldText(true);
			holder.total.getPaint().setFakeBoldText(true);
			holder.currentDue.getPaint().setFakeBoldText(true);
			holder.duePast1.getPaint().setFakeBoldText(true);
			holder.duePast2.getPaint().setFakeBoldText(true);
			holder.duePast3.getPaint().setFakeBoldText(true);
			holder.duePast4.getPaint().setFakeBoldText(true);
		}else {
			holder.customer.getPaint().setFakeBoldText(false);
			holder.total.getPaint().setFakeBoldText(false);
			holder.currentDue.getPaint().setFakeBoldText(false);
			holder.duePast1.getPaint().setFakeBoldText(false);
			holder.duePast2.getPaint().setFakeBoldText(false);
			holder.duePast3.getPaint().setFakeBoldText(false);
			holder.duePast4.getPaint().setFakeBoldText(false);
		}

		// A new listener is attached on each bind and captures this row's position, so a recycled
		// view never reports its old position. The codes are total 1, current due 2, and the four
		// past-due columns 3 to 6.
		holder.total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
					// clickListener is read when the click happens, so a listener set after the
					// rows are drawn still receives clicks, and clicks are ignored while it is
					// null.
					if (clickListener !=null)
						clickListener.onItemClick(v, position, 1);
            }
		});
        holder.currentDue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (clickListener !=null)
            		clickListener.onItemClick(v, position, 2);
            }
        });
        holder.duePast1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener !=null)
                    clickListener.onItemClick(v, position, 3);
            }
        });
        holder.duePast2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener !=null)
                    clickListener.onItemClick(v, position, 4);
            }
        });
        holder.duePast3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener !=null)
                    clickListener.onItemClick(v, position, 5);
            }
        });
        holder.duePast4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener !=null)
                    clickListener.onItemClick(v, position, 6);
            }
        });

        return convertView;
	}

	/**
	 * Caches the seven cell views of one row so that recycled rows skip the view lookups.
	 */
	public class AgingHolder {
	    public TextView customer;
	    public TextView total;
	    public TextView currentDue;
	    public TextView duePast1;
	    public TextView duePast2;
	    public TextView duePast3;
	    public TextView duePast4;
	}

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int i) {
        return reports.get(i);
    }

    /**
     * Uses the position as the id, so ids are not stable when the list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Uses the listener type declared in SalesAgingRightAdapter; it receives the clicked view, the
     * row position and the column code.
     */
    public SalesAgingRightAdapter.RightItemClickListener clickListener;

    public void setOnClickListener(SalesAgingRightAdapter.RightItemClickListener listener) {
        this.clickListener = listener;
    }


}
