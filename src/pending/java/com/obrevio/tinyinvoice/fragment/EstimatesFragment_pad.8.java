package com.obrevio.tinyinvoice.fragment;

import base.common.core.db.InvoiceDatabase;
import app.util.AppUtils;
import app.util.SyncManager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.activity.PreviewActivity;
import com.obrevio.tinyinvoice.adpter.EstimatesAdapter_pad1;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class EstimatesFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener{
	private static MyApplication app;
	private static FragmentActivity activity;
	public static File tempFile;
	public static String attachmentName = "";
	private static File cacheFile;
	private RelativeLayout backLayout;
	private String dueDate;
	private Integer isSent;
	private ImageView backIcon;
	private String invoiceType;
	private SharedPreferences.Editor prefsEditor;
	private LinearLayout headerLayout;
	private TextView invoiceNumberText;
	private TextView invoiceNumView;
	private String paymentTerms;
	private LinearLayout deductedLayout;
	private String clientId;
	private String createDate;
	private LinearLayout adjustmentLayout;
	private String sortDate;
	private TextView deductedAbbrText;
	private String invoiceId;
	private LinearLayout editLayout;
	private LinearLayout taxLayout;
	private String invoiceNumber;
	private TextView titleText;
	private double paidAmount;
	private ImageView clientImage;
	private double compoundTaxAmount;
	private TextView clientLabelText;
	private String singleTaxAbbr;
	private TextView billingAddress1Text;
	private LinearLayout emptyLayout;
	private TextView billingAddress2Text;
	private String compoundTaxAbbr;
	private TextView billingAddress3Text;
	private String notes;
	private RelativeLayout balanceLayout;
	private ClientDao client;
	private TextView dueText;
	private ImageView iconImage;
	private TextView labelText;
	private LinearLayout containerLayout;
	private LinearLayout bodyLayout;
	private TextView infoText;
	private LinearLayout vatLayout;
	private TextView summaryText;
	private TextView greetingText;
	private TextView detailText;
	private boolean useWithHolding;
	private TextView amountText3;
	private TextView hintText;
	private LinearLayout tax2Layout;
	private String deductedAbbr;
	private TextView menuItemText;
	private TextView balanceText2;
	private ImageView actionImage;
	private TextView contentValueText;
	private TextView noteView;
	private LinearLayout footerLayout;
	private InvoiceDatabase database;
	private SharedPreferences prefs;
	private LinearLayout attachmentsLayout;
	private EstimatesAdapter_pad1 estimatesAdapter;
	private InvoiceDao currentInvoice;
	private EstimatesAdapter_pad1 estimatesAdapter2;
	private ArrayList<InvoiceDao> invoices2=new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> invoices3=new ArrayList<InvoiceDao>();
	private HashMap<String, ClientDao> clientMap =new HashMap<String, ClientDao>();
	private String status="";
	private double balanceAmount=0.00;
	private String invoiceSign="";
	private int taxType=1;
	private boolean useSubTaxTwo=false;
	private double deductedTax=0;
	private String clientName2="";
	private String sentStatus="";
	private boolean emailSent=false;
	private ArrayList<String> selectedIds=new ArrayList<String>();
	private ArrayList<LogsDao> logs=new ArrayList<LogsDao>();
	private ArrayList<ItemsDao> items2=new ArrayList<ItemsDao>();
	public ArrayList<AttachmentDao> attachments=new ArrayList<AttachmentDao>();
	private boolean clientSelected=false;
	private boolean stateFlag=false;
	private int editState=1;
	private String invoicePrefix="INV";
	private int selectedPosition=0;
	
	public boolean editable = false;
	
	private String invoiceId2 = "";
	private int adapterMode = 0;
	private int attachmentCounter;
	private long invoiceSeq;
	private String defaultPrefix;

	/**
	 * Sorts clients by access date, newest first: a positive difference (lhs later) returns -1.
	 * Each compare parses both dates again, so every date string must be one AppUtils.parseDate
	 * accepts.
	 */
	private void sortClientsByAccessDate(ArrayList<ClientDao> list) {
		Collections.sort(list, new Comparator<ClientDao>() {
			@Override
			public int compare(ClientDao lhs, ClientDao rhs) {
				String date1 = lhs.getAccessDate();
				String date2 = rhs.getAccessDate();
				long temp = AppUtils.parseDate(date1).getTime()
						- AppUtils.parseDate(date2).getTime();
				// The sign of the subtraction alone decides the order. Casting temp to int would
				// overflow for dates far apart, which is why it is compared against zero.
				if (temp < 0) {
					// 正序：return -1；倒序：return 1；
					return 1;
				} else if (temp == 0) {
					return 0;
				} else {
					return -1;
				}
			}
		});
	}

	/**
	 * Returns a new client whose contact fields come from the current estimate wherever the
	 * estimate holds a non-null value, falling back to the stored client. The client passed in is
	 * never modified. currentInvoice must be set before this is called.
	 */
	private ClientDao copyClientWithInvoiceOverrides(ClientDao client) {
		ClientDao clientDao = new ClientDao();
		clientDao.setClientDBID(client.getClientDBID());
		clientDao.setCompany(client.getCompany());

		if (currentInvoice.getInvoiceClientEmailStr() == null) {
			clientDao.setEmail(client.getEmail());
		} else {
			clientDao.setEmail(currentInvoice.getInvoiceClientEmailStr());
		}
		if (currentInvoice.getInvoiceClientBillingAreaAddress() == null) {
			clientDao.setBillingAreaAddress(client.getBillingAreaAddress());
		} else {
			clientDao.setBillingAreaAddress(currentInvoice.getInvoiceClientBillingAreaAddress());
		}
		// This repeats the billing area check above with the same result, so the value ends up the
		// same either way.
		if (currentInvoice.getInvoiceClientBillingAreaAddress() == null) {
			clientDao.setBillingAreaAddress(client.getBillingAreaAddress());
		} else {
			clientDao.setBillingAreaAddress(currentInvoice.getInvoiceClientBillingAreaAddress());
		}
		if (currentInvoice.getInvoiceClientBillingCityAddress() == null) {
			clientDao.setBillingCityAddress(client.getBillingCityAddress());
		} else {
			clientDao.setBillingCityAddress(currentInvoice.getInvoiceClientBillingCityAddress());
		}
		if (currentInvoice.getInvoiceClientBillingCountryAddress() == null) {
			clientDao.setBillingCountryAddress(client.getBillingCountryAddress());
		} else {
			clientDao.setBillingCountryAddress(currentInvoice.getInvoiceClientBillingCountryAddress());
		}
		if (currentInvoice.getInvoiceClientShippingName() == null) {
			clientDao.setShippingTo(client.getShippingTo());
		} else {
			clientDao.setShippingTo(currentInvoice.getInvoiceClientShippingName());
		}
		if (currentInvoice.getInvoiceClientShippingAreaAddress() == null) {
			clientDao.setShippingAreaAddress(client.getShippingAreaAddress());
		} else {
			clientDao.setShippingAreaAddress(currentInvoice.getInvoiceClientShippingAreaAddress());
		}
		if (currentInvoice.getInvoiceClientShippingCityAddress() == null) {
			clientDao.setShippingCityAddress(client.getShippingCityAddress());
		} else {
			clientDao.setShippingCityAddress(currentInvoice.getInvoiceClientShippingCityAddress());
		}
		if (currentInvoice.getInvoiceClientShippingCounrtyAddress() == null) {
			clientDao.setShippingCounrtyAddress(client.getShippingCounrtyAddress());
		} else {
			clientDao.setShippingCounrtyAddress(currentInvoice.getInvoiceClientShippingCounrtyAddress());
		}
		return clientDao;
	}

	/**
	 * Sorts folders by name using plain String.compareTo, which is case-sensitive and ignores
	 * locale. A folder with a null name throws NullPointerException.
	 */
	private void sortFoldersByName(ArrayList<InvoiceFolderDao> list) {
		Collections.sort(list, new Comparator<InvoiceFolderDao>() {

			@SuppressLint("UseValueOf")
			@Override
			public int compare(InvoiceFolderDao lhs, InvoiceFolderDao rhs) {
				return (lhs.getFolderName()).compareTo(rhs.getFolderName());
			}
		});
	}
	
	// Builds a fresh estimate from the default settings and opens it for editing.
	private void createNewEstimate() {
		invoices2.clear();
		// The existing estimates are reloaded first so the next number can be worked out from
		// them.
		invoices2.addAll(database.getInvoicesByType("Estimates"));
		editLayout.setVisibility(View.VISIBLE);
		backLayout.setVisibility(View.GONE);
		contentValueText.setVisibility(View.GONE);
		backIcon.setVisibility(View.VISIBLE);
		// A selection of -1 clears the highlighted row, since the new estimate is not in the list
		// yet.
		estimatesAdapter.setSelection(-1);
		estimatesAdapter.notifyDataSetChanged();
		prefsEditor.putInt("currentFragmentScrollTo",1);
		prefsEditor.putInt("currentInvoiceEditStates",1);
		prefsEditor.commit();
		editable = true;

		// Leaving the empty placeholder only when the attachments area is hidden keeps the editor
		// visible even if the list was empty.
		if (attachmentsLayout.getVisibility() == View.GONE) {
			attachmentsLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
		prefsEditor.putString("invoiceType", "Estimates");
		prefsEditor.commit();
		// Items, logs and attachments from the previously shown document are cleared, so none of
		// them are carried over into the new estimate.
		if (items2 != null) {
			items2.clear();
		}

		if (logs != null) {
			logs.clear();
		}
		if (attachments != null) {
			attachments.clear();
		}
		
		// These tax defaults are stored as strings. A single tax of 8.75 gives a label such as
		// "Tax1(8.75%)".
		String defaultSingletaxValue = prefs
				.getString("setting_vat_value", "8.75");
		String defaultCompoundtaxValue = prefs.getString(
				"setting_tax_value", "0.00");
		String defaultSingleTaxAbbr =prefs.getString(
				"setting_vat_title", "Tax1");
		String defaultCompoundTaxAbbr =prefs.getString(
				"setting_tax_title", "Tax2");
		
		 int invTaxType =prefs.getInt("taxcalcuation",1);
		 boolean showTaxes=prefs.getBoolean("istaxshow",false);
		 boolean withHolding=prefs.getBoolean("setting_withholding", false);
		 double withholdingTax2 =AppUtils.toDouble(prefs.getString("setting_withdolding_value", "0.00"));
		 String  deductedTitle=prefs.getString("deducted_title", "Deducted");
		 double deductedTax2 =AppUtils.toDouble(prefs.getString("deducted_value", "8.75"));
		 boolean perItemInclusive=prefs.getBoolean("isPerInclusive",false);
		

		InvoiceDao newInvoice = new InvoiceDao();
		newInvoice.setCreateDate(AppUtils.formatDate(new Date()));
		newInvoice.setSortDate(AppUtils.formatDate(new Date()));
		newInvoice.setSentStatus("");
		newInvoice.setSmsSentStatus("");
		newInvoice.setConstantCreateDate(System.currentTimeMillis());
		newInvoice.setInvoiceType("Estimates");
		// The "EST" prefix is used only when no estimates exist yet. With invoiceSeq = 0 the first
		// number becomes "EST1".
		defaultPrefix = "EST";
		newInvoice.setInvoiceTerms("0");

		newInvoice.setDueDate(AppUtils.formatDate(new Date()));
		// An estimate's status comes from the "estimates_terms" setting and defaults to "Issued".
		// The due date is simply the creation date, because terms are "0".
		newInvoice.setStatus(prefs.getString("estimates_terms",
				"Issued"));

		if (invoices2.size() > 0) {
			defaultPrefix = AppUtils.nextInvoiceNumber(invoices2);
		} else {
			defaultPrefix = defaultPrefix + (invoiceSeq + 1);
		}

		invoiceId2 = app.generateId();
		newInvoice.setInvoiceID(invoiceId2);
		newInvoice.setSubTotalNum("0.00");
		isSent = 0;
		emailSent = false;
		newInvoice.setInvoiceSign("");

		newInvoice.setIsSent(0);
		newInvoice.setDiscount("0.00");
		 newInvoice.setDiscountPercent("0.00");

		newInvoice.setMyCompoundTaxAbbr(defaultCompoundTaxAbbr);
		newInvoice.setMySingleTaxAbbr(defaultSingleTaxAbbr);
		newInvoice.setHasLogs("");
		newInvoice.setHasPayHistorys("");
		newInvoice.setSyncStatus(0);
		newInvoice.setMySingleTaxNum(defaultSingletaxValue);
		newInvoice.setMycompoundTaxNum(defaultCompoundtaxValue);

		newInvoice.setAccessDate("");
		newInvoice.setShippingMoney("0.00");

		newInvoice.setShipDate("");
		newInvoice.setShipTracking("");
		newInvoice.setShipVia("");
		newInvoice.setShipFOB("");

		newInvoice.setNote(prefs
				.getString("setting_defaultcomment_estimate",
						getResources().getString(
								R.string.thankyou)));
		newInvoice.setBalanceDue("0.00");
		newInvoice.setCreditMoney("0.00");
		
		newInvoice.setWithHoldingMoney("0.00");
		
		// The withholding rate is normalized through formatDecimal before it is stored. This keeps
		// it in the same string format as the other amounts.
		String withHoldingTax3=AppUtils.formatDecimal(withholdingTax2);
		newInvoice.setWithHoldingTax(withHoldingTax3);

		newInvoice.setInvTaxType(invTaxType);
		  if(showTaxes){
			  newInvoice.setInvUseSubTaxTwo(1);
		 }else{
			  newInvoice.setInvUseSubTaxTwo(0);
		 }
		 
		 if(withHolding){
			  newInvoice.setInvUseWithHolding(1);
		 }else{
			  newInvoice.setInvUseWithHolding(0);
		 }
		 
		 if(perItemInclusive){
			  newInvoice.setInvPerItemInclusive(1);
		 }else{
			  newInvoice.setInvPerItemInclusive(0);
		 }
		 newInvoice.setInvTaxOneTotal(0.00);
		 newInvoice.setInvTaxTwoTotal(0.00);

		 newInvoice.setInvDeductedAbbr(deductedTitle);
		 newInvoice.setInvDeductedTax(deductedTax2);
		 newInvoice.setInvDeductedTaxTotal(0.00);
		 newInvoice.setInvPerItemTaxTotal(0.00);
		 newInvoice.setBelongFolderID("");
		
		newInvoice.setInvoiceNum(defaultPrefix);
		newInvoice.setPaidNum("0.00");
		newInvoice.setWhoHas("");
		newInvoice.setTotalMoney("0.00");
		newInvoice.setUpdataTag(0);
		 
		 // The tax-inclusive flags are kept as the strings "YES"/"NO" rather than as booleans.
		 if( prefs
					.getBoolean("ISFIRSTINCLUSIVE", false)){
			 newInvoice.setFirstInvoiceTaxInclusive("YES");
		 }else{
			 newInvoice.setFirstInvoiceTaxInclusive("NO");
			 
		 }
		 if( prefs
					.getBoolean("ISSECONDINCLUSIVE", false)){
			 newInvoice.setSecondInvoiceTaxInclusive("YES");
		 }else{
			 newInvoice.setSecondInvoiceTaxInclusive("NO");
		 }
		 
		// The application state is reset before loadInvoice fills the fields from the new
		// estimate.
		app.setCurrentState(0);
		
		loadInvoice(newInvoice,true);
		prepareNewInvoice();
	}
	
	/**
	 * Sorts logs in ascending order of their numeric sort tag. A tag that is not an integer throws
	 * NumberFormatException.
	 */
	private void sortLogsBySortTag(ArrayList<LogsDao> list) {
		Collections.sort(list, new Comparator<LogsDao>() {
			@Override
			public int compare(LogsDao lhs, LogsDao rhs) {
				int date1 = Integer.valueOf(lhs.getSortTag())
						.intValue();
				int date2 = Integer.valueOf(rhs.getSortTag())
						.intValue();
				if (date1 < date2) {
					return -1;
				} else if (date1 > date2) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}
	
	
	/**
	 * The drawing data is saved and the email status is committed before the preview starts,
	 * because PreviewActivity runs separately and reads them from there. Its result comes back
	 * under request code 13.
	 */
	private void openPreview() {
		saveDrawData();
		
		prefsEditor.putString("EmailSend",
				sentStatus).commit();

		Intent intent = new Intent(activity, PreviewActivity.class);
		activity.startActivityForResult(intent, 13);
		activity.overridePendingTransition(R.anim.base_slide_top_in,R.anim.base_slide_remain_top);
	}

	/**
	 * Compares item names with a US collator, so case and accent differences are ordered by
	 * language rules rather than by raw char codes. A new Collator is created on every compare.
	 */
	private void sortItemsByName(final ArrayList<ItemsDao> list) {
		
		Collections.sort(list, new Comparator<ItemsDao>() {
			@Override
			public int compare(ItemsDao lhs, ItemsDao rhs) {
				String lname = lhs.getItemName();
				String rname = rhs.getItemName();
				Collator collator = Collator.getInstance(Locale.US);
				if (collator.compare(lname, rname) < 0) {
					return -1;
				} else if (collator.compare(lname, rname) > 0) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}
	
	/**
	 * Works out the file name for the next photo from the last attachment. With a path such as
	 * "<id>_4_.jpg", splitting on "_" gives at least three parts; the next-to-last part, 4,
	 * becomes 5 and yields "<id>_5_.jpg".
	 */
	private void nextAttachmentName() {
		if (attachments.size() > 0) {
			if (attachments
					.get(
							attachments
							.size() - 1)
							.getImagePath()
							.split("_").length >= 3) {

				String[] temp = attachments
						.get(
								attachments
								.size() - 1)
								.getImagePath()
								.split("_");
				attachmentName = invoiceId
						+ "_"
						+ (Integer.valueOf(
								temp[temp.length - 2])
								.intValue() + 1)
								+ "_.jpg";
			} else {
				// For older paths without that pattern, only the single character just before the
				// "." is read as the counter. So "photo3.jpg" gives 4, while a counter of two or
				// more digits is cut to its last digit.
				int index = attachments
						.get(
								attachments
								.size() - 1)
								.getImagePath()
								.lastIndexOf(
										".");
				attachmentName = invoiceId
						+ "_"
						+ (Integer.valueOf(attachments
								.get(
										attachments
										.size() - 1)
										.getImagePath()
										.substring(
												index - 1,
												index))
												.intValue() + 1)
												+ "_.jpg";
			}
		} else {
			// 为图片名称预留后缀
			attachmentName = invoiceId
					+ "_"
					+ (attachmentCounter++)
					+ "_.jpg";
		}
	}

	/**
	 * Opens the camera. The output file is chosen from the storage type: 6 writes under cacheFile
	 * and 7 under tempFile. With any other type no EXTRA_OUTPUT is set, so the camera keeps its
	 * own default. nextAttachmentName must run first. The result arrives under request code 1.
	 */
	public static void startImageCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (app.getStorageType() == 6) {
			Uri uri = AppUtils
					.getFileUri(
							activity,
							new File(
									cacheFile,
									attachmentName));
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					uri);
		} else if (app.getStorageType() == 7) {
			Uri uri = AppUtils
					.getFileUri(
							activity,
							new File(
									tempFile,
									attachmentName));
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					uri);
		}
		intent.putExtra(
				MediaStore.EXTRA_VIDEO_QUALITY,
				0);
		activity.startActivityForResult(
				intent, 1);
	}
	
	/**
	 * Marks the current invoice as not sent, saves and syncs that change, and then replaces the
	 * row in the list with the fresh copy from the database.
	 */
	private void refreshInvoiceAfterUpdate() {
		isSent = 0;
		InvoiceDao invoicedao = new InvoiceDao();
		invoicedao.setInvoiceID(invoiceId);
		invoicedao.setIsSent(isSent);
		invoicedao.setUpdataTag(1);
		database.updateInvoice(invoicedao);
		SyncManager.syncInvoice(prefs, invoicedao, app);
		InvoiceDao invoiceDao2 = database
				.getInvoiceById(invoiceId);
		// The row is replaced at selectedPosition, not at the index found here. These must match,
		// or the wrong row is overwritten.
		if (invoices3.indexOf(currentInvoice) >= 0
				&& invoiceDao2 != null) {
			invoices3.set(selectedPosition,invoiceDao2);

			// adapterMode decides which of the two adapters owns the list on screen, so only that
			// one is notified.
			if (adapterMode == 0) {
				estimatesAdapter
				.notifyDataSetChanged();
			} else {
				estimatesAdapter2
				.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Pushes the loaded invoice fields into the views and mirrors them into preferences. Preview
	 * and other screens read them back from there.
	 */
	private void refreshViewState() {
		boolean hasClient = false;
		if (clientId != null) {
			if (clientMap.get(clientId) != null) {
				final ClientDao client3 = copyClientWithInvoiceOverrides(clientMap.get(clientId));
				showClient(client3,false);
				hasClient = true;
			}
		}

		// With no client, or with an id missing from clientMap, the client area is reset to the
		// "add client" state.
		if (!hasClient) {
			client = null;
			clientSelected = false;

			billingAddress1Text.setVisibility(View.GONE);
			billingAddress1Text.setText("");
			billingAddress2Text.setVisibility(View.GONE);
			billingAddress2Text.setText("");
			billingAddress3Text.setVisibility(View.GONE);
			billingAddress3Text.setText("");
			clientLabelText.setText(activity.getResources().getString(
					R.string.client));
			clientLabelText.setTextSize(20.0f);
			clientImage.setImageDrawable(getResources().getDrawable(R.drawable.add_pad));
		}

		// taxType 1 shows the single tax, plus the second tax and withholding when enabled. Type 2
		// shows the deducted tax, and types 3 and 4 show only the adjustment row. Any other value
		// leaves the layouts as they were.
		switch (taxType) {
		case 1:
			deductedLayout.setVisibility(View.GONE);
			adjustmentLayout.setVisibility(View.GONE);
			vatLayout.setVisibility(View.VISIBLE);
			greetingText.setText(singleTaxAbbr
					+ "(" + AppUtils.formatRate(paidAmount) + "%)");
			if (useSubTaxTwo) {
				tax2Layout.setVisibility(View.VISIBLE);
				menuItemText.setText(compoundTaxAbbr
						+ "(" + AppUtils.formatRate(compoundTaxAmount) + "%)");
			} else {
				tax2Layout.setVisibility(View.GONE);
			}
			if (useWithHolding) {
				taxLayout.setVisibility(View.VISIBLE);
			} else {
				taxLayout.setVisibility(View.GONE);
			}
			break;
		case 2:
			vatLayout.setVisibility(View.GONE);
			tax2Layout.setVisibility(View.GONE);
			taxLayout.setVisibility(View.GONE);
			deductedLayout.setVisibility(View.VISIBLE);
			adjustmentLayout.setVisibility(View.GONE);
			deductedAbbrText.setText(deductedAbbr + "(" + deductedTax + "%)");
			break;
		case 3:
			vatLayout.setVisibility(View.GONE);
			tax2Layout.setVisibility(View.GONE);
			taxLayout.setVisibility(View.GONE);
			deductedLayout.setVisibility(View.GONE);
			adjustmentLayout.setVisibility(View.VISIBLE);
			break;
		case 4:
			vatLayout.setVisibility(View.GONE);
			tax2Layout.setVisibility(View.GONE);
			taxLayout.setVisibility(View.GONE);
			deductedLayout.setVisibility(View.GONE);
			adjustmentLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		noteView.setText(notes);
		balanceText2.setText(AppUtils.formatCurrency(prefs.getString(
				"setting_currency", "$"), AppUtils.formatAmount(Double
						.valueOf(balanceAmount))));

		if (prefs.getBoolean("setting_shippingfields",false)) {
			bodyLayout.setVisibility(View.VISIBLE);
		} else {
			bodyLayout.setVisibility(View.GONE);
		}

		// A status not listed here keeps the previous header colour.
		if ("Overdue".equals(status)) {
			headerLayout.setBackgroundColor(getResources().getColor(
					R.color.overdue));
		
		} else if ("Draft".equals(status)
				|| "Open".equals(status)) {
			headerLayout.setBackgroundColor(activity
					.getResources().getColor(
							R.color.draft));
			
		} else if ("Paid".equals(status)) {
			headerLayout.setBackgroundColor(activity
					.getResources().getColor(
							R.color.backgroud_paid));
			
		} else if ("Sent".equals(status)) {
			headerLayout.setBackgroundColor(activity
					.getResources()
					.getColor(R.color.sent));
		}

		// Both "Credit Memos" and "CreditMemos" are accepted as the credit memo type.
		if ("Invoice".equals(invoiceType)) {

			invoicePrefix = "INV";
			invoiceNumberText.setText("INV - ");
		} else if ("Estimates".equals(invoiceType)) {
			invoiceNumberText.setText("EST - ");
			invoicePrefix = "EST";
		} else if ("Purchase Orders".equals(invoiceType)) {
			invoicePrefix = "PO";
			invoiceNumberText.setText("P.O.-");
		} else if ("Credit Memos".equals(invoiceType)
				|| "CreditMemos".equals(invoiceType)) {
			invoicePrefix = "CM";
			invoiceNumberText.setText("CM-");
		}
		invoiceNumView.setText(invoiceNumber);

		// Copies write to "copy"-prefixed keys and to app.copySelectedIds, so the original
		// invoice's saved values are not overwritten.
		if (prefs.getBoolean(
				"current_invoice_isCopy", false)) {

			app.copySelectedIds.clear();
			app.copySelectedIds
			.addAll(selectedIds);
			
			prefsEditor
			.putString(
					"copySortDate",
					sortDate);
			prefsEditor
			.putString(
					"copyinvoiceSgin",
					invoiceSign);
			prefsEditor
					.putString(
							"copyInvoice_info_number",
							invoiceNumView
									.getText()
									.toString());
			prefsEditor.commit();
		} else {


			app.selectedIds.clear();
			app.selectedIds
			.addAll(selectedIds);

			prefsEditor
			.putString("sortDate",
					sortDate);
			prefsEditor
			.putString(
					"invoiceSgin",
					invoiceSign);
			prefsEditor
					.putString(
							"invoice_info_number",
							invoiceNumView
									.getText()
									.toString());
			prefsEditor.commit();
		}

		if ("Invoice".equals(invoiceType)) {
			amountText3.setVisibility(View.VISIBLE);
			if (prefs.getBoolean(
					"current_invoice_isCopy",
					false)) {
				prefsEditor.putString(
						"copyInvoiceDue",
						dueDate);
				prefsEditor
				.putString(
						"copyInvoiceDate",
						createDate);
				prefsEditor
				.putString(
						"copyInvoiceTerms",
						AppUtils.getTermsText(paymentTerms));
				prefsEditor.commit();
			} else {
				prefsEditor.putString(
						"invoiceDue",
						dueDate);
				prefsEditor
				.putString("invoiceDate",
						createDate);
				prefsEditor
				.putString(
						"invoiceTerms",
						AppUtils.getTermsText(paymentTerms));
				prefsEditor.commit();
			}
		} else if ("Estimates".equals(invoiceType)) {
			amountText3.setVisibility(View.GONE);
			dueText.setVisibility(View.GONE);
			balanceLayout.setVisibility(View.GONE);
			if (prefs.getBoolean(
					"current_invoice_isCopy",
					false)) {
				prefsEditor.putString(
						"copyInvoiceDue",
						dueDate);
				prefsEditor
				.putString(
						"copyInvoiceDate",
						createDate);
				prefsEditor.putString(
						"copyInvoiceTerms",
						status);
				prefsEditor.commit();
			} else {
				prefsEditor.putString(
						"invoiceDue",
						dueDate);
				prefsEditor
				.putString("invoiceDate",
						createDate);
				prefsEditor.putString(
						"invoiceTerms",
						status);
				prefsEditor.commit();
			}
		} else if ("Purchase Orders".equals(invoiceType)) {
			amountText3.setVisibility(View.GONE);
			dueText.setVisibility(View.GONE);
			balanceLayout.setVisibility(View.GONE);
			if (prefs.getBoolean(
					"current_invoice_isCopy",
					false)) {
				prefsEditor.putString(
						"copyInvoiceDue",
						dueDate);
				prefsEditor
				.putString(
						"copyInvoiceDate",
						createDate);
				prefsEditor.putString(
						"copyInvoiceTerms",
						status);
				prefsEditor.commit();
			} else {
				prefsEditor.putString(
						"invoiceDue",
						dueDate);
				prefsEditor
				.putString("invoiceDate",
						createDate);
				prefsEditor.putString(
						"invoiceTerms",
						status);
				prefsEditor.commit();
			}
		} else if ("Credit Memos".equals(invoiceType)
				|| "CreditMemos".equals(invoiceType)) {
			amountText3.setVisibility(View.GONE);
			dueText.setVisibility(View.GONE);
			balanceLayout.setVisibility(View.GONE);
			if (prefs.getBoolean(
					"current_invoice_isCopy",
					false)) {
				prefsEditor.putString(
						"copyInvoiceDue",
						dueDate);
				prefsEditor
				.putString(
						"copyInvoiceDate",
						createDate);
				prefsEditor.putString(
						"copyInvoiceTerms",
						status);
				prefsEditor.commit();
			} else {
				prefsEditor.putString(
						"invoiceDue",
						dueDate);
				prefsEditor
				.putString("invoiceDate",
						createDate);
				prefsEditor.putString(
						"invoiceTerms",
						status);
				prefsEditor.commit();
			}
		}
		refreshAttachmentList();
		setData();
	}
}
