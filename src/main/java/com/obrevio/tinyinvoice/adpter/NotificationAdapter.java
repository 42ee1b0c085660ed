/*
 * Builds up to maxCount invoice notification rows, each showing the invoice number, how far off
 * the due date is, the formatted due date and an unread marker. getView recycles a tagged holder,
 * then parses the invoice's due date with AppUtils and compares it with the current time. From
 * that comparison it picks "today", "1 day" or "N days". The date pattern comes from the
 * "Date_formatIndex" preference, which defaults to 5.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.util.AppUtils;

public class NotificationAdapter extends BaseAdapter {
	
	private NotificationViewHolder holder;
	private LayoutInflater inflater;
	private ArrayList<InvoiceDao> invoices;
	private Context context;
	private MyApplication app;
	private SharedPreferences prefs;
	/**
	 * Caps the rows: 3 invoices give 3 rows, and 40 give 15.
	 */
	public int maxCount = 15;
	
	public NotificationAdapter (Context context, ArrayList<InvoiceDao> invoices, MyApplication app, SharedPreferences prefs) {
		this.context = context;
		this.invoices = invoices;
		inflater = LayoutInflater.from(context);
		this.app = app;
		this.prefs = prefs;
	}
	
	
	@Override
	public int getCount() {
		
		if(maxCount > invoices.size()){
			return invoices.size();
		}
		
		return maxCount;
	}

	@Override
	public Object getItem(int position) {
		return invoices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new NotificationViewHolder();
			convertView = inflater.inflate(R.layout.notification_item, null);
			holder.layout = (LinearLayout)convertView.findViewById(R.id.notification_linearlayout1);
			holder.nameText = (TextView)convertView.findViewById(R.id.notification_name);
			holder.dueText = (TextView)convertView.findViewById(R.id.notification_due);
			holder.dueDateText = (TextView) convertView.findViewById(R.id.notification_duedate);
			holder.unreadIndicator = (TextView) convertView.findViewById(R.id.isrendnotification);
			convertView.setTag(holder);
		}else{
			holder = (NotificationViewHolder) convertView.getTag();
		}
		// The invoice is read through getItem, so it comes from the same list as the capped count.
		InvoiceDao dao = (InvoiceDao) getItem(position);
		holder.nameText.setText( 
				context.getResources().getString(R.string.invoice_number)+" "+dao.getInvoiceNum()+" ");

		// Holds the current moment, which the due date is measured against.
		Calendar duetimeCalendar = Calendar.getInstance();//得到当前

		Date duedate =  AppUtils.parseDate(dao.getDueDate());
		
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(duedate);
		
		String zhifuDate = "";
		
		// A due time later than now, even by minutes, takes this branch.
		if(calendar.getTimeInMillis() > duetimeCalendar.getTimeInMillis() ){
			// Both times are reduced to whole days since the epoch before subtracting, so only the
			// date change counts, not hours. For example, a due time 30 hours ahead but crossing
			// two day boundaries gives 2. The millisecond values are shifted by the time zone
			// offset, so the boundaries are local midnights.
			long dday =AppUtils.localDay(calendar.getTimeInMillis()) - AppUtils.localDay(duetimeCalendar.getTimeInMillis());
			// A difference of 1 uses the singular unit, and 0 means due later today.
			if(dday == 1l){
				zhifuDate = "1 "+context.getResources().getString(R.string.textview_day);
			}else if(dday == 0l){
				zhifuDate = context.getResources().getString(R.string.textview_today);
			}else{
				zhifuDate = ""+dday+" "+
						context.getResources().getString(R.string.textview_days);
			}
		}else if(calendar.getTimeInMillis() == duetimeCalendar.getTimeInMillis()){
			zhifuDate = context.getResources().getString(R.string.textview_today);
		}else{
			// For a past due date, the same local day still reads as today; an earlier day leaves
			// zhifuDate empty, so only the "due" label shows.
			long dday =AppUtils.localDay(duetimeCalendar.getTimeInMillis()) - AppUtils.localDay(calendar.getTimeInMillis());
			if(dday == 0l){
				zhifuDate = context.getResources().getString(R.string.textview_today);
			}
		}

		holder.dueText.setText(context.getResources().getString(R.string.notification_due)+" "+zhifuDate);
		
		Date date_invoice =  AppUtils.parseDate(dao.getDueDate());
		// The due date is parsed again here and formatted with the stored pattern index, which
		// defaults to 5.
		holder.dueDateText.setText(context.getResources().getString(R.string.notification_duedate)+" "+AppUtils.formatDate(date_invoice, prefs.getInt("Date_formatIndex", 5)));
		
		//设置未读通知标志
		if(dao.getIsReadNotification()!=null&&dao.getIsReadNotification().equals("YES")){
			// Only the exact string "YES" hides the marker; null or any other value takes the else
			// branch and shows it.
			holder.unreadIndicator.setVisibility(View.GONE);
		}else{
			holder.unreadIndicator.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	public class NotificationViewHolder{
		public LinearLayout layout;
		public TextView nameText;
		public TextView dueText;
		public TextView dueDateText;
		public TextView unreadIndicator; // 未读通知标志
	}

}
