/*
 * Shows a per-item report in a list view. setData copies a list of report rows and asks the list
 * to redraw. getView fills five text views in each recycled row from the row object's first five
 * strings and always underlines the first one. The last row of the list is drawn in fake bold,
 * which sets it apart from the rows above it. Row views are reused through a holder kept in each
 * view's tag.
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
import app.util.AppLog;
import com.obrevio.tinyinvoice.dao.ReportShowDao;

import java.util.ArrayList;

public class ReportByItemAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Starts empty, so getCount returns 0 until setData is called.
	 */
	private ArrayList<ReportShowDao> data = new ArrayList<ReportShowDao>();
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private ItemHolder holder;
	private String currency;
    public ReportByItemAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);
		preferences = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}



	public void setData(ArrayList<ReportShowDao> mData){
		// Copying means later changes to the caller's list do not reach the adapter until setData
		// is called again.
		data = new ArrayList<ReportShowDao>(mData);
		this.notifyDataSetChanged();
		AppLog.logDebug("setData");
	}



	@SuppressLint({ "InflateParams", "DefaultLocale" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currency = preferences.getString("setting_currency", "$");

		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.reports_salesbyitems_listview_items_1, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.byitem_name_textview);
			holder.salesText = (TextView) convertView.findViewById(R.id.byitem_sales_textview);
			holder.qtyText = (TextView) convertView.findViewById(R.id.byitem_qty_textview);
			holder.rateAvgText = (TextView) convertView.findViewById(R.id.byitem_rateavg_textview);
			holder.taxText = (TextView) convertView.findViewById(R.id.byitem_tax_textview);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		{

			// setFlags replaces every paint flag with the underline flag alone, which is why
			// setAntiAlias must follow it to turn anti-aliasing back on.
			holder.nameText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			holder.nameText.getPaint().setAntiAlias(true);

		}

		ReportShowDao dao = data.get(position);
		// Both branches set fake bold explicitly because a recycled view keeps the paint state of
		// the row it last showed. For example, with 4 rows only position 3 is bold, and a view
		// moved from position 3 to 0 is reset to normal.
		if (position == data.size()-1) {
			holder.nameText.getPaint().setFakeBoldText(true);
			holder.salesText.getPaint().setFakeBoldText(true);
			holder.qtyText.getPaint().setFakeBoldText(true);
			holder.rateAvgText.getPaint().setFakeBoldText(true);
			holder.taxText.getPaint().setFakeBoldText(true);
		}else {
			holder.nameText.getPaint().setFakeBoldText(false);
			holder.salesText.getPaint().setFakeBoldText(false);
			holder.qtyText.getPaint().setFakeBoldText(false);
			holder.rateAvgText.getPaint().setFakeBoldText(false);
			holder.taxText.getPaint().setFakeBoldText(false);
		}
			holder.nameText.setText(dao.getString1());
			holder.salesText.setText(dao.getString2());
			holder.qtyText.setText(dao.getString3());
			holder.rateAvgText.setText(dao.getString4());
			holder.taxText.setText(dao.getString5());

		return convertView;
	}

	@Override
	public int getCount() {
		
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the report row itself, while getItemId returns only the position.
		return  data.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	public class ItemHolder{		
		public TextView nameText;
		public TextView salesText;
		public TextView qtyText;		
		public TextView rateAvgText;
		public TextView taxText;
		
	}

}
