/*
 * Shows a monthly report as a list with six text columns per row. setData replaces the adapter's
 * copy of the rows and asks the list to redraw. getView refills each recycled row from the row
 * object's first six strings, colors and underlines the first column, and draws the final row in
 * fake bold. Views are reused through a holder kept in each row view's tag, so the list must be
 * filled before any row is shown.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ReportShowDao;

import java.util.ArrayList;

public class ReportByMonthAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private MonthHolder holder;
	/**
	 * Empty until setData is called, so the list shows no rows before data arrives.
	 */
	private ArrayList<ReportShowDao> data = new ArrayList<ReportShowDao>();

	private SharedPreferences preferences;
	public int pageSize = 15;

	public ReportByMonthAdapter(Context context, SharedPreferences preferences) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.preferences = preferences;
	}

	public void setData(ArrayList<ReportShowDao> list) {
		// A copy is taken, so the caller may reuse or clear its own list without changing what is
		// shown.
		data = new ArrayList<>(list);
		this.notifyDataSetChanged();
	}


	@SuppressLint({"InflateParams", "DefaultLocale"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new MonthHolder();
			convertView = inflater.inflate(R.layout.reports_salesbymouth_listview_items_1, null);
			holder.column1 = (TextView) convertView.findViewById(R.id.textview_1);
			holder.column2 = (TextView) convertView.findViewById(R.id.textview_2);
			holder.column3 = (TextView) convertView.findViewById(R.id.textview_3);
			holder.column4 = (TextView) convertView.findViewById(R.id.textview_4);
			holder.column5 = (TextView) convertView.findViewById(R.id.textview_5);
			holder.column6 = (TextView) convertView.findViewById(R.id.textview_6);
			holder.lineView = (TextView) convertView.findViewById(R.id.textview_line2);

			convertView.setTag(holder);
		} else {
			holder = (MonthHolder) convertView.getTag();
		}
		{

			// Color, underline and anti-alias are the same for every row and are reapplied on each
			// bind. setFlags replaces all paint flags with underline only, which is why
			// anti-aliasing is turned back on right after it.
			holder.column1.setTextColor(context.getResources().getColor(R.color.sent));
			holder.column1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			holder.column1.getPaint().setAntiAlias(true);

		}
		ReportShowDao dao = data.get(position);
		// Both branches set fake bold explicitly because a recycled view may last have shown the
		// bold final row. For example, with 13 rows position 12 is bold and positions 0 to 11 are
		// normal.
		if (position == data.size()-1) {
			holder.column1.getPaint().setFakeBoldText(true);
			holder.column2.getPaint().setFakeBoldText(true);
			holder.column3.getPaint().setFakeBoldText(true);
			holder.column4.getPaint().setFakeBoldText(true);
			holder.column5.getPaint().setFakeBoldText(true);
			holder.column6.getPaint().setFakeBoldText(true);
		}else {
			holder.column1.getPaint().setFakeBoldText(false);
			holder.column2.getPaint().setFakeBoldText(false);
			holder.column3.getPaint().setFakeBoldText(false);
			holder.column4.getPaint().setFakeBoldText(false);
			holder.column5.getPaint().setFakeBoldText(false);
			holder.column6.getPaint().setFakeBoldText(false);
		}
		holder.column1.setText(dao.getString1());
		holder.column2.setText(dao.getString2());
		holder.column3.setText(dao.getString3());
		holder.column4.setText(dao.getString4());
		holder.column5.setText(dao.getString5());
		holder.column6.setText(dao.getString6());
		return convertView;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row object, while getItemId returns the position.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public class MonthHolder {
		public TextView column1;
		public TextView column2;
		public TextView column3;
		public TextView column4;
		public TextView column5;
		public TextView column6;
		public TextView lineView;

	}

}
