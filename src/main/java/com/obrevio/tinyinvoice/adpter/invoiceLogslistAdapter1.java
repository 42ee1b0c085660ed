/*
 * Binds invoice line entries (LogsDao) to newinvoices_additem rows in a RecyclerView. Each bind
 * splits on app.getNewOrEditInvoice() into two near-identical paths. The edit path also colours
 * the total according to the "currentInvoiceEditStates" preference and can show a divider under
 * the last row. Within either path, the log status picks one of three layouts: Time shows hours
 * and minutes times the rate, Expense shows quantity times the rate, and any other row shows
 * quantity with unit times the rate, less a discount. The currency symbol is read once in the
 * constructor, and the tax type must be supplied through setTaxType before binding.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;

import java.util.ArrayList;

import app.util.AppUtils;

/**
 * newinvoice页面添加item的适配器
 */
@Deprecated
public class invoiceLogslistAdapter1 extends RecyclerView.Adapter{
	
	private ArrayList<LogsDao> logs;
	/**
	 * Read once from "setting_currency", defaulting to "$", so a later change to that setting
	 * needs a new adapter.
	 */
	private String currencySymbol;
	private Context context;
	private LayoutInflater inflater;
	private MyApplication app;
	/**
	 * app.getNewOrEditInvoice() selects between two binding branches below. The new-invoice
	 * editor (0) always shows every log; the edit-invoice editor may cap the count.
	 */
	private SharedPreferences prefs;
	/**
	 * Used only by getItemCount in edit mode, and it applies only while the edit state is 0.
	 */
	public int maxCount;
	private SwipeRecyclerView swipeList;
	/**
	 * Stays 0 until setTaxType is called, and 0 hides the tax marker on every row.
	 */
	private int invoiceType;

	public invoiceLogslistAdapter1(MyApplication app, Context context, ArrayList<LogsDao> logs, SharedPreferences prefs, SwipeRecyclerView swipeList) {
		this.app = app;
		this.context = context;
		this.logs = logs;
		this.prefs = prefs;
		this.swipeList = swipeList;
		inflater = LayoutInflater.from(context);
		currencySymbol = prefs.getString("setting_currency", "$");
		maxCount = 15;
	}

	/**
	 * The document's tax type; 0 and 4 hide the tax marker on every row.
	 */
	public void setTaxType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with false applies the RecyclerView's layout parameters without
		// attaching the view; the RecyclerView attaches it itself.
		return new ViewHolder(inflater.inflate(R.layout.newinvoices_additem, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
		ViewHolder viewHolder = (ViewHolder) holder;

        if (app.getNewOrEditInvoice()==0){

            // Numbers rows from 1, so position 0 shows "1".
            viewHolder.number.setText(""+(position+1));

            // A null or empty description clears the text, because a recycled holder may still
            // hold the previous row's description.
            if(logs.get(position).getLogDescription()!=null&&!"".equals(logs.get(position).getLogDescription())){
                viewHolder.description.setText(logs.get(position).getLogDescription());
            }else{
                viewHolder.description.setText("");
            }

            // The marker stays visible only when the type is neither 0 nor 4 and the log's taxable
            // flag is not 1; for example, type 2 with taxable 0 shows it.
            if (invoiceType==4||invoiceType==0 || logs.get(position).getTaxable()==1
                    ){
                viewHolder.taxText.setVisibility(View.GONE);
            }else{
                viewHolder.taxText.setVisibility(View.VISIBLE);
            }

            // Hidden first on every bind, and only the item branch with a non-zero discount shows
            // it again, so a recycled row never keeps an old discount.
            viewHolder.discountLayout.setVisibility(View.GONE);

            // A null, empty or "Item" status takes the item branch; a status other than Time or
            // Expense matches neither inner branch, and the quantity, rate and total text stay as
            // they were.
            if(logs.get(position).getLogStatus()!=null && !"".equals(logs.get(position).getLogStatus()) && !"Item".equals(logs.get(position).getLogStatus())){
                if("Time".equals(logs.get(position).getLogStatus())){
                    viewHolder.timeText.setVisibility(View.VISIBLE);

                    // The stored creation time is parsed and reformatted with the date pattern
                    // index, which defaults to 5.
                    viewHolder.timeText.setText(AppUtils.formatDate(AppUtils.parseDate(logs.get(position).getTimeCreateTime()), prefs.getInt("Date_formatIndex", 5)));
                    viewHolder.quantityText.setText(logs.get(position).getLogHours()+"h "+logs.get(position).getLogMinutes()+"m x ");
                    viewHolder.rateText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(logs.get(position).getCurrentRate()))));
                    // The total is the rate times (hours + minutes/60); for example, a rate of 40
                    // for 1h 30m gives 40 × 1.5 = 60.
                    viewHolder.totalText.setText(AppUtils.formatCurrency(currencySymbol,""+AppUtils.formatAmount(Double.valueOf(Double.valueOf(logs.get(position).getCurrentRate())*((double)logs.get(position).getLogHours()+((double)logs.get(position).getLogMinutes()/60)))) ));
                }else if("Expense".equals(logs.get(position).getLogStatus())){
                    viewHolder.timeText.setVisibility(View.VISIBLE);
                    viewHolder.timeText.setText( logs.get(position).getExpenseGroup());
                    // The quantity is shown as stored, without formatQuantity.
                    viewHolder.quantityText.setText(logs.get(position).getNowQuantity()+" x ");
                    viewHolder.rateText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(logs.get(position).getCurrentRate()))));
                    // For example, a rate of 12.5 times quantity 4 gives 50.
                    viewHolder.totalText.setText(AppUtils.formatCurrency(currencySymbol,""+AppUtils.formatAmount(Double.valueOf(Double.valueOf(logs.get(position).getCurrentRate())*Double.valueOf(logs.get(position).getNowQuantity())) )));
                }
            }else{
                // parseDouble throws on a null or non-numeric rate or quantity; the product is
                // rounded before any discount is taken.
                double lineprice = AppUtils.roundAmount(Double.parseDouble(logs.get(position).getCurrentRate())
                        * Double.parseDouble(logs.get(position).getNowQuantity()));
                double discountPrice = 0;
                // A flag of 0 means a fixed discount amount; any other value takes that percentage
                // of the rounded line price, so 10% of 59.97 is 5.997 before rounding.
                if(logs.get(position).getIsUseDiscountPercent()==0){
                    discountPrice = Double.parseDouble(logs.get(position).getItemDiscount());
                }else{
                    discountPrice = AppUtils.roundAmount((logs.get(position).getItemDiscountPercent()/100.0)*lineprice);
                }
                // A zero discount leaves the discount row hidden from the reset above.
                if(discountPrice!=0){

                    viewHolder.discountText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(discountPrice))));
                    viewHolder.discountNegative.setText("- ");
                    viewHolder.discountLayout.setVisibility(View.VISIBLE);

                }
                viewHolder.timeText.setText("");
                viewHolder.timeText.setVisibility(View.GONE);
                // The unit is added after a space only when it is non-empty, as in "2 hr x ".
                viewHolder.quantityText.setText(
                        AppUtils.formatQuantity(logs.get(position).getNowQuantity())+
                                ((logs.get(position).getLogUnit()==null||"".equals(logs.get(position).getLogUnit()))?"":" "+logs.get(position).getLogUnit()) +" x ");


                viewHolder.rateText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(logs.get(position).getCurrentRate()))));
                // The total is the rounded line price minus the discount.
                viewHolder.totalText.setText(AppUtils.formatCurrency(currencySymbol,""+AppUtils.formatAmount(Double.valueOf(lineprice-discountPrice))));
            }

        }else {

            // Same numbering and description handling as the new-invoice path.
            viewHolder.number.setText(""+(position+1));

            if(logs.get(position).getLogDescription()!=null&&!"".equals(logs.get(position).getLogDescription())){
                viewHolder.description.setText(logs.get(position).getLogDescription());
            }else{
                viewHolder.description.setText("");
            }

            // A state of 0 is the edit state and gets the newinvoice_client colour; any other
            // state gets the sent colour.
            if (prefs.getInt("currentInvoiceEditStates", 0)==0){
                viewHolder.totalText.setTextColor(context.getResources().getColor(R.color.newinvoice_client));

            }else {
                viewHolder.totalText.setTextColor(context.getResources().getColor(R.color.sent));
                // Only the last position sets the divider visible, and this method never hides it
                // again.
                if (position==(logs.size()-1)){
                    viewHolder.lineDivider.setVisibility(View.VISIBLE);
                }

            }

            // The same tax rule as the new-invoice path, written as its negation.
            if (invoiceType != 4 && invoiceType != 0 && logs.get(position).getTaxable() != 1) {
                viewHolder.taxText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.taxText.setVisibility(View.GONE);
            }

            viewHolder.discountLayout.setVisibility(View.GONE);

            if (logs.get(position).getLogStatus() != null && !"".equals(logs.get(position).getLogStatus()) && !"Item".equals(logs.get(position).getLogStatus())) {

                if ("Time".equals(logs.get(position).getLogStatus())) {
                    viewHolder.timeText.setVisibility(View.VISIBLE);

                    viewHolder.timeText.setText(AppUtils.formatDate(AppUtils.parseDate(logs.get(position).getTimeCreateTime()), prefs.getInt("Date_formatIndex", 5)));
                    viewHolder.quantityText.setText(logs.get(position).getLogHours() + "h " + logs.get(position).getLogMinutes() + "m x ");
                    viewHolder.rateText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(logs.get(position).getCurrentRate()))));
                    viewHolder.totalText.setText(AppUtils.formatCurrency(currencySymbol, "" + AppUtils.formatAmount(Double.valueOf(Double.valueOf(logs.get(position).getCurrentRate()) * ((double) logs.get(position).getLogHours() + ((double) logs.get(position).getLogMinutes() / 60))))));
                } else if ("Expense".equals(logs.get(position).getLogStatus())) {
                    viewHolder.timeText.setVisibility(View.VISIBLE);
                    viewHolder.timeText.setText(logs.get(position).getExpenseGroup());
                    viewHolder.quantityText.setText(logs.get(position).getNowQuantity() + " x ");
                    viewHolder.rateText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(logs.get(position).getCurrentRate()))));
                    viewHolder.totalText.setText(AppUtils.formatCurrency(currencySymbol, "" + AppUtils.formatAmount(Double.valueOf(Double.valueOf(logs.get(position).getCurrentRate()) * Double.valueOf(logs.get(position).getNowQuantity())))));
                }
            } else {
                viewHolder.timeText.setText("");
                viewHolder.timeText.setVisibility(View.GONE);
                // The quantity label is built before the discount, and the trailing " x " is added
                // when it is set.
                String quantity =
                        AppUtils.formatQuantity(logs.get(position).getNowQuantity()) +
                                ((logs.get(position).getLogUnit() == null || "".equals(logs.get(position).getLogUnit())) ? "" : " " + logs.get(position).getLogUnit());

                // Same rounding and parse rules as the new-invoice path; non-numeric input throws
                // here too.
                double lineprice = AppUtils.roundAmount(Double.parseDouble(logs.get(position).getCurrentRate()) * Double.parseDouble(logs.get(position).getNowQuantity()));
                double discountPrice = 0;
                if (logs.get(position).getIsUseDiscountPercent() == 0) {
                    discountPrice = Double.parseDouble(logs.get(position).getItemDiscount());
                } else {
                    discountPrice = AppUtils.roundAmount((logs.get(position).getItemDiscountPercent() / 100.0) * lineprice);
                }
                if (discountPrice != 0) {
                    viewHolder.discountText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(discountPrice))));
                    viewHolder.discountNegative.setText("- ");
                    viewHolder.discountLayout.setVisibility(View.VISIBLE);
                }

                viewHolder.quantityText.setText(quantity + " x ");
                viewHolder.rateText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(logs.get(position).getCurrentRate()))));
                viewHolder.totalText.setText(AppUtils.formatCurrency(currencySymbol, "" + AppUtils.formatAmount(Double.valueOf(lineprice - discountPrice))));
            }
        }
	}

    @Override
    public int getItemCount() {
        // New-invoice mode shows every log, whatever maxCount is.
        if (app.getNewOrEditInvoice()==0){
            return logs.size();
        }else {
            // In edit state (0) on tabs other than 0, the count is capped at maxCount. In
            // read-only state every log is shown. maxCount starts at 15.
            if(prefs.getInt("currentInvoiceEditStates", 0)==0){//为编辑状态
                if (maxCount > logs.size()){
                    return logs.size();
                }
                return maxCount;
            } else {//为只读状态
                return logs.size();
            }
        }
    }


    /**
     * Looks up each row's views once, when the row is inflated, so later binds only set text and
     * visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

		public TextView number;
		public TextView description;
        public LinearLayout layout;
		public TextView quantityText;//数量乘号
		public TextView rateText;//原价
		public TextView timeText;
		public TextView totalText;//总价
		/**
		 * Private, yet onBindViewHolder can reach it because the holder is an inner class of the
		 * adapter.
		 */
		private LinearLayout discountLayout;
		public TextView discountNegative;//discount减号
		public TextView discountText;//折扣金额
		public TextView taxText;
        public TextView lineDivider;

		public ViewHolder(View itemView) {
			super(itemView);
            layout = (LinearLayout)itemView.findViewById(R.id.newcinvoice_additemlayout);
            number = (TextView)itemView.findViewById(R.id.newcinvoice_additemnumber);

            description = (TextView)itemView.findViewById(R.id.newcinvoice_additemname);
            timeText = (TextView)itemView.findViewById(R.id.newcinvoice_additem_timecreateTime);
            quantityText = (TextView)itemView.findViewById(R.id.newcinvoice_additemcount);
            rateText = (TextView)itemView.findViewById(R.id.newcinvoice_additemrate);
			totalText = (TextView)itemView.findViewById(R.id.newcinvoice_additemtotalrate);
			discountLayout = (LinearLayout)itemView.findViewById(R.id.discount_layout);
			discountNegative = (TextView)itemView.findViewById(R.id.discount_negative);
			discountText = (TextView)itemView.findViewById(R.id.newcinvoice_isdiscount);
			taxText = (TextView)itemView.findViewById(R.id.newcinvoice_istax);
            lineDivider=(TextView)itemView.findViewById(R.id.newinvoice_additems_line);

            // Captures this holder, so a touch always refers to the row the holder currently
            // shows.
            number.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // Only the first touch-down of a gesture passes the holder to swipeList.h.
                    if (action == MotionEvent.ACTION_DOWN) {
                        swipeList.h(ViewHolder.this);
                    }
                    // Returning false leaves the event unconsumed, so the view and its parents
                    // still handle the touch.
                    return false;
                }
            });

		}
	}

}
