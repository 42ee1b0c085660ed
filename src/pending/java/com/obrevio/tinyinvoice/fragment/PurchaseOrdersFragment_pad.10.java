package com.obrevio.tinyinvoice.fragment;

import shared.app.common.db.InvoiceDatabase;
import app.util.AppUtils;
import app.util.SyncManager;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener{
    public static String defaultText="";
    public static File exportFile;
    private InvoiceDatabase database;
    private static FragmentActivity activity;
    private static MyApplication app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private EstimatesAdapter_pad1 estimateAdapter;
    private ArrayList<InvoiceDao> invoices=new ArrayList<InvoiceDao>();
    private ArrayList<InvoiceDao> invoices2=new ArrayList<InvoiceDao>();
    private HashMap<String,ClientDao> clientMap=new HashMap<String, ClientDao>();
    private InvoiceDao currentInvoice;
    private RelativeLayout emptyLayout;
    private LinearLayout progressLayout;

	private String status="";
    private double paidAmount=0;
    private String createDate;
    private String dueDate;
    private String note;
    private Integer sentFlag;
	private String invoiceType;
    private String whoHas;
    private String invoiceTerms;
    private String invoiceNum;
    private String invoiceSign="";
    private String invoiceId2;
	private int taxType=1;
	private ClientDao client;
	private String singleTaxAbbr;
	private double singleTaxRate;
	private String compoundTaxAbbr;
	private double compoundTaxRate;
	private boolean useSubTaxTwo=false;
	private boolean useWithHolding;
	private double deductedTax=0;
	private String deductedAbbr;
    private String invoicePrefix2="";
    private String sortDate;
    
    private LinearLayout headerLayout;
	private RelativeLayout creditLayout2;
	private TextView balanceDueLabelView;
    private ImageView addItemButton;
    private String sentStatus="";
    private boolean emailSent=false;
    
    private ImageView actionImage;
    private TextView emptyHintText;

    private ArrayList<String> attachmentNames=new ArrayList<String>();
    
	private LinearLayout actionLayout;
    private LinearLayout bottomLayout2;
    private LinearLayout attachmentLayout;
	private LinearLayout vatLayout;
	private LinearLayout tax2Layout;
	private LinearLayout withholdingLayout;
	private LinearLayout deductedLayout;
	private LinearLayout perItemLayout;
	private LinearLayout clientBillingLayout;
	private LinearLayout shippingLayout;
	
	private TextView invoiceNumberView;
	private TextView invoiceNumberText;
	
	private TextView clientLabel;
	private ImageView clientImage;
	
	private TextView tax1Label;
	private TextView tax2Label;

	private TextView deductedAbbrView;
	private TextView amountText;
	private TextView discountTotalView;
	private TextView subtotalView;
	private TextView taxTotalView;
    private TextView noteView;
    private TextView dueDateLabel;

    private TextView balanceView2;
    
    private TextView editTitleText;
    private ArrayList<LogsDao> logs=new ArrayList<LogsDao>();

    private ArrayList<ItemsDao> items=new ArrayList<ItemsDao>();
    private boolean hasClient=false;
    private String invoicePrefix="INV";

    
    public ArrayList<AttachmentDao> attachments=new ArrayList<AttachmentDao>();

    private static File cacheDir;
    private TextView billingAreaView;
    private TextView billingCityView;
    private TextView billingCountryView;
    private boolean hasLogs2=false;
    private EstimatesAdapter_pad1 estimatesAdapter;
    private int pageIndex=1;
    private long invoiceTimeSeed;
    private String invoiceNumberValue;
    private int selectedPosition=0;
    public boolean isBatchMode=false;
    private String searchQuery="";
    private int activeAdapterType=0;
    private int imageCounter;

    /**
     * Starts a new purchase order: reloads existing purchase orders (needed to compute the next
     * number), switches the screen into edit mode, and fills a new InvoiceDao from the saved
     * settings before handing it to loadInvoice.
     */
    private void createPurchaseOrder() {

        invoices.clear();
        invoices.addAll(database.getInvoicesByType("Purchase Orders"));
        progressLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        emptyHintText.setVisibility(View.GONE);
        
        actionImage.setVisibility(View.VISIBLE);
        // -1 clears the list highlight so no existing order appears selected while the new one is
        // edited.
        estimatesAdapter.setSelectedIndex(-1);
        
        estimatesAdapter.notifyDataSetChanged();
        
        // The edit-state flags are committed before loadInvoice so that code reading them during
        // loading sees the new-document state.
        prefsEditor.putInt("currentFragmentScrollTo", 1);
        prefsEditor.putInt("currentInvoiceEditStates", 1);
        prefsEditor.commit();
        isBatchMode=true;
        if(actionLayout.getVisibility()==View.GONE){
        	 actionLayout.setVisibility(View.VISIBLE);
        	 bottomLayout2.setVisibility(View.GONE);
        }
        
        prefsEditor.putString("invoiceType",  "Purchase Orders");
        prefsEditor.commit();
        // Items, logs and attachments are cleared so nothing from the previously shown document
        // carries over into the new one.
        if(items!=null){
        	items.clear();
        }
        if(logs!=null){
        	logs.clear();
        }
        if(attachments!=null){
        	attachments.clear();
        }
        
        
        String purchaseOrdersTax1=prefs.getString("setting_vat_value", "8.75");
        String purchaseOrdersTax2=prefs.getString("setting_tax_value", "0.00");
        
        String purchaseOrdersTax1Title=prefs.getString("setting_vat_title", "Tax1");
        String purchaseOrdersTax2Title=prefs.getString("setting_tax_title", "Tax2");
        
        // Tax settings fall back to defaults when never saved: type 1, tax1 8.75 titled "Tax1",
        // tax2 0.00 titled "Tax2", deducted 8.75 titled "Deducted".
        int taxtype=prefs.getInt("taxcalcuation", 1);
        boolean istaxshow= prefs.getBoolean("istaxshow", false);
        boolean withHoldingType=prefs.getBoolean("setting_withholding", false);
        double withHoldingTax=AppUtils.parseDouble(prefs.getString("setting_withdolding_value", "0.00"));
        String deductedTitle=prefs.getString("deducted_title", "Deducted");
        double deductedValue=AppUtils.parseDouble(prefs.getString("deducted_value", "8.75"));
       
        boolean isPerItem=prefs.getBoolean("isPerInclusive", false);
        InvoiceDao invoiceDao=new InvoiceDao();
        invoiceDao.setCreateDate(AppUtils.formatDate(new Date()));
        invoiceDao.setSortDate(AppUtils.formatDate(new Date()));
        invoiceDao.setSentStatus("");
        invoiceDao.setSmsSentStatus("");
        invoiceDao.setConstantCreateDate(System.currentTimeMillis());
        invoiceDao.setInvoiceType("Purchase Orders");

        invoiceNumberValue="PO";

        invoiceDao.setInvoiceTerms("0");

        invoiceDao.setDueDate(AppUtils.formatDate(new Date()));
        invoiceDao.setStatus(prefs.getString("estimates_terms", "Issued"));
        
        // With existing purchase orders the number continues from that list; with none it starts
        // from "PO" followed by invoiceTimeSeed+1, e.g. seed 0 gives "PO1".
        if(invoices.size()>0){
            invoiceNumberValue=AppUtils.nextInvoiceNumber(invoices);
             
        }else{
            invoiceNumberValue +=  (invoiceTimeSeed+1);
        }
       
        // The generated id is also kept in searchQuery, so that field holds the id of the order
        // just created.
        searchQuery=app.createInvoiceId();
        invoiceDao.setInvoiceID(searchQuery);
        
        invoiceDao.setSubTotalNum("0.00");

        sentFlag=0;
        emailSent=false;

        invoiceDao.setInvoiceSign("");

        invoiceDao.setIsSent(sentFlag);
        invoiceDao.setDiscount("0.00");
        invoiceDao.setDiscountPercent("0.00");
        invoiceDao.setMyCompoundTaxAbbr(purchaseOrdersTax2Title);
        invoiceDao.setMySingleTaxAbbr(purchaseOrdersTax1Title);

        invoiceDao.setHasLogs("");
        invoiceDao.setHasPayHistorys("");
        invoiceDao.setSyncStatus(0);

        invoiceDao.setMySingleTaxNum(purchaseOrdersTax1);
        invoiceDao.setMycompoundTaxNum(purchaseOrdersTax2);
        invoiceDao.setAccessDate("");
        invoiceDao.setShippingMoney("0.00");
        invoiceDao.setShipDate("");
        invoiceDao.setShipTracking("");
        invoiceDao.setShipVia("");

        invoiceDao.setShipFOB("");
        invoiceDao.setNote(prefs.getString("setting_defaultcomment_purchaseorder",  getResources().getString(R.string.thankyou)));
        invoiceDao.setBalanceDue("0.00");
        invoiceDao.setCreditMoney("0.00");
        invoiceDao.setWithHoldingMoney("0.00");
        invoiceDao.setWithHoldingTax(AppUtils.formatAmount(withHoldingTax));
        invoiceDao.setInvTaxType(taxtype);
        
        // The boolean settings are stored on the record as 1 or 0 flags.
        if(istaxshow){
        	invoiceDao.setInvUseSubTaxTwo(1);
        }else{
        	invoiceDao.setInvUseSubTaxTwo(0);
        }
        
        if(withHoldingType){
        	invoiceDao.setInvUseWithHolding(1);
        }else{
        	invoiceDao.setInvUseWithHolding(0);
        }
        
        if (isPerItem){
        	invoiceDao.setInvPerItemInclusive(1);
        }else{
        	invoiceDao.setInvPerItemInclusive(0);
        }
        
        invoiceDao.setInvTaxOneTotal(0.0);
        invoiceDao.setInvTaxTwoTotal(0.0);
        invoiceDao.setInvDeductedAbbr(deductedTitle);
        invoiceDao.setInvDeductedTax(deductedValue);
        invoiceDao.setInvDeductedTaxTotal(0.0);
        invoiceDao.setInvPerItemTaxTotal(0.0);
        
        
        invoiceDao.setBelongFolderID("");
        
        invoiceDao.setInvoiceNum(invoiceNumberValue);
        invoiceDao.setPaidNum("0.00");
        invoiceDao.setWhoHas("");
        invoiceDao.setTotalMoney("0.00");
        invoiceDao.setUpdataTag(0);
        // The two inclusive-tax settings are stored as the strings "YES" or "NO".
        if(prefs.getBoolean("ISFIRSTINCLUSIVE", false)){
        	invoiceDao.setFirstInvoiceTaxInclusive("YES");
        }else{
        	invoiceDao.setFirstInvoiceTaxInclusive("NO");
        }
        if(prefs.getBoolean("ISSECONDINCLUSIVE", false)){
        	invoiceDao.setSecondInvoiceTaxInclusive("YES");
        }else{
        	invoiceDao.setSecondInvoiceTaxInclusive("NO");
        }

        // Edit position is reset to 0 before loading so the new order is treated as the first row
        // being edited.
        app.setEditPosition(0);
        loadInvoice(invoiceDao,true);

        // Runs after loadInvoice so the storage folders are prepared for the order now loaded,
        // ready for attachments and photos.
        createStorageDirectories();

    }


    
    /**
     * Sorts in place by ascending numeric sort tag; a tag that is not an integer string throws
     * NumberFormatException and a null tag fails as well.
     */
    private void sortLogsByTag(ArrayList<LogsDao> logs2) {		
		Collections.sort(logs2, new Comparator<LogsDao>() {

			@Override
			public int compare(LogsDao lhs, LogsDao rhs) {
		            // Tags are compared as numbers, so "10" sorts after "9", unlike a text
		            // comparison.
		            int size1 = Integer.valueOf(lhs.getSortTag());
		            int size2 = Integer.valueOf(rhs.getSortTag());
		            if (size1 < size2) {
		                return -1;
		            } else if (size1 > size2) {
		                return 1;
		            }
				return 0;
			}
			
		});
	}
    
    /**
     * Unsaved drawing data is stored and the email-sent status published through preferences
     * before PreviewActivity starts, since the preview reads its state from there; request code 13
     * identifies its result.
     */
    private void previewInvoice(){
    	saveDrawViewData();

        prefsEditor.putString("EmailSend", sentStatus);
        prefsEditor.commit();

        Intent intent2=new Intent(activity, PreviewActivity.class);
        activity.startActivityForResult(intent2, 13);
        activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
        
    }

	/**
	 * Sorts items in place by name using US-locale collation, which orders by language rules
	 * rather than raw character codes.
	 */
	private void sortItemsByName(ArrayList<ItemsDao> itemNames) {		
		Collections.sort(itemNames, new Comparator<ItemsDao>() {

			@Override
			public int compare(ItemsDao lhs, ItemsDao rhs) {
				String item1=lhs.getItemName();
				String item2=rhs.getItemName();
				
				Comparator cmp = Collator.getInstance(java.util.Locale.US);
				if(cmp.compare(item1, item2)<0){
					return -1;
				}else if(cmp.compare(item1, item2)>0){
					return 1;
				}
				return 0;
			}
			
		});
	}
    
    // Builds the next image file name from the index in the last attachment's path.
    private void generateImageName(){
    	// The index is taken from the last attachment only, so its path must end in the
    	// "<id>_<n>_.jpg" shape (second-to-last "_" part is numeric) or have a single digit just
    	// before the extension; any other shape makes Integer.valueOf throw NumberFormatException.
    	if(attachments.size()>0){
    	    if(attachments.get(attachments.size()-1).getImagePath().split("_").length>=3){
        		String[] names=attachments.get(attachments.size()-1).getImagePath().split("_");
        		// Splitting "abc_4_.jpg" on "_" gives ["abc","4",".jpg"], so the second-to-last
        		// part is the index and the next name is "<invoiceId2>_5_.jpg".
        		int a=Integer.valueOf(names[names.length-2])+1;
        		defaultText=invoiceId2+"_"+a+"_"+".jpg";
    	    }else{
        		// Only the one character before the dot is read, so "photo9.jpg" yields 10 but
        		// "photo12.jpg" yields 3; a dot at position 0 makes substring throw.
        		int tag= attachments.get(attachments.size()-1).getImagePath().lastIndexOf(".");	
        		int a=Integer.valueOf(attachments.get(attachments.size()-1).getImagePath().substring(tag-1,tag))+1;
        		defaultText=invoiceId2+"_"+a+"_"+".jpg";
    	    }
    	}else{
    		// With no attachments the per-fragment counter is used and advanced, so repeated calls
    		// before any attachment is added still produce distinct names.
    		defaultText=invoiceId2+"_"+(imageCounter++)+"_"+".jpg";
    	}
    }
    
	/**
	 * Static so it can be called without a fragment instance; it relies on the static activity,
	 * app, cacheDir, exportFile and defaultText having been set beforehand, and generateImageName
	 * should run first so defaultText names a fresh file.
	 */
	public static void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Storage types 6 and 7 choose the output folder; for any other value no EXTRA_OUTPUT is
        // set and the camera app decides where, if anywhere, the picture goes.
        if(app.getStorageType() == 6) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(activity,new File(cacheDir, defaultText)));
        }else if(app.getStorageType() == 7){
            intent.putExtra(MediaStore.EXTRA_OUTPUT,  AppUtils.getFileUri(activity, new File(exportFile, defaultText)));
        }
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		// Request code 1 is what the hosting activity's result handler must match to pick up the
		// captured photo.
		activity.startActivityForResult(intent, 1);
	}
	
	private void clearSentStatus() {
		sentFlag=0;
		
		// A fresh object carrying only the id, the cleared sent flag and updataTag 1 is written,
		// then the full row is reread so the list shows what the database now holds rather than
		// this partial object.
		InvoiceDao dao=new InvoiceDao();
		dao.setInvoiceID(invoiceId2);
		dao.setIsSent(sentFlag);
		dao.setUpdataTag(1);
	
		database.updateInvoice(dao);
    	SyncManager.syncInvoice(prefs,dao,app);
		InvoiceDao dao2=database.getInvoiceById(invoiceId2);
		
		// The lookup uses currentInvoice only as a presence check; the list slot that is replaced
		// is selectedPosition, so the two must refer to the same row or the wrong entry is
		// overwritten.
		int index=invoices2.indexOf(currentInvoice);
		 
	   if(index>=0){
		if(dao2!=null){
			invoices2.set(selectedPosition, dao2);
				// Type 0 means the list is shown through estimatesAdapter; any other value uses
				// estimateAdapter, so the matching adapter must be notified after the swap.
				if(activeAdapterType == 0)
					estimatesAdapter.notifyDataSetChanged();
				else estimateAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Pushes the loaded order's fields into the views and copies the header values into
	 * preferences, under "copy..." keys when the order is a copy and plain keys otherwise.
	 */
	private void refreshInvoiceView(){
		boolean isfalg = false;
		if(whoHas!=null){
			// A client is shown only when whoHas is set and present in clientMap; otherwise every
			// client field is cleared so a previous client's details do not stay on screen.
			if(clientMap.get(whoHas)!=null){
				setClient(resolveClient(clientMap.get(whoHas)),false);
				isfalg = true;
			}
		}
		if(!isfalg){
			client=null;
			hasClient=false;
        	billingAreaView.setVisibility(View.GONE);
        	billingAreaView.setText("");
            billingCityView.setVisibility(View.GONE);
            billingCityView.setText("");
            billingCountryView.setVisibility(View.GONE);
            billingCountryView.setText("");
      		clientLabel.setText(activity.getResources().getString(R.string.client));
            clientLabel.setTextSize(20.0F);
            clientImage.setImageDrawable(getResources().getDrawable(R.drawable.add_pad));
		}
				
		// Tax types 3 and 4 show the same per-item layout; any other value leaves the tax layouts
		// as they were.
		switch (taxType) {
		case 1:
			deductedLayout.setVisibility(View.GONE);
	
			perItemLayout.setVisibility(View.GONE);
			vatLayout.setVisibility(View.VISIBLE);
			tax1Label.setText(singleTaxAbbr+"("+AppUtils.formatPercent(singleTaxRate)+"%)");
			if (useSubTaxTwo) {
				tax2Layout.setVisibility(View.VISIBLE);
				tax2Label.setText(compoundTaxAbbr+"("+AppUtils.formatPercent(compoundTaxRate)+"%)");
			}else {
				tax2Layout.setVisibility(View.GONE);
			}
			if(useWithHolding){
				withholdingLayout.setVisibility(View.VISIBLE);
			}else{
				withholdingLayout.setVisibility(View.GONE);
			}
			break;
		case 2:
			vatLayout.setVisibility(View.GONE);
			tax2Layout.setVisibility(View.GONE);
			withholdingLayout.setVisibility(View.GONE);
			deductedLayout.setVisibility(View.VISIBLE);
			perItemLayout.setVisibility(View.GONE);
			deductedAbbrView.setText(deductedAbbr+"("+(deductedTax)+"%)");
			
			
			break;
		case 3:
			vatLayout.setVisibility(View.GONE);
			tax2Layout.setVisibility(View.GONE);
			withholdingLayout.setVisibility(View.GONE);
			deductedLayout.setVisibility(View.GONE);
			perItemLayout.setVisibility(View.VISIBLE);
			
			break;
		case 4:
			vatLayout.setVisibility(View.GONE);
			tax2Layout.setVisibility(View.GONE);
			withholdingLayout.setVisibility(View.GONE);
			deductedLayout.setVisibility(View.GONE);
			perItemLayout.setVisibility(View.VISIBLE);
			
			break;
		default:
			break;
		}
        noteView.setText(note);
        
        
    	balanceView2.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(paidAmount)));
    	if(prefs.getBoolean("setting_shippingfields", false)){
    		shippingLayout.setVisibility(View.VISIBLE);
    	}else{
    		shippingLayout.setVisibility(View.GONE);
    	}
		// A status other than these four leaves the header colour unchanged.
		if("Overdue".equals(status)){
			
			headerLayout.setBackgroundColor(getResources().getColor(R.color.overdue));
		}else if("Draft".equals(status)||"Open".equals(status)){
			
			headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.draft));
		}else if("Paid".equals(status)){		
			headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.backgroud_paid));
		}else if("Sent".equals(status)){
		
			headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.sent));
		}
        

		if ("Invoice".equals(invoiceType)){
        	invoicePrefix="INV";
        	invoiceNumberText.setText("INV - ");
        	
		}else if ("Estimates".equals(invoiceType)){
        	invoiceNumberText.setText("EST - ");
        	invoicePrefix="EST";
		}else if ("Purchase Orders".equals(invoiceType)){
        	invoicePrefix="PO";
        	invoiceNumberText.setText("P.O.-");

		}else if ("Credit Memos".equals(invoiceType)||("CreditMemos").equals(invoiceType)){
        	invoicePrefix="CM";
        	invoiceNumberText.setText("CM-");
		}
        invoiceNumberView.setText(invoiceNum);
        
        if(prefs.getBoolean("current_invoice_isCopy", false)){
  		  app.copyAttachmentList.clear();
  		  app.copyAttachmentList.addAll(attachmentNames);
  		  
  		  prefsEditor.putString("copySortDate", sortDate);
  		  prefsEditor.putString("copyinvoiceSgin", invoiceSign);
  		  // The number stored is read back from the view just filled, so the preference equals
  		  // what is shown.
  		  prefsEditor.putString("copyInvoice_info_number", invoiceNumberView.getText().toString());
  		  prefsEditor.commit();
        }else{
    		app.attachmentList.clear();
    		app.attachmentList.addAll(attachmentNames);
    		  
    		  prefsEditor.putString("sortDate", sortDate);
    		  prefsEditor.putString("invoiceSgin", invoiceSign);
    		  prefsEditor.putString("invoice_info_number", invoiceNumberView.getText().toString());
    		  prefsEditor.commit();
        }
   	 	
   	 	// Only invoices store formatted terms; the other types store the status under the terms
   	 	// key.
   	 	if ("Invoice".equals(invoiceType)){
   	 		dueDateLabel.setVisibility(View.VISIBLE);
        	
           if(prefs.getBoolean("current_invoice_isCopy", false)){
            prefsEditor.putString("copyInvoiceDue", dueDate);
            prefsEditor.putString("copyInvoiceDate", createDate);
            prefsEditor.putString("copyInvoiceTerms", AppUtils.formatTerms(invoiceTerms));
        }else{
            prefsEditor.putString("invoiceDue", dueDate);
            prefsEditor.putString("invoiceDate", createDate);
            prefsEditor.putString("invoiceTerms",  AppUtils.formatTerms(invoiceTerms));		   	 		
        }
        prefsEditor.commit();
        }else if ("Estimates".equals(invoiceType)){
        	dueDateLabel.setVisibility(View.GONE);
  		 	balanceDueLabelView.setVisibility(View.GONE); 	
  		  	creditLayout2.setVisibility(View.GONE);
        
        	
        if(prefs.getBoolean("current_invoice_isCopy", false)){
            prefsEditor.putString("copyInvoiceDue", dueDate);
            prefsEditor.putString("copyInvoiceDate", createDate);
            prefsEditor.putString("copyInvoiceTerms", status);
        }else{
            prefsEditor.putString("invoiceDue", dueDate);
            prefsEditor.putString("invoiceDate", createDate);
            prefsEditor.putString("invoiceTerms", status);		   	 		
        }
        prefsEditor.commit();
        }else if ("Purchase Orders".equals(invoiceType)){
        	dueDateLabel.setVisibility(View.GONE);
        	balanceDueLabelView.setVisibility(View.GONE); 	
    	  	creditLayout2.setVisibility(View.GONE);   	 
        	
        	
        if(prefs.getBoolean("current_invoice_isCopy", false)){
            prefsEditor.putString("copyInvoiceDue", dueDate);
            prefsEditor.putString("copyInvoiceDate", createDate);	
            prefsEditor.putString("copyInvoiceTerms", status);
        }else{
            prefsEditor.putString("invoiceDue", dueDate);
            prefsEditor.putString("invoiceDate", createDate);	
            prefsEditor.putString("invoiceTerms", status);		   	 		
        }
        prefsEditor.commit();		        	
        }else if ("Credit Memos".equals(invoiceType)||"CreditMemos".equals(invoiceType)){
        	dueDateLabel.setVisibility(View.GONE);
        	balanceDueLabelView.setVisibility(View.GONE); 	
    	  	creditLayout2.setVisibility(View.GONE);    
        	
        if(prefs.getBoolean("current_invoice_isCopy", false)){
            prefsEditor.putString("copyInvoiceDue", dueDate);
            prefsEditor.putString("copyInvoiceDate", createDate);
            prefsEditor.putString("copyInvoiceTerms", status);
        }else{
            prefsEditor.putString("invoiceDue", dueDate);
            prefsEditor.putString("invoiceDate", createDate);
            prefsEditor.putString("invoiceTerms", status);
  
        }
        prefsEditor.commit();
        
        }
		// Attachments and remaining data are refreshed last, after the preference values above
		// have been written.
		refreshAttachmentList();
		setData();
	}
    
}
