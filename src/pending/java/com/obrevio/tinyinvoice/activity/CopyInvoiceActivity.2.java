package com.obrevio.tinyinvoice.activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.obrevio.tinyinvoice.adpter.InvoiceLogsAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.ShippingDao;
import com.obrevio.tinyinvoice.dao.TaxDao;
import com.obrevio.tinyinvoice.filter.CropActivity;
import com.obrevio.tinyinvoice.filter.FilterPreviewActivity;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator;
import com.obrevio.tinyinvoice.view.ClassicStylePreview;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator2;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter2;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.swipe.e_2;
import com.yanzhenjie.recyclerview.swipe.g_2;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.dragdrop.ItemTouchStateListener;
import app.dragdrop.SwipeListener;
import app.util.AccessCallback;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.BitmapUtils;

/**
 * This screen edits a copied invoice. It gathers results from many child screens and renders PDF
 * previews on worker threads, reporting back through Handler.Callback.
 */
public class CopyInvoiceActivity extends BaseActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener,
        Handler.Callback {
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    private MyApplication app;
    private CopyInvoiceActivity activity;
    private DatabaseAccess dbHelper;
    private TextView headerText,invoiceNumberText;
    private ConstraintLayout detailLayout, clientLayout, footerLayout;
    private RelativeLayout invoiceNumberRow;
    private SwipeRecyclerView clientList;
    private InvoiceLogsAdapter logsAdapter;
    private TextView creditText, dueAmountText, notesText;
    private Drawable paidIcon;
    private SwipeRecyclerView itemsRecycler;
    private SwipeRecyclerView attachmentList;
    private MyScrollView11 scrollView;
    private String invoiceType;
    private String invoiceNumber = "";
    private double primaryTaxRate;
    private double compoundTaxNum;
    private String primaryTaxName, compoundTaxAbbr, invoicePrefix = "INV";
    private String note;
    private Handler handler = new Handler(this);
    private ClientDao client;
    private ArrayList<ItemsDao> items;
    private ArrayList<LogsDao> logs;
    private ArrayList<AttachmentDao> attachments;
    private InvoiceDao invoiceDao;
    private String invoiceSign;
    private String dueDate;
    long dayDifference = 0L;
    private boolean useWithHolding;
    private String deductedAbbr;
    private String withHoldingName;
    private double discount = 0.0;
    private double discountPercent = 0.0;
    private Integer sentStatus = 0;
    private Integer syncStatus = 0;
    private double amountPaid = 0.0;
    private double creditAmount = 0.0;
    private double withHoldingTax = 0.0;
    private boolean clientSelected = false;
    private ArrayList<ItemsDao> originalItems = new ArrayList<>();
    private double shippingMoney = 0;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";
    private String smsSentStatus = "";
    private String sentStatus2 = "";
    private boolean emailSent = false;
    private int invoiceIndex = 1;
    private ArrayList<ExpensesDao> expenseList= new ArrayList<>();
    private ArrayList<ItemsDao> items2 = new ArrayList<>();
    private Map<String, LogsDao> logsByKey = new HashMap<>();
    private boolean logsReordered = false;
    int counter = 0;
    private int taxType = 1;
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private boolean useSubTaxTwo = false;
    private double taxTwoTotal = 0.0;
    private double deductedTax = 0.0;
    private boolean perItemInclusive = false;
    private String payPalAddress = "";
    private String bcInfoA = "";
    private String bankName = "";
    private String beneficiaryName = "";
    private String beneficiaryAccount = "";
    private String paymentInfoNote = "";
    private String makeChequesAddress = "";
    private int showPayPal = 1;
    private int showBankTransfer = 1;
    private int showCheques = 1;
    private long latestPaymentDate = 0;
    private final int photoLimit = 1236;
    private Uri photoUri;
    private String clientEmail;
    private int discountType = 0;
    private String originalImagePath;
    private String currencyCode = "$";
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
    private ArrayList<ClientDao> clientItems = new ArrayList<>();
    private ClientDao selectedClient = null;
    private String clientAddress = "";
    private String sortDate;
    private File downloadDir;
    private boolean isPreviewing = false;
    private Boolean pdfZoomedIn = true;
    private String downloadPath;
    /**
     * These two fields are static. They are shared by all instances and outlive activity
     * recreation, so a photo in progress keeps its name and folder across a rebuild.
     */
    private static String cameraImageName = "";
    private static File cacheFile;
    private String pendingSignature = "";
    String lastStatus = "";

    // Renders the invoice with the template chosen in the settings
    private Runnable previewTask = new Runnable() {
        @Override
        public void run() {
            try {
                app.setPdfMessage("");
                buildPreviewInvoice();
                // The template comes from the "setting_defaultstyle" preference, defaulting to
                // CLASSIC. A value matching none of the five names draws nothing, yet message 100
                // is still sent.
                if ("CLASSIC".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new ClassicStylePreview(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("TYPEWRITER".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator(activity, app.getDrawViewDataDao(), app).createPdf(activity);
                } else if ("SQUARES".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfWriter2(activity, app.getDrawViewDataDao(), app).createPdf(activity);
                } else if ("LINES".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfWriter(activity, app.getDrawViewDataDao(), app).createPdf(activity);
                } else if ("SIMPLE".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator2(activity, app.getDrawViewDataDao(), app).createPdf(activity);
                }
                // A generator reports a soft failure through app.getPdfMessage() rather than by
                // throwing. Message 101 is queued first, then 100 follows anyway, so the handler
                // sees both in that order.
                if (!"".equals(app.getPdfMessage())) {
                    Message message = new Message();
                    message.what = 101;
                    handler.sendMessage(message);
                }
                Message message = new Message();
                message.what = 100;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = 102;
                handler.sendMessage(message);
            }
        }
    };
    /**
     * This matches previewTask step for step, except that success is signalled with 1001 instead
     * of 100. The handler can then tell a first preview from a re-render after an edit.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                app.setPdfMessage("");
                buildPreviewInvoice();
                if ("CLASSIC".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new ClassicStylePreview(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("TYPEWRITER".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator(activity, app.getDrawViewDataDao(), app).createPdf(activity);
                } else if ("SQUARES".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfWriter2(activity, app.getDrawViewDataDao(), app).createPdf(activity);
                } else if ("LINES".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfWriter(activity, app.getDrawViewDataDao(), app).createPdf(activity);
                } else if ("SIMPLE".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator2(activity, app.getDrawViewDataDao(), app).createPdf(activity);
                }
                if (!"".equals(app.getPdfMessage())) {
                    Message message = new Message();
                    message.what = 101;
                    handler.sendMessage(message);
                }
                // Message 1001 marks a refresh. It follows 101 when the generator left an error,
                // in the same way as the preview run.
                Message message = new Message();
                message.what = 1001;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = 102;
                handler.sendMessage(message);
            }
        }
    };
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int dimensionPixelSize = getResources()
                    .getDimensionPixelSize(com.obrevio.tinyinvoice.R.dimen.dp_70);
            rightMenu.a(new SwipeMenuItem(activity).n(2131231004).r(dimensionPixelSize).m(-1));
        }
    };
    private e_2 clientClickListener = new e_2() {
        @Override
        public void b(View view, int position) {
            // A tap opens the editor only when a client is set and the click throttle allows it.
            if (AppUtils.isClickAllowed() && client != null) {
                Intent intent = new Intent(activity, Invoice_EditClientActivity.class);
                intent.putExtra("EXSIT_CLIENTDAO", client);
                clientEditLauncher.launch(intent);
            }
        }
    };
    private g_2 clientMenuClickListener = new g_2() {
        @Override
        public void a(SwipeMenuBridge menuBridge, int position) {
            menuBridge.a();
            int direction = menuBridge.b();
            menuBridge.c();
            if (direction == -1) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_CLIENT_REMOVE");
                // A swipe removal also clears the selection held by the application object, so no
                // other screen picks up the removed client.
                client = null;
                clientSelected = false;
                app.setClientDao(null);
                clientLayout.setVisibility(View.VISIBLE);
                clientList.setVisibility(View.GONE);
            }
        }
    };
    private e_2 logClickListener = new e_2() {
        @Override
        public void b(View view, int position) {
            // The bounds check guards against a tap on a position that is no longer in logs.
            if (AppUtils.isClickAllowed() && position < logs.size()) {
                logs.get(position).getLogStatus();
                Intent intent = new Intent(activity, Invoice_ItemsAmountActivity.class);
                intent.putExtra("logsPosition", position);
                intent.putExtra("new_or_edit_invoice", 2);
                intent.putExtra("IsAddOrDetail", 1);
                startActivity(intent);
            }
        }
    };
    private SwipeListener itemMoveListener = new SwipeListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Returning false rejects a drop across view types, so rows only reorder among rows of
            // the same kind.
            if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                return false;
            }
            // Adapter positions include header rows, so the header count is subtracted to index
            // logs. For example, with one header, adapter positions 3 and 4 swap logs[2] and
            // logs[3].
            int fromPosition = srcHolder.getAdapterPosition() - itemsRecycler.getHeaderCount();
            int toPosition = targetHolder.getAdapterPosition() - itemsRecycler.getHeaderCount();
            Collections.swap(logs, fromPosition, toPosition);
            if (logsAdapter != null) {
                logsAdapter.notifyItemMoved(fromPosition, toPosition);
            }
            // This flag records that the order of logs now differs from the order it was loaded
            // in.
            logsReordered = true;
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {}
    };
    boolean isDragging = false;
    private ItemTouchStateListener itemStateListener = new ItemTouchStateListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // State 2 starts a drag. Outer scrolling is locked so the scroll view does not steal
            // the gesture, and the row is raised and tinted.
            if (actionState == 2) {
                isDragging = true;
                scrollView.setIsmove(true);
                viewHolder.itemView.setElevation(30.0F);
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(CopyInvoiceActivity.this,
                        com.obrevio.tinyinvoice.R.color.invoice_details_biao));
            } else if (actionState != 1 && actionState == 0) {
                isDragging = false;
                scrollView.setIsmove(false);
                handler.sendEmptyMessage(0);
                viewHolder.itemView.setElevation(0.0F);
                ViewCompat.setBackground(viewHolder.itemView,
                        ContextCompat.getDrawable(CopyInvoiceActivity.this, com.obrevio.tinyinvoice.R.color.white));
            }
        }
    };
    private g_2 logMenuClickListener = new g_2() {
        @Override
        public void a(SwipeMenuBridge menuBridge, int position) {
            menuBridge.a();
            int direction = menuBridge.b();
            menuBridge.c();
            if (direction == -1) {
                // The logs and items lists are indexed in parallel, so one position addresses the
                // same row in both. Both lists are removed at that index below to keep them
                // aligned.
                if (logs.get(position).getLogStatus() != null
                        && !"Item".equals(logs.get(position).getLogStatus())) {
                    // Linked time entries and expenses go back to an unbilled state
                    if ("Time".equals(logs.get(position).getLogStatus())) {
                        // A removed time row frees its time entry for billing again. An entry tied
                        // to a client becomes "Unbilled", and one without a client becomes
                        // "Waitbilled".
                        if (items.get(position).getItemsDBID() != null
                                && !"".equals(items.get(position).getItemsDBID())) {
                            MyTimeDao timeDao = app.getDatabaseAccess().getTimeById(items.get(position).getItemsDBID());
                            if (timeDao.getWhichClient() != null && !"".equals(timeDao.getWhichClient())) {
                                timeDao.setStatus("Unbilled");
                                dbHelper.updateTime(timeDao);
                            } else {
                                timeDao.setStatus("Waitbilled");
                                dbHelper.updateTime(timeDao);
                            }
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_TIME_REMOVE");
                        }
                    } else if ("Expense".equals(logs.get(position).getLogStatus())
                            && items.get(position).getItemsDBID() != null
                            && !"".equals(items.get(position).getItemsDBID())) {
                        // One expense row can bundle several expenses as a comma-separated id
                        // list. For example, "7,9" resets two expenses. Empty pieces, such as the
                        // one after a trailing comma, are skipped.
                        String[] expenseIds = items.get(position).getItemsDBID().split(",");
                        for (int i = 0; expenseIds.length > i; i++) {
                            if (expenseIds[i] != null && !"".equals(expenseIds[i])) {
                                ExpensesDao expensesDao = app.getDatabaseAccess().getExpenseById(expenseIds[i]);
                                if (expensesDao.getWhichClient() != null && !"".equals(expensesDao.getWhichClient())) {
                                    expensesDao.setStatus("Unbilled");
                                    dbHelper.updateExpense(expensesDao);
                                } else {
                                    expensesDao.setStatus("Waitbilled");
                                    dbHelper.updateExpense(expensesDao);
                                }
                            }
                        }
                    }
                } else {
                    // This event fires only for plain rows, that is, rows whose status is null or
                    // "Item".
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ITEM_REMOVE");
                }
                logs.remove(position);
                items.remove(position);
                if (logsAdapter != null) {
                    logsAdapter.notifyItemRemoved(position);
                }
                // Message 0 asks the handler to react to the changed row set, the same signal sent
                // after a drag ends.
                handler.sendEmptyMessage(0);
            }
        }
    };
    private e_2 attachmentClickListener = new e_2() {
        @Override
        public void b(View view, int position) {
            // A tap is ignored while there are no attachments.
            if (AppUtils.isClickAllowed() && attachments.size() > 0) {
                openAttachment(position);
            }
        }
    };
    private g_2 attachmentMenuClickListener = new g_2() {
        @Override
        public void a(SwipeMenuBridge menuBridge, int position) {
            menuBridge.a();
            int direction = menuBridge.b();
            menuBridge.c();
            if (direction == -1) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_REMOVE");
                File imageFile = new File(attachments.get(position).getImagePath());
                // Picasso's cached copy is invalidated before the file is deleted. Otherwise a
                // later image saved under the same path could show the stale bitmap.
                Picasso.with(activity).j(imageFile);
                AppUtils.deleteImageFile(activity, imageFile);
                attachments.remove(position);
                refreshAttachments();
            }
        }
    };
    int startPosition = 0;
    int endPosition = 0;
    ArrayList<String> imagePaths = new ArrayList<>();
    private AccessCallback accessCallback = new AccessCallback() {};

    private final ActivityResultLauncher<Intent> invoiceTimeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result == null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    loadInvoiceInfo();
                }
            }
    );
    private final ActivityResultLauncher<Intent> clientEditLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result == null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // Only a removal flag is acted on here. Any other edit result leaves the shown
                    // client as it is.
                    if (data.getBooleanExtra("Client_isRemove", false)) {
                        client = null;
                        clientSelected = false;
                        clientLayout.setVisibility(View.VISIBLE);
                        clientList.setVisibility(View.GONE);
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> addItemLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    ArrayList<String> selectINdex = new ArrayList<>();
                    selectINdex.clear();
                    selectINdex.addAll(data.getExtras().getStringArrayList("expenseimages"));
                    if (selectINdex.size()>0) {
                        for (int i = 0; i < selectINdex.size(); i++) {
                            // The limit is four attachments. Hitting it returns from the whole
                            // callback, so any remaining selected images are dropped and not just
                            // skipped.
                            if (attachments.size() >= 4) {
                                return;
                            }
                            // Each image gets a fresh name before saving, because cameraImageName
                            // is shared by the whole capture flow.
                            generateImageName();
                            Bitmap bitmap;
                            File file = new File(selectINdex.get(i));
                            // Each picked image is downscaled to fit 800 by 800 before it is
                            // saved. For example, a 4000x3000 photo is reduced to at most 800 on
                            // each side.
                            bitmap = BitmapUtils.scaleBitmap(
                                    AppUtils.loadBitmap(activity, Uri.fromFile(file), app),
                                    800,
                                    800
                            );
                            BitmapUtils.saveBitmap(bitmap, downloadPath, "/" + cameraImageName);
                            photoUri = Uri.fromFile(new File(downloadPath, "/" + cameraImageName));
                            if (photoUri != null){
                                addAttachment(4);
                            }
                            // The scaled bitmap is recycled on every pass, so memory does not pile
                            // up across several large images.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                                System.gc();
                            }
                        }
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> discountLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    discount = data.getDoubleExtra("Discount", 0);
                    discountPercent = data.getDoubleExtra("DiscountPercent", 0);
                    discountType = data.getIntExtra("IsUseDiscountPercent", 0);
                    // Totals are recomputed before the info views reload, so the views show the
                    // new discount.
                    refreshTotals();
                    loadInvoiceInfo();
                }
            }
    );
    private ActivityResultLauncher<Intent> pickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    TaxDao dao = (TaxDao) data.getExtras().getSerializable("TaxDao");
                    taxType = dao.getTaxtype();
                    primaryTaxName = dao.getTaxOneAbbrb();
                    compoundTaxAbbr = dao.getTaxTwoAbbrb();
                    primaryTaxRate = dao.getTaxOnevalue();
                    compoundTaxNum = dao.getTaxTwovalue();
                    withHoldingTax = dao.getWithholdingvalue();
                    withHoldingName = dao.getWithholdingAbbrb();
                    firstTaxInclusive = dao.getOnetaxinclusive();
                    secondTaxInclusive = dao.getTwotaxinclusive();
                    useSubTaxTwo = dao.isInvUseSubTaxTwo();
                    useWithHolding = dao.isInvUseWithHolding();
                    deductedAbbr = dao.getInvDeductedAbbr();
                    deductedTax = dao.getInvDeductedTax();
                    perItemInclusive = dao.isInvPerItemInclusive();
                    // The chosen tax type is also saved as "currenttaxtype", so it outlives this
                    // screen.
                    prefsEditor.putInt("currenttaxtype", taxType).apply();
                    refreshTotals();
                    loadInvoiceInfo();
                }
            }
    );
    private ActivityResultLauncher<Intent> creditLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    creditAmount = data.getDoubleExtra("Credit", 0);
                    creditText.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatNumber(creditAmount)));
                    refreshTotals();
                    loadInvoiceInfo();
                }
            }
    );
    private ActivityResultLauncher<Intent> shippingLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    ShippingDao dao = (ShippingDao) data.getExtras().getSerializable("SHIPPINGDAO");
                    // An empty shipping amount counts as 0. Any other text goes to
                    // Double.parseDouble, which throws if the text is not a number.
                    if (!"".equals(dao.getShippingMoney())) {
                        shippingMoney = Double.parseDouble(dao.getShippingMoney());
                    } else {
                        shippingMoney = 0;
                    }
                    shipDate = dao.getShipDate();
                    shipFob = dao.getShipFOB();
                    shipTracking = dao.getShipTracking();
                    shipVia = dao.getShipVia();
                    // The editing flag is cleared once shipping details come back.
                    if (app.isEditing()) {
                        app.setEditing(false);
                    }
                    refreshTotals();
                    loadInvoiceInfo();
                }
            }
    );
    private ActivityResultLauncher<Intent> paymentActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    long latestDate = data.getLongExtra("latestPaymentDate", 0);
                    latestPaymentDate = latestDate;
                    // The paid total is recalculated from payment history before the totals that
                    // depend on it are refreshed. An open preview is then re-rendered with the new
                    // figures.
                    calculatePaidTotal();
                    refreshTotals();
                    loadInvoiceInfo();
                    if (isPreviewing) {
                        startLoadingAnimation();
                        new Thread(refreshTask).start();
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> notesLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // The notes text is taken as returned, and it may be null if the extra is
                    // missing.
                    note = data.getStringExtra("invoice_Notes");
                    notesText.setText(note);
                }
            }
    );
    private ActivityResultLauncher<Intent> invoicePaymentInfoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // Every payment-info field is replaced from the returned invoice together,
                    // including the three show flags.
                    InvoiceDao mInvoiceDao = (InvoiceDao) data.getExtras().getSerializable("PaymentInfoInvoiceDao");
                    payPalAddress = mInvoiceDao.getInvPayPalAddress();
                    bcInfoA = mInvoiceDao.getInvMakeChequesName();
                    paymentInfoNote = mInvoiceDao.getInvPaymentInfoNote();
                    bankName = mInvoiceDao.getInvBankName();
                    beneficiaryName = mInvoiceDao.getInvBeneficiaryName();
                    beneficiaryAccount = mInvoiceDao.getInvBeneficiaryAccountNumber();
                    makeChequesAddress = mInvoiceDao.getInvMakeChequesAddress();
                    showPayPal = mInvoiceDao.getInvIsShowPayPalOn();
                    showBankTransfer = mInvoiceDao.getInvIsShowBankTransferOn();
                    showCheques = mInvoiceDao.getInvIsShowChequesOn();
                    refreshPaymentInfo();
                }
            }
    );
    private ActivityResultLauncher<Intent> cameraPhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // Any earlier file at the target path is removed before cropping, so a
                    // leftover image cannot pass as the new crop.
                    File cacheTempFile = new File(cacheFile + "/" + cameraImageName);
                    File file = new File(downloadDir, cameraImageName);
                    if (file.exists()) {
                        file.delete();
                    }
                    prefsEditor.putInt("image", 5);
                    prefsEditor.commit();
                    Intent cropIntent = new Intent(activity, CropActivity.class);
                    cropIntent.setData(Uri.fromFile(cacheTempFile));
                    cropIntent.putExtra("photo_path", file.getAbsolutePath());
                    cropIntent.putExtra("activity_source", 1);
                    cropIntent.putExtra("source_type", 1);
                    cropResultLauncher.launch(cropIntent);
                }
            }
    );
    private ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    try {
                        File file = new File(downloadDir, cameraImageName);
                        if (file.exists()) {
                            file.delete();
                        }
                        prefsEditor.putInt("image", 5);
                        prefsEditor.commit();
                        Intent cropIntent = new Intent(activity, CropActivity.class);
                        cropIntent.setData(data.getData());
                        cropIntent.putExtra("photo_path", file.getAbsolutePath());
                        cropIntent.putExtra("activity_source", 1);
                        cropIntent.putExtra("source_type", 2);
                        cropResultLauncher.launch(cropIntent);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
    );
    /**
     * This is step one of the scan flow. The camera or album result goes to the crop screen
     * through filterLauncher, then to FilterPreviewActivity, and finally lands in
     * cropResultLauncher.
     */
    private ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    File cacheTempFile = new File(cacheFile + "/" + cameraImageName);
                    prefsEditor.putInt("image", 4);
                    prefsEditor.commit();
                    Intent cropIntent = new Intent(activity, CropActivity.class);
                    // Value 0 means the image was captured into the cache file. Otherwise the
                    // picked content URI is passed on, together with read permission so the crop
                    // screen can open it.
                    if (data.getIntExtra("Album_or_Camera", 0) == 0) {
                        cropIntent.setData(Uri.fromFile(cacheTempFile));
                    } else {
                        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        cropIntent.setData(data.getData());
                    }
                    cropIntent.putExtra("photo_path", cacheTempFile.getAbsolutePath());
                    cropIntent.putExtra("activity_source", 1);
                    cropIntent.putExtra("source_type", 0);
                    filterLauncher.launch(cropIntent);
                }
            }
    );
    private ActivityResultLauncher<Intent> filterLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // The unfiltered cache image and the final path are both handed to the filter
                    // preview. Any old file at the final path is deleted first, so its presence
                    // afterwards means new output.
                    File originalFile = new File(cacheFile + "/" + cameraImageName);
                    File imageFile = new File(downloadDir, cameraImageName);
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    Intent intent = null;
                    intent = new Intent(activity, FilterPreviewActivity.class);
                    intent.putExtra("original_imagePath", originalFile.getAbsolutePath());
                    intent.putExtra("imagePath", imageFile.getAbsolutePath());
                    cropResultLauncher.launch(intent);
                }
            }
    );
    private ActivityResultLauncher<Intent> cropResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    int sourceType = data.getIntExtra("source_type", 0);
                    // Every crop route writes its result to downloadDir/cameraImageName, so that
                    // path is read here whatever the source was. The source_type value echoed back
                    // chooses the analytics event.
                    photoUri = Uri.fromFile(new File(downloadDir, cameraImageName));
                    if (sourceType == 0) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_SCAN");
                    } else if (sourceType == 1) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_TAKEPHOTO");
                    } else if (sourceType == 2) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_CHOOSEPHOTO");
                    }
                    if (photoUri != null){
                        addAttachment(sourceType);
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> attachmentDetailsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    AttachmentDao dao = (AttachmentDao) data.getSerializableExtra("AttachmentDao");
                    int isPosition = data.getIntExtra("Attachment_Position", 0);
                    if (!data.getBooleanExtra("isRemove_Attachment", false)) {
                        // An edited attachment replaces the old one only when the returned
                        // position is still inside the list.
                        if (dao != null && attachments.size() > isPosition) {
                            attachments.set(isPosition, dao);
                        }
                    } else {
                        // The removal path is the same as the swipe delete. The cache is
                        // invalidated, the file is deleted, and then the entry is dropped.
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_REMOVE");
                        File imageFile = new File(attachments.get(isPosition).getImagePath());
                        Picasso.with(activity).j(imageFile);
                        AppUtils.deleteImageFile(activity, imageFile);
                        attachments.remove(isPosition);
                    }
                    refreshAttachments();
                }
            }
    );
    private ActivityResultLauncher<Intent> signatureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    String newSignature;
                    int source;
                    newSignature = data.getStringExtra("sign_invoiceSign");
                    source = data.getIntExtra("sign_source", 0);
                    if (newSignature == null) newSignature = "";
                    // Analytics only. Going from no signature to a new one counts as signing.
                    // Changing or clearing an existing signature counts as a removal. Both
                    // branches require invoiceSign to be non-null, since its equals method is
                    // called.
                    if ("".equals(invoiceSign) && !invoiceSign.equals(newSignature)) {
                        if (source == 0) {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_SIGN");
                        } else {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_SIGN");
                        }
                    } else if (!"".equals(invoiceSign) && !invoiceSign.equals(newSignature)) {
                        if (source == 0) {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_SIGN_REMOVE");
                        } else {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_SIGN_REMOVE");
                        }
                    }
                    // An absent extra has already been normalised to "", so invoiceSign never
                    // becomes null through this path.
                    invoiceSign = newSignature;
                    loadCompanyLogo(invoiceSign);
                    // A visible preview is rebuilt so it shows the new signature.
                    if (isPreviewing) {
                        startLoadingAnimation();
                        new Thread(refreshTask).start();
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> emailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // The invoice is marked as sent only when the email screen reports that the
                    // send button was pressed.
                    if (data.getExtras().getBoolean("EMAILCLICK")) {
                        emailSent = true;
                        sentStatus = 1;
                        sentStatus2 = preferences.getString("EmailSend", "");
                        loadInvoiceInfo();
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> exportLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Unlike the other callbacks, this one needs no RESULT_OK. Any returned result
                    // marks the invoice as sent by email.
                    if (result!=null) {
                        emailSent = true;
                        sentStatus = 1;
                        sentStatus2 = AppUtils.updateSendStatus(sentStatus2, 0);
                        loadInvoiceInfo();
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> shareLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Any returned result marks the invoice as sent, and status slot 1 of
                    // smsSentStatus is updated.
                    if (result!=null) {
                        emailSent = true;
                        sentStatus = 1;
                        smsSentStatus = AppUtils.updateSendStatus(smsSentStatus, 1);
                        loadInvoiceInfo();
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> pdfLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                }
            }
    );
    private ActivityResultLauncher<Intent> changeStyleLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // Template indexes 0 to 4 correspond to CLASSIC, TYPEWRITER, SQUARES, LINES
                    // and SIMPLE. An unknown index logs nothing, but the preview is still
                    // re-rendered.
                    int returnStyle = data.getIntExtra("TEMPLATE_Index", 0);
                    switch (returnStyle){
                        case 0:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_TEMPLATE_CLASSIC");
                            break;
                        case 1:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_TEMPLATE_TYPEWRITER");
                            break;
                        case 2:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_TEMPLATE_SQUARES");
                            break;
                        case 3:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_TEMPLATE_LINES");
                            break;
                        case 4:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_TEMPLATE_SIMPLE");
                            break;
                    }
                    startLoadingAnimation();
                    new Thread(refreshTask).start();
                }
            }
    );
    private ActivityResultLauncher<Intent> addLogoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    int type = data.getIntExtra("AddLogoType", 0);
                    switch (type) {
                        case 1:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_CHAGE_TAKEPHOTO");
                            break;
                        case 2:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_CHAGE_GALLERY");
                            break;
                        case 3:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_CHAGE_BROWSE");
                            break;
                        case 4:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_CHAGE_DESIGN");
                            break;
                    }
                    // A logo show or hide event is logged on every return, based on the current
                    // "is_showLogo" preference, and the preview is always rebuilt.
                    if (preferences.getBoolean("is_showLogo", false)) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_SHOW");
                    } else {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_HIDE");
                    }
                    startLoadingAnimation();
                    new Thread(refreshTask).start();
                }
            }
    );
    private ActivityResultLauncher<Intent> labelsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // A returned label change always triggers a fresh preview render.
                    startLoadingAnimation();
                    new Thread(refreshTask).start();
                }
            }
    );
    int pendingRequest = 0;

}
