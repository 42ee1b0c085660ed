package com.obrevio.tinyinvoice.fragment;

import base.app.core.database.InvoiceDatabase;
import app.util.AppUtils;
import app.util.AppLog;
import app.util.InvoiceFiles;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.EstimatesAdapter_pad1;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.github.barteksc.pdfviewer.PDFView;
import com.parse.ParseUser;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener,Handler.Callback, SwipeRefreshLayout.OnRefreshListener{

	private static MyApplication app;
	public static boolean isAttachmentEditing;
	private static FragmentActivity activity;

	private TextView titleView;
	private ImageView addImage;
	private LinearLayout bottomPanel;
	private RelativeLayout emptyLayout;
	private ListView sort_popup_list;
	private ImageView searchIcon;
	private String dueDate;
	private String invoiceType;
	private SharedPreferences.Editor prefsEditor;
	private PDFView pdfView;
	private String invoiceTerms;
	private String whoHas;
	private RelativeLayout titleLayout;
	private String inCompanys;
	private String invoiceId2;
	private LinearLayout progressLayout;
	private double singleTaxRate;
	private String savedInvoiceId ; // 从数据库更新重画的列表时定位在当前的记录
	private TextView logInfo;
	private double compoundTaxRate;
	private String singleTaxAbbr ;
	private LinearLayout bottomLayout2;
	private String compoundTaxAbbr;
	private ImageView addIcon;
	private ImageView moreButton;
	private TextView clearButton;
	private String invoicePhotoDir;
	private ClientDao client;
	private boolean useWithHolding;
	private String deductedAbbr;
	private InvoiceListAdapter invoiceAdapter;
	private RelativeLayout bottomBarLayout;
	private ImageView historyImage;
	private SwipeMenuRecyclerView invoiceRecycler;
	private SwipeMenuRecyclerView estimateRecycler;
	private SwipeMenuRecyclerView creditRecycler;
	private TextView noteView;
	private LinearLayout attachmentLayout;
	private TextView historyTitle;
	private InvoiceDatabase database;
	private SharedPreferences prefs;
	private RelativeLayout footerLayout;
	private LinearLayout actionLayout;
	private TextView countLabel;
	private EstimatesAdapter_pad1 estimatesAdapter;
	private InvoiceDao currentInvoice;
	private TextView editLabel;
	private EstimatesAdapter_pad1 creditAdapter;
	private TextView sortLabel;
	private EditText searchInput;
	private EstimatesAdapter_pad1 estimateAdapter;
	private TextView filterLabel;
	private ImageView filterIcon;
	private TextView sendLabel;
	private TextView shippingText;

	private ArrayList<InvoiceDao> allInvoices = new ArrayList<>();//所有的Invoice列表
	private ArrayList<InvoiceDao> invoices = new ArrayList<>();
	private ArrayList<InvoiceDao> invoices2 = new ArrayList<>();
	private HashMap<String, ClientDao> clientMap = new HashMap<>();
	private HashMap<String, LogsDao> logsById = new HashMap<>();

	public boolean isRefreshing = false;

	private double discountPercent = 0;
	private double discount = 0;
	private double subTotal = 0;
	private String status = "";
	private double balanceDue = 0.00;
	private double totalMoney = 0;
	private double creditMoney = 0;
	private double withHoldingMoney = 0.00;
	private double withHoldingTax = 0.00;
	private String folderId = "";
	private String firstTaxInclusive = "NO";
	private String secondTaxInclusive = "NO";
	private int taxType = 1;
	private boolean useSubTaxTwo = false;
	private double taxOneTotal = 0.00;
	private double taxTwoTotal = 0.00;
	private double deductedTax = 0.00;
	private double deductedTaxTotal = 0.0;
	private boolean perItemInclusive = false;
	private double perItemTaxTotal = 0.0;
	protected String searchQuery = "";
	private double shippingMoney = 0;
	private String shipDate = "";
	private String shipVia = "";
	private String shipTracking = "";
	private String shipFob = "";
	private ArrayList<LogsDao> logs = new ArrayList<>();// 当前invoice的logs
	public ArrayList<AttachmentDao> attachments = new ArrayList<>();
	private int pageIndex2 = 1;
	private String invoicePrefix = "INV";
	private ArrayList<File> tempFiles = new ArrayList<>();
	private int selectedPosition = 0;
	private String dateFilter = "";
	private ArrayList<ClientDao> clients = new ArrayList<>();
	private ArrayList<ItemsDao> itemList = new ArrayList<>();
	private int activeAdapterType=0;
	private boolean isEditMode = false;
	private boolean isLoading2;
	private long sequenceCounter;


	/**
	 * Rebuilds the visible list from allInvoices, then restores the selection. When savedInvoiceId
	 * matches several rows, the last match wins; when it matches none, selectedPosition keeps its
	 * previous value.
	 */
	private void refreshList() {
		invoices2.clear();
		invoices2.addAll(allInvoices);
		if (savedInvoiceId != null && !"".equals(savedInvoiceId) ) {
			for (int i = 0; i < invoices2.size(); i++) {
				if (savedInvoiceId.equals (invoices2.get(i).getInvoiceID()) ){
					selectedPosition=i;
				}
			}
		}


		if (!isEditMode){
			creditRecycler.setVisibility(View.GONE);
			if(activeAdapterType==0){
				invoiceRecycler.setVisibility(View.VISIBLE);
				if (!isAttachmentEditing) {
					invoiceRecycler.setSwipeItemMenuEnabled(true);
				}
				if (estimatesAdapter==null){
					estimatesAdapter = new EstimatesAdapter_pad1(getActivity(),invoices2,clientMap,prefs);
					invoiceRecycler.setAdapter(estimatesAdapter);
				}else{
					estimatesAdapter.notifyDataSetChanged();
				}

				// A stored scroll position of 0 (also the default when the key is absent) resets
				// the selection to the first row, overriding any match on savedInvoiceId above.
				int position = prefs.getInt("currentFragmentScrollTo", 0);
				if (position==0){
					invoiceRecycler.scrollToPosition(0);
					selectedPosition=0;
				}
				// Only one of the two recyclers is shown at a time; the hidden one is still
				// notified and scrolled to the top so it is current if the user switches to it.
				estimateRecycler.h();
				estimateRecycler.setVisibility(View.GONE);
				if (estimateAdapter!=null){
					estimateAdapter.notifyDataSetChanged();
				}
				estimateRecycler.smoothScrollToPosition(0);
			}else{
				estimateRecycler.setVisibility(View.VISIBLE);
				estimateRecycler.setSwipeItemMenuEnabled(true);
				if (estimateAdapter==null){
					estimateAdapter = new EstimatesAdapter_pad1(getActivity(),invoices2,clientMap,prefs);
					estimateRecycler.setAdapter(estimateAdapter);
				}else{
					estimateAdapter.notifyDataSetChanged();
				}
				invoiceRecycler.h();
				invoiceRecycler.setVisibility(View.GONE);
				if (estimatesAdapter!=null){
					estimatesAdapter.notifyDataSetChanged();
				}
				invoiceRecycler.smoothScrollToPosition(0);
			}

		}

		// The credit adapter shares the same invoices2 list, so it is created once and afterwards
		// only notified of changes.
		if (creditAdapter==null){
			creditAdapter = new EstimatesAdapter_pad1(getActivity(),invoices2,clientMap,prefs);
			creditRecycler.setAdapter(creditAdapter);
		}else{
			creditAdapter.notifyDataSetChanged();
		}
		// The full list refresh (footer, empty state, loading the selected record) runs only when
		// no invoice is being edited, both according to the stored edit state and the in-memory
		// isEditMode flag.
		if (prefs.getInt("currentInvoiceEditStates", 0) == 0 && !isEditMode) {
			if (invoices2.size() > 0) {
				editLabel.setText(activity.getResources().getString(R.string.edit));
				countLabel.setText(invoices2.size() + " "+activity.getResources().getString(R.string.purchase_orders));
				footerLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				addIcon.setVisibility(View.GONE);
				actionLayout.setVisibility(View.VISIBLE);
				bottomLayout2.setVisibility(View.GONE);
				// If the remembered position is past the end of the shrunken list, the last row is
				// selected instead. invoices2 is non-empty in this branch, so size()-1 is at least
				// 0.
				if (invoices2.size()>selectedPosition) {
						loadInvoice(invoices2.get(selectedPosition),true);
						if(activeAdapterType==0){
							invoiceRecycler.scrollToPosition(selectedPosition);
							estimatesAdapter.setSelectedPosition(selectedPosition);
							estimatesAdapter.notifyDataSetChanged();
						}else{
							estimateRecycler.scrollToPosition(selectedPosition);
							estimateAdapter.setSelectedPosition(selectedPosition);
							estimateAdapter.notifyDataSetChanged();
						}

				} else {
					selectedPosition=invoices2.size()-1;
					if(activeAdapterType==0){
						invoiceRecycler.scrollToPosition(selectedPosition);
						estimatesAdapter.setSelectedPosition(selectedPosition);
						estimatesAdapter.notifyDataSetChanged();
					}else{
						estimateRecycler.scrollToPosition(selectedPosition);
						estimateAdapter.setSelectedPosition(selectedPosition);
						estimateAdapter.notifyDataSetChanged();
					}
					// Here the record is loaded after the adapter is updated, the reverse of the
					// branch above; both end with the same row selected and loaded.
					loadInvoice(invoices2.get(selectedPosition),true);
				}


				createStorageDirs();
				app.setListState(1);
			} else {
				footerLayout.setVisibility(View.GONE);
				// An empty list cannot be in an edit state, so the stored flag is reset to 0 and
				// committed synchronously.
				prefsEditor.putInt("currentInvoiceEditStates", 0);
				prefsEditor.commit();
				invoiceRecycler.setVisibility(View.GONE);
				estimateRecycler.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				bottomLayout2.setVisibility(View.VISIBLE);
				actionLayout.setVisibility(View.GONE);
				addIcon.setVisibility(View.VISIBLE);
				// In the trash folder the empty placeholder stays hidden even when the list has no
				// rows.
				if (prefs.getInt("purchaseorders_trash_folder", 0) == 1) {
					emptyLayout.setVisibility(View.GONE);
				}
			}
		} else {
			if (invoices2.size() == 0 ) {
				footerLayout.setVisibility(View.GONE);
			} else {
				// While a copy is being created, the selection is left alone, so the copy shown on
				// the right is not replaced by a list row.
				if (!prefs.getBoolean("current_invoice_isCopy", false)) {
					AppLog.logDebug("currentListViewposition:" + selectedPosition + ",invoiceList_adapterList:" + invoices2.size());
					if (invoices2.size()>selectedPosition) {
						if(activeAdapterType==0){
							invoiceRecycler.scrollToPosition(selectedPosition);
							estimatesAdapter.setSelectedPosition(selectedPosition);
							estimatesAdapter.notifyDataSetChanged();
						}else{
							estimateRecycler.scrollToPosition(selectedPosition);
							estimateAdapter.setSelectedPosition(selectedPosition);
							estimateAdapter.notifyDataSetChanged();
						}
					}else{
						selectedPosition=invoices2.size()-1;
						if(activeAdapterType==0){
							invoiceRecycler.scrollToPosition(selectedPosition);
							estimatesAdapter.setSelectedPosition(selectedPosition);
							estimatesAdapter.notifyDataSetChanged();
						}else{
							estimateRecycler.scrollToPosition(selectedPosition);
							estimateAdapter.setSelectedPosition(selectedPosition);
							estimateAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}


	/**
	 * Builds a new document of the given type from the fields of the currently shown one. It gives
	 * the copy a fresh ID and number, duplicates its logs and attachment files, marks the copy
	 * state in prefs, and then shows the copy. For a type other than the four listed, invoices
	 * stays empty and the prefix stays at its previous value.
	 */
	private void createDocumentCopy(String type) {
		invoices.clear();
		if ("Invoice".equals(type)) {
			invoicePrefix = "INV";
			invoices = database.getInvoicesByType("Invoice");
		} else if ("Estimates".equals(type)) {
			invoicePrefix = "EST";
			invoices = database.getInvoicesByType("Estimates");
		} else if ("Purchase Orders".equals(type)) {
			invoicePrefix = "PO";
			invoices = database.getInvoicesByType("Purchase Orders");
		} else if ("CreditMemos".equals(type)) {
			invoicePrefix = "CM";
			invoices = database.getInvoicesByType("CreditMemos");
		}
		progressLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		// -1 clears the list highlight, because the copy is not yet a row in the list.
		estimatesAdapter.setSelectedPosition(-1);
		estimatesAdapter.notifyDataSetChanged();
		InvoiceDao invoice = new InvoiceDao();
		invoice.setInvoiceID(app.generateId());
		// With existing documents of this type, the next number comes from AppUtils. With none,
		// the prefix gets sequenceCounter+1 appended, for example "PO" with a counter of 0 gives
		// "PO1".
		if (invoices.size() > 0) {
			invoicePrefix = AppUtils.getNextInvoiceNumber(invoices);
		} else {
			invoicePrefix += (sequenceCounter + 1);
		}
		invoice.setInvoiceNum(invoicePrefix);
		invoice.setInvoiceType(type);
		prefsEditor.putString("invoiceType", type);
		prefsEditor.putBoolean("current_invoice_isCopy", true);
		prefsEditor.commit();
		invoice.setSubTotalNum(AppUtils.formatAmount(subTotal));
		invoice.setIsSent(0);
		invoice.setDiscount(AppUtils.formatAmount(discount));
		invoice.setDiscountPercent(AppUtils.formatAmount(discountPercent));
		invoice.setMyCompoundTaxAbbr(compoundTaxAbbr);
		invoice.setMySingleTaxAbbr(singleTaxAbbr);
		String hasLogs = "";

		// Each log is copied under a new ID and bound to the new invoice, so the copy never shares
		// log rows with the source. sortTag keeps the original order as 0, 1, 2, and so on.
		for (int i = 0; i < logs.size(); i++) {
			LogsDao log1 = new LogsDao();
			log1.setLogsID(app.generateId());
			log1.setLogStatus(logs.get(i).getLogStatus());
			log1.setLogDescription(logs.get(i).getLogDescription());
			log1.setNowQuantity(logs.get(i).getNowQuantity());
			log1.setTaxable(logs.get(i).getTaxable());
			log1.setCreateTime(AppUtils.formatDate(new Date()));
			log1.setSyncStatus(logs.get(i).getSyncStatus());
			log1.setAccessDate(AppUtils.formatDate(new Date()));
			log1.setItemDiscount(logs.get(i).getItemDiscount());
			log1.setCurrentRate(logs.get(i).getCurrentRate());
			log1.setTimeCreateTime(logs.get(i).getTimeCreateTime());
			log1.setLogHours(logs.get(i).getLogHours());
			log1.setLogMinutes(logs.get(i).getLogMinutes());
			log1.setExpenseGroup(logs.get(i).getExpenseGroup());
			log1.setSortTag(i + "");
			log1.setBelongInvoiceID(invoice.getInvoiceID());
			log1.setDataCreationVersion(AppUtils.getAppVersion(activity));

			log1.setLogTaxPercent(logs.get(i).getLogTaxPercent());
			log1.setLogTaxTotal(logs.get(i).getLogTaxTotal());
			log1.setLogUnit(logs.get(i).getLogUnit());
			database.insertLog(log1);
			logsById.put(log1.getLogsID(), log1);
			// hasLogs is a comma-terminated ID list, for example "a,b,"; it is an empty string
			// when there are no logs.
			hasLogs += log1.getLogsID() + ",";
		}
		invoice.setHasLogs(hasLogs);
		invoice.setPaidNum("0.00");
		invoice.setHasPayHistorys("");
		invoice.setSyncStatus(0);
		invoice.setMySingleTaxNum(AppUtils.formatRate(singleTaxRate));
		invoice.setMycompoundTaxNum(AppUtils.formatRate(compoundTaxRate));
		invoice.setInvTaxType(taxType);
		if (useSubTaxTwo) {
			invoice.setInvUseSubTaxTwo(1);
		} else {
			invoice.setInvUseSubTaxTwo(0);
		}
		if (useWithHolding) {
			invoice.setInvUseWithHolding(1);
		} else {
			invoice.setInvUseWithHolding(0);
		}
		if (perItemInclusive) {
			invoice.setInvPerItemInclusive(1);
		} else {
			invoice.setInvPerItemInclusive(0);
		}
		invoice.setInvTaxOneTotal(taxOneTotal);
		invoice.setInvTaxTwoTotal(taxTwoTotal);
		invoice.setInvDeductedAbbr(deductedAbbr);
		invoice.setInvDeductedTax(deductedTax);
		invoice.setInvDeductedTaxTotal(deductedTaxTotal);
		invoice.setInvPerItemTaxTotal(perItemTaxTotal);
		invoice.setAccessDate(AppUtils.formatDate(new Date()));

		invoice.setNote(noteView.getText().toString().trim());
		invoice.setBalanceDue(AppUtils.formatAmount(balanceDue));
		invoice.setCreateDate(AppUtils.formatDate(new Date()));
		invoice.setSentStatus("");
		invoice.setSmsSentStatus("");
		invoice.setConstantCreateDate(System.currentTimeMillis());

		invoice.setShippingMoney(AppUtils.formatAmount(shippingMoney));
		invoice.setShipDate(shipDate);
		invoice.setShipTracking(shipTracking);
		invoice.setShipVia(shipVia);
		invoice.setShipFOB(shipFob);
		invoice.setInvoiceSign("");
		invoice.setSortDate(AppUtils.formatDate(new Date()));
		invoice.setFirstInvoiceTaxInclusive(firstTaxInclusive);
		invoice.setSecondInvoiceTaxInclusive(secondTaxInclusive);
		if ("Invoice".equals(type)) {
			if ("Invoice".equals(invoiceType)) {
				int intInvoiceTerm = -1;
				// Finds the index of the translated term in the terms array. The last match wins,
				// and -1 is passed to getTermDays when nothing matches.
				for (int i = 0; i < AppUtils.getTermsArray(activity).length; i++) {
					String memo = AppUtils.translateTerms(activity, invoiceTerms);
					if (memo.equals(AppUtils.getTermsArray(activity)[i])) {
						intInvoiceTerm = i;
					}
				}
				invoice.setInvoiceTerms(AppUtils.getTermDays(intInvoiceTerm) + "");
				Calendar calendar = Calendar.getInstance();
				// Calendar.set with an overflowing day of month rolls into the next month under
				// the default lenient calendar, so today plus 30 days gives a correct date.
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + AppUtils.getTermDays(intInvoiceTerm));
				invoice.setDueDate(AppUtils.formatDate(calendar.getTime()));
				// A copy of a sent invoice starts as "Open", not "Sent"; any other status is
				// carried over unchanged.
				if (!"Sent".equals(status)) {
					invoice.setStatus(status);
				} else {
					invoice.setStatus("Open");
				}
			} else {
				// When the source is not an invoice, it has no usable terms, so the stored default
				// (or "30 Days" if unset) decides the due date.
				String str1 = prefs.getString("setting_defaultterms", "30 Days");
				int intInvoiceTerm = -1;
				for (int i = 0; i < AppUtils.getTermsArray(activity).length; i++) {
					String memo = AppUtils.translateTerms(activity, str1);
					if (memo.equals(AppUtils.getTermsArray(activity)[i])) {
						intInvoiceTerm = i;
					}
				}
				invoice.setInvoiceTerms(AppUtils.getTermDays(intInvoiceTerm) + "");
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + AppUtils.getTermDays(intInvoiceTerm));
				invoice.setDueDate(AppUtils.formatDate(calendar.getTime()));
				invoice.setStatus("Open");
			}
		} else if ("Estimates".equals(type) || "Purchase Orders".equals(type) || "CreditMemos".equals(type)) {
			// Copying an invoice into a non-invoice type resets the terms to 0, the due date to
			// today and the status to "Issued".
			if ("Invoice".equals(invoiceType)) {
				invoice.setInvoiceTerms(0 + "");
				invoice.setDueDate(AppUtils.formatDate(new java.util.Date()));
				invoice.setStatus("Issued");
			} else {
				invoice.setInvoiceTerms(0 + "");
				invoice.setDueDate(dueDate);
				invoice.setStatus(status);
			}
		}
		invoice.setInCompanys(inCompanys);
		invoice.setWhoHas(whoHas);
		invoice.setTotalMoney(AppUtils.formatAmount(totalMoney));
		invoice.setWithHoldingMoney(AppUtils.formatAmount(withHoldingMoney));
		invoice.setWithHoldingTax(AppUtils.formatRate(withHoldingTax));
		// A credit memo copy never carries over the credit amount.
		if ("CreditMemos".equals(type)) {
			invoice.setCreditMoney("0.00");
		} else {
			invoice.setCreditMoney(AppUtils.formatAmount(creditMoney));
		}
		invoice.setBelongFolderID(folderId);
		invoice.setIsReadNotification("NO");
		if (client != null) {
			invoice.setBelongClientID(client.getClientDBID());
			invoice.setInvoiceClientCompanyName(client.getCompany());
			invoice.setInvoiceClientContactName(client.getContactName());
			invoice.setInvoiceClientPhoneStr(client.getNowPhone());
			invoice.setInvoiceClientMobileStr(client.getNowMobile());
			invoice.setInvoiceClientFaxStr(client.getFax());
			invoice.setInvoiceClientWebsiteStr(client.getWebsite());
			invoice.setInvoiceClientEmailStr(client.getEmail());
			invoice.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
			invoice.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
			invoice.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());
			invoice.setInvoiceClientShippingName(client.getShippingTo());
			invoice.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
			invoice.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
			invoice.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
			invoice.setInvoiceClientNoteStr(client.getNote());
		}
		tempFiles.clear();

		try {

			// 把附件图片复制为以新单据ID命名的文件
			for (int i = 0; i < attachments.size(); i++) {
				File soureFile = new File(attachments.get(i).getImagePath());
				// Without a logged-in user, attachments go under the local root path. Otherwise
				// invoicePhotoDir keeps whatever value it already holds.
				if (ParseUser.getCurrentUser()== null) {
					invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
				}
				// Attachment files are named "<invoiceId>_<index>_.jpg". The target path swaps in
				// the new invoice ID, so for example "X_0_.jpg" becomes "<newId>_0_.jpg".
				File desFile = new File(invoicePhotoDir + "/" + invoiceId2 + "_" + i + "_" + ".jpg");

				String targetPath = desFile.getPath().replace(invoiceId2, invoice.getInvoiceID());
				if (targetPath.contains("_IVN")) {
					targetPath = targetPath.replace("IVN", "");
				}
				// A source file not already at the canonical name is first moved there, and the
				// attachment path is updated, so the copy below reads from the canonical path.
				if (soureFile.exists() && !soureFile.getPath().equals(desFile.getPath())) {
					soureFile.renameTo(desFile);
					attachments.get(i).setImagePath(desFile.getPath());
				}


				copyFile(new File(attachments.get(i).getImagePath()), new File(targetPath));
				// Only the first four attachments map to image slots on the invoice; indexes 4 and
				// above are still copied to disk but not linked to the invoice.
				switch (i) {
					case 0:
						invoice.setInvoiceImage0(targetPath);
						invoice.setImageZeroName(attachments.get(i).getImageName());
						invoice.setImageZeroDescription(attachments.get(i).getImageDescription());
						break;
					case 1:
						invoice.setInvoiceImage1(targetPath);
						invoice.setImageOneName(attachments.get(i).getImageName());
						invoice.setImageOneDescription(attachments.get(i).getImageDescription());
						break;
					case 2:
						invoice.setInvoiceImage2(targetPath);
						invoice.setImageTwoName(attachments.get(i).getImageName());
						invoice.setImageTwoDescription(attachments.get(i).getImageDescription());
						break;
					case 3:
						invoice.setInvoiceImage3(targetPath);
						invoice.setImageThreeName(attachments.get(i).getImageName());
						invoice.setImageThreeDescription(attachments.get(i).getImageDescription());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
        fillInvoiceDao(currentInvoice);
		loadInvoice(invoice,true);
	}


	/**
	 * Sets up the header and footer for the current folder. Trash (flag 1) uses adapter type 5;
	 * the normal list (flag 0) uses type 0. Any other flag value leaves activeAdapterType
	 * unchanged.
	 */
	private void showFolder() {

		footerLayout.setVisibility(View.VISIBLE);
		bottomPanel.setVisibility(View.GONE);
		searchIcon.setVisibility(View.VISIBLE);
		isEditMode = false;
		moreButton.setVisibility(View.GONE);
		if (prefs.getInt("purchaseorders_trash_folder", 0) ==1) {
			clearButton.setVisibility(View.VISIBLE);
			addImage.setVisibility(View.GONE);
			searchIcon.setVisibility(View.GONE);
			titleView.setText(activity.getResources().getString(R.string.trash));
			shippingText.setVisibility(View.VISIBLE);
			sendLabel.setVisibility(View.VISIBLE);
			sortLabel.setVisibility(View.GONE);
			filterLabel.setVisibility(View.GONE);
			activeAdapterType=5;
		}else if (prefs.getInt("purchaseorders_trash_folder", 0) ==0){
			clearButton.setVisibility(View.GONE);
			if (isAttachmentEditing){
				addImage.setVisibility(View.GONE);
			}else{
				filterIcon.setVisibility(View.GONE);
				addImage.setVisibility(View.VISIBLE);
			}
			activeAdapterType=0;
			titleView.setText(activity.getResources().getString(R.string.purchase_orders));
			shippingText.setVisibility(View.GONE);
			sendLabel.setVisibility(View.VISIBLE);
			sortLabel.setVisibility(View.GONE);
			filterLabel.setVisibility(View.GONE);
		};
		refreshList();
		// While the search box is open, the footer and search icon stay hidden. The search text is
		// reassigned and the cursor is placed at its end so the search view stays as the user left
		// it.
		if (searchInput.getVisibility() == View.VISIBLE) {
			footerLayout.setVisibility(View.GONE);
			searchIcon.setVisibility(View.GONE);
			searchInput.setText(searchInput.getText().toString());
			searchInput.setSelection(searchInput.getText().toString().length());
		}
		isRefreshing = false;
	}




    /**
     * Clears the loading flag and removes all margins from the attachment area.
     */
    private void resetLayout() {
			isLoading2 = false;

			setViewMargins(attachmentLayout, 0,0,0,0);
    }





}
