/*
 * Shows expense-by-category report rows in a list, one ReportShowDao per row, putting its first
 * four strings into the category, total amount, tax and tip columns. setReports replaces the data
 * with a copy of the given list and redraws. getView inflates or recycles a row through a holder
 * kept in the view tag, then binds text and paint settings.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class ExpenseCategoryAdapter2 extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private ExpenseCategoryHolder holder;
	private ArrayList<ReportShowDao> reports = new ArrayList<>();
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String currencySymbol;

	/**
	 * The list starts empty, so getCount is 0 until setReports is called.
	 */
	public ExpenseCategoryAdapter2(Activity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.preferences = preferences;
		editor = preferences.edit();
	}

	public void setReports(ArrayList<ReportShowDao> list) {
		// Copying means later changes to the caller's list are not shown until setReports is
		// called again.
		reports = new ArrayList<>(list);
		notifyDataSetChanged();
	}

	@SuppressLint({ "InflateParams", "DefaultLocale" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currencySymbol = preferences.getString("setting_currency", "$");
		if (convertView == null) {
			holder = new ExpenseCategoryHolder();
			convertView = inflater.inflate(
					R.layout.reports_expense_category_listview_items_1, null);
			holder.totalAmountText = (TextView) convertView
					.findViewById(R.id.total_amount_textview);
			holder.taxText = (TextView) convertView
					.findViewById(R.id.tax_textview);
			holder.categoryText = (TextView) convertView
					.findViewById(R.id.category_textview);
			holder.tipText = (TextView) convertView
					.findViewById(R.id.tip_textview);

			
			convertView.setTag(holder);
		} else {
			holder = (ExpenseCategoryHolder) convertView.getTag();
		}

		holder.totalAmountText.getPaint().setAntiAlias(true);
		holder.taxText.getPaint().setAntiAlias(true);
		// setFlags replaces the whole flag set, which clears anti-aliasing, so setAntiAlias must
		// come after it.
		holder.categoryText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		holder.categoryText.getPaint().setAntiAlias(true);
		ReportShowDao dao=reports.get(position);
		holder.categoryText.setText(dao.getString1());
		holder.totalAmountText.setText(dao.getString2());
		holder.taxText.setText(dao.getString3());
		holder.tipText.setText(dao.getString4());


		// Bold is switched off on every bind, so a recycled row never keeps bold text.
		holder.categoryText.getPaint().setFakeBoldText(false);
		holder.taxText.getPaint().setFakeBoldText(false);
		holder.totalAmountText.getPaint().setFakeBoldText(false);
		holder.tipText.getPaint().setFakeBoldText(false);


		return convertView;
	}

	public class ExpenseCategoryHolder {
		public TextView totalAmountText, taxText, categoryText, tipText;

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
