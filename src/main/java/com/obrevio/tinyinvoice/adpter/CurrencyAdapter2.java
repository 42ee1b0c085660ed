/*
 * Feeds a list of currencies to an Android list view, one row per entry of a two-dimensional
 * string array. Each row shows its entry's second string, and only the row whose index equals the
 * selected index shows the selection icon. getView inflates a row once, keeps its icon and text
 * views in a holder stored in the row's tag, and refills recycled rows from that holder.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;

public class CurrencyAdapter2 extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Each inner array needs at least two strings, since getView reads index 1; a shorter entry
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private String[][] currencies;
	private CurrencyHolder holder = null;
	/**
	 * A value outside 0 to length-1 leaves every row without the icon.
	 */
	protected int selectedIndex;

	public CurrencyAdapter2(Context context, String[][] currencies, int cuIndex) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.currencies = currencies;
		selectedIndex = cuIndex;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new CurrencyHolder();
			convertView = inflater.inflate(R.layout.currency_list_item, null);
			holder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.currency_selecter);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.currencytext);
			convertView.setTag(holder);
		} else {
			holder = (CurrencyHolder) convertView.getTag();
		}

		holder.nameText.setText(currencies[position][1]);
		if (position == selectedIndex) {
			holder.selectedIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space in the row, unlike GONE.
			holder.selectedIcon.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return currencies.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the currency entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class CurrencyHolder {
		public ImageView selectedIcon;
		public TextView nameText;
	}
}
