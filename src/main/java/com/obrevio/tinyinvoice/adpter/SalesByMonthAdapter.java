/*
 * Shows sales-by-month report rows, one ReportShowDao per row, writing its seven strings into
 * seven text columns in order. setReports swaps in a copy of the list and redraws. getView
 * inflates or recycles a row through a holder in the view tag, reapplies the column styling, then
 * sets the text. The first column is underlined and colored with the sent color, columns two to
 * four are left-aligned with a small left padding, and the seventh column and its divider are
 * forced visible.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ReportShowDao;

import java.util.ArrayList;

import app.util.AppUtils;

public class SalesByMonthAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private SalesByMonthHolder holder;
	private ArrayList<ReportShowDao> reports = new ArrayList<>();
	private SharedPreferences preferences;



	/**
	 * The list starts empty, so nothing shows until setReports runs.
	 */
	public SalesByMonthAdapter(Context context, SharedPreferences preferences) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.preferences = preferences;
	}

	public void setReports(ArrayList<ReportShowDao> list) {
		// Copying means later edits to the caller's list are not shown until setReports is called
		// again.
		reports = new ArrayList<>(list);
		notifyDataSetChanged();
	}

	@SuppressLint({ "InflateParams", "DefaultLocale" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new SalesByMonthHolder();
			convertView = inflater.inflate(
					R.layout.reports_salesbymouth_listview_items_1, null);
			holder.firstText = (TextView) convertView
					.findViewById(R.id.textview_1);
			holder.secondText = (TextView) convertView
					.findViewById(R.id.textview_2);
			holder.thirdText = (TextView) convertView
					.findViewById(R.id.textview_3);
			holder.fourthText = (TextView) convertView
					.findViewById(R.id.textview_4);
			holder.fifthText = (TextView) convertView
					.findViewById(R.id.textview_5);
			holder.sixthText = (TextView) convertView
					.findViewById(R.id.textview_6);
			holder.line2Text = (TextView) convertView
					.findViewById(R.id.textview_line2);
			holder.seventhText = (TextView) convertView
					.findViewById(R.id.textview_7);
			holder.line7Text = (TextView) convertView
					.findViewById(R.id.textview_line7);
			convertView.setTag(holder);
		} else {
			holder = (SalesByMonthHolder) convertView.getTag();
		}



		// Styling is reapplied on every bind rather than only at inflation, so each row looks the
		// same however its view was recycled.
		holder.firstText
				.setTextColor(context.getResources().getColor(R.color.sent));
		holder.secondText
				.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		holder.thirdText
				.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		holder.fourthText
				.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		// 5 dp converted to pixels for this screen's density, e.g. 10 px at density 2; it is
		// applied as left padding only.
		int padding = AppUtils.dpToPx(context, 5);
		holder.secondText.setPadding(padding, 0, 0, 0);
		holder.thirdText.setPadding(padding, 0, 0, 0);
		holder.fourthText.setPadding(padding, 0, 0, 0);

		// Visibility is set on each bind, so column seven and its line show in every row.
		holder.seventhText.setVisibility(View.VISIBLE);
		holder.line7Text.setVisibility(View.VISIBLE);
		

		// setFlags replaces the whole flag set, which clears anti-aliasing, so setAntiAlias must
		// follow it.
		holder.firstText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		holder.firstText.getPaint().setAntiAlias(true);
		holder.firstText.getPaint().setFakeBoldText(false);
		holder.secondText.getPaint().setFakeBoldText(false);
		holder.thirdText.getPaint().setFakeBoldText(false);
		holder.fourthText.getPaint().setFakeBoldText(false);
		holder.fifthText.getPaint().setFakeBoldText(false);
		holder.sixthText.getPaint().setFakeBoldText(false);
		holder.seventhText.getPaint().setFakeBoldText(false);


		// Strings map to columns by index, from string1 in the first text through string7 in the
		// seventh.
		ReportShowDao dao=reports.get(position);
		holder.firstText.setText(dao.getString1());
		holder.secondText.setText(dao.getString2());
		holder.thirdText.setText(dao.getString3());
		holder.fourthText.setText(dao.getString4());
		holder.fifthText.setText(dao.getString5());
		holder.sixthText.setText(dao.getString6());
		holder.seventhText.setText(dao.getString7());
		


		return convertView;
	}

	public class SalesByMonthHolder {
		public TextView firstText, secondText, thirdText, fourthText, line2Text,
				seventhText, line7Text;
		public TextView fifthText, sixthText;
	}

	@Override
	public int getCount() {
		return reports.size();
	}

	@Override
	public Object getItem(int position) {
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	

}
