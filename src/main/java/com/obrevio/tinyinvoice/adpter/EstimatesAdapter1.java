/*
 * Binds a capped list of estimates to rows of the estimatesandpo_item layout for a RecyclerView.
 * The currency symbol is read from preferences once, in the constructor, while the date format
 * index is read again on every bind. getItemCount limits the visible rows to showCount, which is
 * 15 after construction. onBindViewHolder fills each row from the InvoiceDao at that position and
 * looks up the client name through clientMap. selectionMode and showCount are public fields set by
 * the caller, and changing them does not redraw any row.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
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
 * Row adapter for estimate items capped at showCount rows.
 */
@Deprecated
public class EstimatesAdapter1 extends RecyclerView.Adapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<InvoiceDao> invoices;
	/**
	 * Cached at construction from setting_currency with "$" as the default, so a later change to
	 * that preference is not seen by this adapter.
	 */
	private String currencyCode;
	
	/**
	 * When true, each bound row shows its checkbox, selected according to the invoice's checked
	 * flag.
	 */
	public boolean selectionMode;
	private SharedPreferences prefs;
	private HashMap<String, ClientDao> clientMap;
	/**
	 * Public so the caller can change the row cap; a new value takes effect at the next layout or
	 * refresh.
	 */
	public int showCount;

	/**
	 * prefs must be non-null because the currency is read here. The invoices list and clientMap
	 * are stored by reference, so later changes to them show up on the next bind.
	 */
	public EstimatesAdapter1(Context context, ArrayList<InvoiceDao> invoices, HashMap<String, ClientDao> clientMap, SharedPreferences prefs) {
		this.context = context;
		this.invoices = invoices;
		this.clientMap = clientMap;
		this.prefs = prefs;
		inflater = LayoutInflater.from(context);
		currencyCode = prefs.getString("setting_currency", "$");
		showCount = 15;
	}

	/**
	 * Turns the row checkboxes on or off; the caller refreshes the rows.
	 */
	public void setEditMode(boolean editMode) {
		selectionMode = editMode;
	}
	
	/**
	 * Returns the smaller of showCount and invoices.size(): with 40 invoices and showCount 15 it
	 * returns 15, and with 9 invoices it returns 9. invoices must be non-null.
	 */
	@Override
	public int getItemCount() {
		// Shows at most showCount rows.
		if(showCount > invoices.size()) {
			return invoices.size();
		} else {
			return showCount;
		}
	}

	/**
	 * Every view is set on every call because recycled holders keep the state of the row they
	 * showed before, which is why each visibility and selected flag is written in both branches.
	 */
	@SuppressLint({"InflateParams", "ResourceType"})
    @Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final ViewHolder vh = (ViewHolder) holder;
		
		// The sent label's text is the same for every row; whether it shows is decided further
		// down from getIsSent.
		vh.sentStatusText.setText("| " + context.getResources().getString(R.string.sent));
		
		// The stored create date string is parsed and then formatted with the Date_formatIndex
		// preference, which defaults to 5.
		Date date = AppUtils.parseDate(invoices.get(position).getCreateDate());
		vh.createDateText.setText(AppUtils.formatDate(date, prefs.getInt("Date_formatIndex", 5)));
		vh.statusText.setText(" - " + AppUtils.getStatusText(context, invoices.get(position).getStatus()));

        String clientname = "";

		// Client name: owning client first, then the holder, then the stored company name
		if (invoices != null && invoices.get(position) != null) {
			// A client ID is used only when it is non-empty and found in a non-empty clientMap;
			// otherwise the next source is tried. An ownerless estimate, or one whose owner ID has
			// no entry, falls through to whoHas and then to the stored company name.
			if (invoices.get(position).getBelongClientID() != null && !"".equals(invoices.get(position).getBelongClientID()) && clientMap != null && clientMap.size() > 0 && clientMap.get(invoices.get(position).getBelongClientID()) != null) {
				ClientDao tempdao = clientMap.get(invoices.get(position).getBelongClientID());
				if (tempdao != null) {
					clientname = tempdao.getCompany();
				} else {
					clientname = "";
				}
			} else if (invoices.get(position).getWhoHas() != null && !"".equals(invoices.get(position).getWhoHas()) && clientMap != null && clientMap.size() > 0 && clientMap.get(invoices.get(position).getWhoHas()) != null) {
				ClientDao tempdao = clientMap.get(invoices.get(position).getWhoHas());
				if (tempdao != null) {
					clientname = tempdao.getCompany();
				} else {
                    clientname = "";
				}
			} else if (invoices.get(position).getInvoiceClientCompanyName() != null) {
                clientname = invoices.get(position).getInvoiceClientCompanyName();
			} else {
                clientname = "";
			}
		} else {
            clientname = "";
		}

		vh.clientText.setText(clientname);
		
		// The shown amount is balance due plus paid amount, each parsed from a string. For
		// example, "40.5" and "59.5" give 100.0. A null or non-numeric string makes parseDouble
		// throw.
		double total = Double.parseDouble(invoices.get(position).getBalanceDue()) + Double.parseDouble(invoices.get(position).getPaidNum());
		
		// These colours and backgrounds come from state-list resources, so what is drawn depends
		// on the view's state rather than on the estimate's status.
		vh.salesPriceText.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_drafttext));
		
		
		vh.layout.setBackgroundResource(R.drawable.select_invoiceitem_approvedbackgroud);
		
		vh.lineView.setBackgroundResource(R.drawable.select_invoiceitem_linedraftbackgroud);
		

		vh.createDateText.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_ccreatetimetext));
		vh.statusText.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_ccreatetimetext));
		vh.numberText.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_ccreatetimetext));

		// Formats the amount with formatAmount and then combines it with the cached currency
		// symbol via formatCurrency.
		vh.salesPriceText.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount(total)));
		vh.numberText.setText(invoices.get(position).getInvoiceNum());
		
		// checkBox is an ImageView, so its checked look comes from setSelected, which mirrors the
		// invoice's ischecked flag.
		if (selectionMode) {
			vh.checkBox.setVisibility(View.VISIBLE);
			if (invoices.get(position).getIschecked()) {
				vh.checkBox.setSelected(true);
			} else {
				vh.checkBox.setSelected(false);
			}
		} else {
			vh.checkBox.setVisibility(View.GONE);
		}
		
		// isSent is an int flag, and only the value 1 shows the sent label.
		if(invoices.get(position).getIsSent() == 1) {
			vh.sentStatusText.setVisibility(View.VISIBLE);
		} else {
			vh.sentStatusText.setVisibility(View.GONE);
		}
		
		// nullText is hidden on every bind of these rows.
		vh.nullText.setVisibility(View.GONE);

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false gives the row its layout params from the
		// parent and leaves attaching it to RecyclerView.
		View view = inflater.inflate(R.layout.estimatesandpo_item, parent, false);
		return new ViewHolder(view);
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout layout;
		public TextView statusText;
		public TextView clientText;
		public TextView sentStatusText;
		public TextView numberText;
        public TextView createDateText;
        public TextView nullText;
	    public TextView salesPriceText;
	    /**
	     * Looked up as a TextView but only used here for its background.
	     */
	    public TextView lineView;
        public ImageView checkBox;
		/**
		 * Runs once per inflated row, so each bind reuses these references instead of searching
		 * the view tree again.
		 */
		public ViewHolder(View view) {
            super(view);
            nullText = (TextView) view.findViewById(R.id.textview_null);
            checkBox = (ImageView) view.findViewById(R.id.estimatesandpo_check);
			layout = (LinearLayout) view.findViewById(R.id.estimatesandpo_linearlayout1);
			clientText = (TextView) view.findViewById(R.id.estimatesandpo_client);
			createDateText = (TextView) view.findViewById(R.id.estimatesandpo_createdate);
			statusText = (TextView) view.findViewById(R.id.estimatesandpo_status);
			salesPriceText = (TextView) view.findViewById(R.id.estimatesandpo_salesprice);
			sentStatusText = (TextView) view.findViewById(R.id.estimatesandpo_sentstatu);
			numberText = (TextView) view.findViewById(R.id.estimatesandpo_number);
			lineView = (TextView) view.findViewById(R.id.estimatesandpo_line);
		}
	}
}
