/*
 * Binds sales-by-customer report rows to a list: each row shows a 1-based rank, the formatted
 * client name, the sales amount in the currency set in preferences, and the sales percentage. The
 * first six positions get their own text color for the amount and percentage, and views are
 * recycled through a CustomerHolder stored in each view's tag.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ReportsinvoiceDetailDao;

import java.util.ArrayList;

import app.util.AppUtils;

public class SalesByCustomerAdapter extends BaseAdapter {
	private ArrayList<ReportsinvoiceDetailDao> items;
	private Context context;
	private CustomerHolder holder;
	private SharedPreferences preferences;
	private String currency;
	private LayoutInflater inflater;
	
	
	/**
	 * Keeps the caller's list itself, not a copy, so changes to it show on the next redraw but the
	 * caller must still notify the adapter.
	 */
	public SalesByCustomerAdapter(Context context,ArrayList<ReportsinvoiceDetailDao> items){
		this.context=context;
		this.items=items;
		this.inflater=LayoutInflater.from(context);
		preferences =context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
	}
	@Override
	@SuppressLint({ "InflateParams", "DefaultLocale" })
	public View getView(final int position, View convertView, ViewGroup parent) {

        // Read on every bind, so a changed currency setting appears when rows are next drawn.
        currency	= preferences.getString("setting_currency","$");
        // Inflates only when there is no view to recycle; otherwise the tag holds the holder
        // created here.
        if (convertView == null) {
            holder = new CustomerHolder();
            convertView = inflater.inflate(R.layout.reports_salesbycustomer_listview_client_items_1, null);

            holder.clientNumber	   = (TextView) convertView.findViewById(R.id.textview_clientnumbers);
            holder.clientName	   = (TextView) convertView.findViewById(R.id.textview_clientnames);
            holder.clientSales	   = (TextView) convertView.findViewById(R.id.textview_clientsales);
            holder.salesPercentage = (TextView) convertView.findViewById(R.id.textview_salespercentage);

            convertView.setTag(holder);
		} else {
			holder = (CustomerHolder)convertView.getTag();
		}
		
		// Colors positions 0 to 5 with the "draft" color and then byclient2 to byclient6. Position
		// 6 and above hit the default branch, which leaves the text color as it is, so a recycled
		// view keeps the color it had.
		switch (position) {
		case 0:
			holder.clientSales.setTextColor(context.getResources().getColor(R.color.draft));
			holder.salesPercentage.setTextColor(context.getResources().getColor(R.color.draft));
			break;
		case 1:
			holder.clientSales.setTextColor(context.getResources().getColor(R.color.byclient2));
			holder.salesPercentage.setTextColor(context.getResources().getColor(R.color.byclient2));
			break;
		case 2:
			holder.clientSales.setTextColor(context.getResources().getColor(R.color.byclient3));
			holder.salesPercentage.setTextColor(context.getResources().getColor(R.color.byclient3));
			break;
		case 3:
			holder.clientSales.setTextColor(context.getResources().getColor(R.color.byclient4));
			holder.salesPercentage.setTextColor(context.getResources().getColor(R.color.byclient4));
			break;
		case 4:
			holder.clientSales.setTextColor(context.getResources().getColor(R.color.byclient5));
			holder.salesPercentage.setTextColor(context.getResources().getColor(R.color.byclient5));
			break;
		case 5:
			holder.clientSales.setTextColor(context.getResources().getColor(R.color.byclient6));
			holder.salesPercentage.setTextColor(context.getResources().getColor(R.color.byclient6));
			break;
		default:
			break;
		}
		// Numbers rows from 1, e.g. position 0 shows "1.".
		holder.clientNumber.setText((position+1) +".");
		holder.clientName.setText(AppUtils.formatClientName(context, items.get(position).getName()));
		// The amount is formatted first and the currency is then applied to that text.
		holder.clientSales.setText(AppUtils.formatCurrency(currency, AppUtils.formatAmount(items.get(position).getSales())));
		// The percentage value is shown as it is, followed by "%".
		holder.salesPercentage.setText(items.get(position).getPercentage()+"%");
		return convertView;
	}
	@Override
	public int getCount() {
		// A null items list throws here, since the constructor does not check it.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id.
		return position;
	}

	public class CustomerHolder {
	    public TextView clientNumber;//数字
	    public TextView clientName;//客户名
	    public TextView clientSales;//金额
	    public TextView salesPercentage;//百分比
	}

}
