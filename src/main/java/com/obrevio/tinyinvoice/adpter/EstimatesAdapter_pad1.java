/*
 * Binds estimates to rows of the tablet invoices_item_pad layout, capped at showCount rows (15
 * after construction). Besides the selection checkboxes, it keeps one highlighted row. Outside
 * selectionMode, the row whose position equals selectedPosition gets selectbackgroud2 and every
 * other row gets selectbackgroud1. The client name comes only from the whoHas ID looked up in
 * clientMap, and the amount shown is the stored total. setSelectedPosition and setEditMode only
 * store values.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.util.AppUtils;

/**
 * Tablet variant of the estimates row adapter, adding a highlighted selected row.
 */
@Deprecated
public class EstimatesAdapter_pad1 extends RecyclerView.Adapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<InvoiceDao> invoices;
	private String currencyCode;
	
	/**
	 * Starts at 0 as an int field default, so the first row is highlighted until
	 * setSelectedPosition is called.
	 */
	private int selectedPosition;
	
	public boolean selectionMode;
	
	private SharedPreferences prefs;
	
	private HashMap<String, ClientDao> clientMap;
	/**
	 * Public row cap; 15 after construction.
	 */
	public int showCount;

	public EstimatesAdapter_pad1(Context context, ArrayList<InvoiceDao> invoices, HashMap<String, ClientDao> clientMap, SharedPreferences prefs) {
		this.context = context;
		this.invoices = invoices;
		this.clientMap = clientMap;
		this.prefs = prefs;
		inflater = LayoutInflater.from(context);
		// Cached once from setting_currency with "$" as the default; prefs must be non-null.
		currencyCode = prefs.getString("setting_currency", "$");
		showCount = 15;
	}

	/**
	 * The row to highlight; -1 highlights none. The caller refreshes the rows.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void setEditMode(boolean editMode) {
		selectionMode = editMode;
	}
	
	/**
	 * Returns min(showCount, invoices.size()). For example, 3 invoices give 3 and 20 invoices give
	 * 15.
	 */
	@Override
	public int getItemCount() {
		// The row count is capped by showCount.
		if(showCount > invoices.size()) {
			return invoices.size();
		} else {
			return showCount;
		}
	}
	
	/**
	 * IDs equal positions, so an ID names a slot in the list rather than a particular estimate.
	 */
	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final ViewHolder vh = (ViewHolder) holder;

        // Cleared first so a recycled row never keeps the previous client's name when this
        // estimate's whoHas has no match. clientMap must be non-null here, since it is queried
        // without a check.
        vh.clientText.setText("");
        if(invoices.get(position) != null && invoices.get(position).getWhoHas() != null && clientMap.get(invoices.get(position).getWhoHas()) != null
                && clientMap.get(invoices.get(position).getWhoHas()).getCompany() != null) {
            vh.clientText.setText(clientMap.get(invoices.get(position).getWhoHas()).getCompany());
        }

		Date date = AppUtils.parseDate(invoices.get(position).getCreateDate());
		// Although the view is named for a due date, it is filled with the formatted create date,
		// using Date_formatIndex (default 5).
		vh.dueDateText.setText(AppUtils.formatDate(date, prefs.getInt("Date_formatIndex", 5)));
		// The layout's partially-paid label is emptied and hidden on every bind of these rows.
		vh.paidPartiallyText.setText("");
		vh.paidPartiallyText.setVisibility(View.GONE);
		vh.sentStatusText.setText("| " + context.getResources().getString(R.string.sent));
		
		// Reads the stored total through Double.valueOf. A null string throws NullPointerException
		// and a non-numeric one throws NumberFormatException.
		double total = Double.valueOf(invoices.get(position).getTotalMoney());
		
		vh.statusText.setText(AppUtils.getStatusText(context, invoices.get(position).getStatus()));
		
		// Colours come from plain color resources and are the same for every status.
		vh.statusText.setTextColor(ContextCompat.getColorStateList(context, R.color.createtime));
		vh.salesPriceText.setTextColor(ContextCompat.getColorStateList(context, R.color.draft));
		vh.dueDateText.setTextColor(ContextCompat.getColorStateList(context, R.color.createtime));
		vh.numberText.setTextColor(ContextCompat.getColorStateList(context, R.color.createtime));

		vh.salesPriceText.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount(total)));
		vh.numberText.setText(invoices.get(position).getInvoiceNum());
		
		// In selectionMode every row uses the plain background, so the checkbox alone marks chosen
		// rows and the highlight is not shown.
		if (selectionMode) {
			vh.layout.setBackgroundResource(R.drawable.selectbackgroud1);
			vh.checkBox.setVisibility(View.VISIBLE);
			if (invoices.get(position).getIschecked()) {
				vh.checkBox.setSelected(true);
			} else {
				vh.checkBox.setSelected(false);
			}
		} else {
			// For example, after setSelectedPosition(2) and a refresh, only row 2 gets
			// selectbackgroud2. A value of -1 matches no row.
			if (selectedPosition == position) {
				vh.layout.setBackgroundResource(R.drawable.selectbackgroud2);
			} else {
				vh.layout.setBackgroundResource(R.drawable.selectbackgroud1);
			}
			
			
			vh.checkBox.setVisibility(View.GONE);
		}
		
		// isSent is an int flag, and only the value 1 shows the sent label.
		if(invoices.get(position).getIsSent() == 1) {
			vh.sentStatusText.setVisibility(View.VISIBLE);
		} else {
			vh.sentStatusText.setVisibility(View.GONE);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with attachToRoot false so RecyclerView attaches the row while it takes layout
		// params from the parent.
		View view = inflater.inflate(R.layout.invoices_item_pad, parent, false);
		return new ViewHolder(view);
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout layout;
		public TextView statusText;
		public TextView clientText;
		public TextView sentStatusText;
		public TextView numberText;
        public TextView dueDateText;
		public TextView paidPartiallyText;
	    public TextView salesPriceText;
	    public TextView lineText;
	    /**
	     * Field initializers run after super(view) has set itemView, so this lookup searches the
	     * row view being held.
	     */
	    public TextView nullText = (TextView) itemView.findViewById(R.id.textview_null);
		public ImageView checkBox;

        public ViewHolder(View view) {
            super(view);
            checkBox = (ImageView) view.findViewById(R.id.invoices_check_pad);
			layout = (LinearLayout) view.findViewById(R.id.invoices_linearlayout1_pad);
			statusText = (TextView) view.findViewById(R.id.invoices_status_pad);
			clientText = (TextView) view.findViewById(R.id.invoices_client_pad);
			dueDateText = (TextView) view.findViewById(R.id.invoices_duedate_pad);
			salesPriceText = (TextView) view.findViewById(R.id.invoices_salesprice_pad);
			numberText = (TextView) view.findViewById(R.id.invoices_number_pad);
			lineText = (TextView) view.findViewById(R.id.textview_line_pad);
			paidPartiallyText = (TextView) view.findViewById(R.id.invoices_paidpartially_pad);
			sentStatusText = (TextView) view.findViewById(R.id.invoices_sentstatu_pad);
		}
	}
}
