/*
 * Shows one stored expense, lets the user switch into an edit mode, and writes the edited values
 * back to the database and to the sync layer. onCreate reads the expense from the launching
 * intent, initView finds and wires the views, and bindExpense fills them; every save, discard or
 * invoice choice ends in bindExpense, which returns the screen to read-only mode through
 * setEditMode(false). Working fields such as imagePath, clientId, invoiceNumber and status hold
 * pending changes until saveExpense, while the EditTexts hold the typed amounts. A PDF preview is
 * written on a background thread and driven through handler messages. The camera, gallery and scan
 * flows all end in cropLauncher, which points imagePath at the expenses folder.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.filter.CameraActivity;
import com.obrevio.tinyinvoice.filter.CropActivity;
import com.obrevio.tinyinvoice.filter.FilterPreviewActivity;
import com.obrevio.tinyinvoice.view.ExpensePdfWriter;
import com.obrevio.tinyinvoice.view.ExpenseShareDialog;
import com.obrevio.tinyinvoice.view.UnsavedChangesDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.DialogUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.RequestCallback;
import app.util.SyncManager;

import scroll.PdfPageScrollHandler;

import listener.PdfDrawListener;
import listener.PageChangeListener;
import listener.PdfPageChangeListener;
import listener.PdfTapListener;

/**
 * Acts as the click listener for every view wired in initView and as the callback of its own
 * Handler, so work done off the main thread reports back through handleMessage by message code.
 */
public class ExpenseDetailActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    private ImageView closeButton;
    private TextView titleText;
    private TextView editButton;
    private TextView saveButton;

    private ConstraintLayout previewLayout;
    private ConstraintLayout deleteLayout;

    private TextView billedText;

    private ConstraintLayout attachmentLayout;
    private TextView attachmentTitle;
    private RelativeLayout attachmentImageContainer;
    private ImageView attachmentImage;
    private TextView attachmentRemove;
    private ConstraintLayout addAttachmentLayout;
    private TextView addAttachmentText;

    private LinearLayout expenseLayout;

    private ConstraintLayout dateLayout;
    private TextView dateTitle;
    private TextView dateText;

    private ConstraintLayout vendorLayout;
    private TextView vendorTitle;
    private RelativeLayout vendorContainer;
    private EditText vendorEdit;
    private TextView vendorText;
    private ImageView vendorCancel;

    private ConstraintLayout amountLayout;
    private TextView amountTitle;
    private RelativeLayout amountContainer;
    private EditText amountEdit;
    private TextView amountText;

    private ConstraintLayout taxLayout;
    private TextView taxTitle;
    private RelativeLayout taxContainer;
    private EditText taxEdit;
    private TextView taxText;

    private ConstraintLayout tipLayout;
    private TextView tipTitle;
    private RelativeLayout tipContainer;
    private EditText tipEdit;
    private TextView tipText;

    private ConstraintLayout categoryLayout;
    private TextView categoryTitle;
    private TextView categoryText;

    private ConstraintLayout descriptionLayout;
    private TextView descriptionTitle;
    private RelativeLayout descriptionContainer;
    private EditText descriptionEdit;
    private TextView descriptionText;
    private ImageView descriptionCancel;

    private ConstraintLayout billLayout;
    private TextView billToTitle;
    private RelativeLayout billToContainer;
    private TextView billToText;
    private TextView billToInvoiceNumber;
    private ImageView billToArrow;

    private ConstraintLayout removeBillLayout;
    private TextView removeBillText;

    private ConstraintLayout assignLayout;
    private TextView assignText;

    private ConstraintLayout toolbarLayout;
    private ScrollView contentScroll;

    private RelativeLayout previewToolbar;
    private ImageView previewCloseButton;
    private ImageView previewShareButton;
    private RelativeLayout previewContainer;
    private PDFView pdfView;
    private RelativeLayout loadingContainer;
    private ImageView loadingImage;
    private TextView pageIndicator;

    /**
     * Non-null only while the spinner runs; stopLoadingAnimation sets it back to null, so the next
     * startLoadingAnimation builds a new one and shows the loading container again.
     */
    RotateAnimation loadingAnimation;
    /**
     * One shared params object for pdfView. The draw and tap listeners change its margins and
     * reapply it, so every margin change for the preview goes through this object.
     */
    private RelativeLayout.LayoutParams pdfLayoutParams;

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper, and
     * handleMessage runs there even when loadPdfTask sends from its own thread.
     */
    private final Handler handler = new Handler(this);
    private ProgressDialog progressDialog;
    /**
     * Order matters: index 0 is email, 1 print and 2 open in, the same numbers shareByType and the
     * share dialog listener switch on.
     */
    private ArrayList<String> shareOptions = new ArrayList<>();
    private ExpenseShareDialog shareDialog;
    /**
     * The capture, crop and filter steps all derive their input and output files from this name,
     * so it has to stay the same while one attachment flow is running.
     */
    private static String photoFileName = "";
    private String expensesDirPath;
    private String invoicePhotoDirPath;
    private File expensesDir;
    private File invoicePhotoDir;
    /**
     * Attachment path of the working copy. Empty means no attachment; saveExpense then stores ""
     * and setEditMode shows the add button instead of the image.
     */
    private String imagePath = "";
    /**
     * Set when the user removes the attachment. saveExpense deletes this file if imagePath is
     * still empty, and the Don't save choice puts it back into the expense.
     */
    private String previousImagePath = "";
    private Uri imageUri;
    private String currencySymbol = "$";
    /**
     * Rebuilt by shareByType before each share action; sendByEmail and openPdfWithChooser read the
     * URI list built from these files.
     */
    private ArrayList<File> attachmentFiles;
    private ArrayList<Uri> attachmentUris;
    private PopupWindow attachmentPopup;
    private Bundle extras;
    private ExpensesDao expense;
    private String expenseId = "";
    private String vendorName = "";
    private String categoryName = "";
    /**
     * Amounts are kept as strings. bindExpense fills them from the expense and parses them with
     * Double.parseDouble to build the display texts.
     */
    private String totalAmount = "0.00";
    private String taxAmount = "0.00";
    private String tipAmount = "0.00";
    private String companyId = "";
    private String createDate = "";
    private String description = "";
    private String clientId = "";
    private String invoiceId = "";
    private String invoiceNumber = "";
    private String clientCompanyName = "";

    /**
     * Static reference to the most recently created screen; most calls in this class use it as the
     * Context.
     */
    public static ExpenseDetailActivity instance;
    private ClientDao selectedClient;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private MyApplication app;
    private Drawable addIcon;
    private Drawable assignIcon;
    /**
     * Invoice count from countUserInvoices, passed to checkFeatureAllowed before an invoice is
     * created from this expense.
     */
    int settingValue;
    /**
     * Each flag is set when its field gains focus. The field's TextWatcher checks it on the next
     * text change, clears it, and from then on hands changes to AppUtils.limitDecimals.
     */
    private Boolean amountHintFlag = false;
    private Boolean taxHintFlag = false;
    private Boolean tipHintFlag = false;
    private boolean dataChanged = false;
    private HashMap<String, ClientDao> clientMap = new HashMap<>();
    private HashMap<String, ExpenseCategoryDao> categoryMap = new HashMap<>();
    private ArrayList<ExpenseCategoryDao> categoryList = new ArrayList<>();
    private ArrayList<ExpenseCategoryDao> allCategories = new ArrayList<>();
    private String accessDate = "";
    /**
     * Billing state. The values this class compares are "", "Waitbilled", "Unbilled" and "Billed";
     * bindExpense overwrites this default with the expense's own status.
     */
    private String status = "Waitbilled";
    /**
     * True between a tap on the edit button and a save or discard. The vendor and description
     * clear icons and the analytics events are gated on it.
     */
    private boolean editing;
    /**
     * Recomputed in bindExpense as status equal to "Billed", and also set by
     * invoicePickerLauncher. setEditMode uses it to show the remove-bill row instead of the assign
     * row.
     */
    private boolean billed;
    /**
     * Set to 0 for take photo and 1 for scan before permission is requested. handleMessage reads
     * it on message 1001 to call startCamera or openCamera.
     */
    int cameraSourceType;
    private ArrayList<ExpenseCategoryDao> categoryChoices = new ArrayList<>();

    /**
     * Deletes the attachment file when the path is non-empty and the file exists, then calls
     * finish. finish only schedules the close, so the caller's following statements still run.
     */
    private void deleteFileAndFinish(String path) {
        if (path != null && !path.equals("")) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        finish();
    }

    /**
     * Builds an unsaved snapshot for the PDF preview. Identity, billing, sync and version fields
     * come from the stored expense, while the image path, date and typed values come from the
     * screen, so the preview shows edits not yet saved. Unlike saveExpense, it keeps an empty
     * vendor empty and does not recompute the status.
     */
    private ExpensesDao buildExpenseDao() {
        ExpensesDao dao = new ExpensesDao();
        dao.setExpenseID(expense.getExpenseID());
        dao.setObjectId(expense.getObjectId());
        dao.setInCompanys(expense.getInCompanys());
        dao.setWhichClient(expense.getWhichClient());
        dao.setInvNum(expense.getInvNum());
        dao.setExpClientCompanyName(expense.getExpClientCompanyName());
        dao.setUpdatedAt(expense.getUpdatedAt());
        dao.setUpdatedAttime(expense.getUpdatedAttime());
        dao.setSyncStatus(expense.getSyncStatus());
        dao.setStatus(expense.getStatus());
        dao.setWhichInvoiceID(expense.getWhichInvoiceID());
        dao.setAccessDate(expense.getAccessDate());
        dao.setAccessDatetime(expense.getAccessDatetime());
        dao.setUpdataTag(expense.getUpdataTag());
        dao.setDataCreationVersion(expense.getDataCreationVersion());
        dao.setDataUpdateVersion(expense.getDataUpdateVersion());
        dao.setExpenseImage(imagePath);
        dao.setCreateDate(createDate);
        // The date string is also turned into a timestamp through DateFormatter, so both forms
        // stay in step.
        dao.setCreateDatetime(DateFormatter.getInstance().parseDateTimeSeconds(createDate));
        dao.setExpenseVondernName(vendorEdit.getText().toString().trim());
        // An empty field becomes "0.00", and any other text goes through Double and
        // AppUtils.formatTwoDecimals. Text that Double cannot parse throws; loadPdfTask catches
        // that and sends message 10002.
        if("".equals(amountEdit.getText().toString().trim())){
            dao.setExpenseTotalAmount("0.00");
        }else {
            dao.setExpenseTotalAmount(AppUtils.formatTwoDecimals(Double.parseDouble(amountEdit.getText().toString().trim())));
        }

        if("".equals(taxEdit.getText().toString().trim())){
            dao.setExpenseTax("0.00");
        }else {
            dao.setExpenseTax(AppUtils.formatTwoDecimals(Double.valueOf(taxEdit.getText().toString().trim())));
        }
        if("".equals(tipEdit.getText().toString().trim())){
            dao.setExpenseTip("0.00");
        }else {
            dao.setExpenseTip(AppUtils.formatTwoDecimals(Double.valueOf(tipEdit.getText().toString().trim())));
        }
        dao.setExpenseCategroy(categoryText.getText().toString().trim());
        dao.setExpenseDescription(descriptionEdit.getText().toString().trim());
        return dao;
    }

    /**
     * The spinner turns once every 1000 ms around the image centre and repeats without end. The
     * linear interpolator keeps the speed even.
     */
    private void startLoadingAnimation() {
        if (loadingAnimation == null) {
            loadingContainer.setVisibility(View.VISIBLE);
            loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            loadingAnimation.setDuration(1000);
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            loadingAnimation.setFillAfter(true);
            loadingAnimation.setInterpolator(new LinearInterpolator());
        }

        // Started on every call, including calls where the animation object already existed.
        loadingImage.startAnimation(loadingAnimation);
    }

    /**
     * Both folders sit under the storage root from InvoiceFiles, and mkdirs leaves an existing
     * folder as it is. Raw camera output goes to invoicePhotoDir; cropped attachments go to
     * expensesDir.
     */
    private void initDirectories() {
        expensesDirPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/Expenses/";
        invoicePhotoDirPath = InvoiceFiles.getStorageRoot(app)+ "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage/";

        expensesDir = new File(expensesDirPath);
        expensesDir.mkdirs();

        invoicePhotoDir = new File(invoicePhotoDirPath);
        invoicePhotoDir.mkdirs();
    }

    /**
     * Opens the first attachment URI as a PDF through a chooser. For share type 2, shareByType
     * adds no image, so index 0 is the preview PDF when that file exists. An empty list shows an
     * error toast and stops here.
     */
    private void openPdfWithChooser() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (attachmentUris.isEmpty()) {
            Toast.makeText(instance, R.string.openthefileerror, Toast.LENGTH_SHORT).show();
            return;
        }

        intent = AppUtils.setFileDataAndType(intent, "application/pdf", attachmentUris.get(0), false);
        // When the chooser returns, openInLauncher only records an analytics event, and only in
        // edit mode.
        openInLauncher.launch(Intent.createChooser(intent, instance.getResources().getString(R.string.openin)));
    }

    /**
     * Stores a label under invoiceType_and_Number before building PdfPrintAdapter from the same
     * preferences. apply updates the in-memory preferences at once, so the adapter sees the value.
     * Any exception shows the printing error toast.
     */
    private void printExpense() {
        try {
            preferencesEditor.putString("invoiceType_and_Number", getResources().getString(R.string.expense));
            preferencesEditor.apply();
            PrintManager printManager = (PrintManager) primaryBaseActivity.getSystemService(Context.PRINT_SERVICE);
            PrintDocumentAdapter printAdapter = new PdfPrintAdapter(preferences);
            String jobName = getResources().getString(R.string.expense);
            PrintJob printJob = printManager.print(jobName, printAdapter, null);
            // The analytics event is sent only when the print manager returned a job and the
            // screen is in edit mode.
            if (printJob != null && editing) {
                AnalyticsTracker.getInstance().trackExpenseEvent(instance, 0, 7, 3);
            }
        } catch (Exception e) {
            Toast.makeText(instance, instance.getResources().getString(R.string.printingerror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Commits the screen to the database. Empty amount fields are first refilled from their hints,
     * which hold the last value shown. A missing category stops the save with a warning, and
     * nothing is written.
     */
    private void saveExpense() {


        if (amountEdit.getText().toString().trim().equals("")) {
            amountEdit.setText(amountEdit.getHint().toString());
        }
        if (taxEdit.getText().toString().trim().equals("")) {
            taxEdit.setText(taxEdit.getHint().toString());
        }
        if (tipEdit.getText().toString().trim().equals("")) {
            tipEdit.setText(tipEdit.getHint().toString());
        }
        if ("".equals(categoryText.getText().toString().trim())) {
            DialogUtils.showWarning(instance, instance.getResources().getString(R.string.pleaseaddancategoryfirst));
            return;
        }


        // Builds a new dao instead of changing expense. Identity and version fields are copied,
        // and the rest comes from the screen and the working fields.
        ExpensesDao dao = new ExpensesDao();
        dao.setExpenseID(expense.getExpenseID());
        dao.setObjectId(expense.getObjectId());
        // An empty vendor is stored as the localized unknown-vendor text.
        if (vendorEdit.getText().toString().trim().equals("")) {
            dao.setExpenseVondernName(instance.getResources().getString(R.string.unknownvendorname));
        } else {
            dao.setExpenseVondernName(vendorEdit.getText().toString().trim());
        }
        dao.setExpenseCategroy(categoryText.getText().toString().trim());
        if("".equals(amountEdit.getText().toString().trim())){
            dao.setExpenseTotalAmount("0.00");
        }else {
            dao.setExpenseTotalAmount(AppUtils.formatTwoDecimals(Double.parseDouble(amountEdit.getText().toString().trim())));
        }

        if("".equals(taxEdit.getText().toString().trim())){
            dao.setExpenseTax("0.00");
        }else {
            dao.setExpenseTax(AppUtils.formatTwoDecimals(Double.valueOf(taxEdit.getText().toString().trim())));
        }
        if("".equals(tipEdit.getText().toString().trim())){
            dao.setExpenseTip("0.00");
        }else {
            dao.setExpenseTip(AppUtils.formatTwoDecimals(Double.valueOf(tipEdit.getText().toString().trim())));
        }
        dao.setInCompanys(expense.getInCompanys());

        // With no attachment, the stored path is cleared and the file the user removed, kept in
        // previousImagePath, is deleted now.
        if (imagePath == null || "".equals(imagePath)) {
            dao.setExpenseImage("");
            File file = new File(previousImagePath);
            if (file.exists()) {
                file.delete();
            }
        } else {
            dao.setExpenseImage(imagePath);
        }

        // Null working fields are stored as empty strings.
        if (clientId != null) {
            dao.setWhichClient(clientId);
        } else {
            dao.setWhichClient("");
        }
        if (invoiceNumber != null) {
            dao.setInvNum(invoiceNumber);
        } else {
            dao.setInvNum("");
        }
        if (clientCompanyName != null) {
            dao.setExpClientCompanyName(clientCompanyName);
        } else {
            dao.setExpClientCompanyName("");
        }

        dao.setUpdatedAt(expense.getUpdatedAt());
        dao.setUpdatedAttime(expense.getUpdatedAttime());
        // Each save sets sync status 0 here and updataTag 1 further down before the dao is
        // uploaded.
        dao.setSyncStatus(0);

        // The status is derived, not copied. An invoice number gives "Billed"; otherwise a client
        // id gives "Unbilled"; otherwise it is "". Example: after remove-bill, invoiceNumber is ""
        // and clientId stays, so the saved status is "Unbilled".
        if (!"".equals(invoiceNumber)) {
            dao.setStatus("Billed");
            // A billed expense with no stored company name takes it from selectedClient when one
            // was loaded.
            if ("".equals(dao.getExpClientCompanyName()) && selectedClient!=null) {
                dao.setExpClientCompanyName(selectedClient.getCompany());
            }
        } else {
            if (!"".equals(clientId)) {
                dao.setStatus("Unbilled");
            } else {
                dao.setStatus("");
            }
        }

        if (invoiceId != null) {
            dao.setWhichInvoiceID(invoiceId);
        } else {
            dao.setWhichInvoiceID("");
        }

        dao.setExpenseDescription(descriptionEdit.getText().toString().trim());

        // Each save stamps the access date and time with the current moment.
        dao.setAccessDate(AppUtils.formatDate(new Date()));
        dao.setAccessDatetime(System.currentTimeMillis());
        dao.setCreateDate(createDate);
        dao.setCreateDatetime(DateFormatter.getInstance().parseDateTimeSeconds(dao.getCreateDate()));
        dao.setUpdataTag(1);
        dao.setDataCreationVersion(expense.getDataCreationVersion());
        dao.setDataUpdateVersion(expense.getDataUpdateVersion());

        // Writes the row locally, hands it to SyncManager for upload, then rebinds from the saved
        // dao. The rebind refreshes every view and leaves edit mode.
        mapp.getDatabaseAccess().updateExpense(dao);
        SyncManager.uploadExpense(dao, mapp);
        bindExpense(dao);
    }

    /**
     * Wires each field's tap-to-edit behaviour. A click on the container swaps the read-only
     * TextView for the EditText, focuses it and opens the keyboard. Losing focus swaps them back
     * and copies the value into the TextView.
     */
    private void bindListeners() {
        vendorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vendorText.setVisibility(View.GONE);
                vendorEdit.setVisibility(View.VISIBLE);
                vendorEdit.requestFocus();
                // Resetting the same text and then selecting up to the trimmed length puts the
                // cursor after the last non-blank character.
                vendorEdit.setText(vendorEdit.getText().toString());
                vendorEdit.setSelection(vendorEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(vendorEdit);
            }
        });

        vendorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vendorEdit.setText("");
            }
        });

        vendorEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    vendorCancel.setVisibility(View.GONE);
                    vendorText.setVisibility(View.VISIBLE);
                    vendorEdit.setVisibility(View.GONE);

                    vendorText.setText(vendorEdit.getText().toString().trim());
                }
            }
        });

        vendorEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon appears only when there is text and the screen is in edit mode,
                // so texts set by bindExpense after a save leave it hidden.
                if (s.length() > 0 && editing) {
                    vendorCancel.setVisibility(View.VISIBLE);
                } else {
                    vendorCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        amountContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountText.setVisibility(View.GONE);
                amountEdit.setVisibility(View.VISIBLE);
                amountEdit.requestFocus();
                amountEdit.setSelection(amountEdit.getText().toString().trim().length());

                DialogUtils.showKeyboard(amountEdit);
            }
        });

        // On focus, the current value moves into the hint and the text is cleared, so typing
        // starts fresh while the old value stays visible. On blur, an empty field takes the hint
        // back. Example: with 12.5 shown, tap and leave without typing; hint "12.5" is copied back
        // and amountText shows 12.5 formatted with the currency symbol.
        amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    amountHintFlag = false;
                    amountText.setVisibility(View.VISIBLE);
                    amountEdit.setVisibility(View.GONE);

                    if(amountEdit.getText().toString().trim().equals("")){
                        amountEdit.setText(amountEdit.getHint().toString());
                    }
                    if (!amountEdit.getText().toString().trim().equals("")) {
                        amountText.setText(AppUtils.withCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(amountEdit.getText().toString().trim()))));
                    } else {
                        // Reached only when the hint was also empty. The view then shows zero and
                        // the field is set to "0".
                        amountText.setText(AppUtils.withCurrency(currencySymbol, "0.0"));
                        amountEdit.setText("0");
                    }
                } else {
                    amountHintFlag = true;
                    if (!amountEdit.getText().toString().trim().equals("")) {
                        amountEdit.setHint(amountEdit.getText().toString());
                    } else {
                        amountEdit.setHint("0.0");
                    }
                    amountEdit.setText("");
                    amountEdit.setSelection(amountEdit.getText().toString().length());
                }
            }
        });
        AppUtils.setupAmountInput(amountEdit, true);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the hint flag is set, the first change clears it and keeps only the last
                // character of the new text. After that, every change goes to
                // AppUtils.limitDecimals with 2 as its limit argument.
                if (amountHintFlag) {
                    amountHintFlag = false;
                    if (s.length()>0) {
                        // The flag is cleared before setText because setText calls this watcher
                        // again. The nested call then takes the limitDecimals path instead of
                        // repeating this one.
                        amountEdit.setText(s.subSequence(s.length() - 1, s.length()).toString());
                    }
                } else {
                    AppUtils.limitDecimals(amountEdit, s, start, before, count,2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        taxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxText.setVisibility(View.GONE);
                taxEdit.setVisibility(View.VISIBLE);
                taxEdit.requestFocus();
                taxEdit.setSelection(taxEdit.getText().toString().trim().length());

                DialogUtils.showKeyboard(taxEdit);
            }
        });

        // Same focus cycle as the amount field. On blur, the value also passes through
        // formatTwoDecimals and back to Double before formatAmount builds the shown text.
        taxEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    taxHintFlag = false;
                    taxText.setVisibility(View.VISIBLE);
                    taxEdit.setVisibility(View.GONE);

                    if(taxEdit.getText().toString().trim().equals("")){
                        taxEdit.setText(taxEdit.getHint().toString());
                    }
                    if (!taxEdit.getText().toString().trim().equals("")) {
                        taxText.setText(AppUtils.withCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(AppUtils.formatTwoDecimals(Double.valueOf(taxEdit.getText().toString().trim()))))));
                    } else {
                        taxText.setText(AppUtils.withCurrency(currencySymbol, "0.00"));
                        taxEdit.setText("0");
                    }
                } else {
                    taxHintFlag = true;
                    taxEdit.setHint(taxEdit.getText().toString());
                    if (!taxEdit.getText().toString().trim().equals("")) {
                        taxEdit.setHint(taxEdit.getText().toString());
                    } else {
                        taxEdit.setHint("0.0");
                    }
                    taxEdit.setText("");
                    taxEdit.setSelection(taxEdit.getText().toString().trim().length());
                }
            }
        });
        AppUtils.setupAmountInput(taxEdit, true);
        // Same hint-flag handling as the amount watcher, applied to the tax field.
        taxEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (taxHintFlag) {
                    taxHintFlag = false;
                    if (s.length()>0) {
                        taxEdit.setText(s.subSequence(s.length() - 1, s.length()).toString());
                    }
                } else {
                    AppUtils.limitDecimals(taxEdit, s, start, before, count,2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipText.setVisibility(View.GONE);
                tipEdit.setVisibility(View.VISIBLE);
                tipEdit.requestFocus();
                tipEdit.setSelection(tipEdit.getText().toString().trim().length());

                DialogUtils.showKeyboard(tipEdit);
            }
        });

        // Same focus cycle as the tax field, applied to the tip amount.
        tipEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    tipHintFlag = false;
                    tipText.setVisibility(View.VISIBLE);
                    tipEdit.setVisibility(View.GONE);

                    if(tipEdit.getText().toString().trim().equals("")){
                        tipEdit.setText(tipEdit.getHint().toString());
                    }
                    if (!tipEdit.getText().toString().trim().equals("")) {
                        tipText.setText(AppUtils.withCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(AppUtils.formatTwoDecimals(Double.valueOf(tipEdit.getText().toString().trim()))))));
                    } else {
                        tipText.setText(AppUtils.withCurrency(currencySymbol, "0.00"));
                        tipEdit.setText("0");
                    }
                } else {
                    tipHintFlag = true;
                    tipEdit.setHint(tipEdit.getText().toString());
                    if (!tipEdit.getText().toString().trim().equals("")) {
                        tipEdit.setHint(tipEdit.getText().toString());
                    } else {
                        tipEdit.setHint("0.0");
                    }
                    tipEdit.setText("");
                    tipEdit.setSelection(tipEdit.getText().toString().trim().length());
                }
            }
        });
        AppUtils.setupAmountInput(tipEdit, true);
        // Same hint-flag handling as the amount watcher, applied to the tip field.
        tipEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (tipHintFlag) {
                    tipHintFlag = false;
                    if (s.length()>0) {
                        tipEdit.setText(s.subSequence(s.length() - 1, s.length()).toString());
                    }
                } else {
                    AppUtils.limitDecimals(tipEdit, s, start, before, count,2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same tap-to-edit swap as the vendor field, with its own clear icon and focus listener
        // below.
        descriptionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionText.setVisibility(View.GONE);
                descriptionEdit.setVisibility(View.VISIBLE);
                descriptionEdit.requestFocus();
                descriptionEdit.setText(descriptionEdit.getText().toString());
                descriptionEdit.setSelection(descriptionEdit.getText().toString().trim().length());

                DialogUtils.showKeyboard(descriptionEdit);
            }
        });

        descriptionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionEdit.setText("");
            }
        });

        descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    descriptionCancel.setVisibility(View.GONE);
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionEdit.setVisibility(View.GONE);

                    descriptionText.setText(descriptionEdit.getText().toString().trim());
                }
            }
        });

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editing) {
                    descriptionCancel.setVisibility(View.VISIBLE);
                } else {
                    descriptionCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // While a finger is down or moving on the description field, the parent scroll view is
        // asked not to take the touch, so the multi-line text can scroll. Lifting the finger
        // releases it. Returning false lets the EditText handle the event as usual.
        descriptionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;

            }
        });


    }

    /**
     * Prepares a new invoice from this expense: one line item carrying vendor, amount and
     * category, and an items record whose ID is the expense ID followed by a comma. These replace
     * whatever the app's pending invoice lists held, and the selected client becomes the app's
     * client.
     */
    private void createInvoiceFromExpense() {
        // commit writes synchronously, so these flags are stored before the invoice screen starts.
        preferencesEditor.putBoolean("isClear", false);
        preferencesEditor.putString("invoiceType", "Invoice");
        preferencesEditor.commit();
        LogsDao ld = new LogsDao();
        ld.setLogsID(app.generateUuid());
        ld.setLogDescription(expense.getExpenseVondernName());
        ld.setNowQuantity("1");
        ld.setTaxable(0);
        ld.setCreateTime(AppUtils.formatDate(new Date()));
        ld.setCreateDatetime(System.currentTimeMillis());
        ld.setAccessDatetime(System.currentTimeMillis());
        ld.setSyncStatus(0);
        ld.setSortTag("0");
        ld.setAccessDate(AppUtils.formatDate(new Date()));
        ld.setItemDiscount("0");
        // The expense total becomes the line's rate, with quantity 1, no discount and not taxable.
        ld.setCurrentRate(expense.getExpenseTotalAmount());
        ld.setLogStatus("Expense");
        ld.setExpenseGroup(expense.getExpenseCategroy());

        ItemsDao itemsDao = new ItemsDao();
        itemsDao.setItemsDBID(expense.getExpenseID() + ",");

        app.newInvoiceLogs.clear();
        app.newInvoiceItems.clear();
        app.newInvoiceLogs.add(ld);
        app.newInvoiceItems.add(itemsDao);
        app.setClientDao(selectedClient);

        // The expense is stored as Billed here, before the invoice screen opens.
        expense.setStatus("Billed");
        mapp.getDatabaseAccess().updateExpense(expense);

        Intent intent = new Intent(instance, NewInvoicesActivity.class);
        intent.putExtra("EXSIT_CLIENTDAO", selectedClient);
        intent.putExtra("expense_time_invoice_type", "Expenses");
        intent.putExtra("Invoice_to_ExpenseAndTime", expense.getExpenseID());

        // The invoice screen is launched and this screen finishes right away.
        invoicePickerLauncher.launch(intent);
        finish();
    }

    /**
     * Takes the chosen category name from the result. The title text keeps the old name until the
     * next bindExpense.
     */
    private ActivityResultLauncher<Intent> categoryPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    if (o == null) {
                        return;
                    }
                    if (o.getResultCode() == RESULT_OK) {
                        Intent intent = o.getData();
                        if (intent == null) {
                            return;
                        }
                        categoryName = intent.getStringExtra("expense_category_string");
                        categoryText.setText(categoryName);
                    }
                }
            }
    );


    /**
     * In both branches the client details are read from app.getClientDao(), and the app's copy is
     * then set to null; the ChooseClient extra only decides the branch. Only the second branch
     * also replaces selectedClient. Nothing is saved until saveExpense, which then derives
     * "Unbilled" from the new clientId when there is no invoice number.
     */
    private ActivityResultLauncher<Intent> clientPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    if (o == null) {
                        return;
                    }
                    if (o.getResultCode() == RESULT_OK) {
                        Intent intent = o.getData();
                        if (intent == null) {
                            return;
                        }
                        ClientDao dao = (ClientDao) intent.getSerializableExtra("ChooseClient");
                        if (dao != null) {
                            ClientDao newClient = app.getClientDao();
                            app.setClientDao(null);
                            clientId = newClient.getClientDBID();
                            clientCompanyName = newClient.getCompany();
                            assignText.setText(instance.getResources().getString(R.string.assign_to, clientCompanyName));
                        } else if (app.getClientDao() != null) {
                            selectedClient = app.getClientDao();
                            app.setClientDao(null);
                            clientCompanyName = selectedClient.getCompany();
                            clientId = selectedClient.getClientDBID();
                            assignText.setText(instance.getResources().getString(R.string.assign_to, clientCompanyName));
                        }
                    }
                }
            }
    );

    /**
     * Copies the chosen invoice's number, id, client and company into both the working fields and
     * expense, marks it Billed and rebinds, which ends edit mode. The database is not written
     * here.
     */
    private ActivityResultLauncher<Intent> invoicePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    if (o == null) {
                        return;
                    }
                    if (o.getResultCode() == RESULT_OK) {
                        Intent intent = o.getData();
                        if (intent == null) {
                            return;
                        }
                        invoiceNumber = intent.getStringExtra("Expense_Time_InvoiceNumber");
                        invoiceId = intent.getStringExtra("Expense_Time_whichInvoiceID");
                        clientId = intent.getStringExtra("Expense_Time_WhichClient");
                        clientCompanyName = intent.getStringExtra("Expense_Time_ClientName");

                        status = "Billed";
                        billed = true;

                        expense.setInvNum(invoiceNumber);
                        expense.setWhichClient(clientId);
                        expense.setWhichInvoiceID(invoiceId);
                        expense.setExpClientCompanyName(clientCompanyName);
                        expense.setStatus(status);
                        bindExpense(expense);
                    }
                }
            }
    );

    /**
     * Rebuilds the attachment lists for one action: 0 email, 1 print, 2 open in. The preview PDF
     * is added when its stored path exists. For email, the attachment image URI is added first, so
     * the list holds the image and then the PDF.
     */
    private void shareByType(int type) {
        attachmentFiles = new ArrayList<>();
        attachmentUris = new ArrayList<>();
        String path = preferences.getString("preview_pdf_path", "");
        if (!TextUtils.isEmpty(path)) {
            File downPdf = new File(path);
            if (downPdf.exists()) {
                attachmentFiles.add(downPdf);
            }
        }

        if (type == 0) {
            if (!TextUtils.isEmpty(imagePath)) {
                attachmentUris.add(AppUtils.getFileUri(instance, new File(imagePath)));
            }
        }

        // Each file gets its URI from AppUtils.getFileUri, appended in list order after any image
        // URI.
        for (int i = 0; i < attachmentFiles.size(); i++) {
            attachmentUris.add(AppUtils.getFileUri(instance, attachmentFiles.get(i)));
        }
        hideProgressDialog();
        if (type == 0) {
            sendByEmail();
        } else if (type == 1) {
            printExpense();
        } else if (type == 2) {
            openPdfWithChooser();
        }

    }

    /**
     * Opens a spinner-only date picker preset to createDate. OK writes the chosen date to the
     * given view in the format from Date_formatIndex (default 5), and to createDate in
     * AppUtils.formatDate form, which save and preview read later.
     */
    @SuppressLint("InflateParams")
    private void showDatePicker(TextView currentView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(instance, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        LinearLayout linearlayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_termslayout, null);
        final DatePicker datePicker = (DatePicker) linearlayout.findViewById(R.id.terms_datepiker1);
        datePicker.setCalendarViewShown(false);
        // Blocking descendant focus keeps the keyboard from opening for the picker's number
        // fields.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(AppUtils.parseDate(createDate));
        int localyear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, and DatePicker.init expects the same, so the value is
        // passed on unchanged.
        int localmonth = calendar.get(Calendar.MONTH);
        int localday = calendar.get(Calendar.DAY_OF_MONTH);

        datePicker.init(localyear, localmonth, localday, null);

        builder.setView(linearlayout);
        builder.setPositiveButton(instance.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                Calendar calendar = Calendar.getInstance();
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                int formatDateIndex = preferences.getInt("Date_formatIndex", 5);
                currentView.setText(AppUtils.formatDateByIndex(calendar.getTime(), formatDateIndex));
                createDate = AppUtils.formatDate(calendar.getTime());
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();


        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Loads the PDF into pdfView, with listeners that keep the margins, the page indicator and the
     * tap toggle in step with previewMode.
     */
    private void loadPdfPreview(File file) {
        pdfView.fromFile(file)
                .a(0)
                .f(new PdfDrawListener() {
                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                        // When zoomed, each margin shrinks linearly with the zoom above 1 and
                        // stops at 0. Example on a phone at zoom 1.05: zoom 0.05 gives top 18 -
                        // 12.65 = 5.35, bottom 154 - 30 = 124 and sides 20 - 6.65 = 13.35 dp. At
                        // zoom 1.1 the top is already 0.
                        if (pdfView.getZoom()>1) {
                            // Margins shrink as the page is zoomed in
                            float zoom=0,x=0,y=0,m=0;
                            if (previewMode) {
                                zoom=pdfView.getZoom()-1;
                                x=18-(zoom*253);
                                if(preferences.getBoolean("isPad",false)){
                                    y=60-(zoom*600);
                                }else{
                                    y=154-(zoom*600);
                                }
                                m=20-(zoom*133);
                                if (x<=0){
                                    x=0;
                                }
                                if (y<=0){
                                    y=0;
                                }
                                if (m<=0){
                                    m=0;
                                }
                                if (m<=0){
                                    m=0;
                                }
                            }
                            // setMargins takes left, top, right and bottom, so m is used for both
                            // sides, x for the top and y for the bottom. Outside preview mode all
                            // four stay 0.
                            pdfLayoutParams.setMargins(
                                    AppUtils.dpToPx(instance, m),
                                    AppUtils.dpToPx(instance, x),
                                    AppUtils.dpToPx(instance, m),
                                    AppUtils.dpToPx(instance, y)
                            );

                        }else{
                            // At zoom 1 or below, preview mode uses fixed 20/18/20 dp margins with
                            // a bottom of 154 dp, or 60 dp on a pad. Otherwise the frame is
                            // 7/5/7/9 dp. Each case sets its own page-indicator background.
                            if (previewMode) {
                                int heightTop=AppUtils.dpToPx(instance, 154);
                                if(preferences.getBoolean("isPad",false)){
                                    heightTop=AppUtils.dpToPx(instance, 60);
                                }
                                pdfLayoutParams.setMargins(
                                        AppUtils.dpToPx(instance, 20),
                                        AppUtils.dpToPx(instance, 18),
                                        AppUtils.dpToPx(instance, 20),
                                        heightTop
                                );
                                pageIndicator.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.solid_ffffff_13, null));
                            }else{
                                pdfLayoutParams.setMargins(
                                        AppUtils.dpToPx(instance, 7),
                                        AppUtils.dpToPx(instance, 5),
                                        AppUtils.dpToPx(instance, 7),
                                        AppUtils.dpToPx(instance, 9)
                                );
                                pageIndicator.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.solid_ededed_13, null));
                            }
                        }
                        pdfView.setLayoutParams(pdfLayoutParams);
                    }
                })
                .onPageChange(new PdfPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        pageIndicator.setVisibility(View.VISIBLE);
                        // The callback's page is zero-based. Example: page 0 of 3 shows "1 / 3".
                        pageIndicator.setText((page + 1) + " / " + pageCount);
                    }
                })
                .k(false)
                .c(true)
                .b(false)
                .d(new PdfPageScrollHandler(pdfView))
                .onLoad(new PageChangeListener() {
                    @Override
                    public void onRendered(int page) {
                        // The render callback only sends message 10000, so the spinner is stopped
                        // on the main thread.
                        Message message = new Message();
                        message.what = 10000;
                        handler.sendMessage(message);
                    }
                })
                .j(new PdfTapListener() {
                    @Override
                    public boolean onTap(MotionEvent e) {
                        // Each tap toggles between full screen (toolbar hidden, zero margins) and
                        // the framed preview (toolbar shown, the same margins as initView).
                        // Returning false reports the tap as not handled.
                        if (previewMode) {
                            previewMode = false;
                            previewToolbar.setVisibility(View.GONE);
                            pdfLayoutParams.setMargins(
                                    AppUtils.dpToPx(instance, 0),
                                    AppUtils.dpToPx(instance, 0),
                                    AppUtils.dpToPx(instance, 0),
                                    AppUtils.dpToPx(instance, 0)
                            );
                        } else {
                            previewMode = true;
                            previewToolbar.setVisibility(View.VISIBLE);
                            int heightTop = AppUtils.dpToPx(instance, 154);
                            if (preferences.getBoolean("isPad", false)) {
                                heightTop = AppUtils.dpToPx(instance, 60);
                            }
                            pdfLayoutParams.setMargins(
                                    AppUtils.dpToPx(instance, 20),
                                    AppUtils.dpToPx(instance, 18),
                                    AppUtils.dpToPx(instance, 20),
                                    heightTop
                            );
                        }
                        pdfView.setLayoutParams(pdfLayoutParams);
                        return false;
                    }
                }).load();
    }

    /**
     * Makes dao the current expense, copies its fields into the working state, refreshes every
     * view and leaves edit mode. It runs on create, after each save, after Don't save and after an
     * invoice is chosen.
     */
    private void bindExpense(ExpensesDao dao) {
        expense = dao;
        expenseId = dao.getExpenseID();
        vendorName = dao.getExpenseVondernName();
        categoryName = dao.getExpenseCategroy();
        totalAmount = AppUtils.normalizeAmount(dao.getExpenseTotalAmount());
        companyId = dao.getInCompanys();
        createDate = dao.getCreateDate();
        description = dao.getExpenseDescription();

        clientId = dao.getWhichClient();
        invoiceNumber = dao.getInvNum();
        clientCompanyName = dao.getExpClientCompanyName();
        imagePath = dao.getExpenseImage();
        accessDate = dao.getAccessDate();

        status = dao.getStatus();
        // The status is only put into the shared editor. It reaches storage with the next apply or
        // commit on this editor, such as the one in printExpense.
        preferencesEditor.putString("isstatus",dao.getStatus());
        taxAmount = AppUtils.normalizeAmount(dao.getExpenseTax());
        tipAmount = AppUtils.normalizeAmount(dao.getExpenseTip());
        // selectedClient is looked up only when the expense names a client; otherwise it keeps its
        // previous value.
        if (clientId != null) {
            selectedClient = app.getDatabaseAccess().getClientById(clientId);
        }

        // Missing tax or tip values fall back to "0.00", so the parses below always get a number.
        if (taxAmount == null) {
            taxAmount = "0.00";
        }
        if (tipAmount == null) {
            tipAmount = "0.00";
        }

        invoiceId = dao.getWhichInvoiceID();

        // In read mode the attachment area is always shown, with a placeholder when no path is
        // set. The add and remove controls stay hidden until setEditMode(true).
        attachmentRemove.setVisibility(View.GONE);
        addAttachmentLayout.setVisibility(View.GONE);
        attachmentLayout.setVisibility(View.VISIBLE);

        if (imagePath != null && !"".equals(imagePath)) {
            // Move the stored path onto the current storage root
            imagePath = imagePath.replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            File file = new File(imagePath);
            // The cache entry is invalidated first, so a file rewritten under the same name is
            // reloaded instead of shown from the cache.
            Picasso.with(instance).invalidate(file);
            Picasso.with(instance).load(file).placeholder(R.drawable.gmail_attachment_default).into(attachmentImage);
        } else {
            Picasso.with(instance).load(R.drawable.gmail_attachment_default).placeholder(R.drawable.gmail_attachment_default).into(attachmentImage);
        }
        titleText.setText(categoryName);
        dateText.setText(AppUtils.formatDateByIndex(AppUtils.parseDate(createDate), preferences.getInt("Date_formatIndex", 5)));
        // billed is reset here and set again only for status "Billed".
        billed = false;
        billLayout.setVisibility(View.GONE);
        // Three display states. No status or Waitbilled shows the plain assign prompt. Billed
        // hides the assign row and shows the client and invoice number. Any other status, such as
        // Unbilled, shows "assign to" with the client company and a grey billed label.
        if ("".equals(status) || "Waitbilled".equals(status)) {
            billedText.setText("");
            billedText.setVisibility(View.GONE);
            assignText.setTextColor(ContextCompat.getColor(instance, R.color.color_ff222222));
            assignText.setCompoundDrawables(assignIcon, null, null, null);
            assignText.setText(instance.getResources().getString(R.string.assigntoclient));
        } else {
            if ((clientCompanyName == null || "".equals(clientCompanyName)) && selectedClient != null) {
                clientCompanyName = selectedClient.getCompany();
            }
            if ("Billed".equals(status)) {
                billed = true;
                assignLayout.setVisibility(View.GONE);
                billLayout.setVisibility(View.VISIBLE);
                billToText.setText(clientCompanyName);
                billToInvoiceNumber.setText(invoiceNumber);
            } else {
                if (selectedClient != null) {
                    clientCompanyName = selectedClient.getCompany();
                }
                assignText.setTextColor(ContextCompat.getColor(instance, R.color.color_ff222222));
                assignText.setCompoundDrawables(assignIcon, null, null, null);
                assignText.setText(instance.getResources().getString(R.string.assign_to, clientCompanyName));
                billedText.setTextColor( instance.getColor(R.color.color_ff909090));
                billedText.setBackgroundResource(R.drawable.solid_26909090_6);
            }
            billedText.setVisibility(View.VISIBLE);
            billedText.setText(InvoiceHelper.getInstance().getBilledLabel(instance, status));
        }

        vendorEdit.setText(vendorName);
        vendorText.setText(vendorName);

        // Each amount is parsed, passed through formatTwoDecimals and formatAmount, and prefixed
        // with currencySymbol. The EditTexts get the normalized strings unformatted.
        amountText.setText(AppUtils.withCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(AppUtils.formatTwoDecimals(Double.valueOf(Double.parseDouble(totalAmount)))))));
        amountEdit.setText(totalAmount);

        taxText.setText(AppUtils.withCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(AppUtils.formatTwoDecimals(Double.valueOf(Double.parseDouble(taxAmount)))))));
        taxEdit.setText(taxAmount);

        tipText.setText(AppUtils.withCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(AppUtils.formatTwoDecimals(Double.valueOf(Double.parseDouble(tipAmount)))))));
        tipEdit.setText(tipAmount);

        categoryText.setText(categoryName);
        descriptionEdit.setText(description);
        descriptionText.setText(description);

        // Ends in read-only mode, so every caller of bindExpense also leaves edit mode.
        setEditMode(false);
    }

    /**
     * Stops the spinner, hides its container and reveals pdfView, which showPreview left
     * invisible. Nulling the animation lets the next preview create a fresh one.
     */
    private void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }

        loadingAnimation = null;
        loadingImage.clearAnimation();
        loadingContainer.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the visibility back to the form. Clearing previewShowing routes the back key to
     * handleBack again.
     */
    private void hidePreview() {
        previewShowing = false;
        toolbarLayout.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.VISIBLE);
        previewToolbar.setVisibility(View.GONE);
        previewContainer.setVisibility(View.GONE);
    }

    /**
     * Uses the save button's visibility as the edit-mode test. In read mode it closes at once; in
     * edit mode it drops focus and the keyboard and asks whether to keep the changes.
     */
    private void handleBack() {
        if (saveButton.getVisibility() == View.GONE) {
            exit();
        } else {
            descriptionEdit.clearFocus();
            DialogUtils.hideKeyboard(instance, descriptionEdit);
            confirmDiscard();
        }
    }

    /**
     * Loads the client map and the invoice count, prepares the icons, finds every view, registers
     * this activity as their click listener, then sets the initial preview frame.
     */
    private void initView() {
        clientMap.clear();
        clientMap.putAll(app.getDatabaseAccess().getClientMap());
        settingValue =app.getDatabaseAccess().countUserInvoices();
        addIcon = ContextCompat.getDrawable(instance, R.drawable.icon_attachment);
        // setCompoundDrawables draws the drawable within its own bounds, so the bounds are set to
        // the minimum size here; a drawable with empty bounds draws nothing.
        addIcon.setBounds(0, 0, addIcon.getMinimumWidth(), addIcon.getMinimumHeight());

        assignIcon = ContextCompat.getDrawable(instance, R.drawable.expense_assign_to_icon);
        assignIcon.setBounds(0, 0, assignIcon.getMinimumWidth(), assignIcon.getMinimumHeight());

        closeButton = findViewById(R.id.expense_close);
        titleText = findViewById(R.id.expense_title);
        titleText.setTypeface(app.getTypeface());
        editButton = findViewById(R.id.expense_edit);
        saveButton = findViewById(R.id.expense_save);

        previewLayout = findViewById(R.id.preview_layout);
        deleteLayout = findViewById(R.id.delete_layout);
        previewLayout.setOnClickListener(instance);
        deleteLayout.setOnClickListener(instance);

        billedText = findViewById(R.id.billed_text);

        attachmentLayout = findViewById(R.id.attachment_layout);
        attachmentTitle = findViewById(R.id.attachment_title);
        attachmentImageContainer = findViewById(R.id.attachment_image_rl);
        attachmentImage = findViewById(R.id.attachment_imageview);
        attachmentRemove = findViewById(R.id.attachment_image_remove);
        addAttachmentLayout = findViewById(R.id.add_attached_image_layout);
        addAttachmentText = findViewById(R.id.add_attached_image_textview);
        addAttachmentText.setCompoundDrawables(addIcon, null, null, null);

        expenseLayout = findViewById(R.id.new_expense_layout);
        dateLayout = findViewById(R.id.expense_date_layout);
        dateTitle = findViewById(R.id.expense_date_title_textview);
        dateText = findViewById(R.id.expense_date_textview);

        vendorLayout = findViewById(R.id.expense_vendor_layout);
        vendorTitle = findViewById(R.id.expense_vendor_title_textview);
        vendorContainer = findViewById(R.id.expense_vendor_rl);
        vendorEdit = findViewById(R.id.expense_vendor_edittext);
        vendorText = findViewById(R.id.expense_vendor_textview);
        vendorCancel = findViewById(R.id.expense_vendor_cancel);

        amountLayout = findViewById(R.id.total_amount_layout);
        amountTitle = findViewById(R.id.expense_amount_title_textview);
        amountContainer = findViewById(R.id.expense_amount_rl);
        amountEdit = findViewById(R.id.expense_amount_edittext);
        amountText = findViewById(R.id.expense_amount_textview);

        taxLayout = findViewById(R.id.expense_tax_layout);
        taxTitle = findViewById(R.id.expense_tax_title_textview);
        taxContainer = findViewById(R.id.expense_tax_rl);
        taxEdit = findViewById(R.id.expense_tax_edittext);
        taxText = findViewById(R.id.expense_tax_textview);

        tipLayout = findViewById(R.id.expense_tip_layout);
        tipTitle = findViewById(R.id.expense_tip_title_textview);
        tipContainer = findViewById(R.id.expense_tip_rl);
        tipEdit = findViewById(R.id.expense_tip_edittext);
        tipText = findViewById(R.id.expense_tip_textview);

        categoryLayout = findViewById(R.id.expense_category_layout);
        categoryTitle = findViewById(R.id.expense_category_title_textview);
        categoryText = findViewById(R.id.expense_category_textview);

        descriptionLayout = findViewById(R.id.expense_description_layout);
        descriptionTitle = findViewById(R.id.expense_description_title_textview);
        descriptionContainer = findViewById(R.id.expense_description_rl);
        descriptionEdit = findViewById(R.id.expense_description_edittext);
        descriptionText = findViewById(R.id.expense_description_textview);
        descriptionCancel = findViewById(R.id.expense_description_cancel);

        billLayout = findViewById(R.id.expense_bill_layout);
        billToTitle = findViewById(R.id.expense_bill_to_title_textview);
        billToContainer = findViewById(R.id.expense_bill_to_text_layout);
        billToText = findViewById(R.id.expense_bill_to_textview);
        billToInvoiceNumber = findViewById(R.id.expense_bill_to_invoiceNum);
        billToArrow = findViewById(R.id.expense_bill_to_arrow);

        removeBillLayout = findViewById(R.id.remove_bill_layout);
        removeBillText = findViewById(R.id.remove_bill_text);

        assignLayout = findViewById(R.id.assign_layout);
        assignText = findViewById(R.id.assign_textview);
        assignText.setCompoundDrawables(assignIcon, null, null, null);

        closeButton.setOnClickListener(instance);
        saveButton.setOnClickListener(instance);
        editButton.setOnClickListener(instance);
        addAttachmentLayout.setOnClickListener(instance);
        attachmentImageContainer.setOnClickListener(instance);
        attachmentRemove.setOnClickListener(instance);
        dateText.setOnClickListener(instance);
        categoryText.setOnClickListener(instance);
        assignLayout.setOnClickListener(instance);
        billToContainer.setOnClickListener(instance);
        removeBillLayout.setOnClickListener(instance);

        // Field listeners are attached only after the field views have been found, because
        // bindListeners uses them.
        bindListeners();

        toolbarLayout = findViewById(R.id.toolbar_layout);
        contentScroll = findViewById(R.id.content_layout);

        previewToolbar = findViewById(R.id.preview_toolbar_layout);
        previewCloseButton = findViewById(R.id.preview_close_iv);
        previewShareButton = findViewById(R.id.preview_shared_iv);

        previewCloseButton.setOnClickListener(this);
        previewShareButton.setOnClickListener(this);
        previewContainer = findViewById(R.id.preview_pdf_layout);
        pdfView = findViewById(R.id.pdfview);
        loadingContainer = findViewById(R.id.pdf_loading_rl);
        loadingImage = findViewById(R.id.loading_imageview);
        pageIndicator = findViewById(R.id.preview_page_tv);

        pdfLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Initial preview frame: 20 dp sides, 18 dp top and a 154 dp bottom, or 60 dp on a pad.
        // The tap and draw listeners restore these same values.
        int heightTop = AppUtils.dpToPx(instance, 154);
        if(preferences.getBoolean("isPad",false)){
            heightTop=AppUtils.dpToPx(instance, 60);
        }

        pdfLayoutParams.setMargins(
                AppUtils.dpToPx(instance, 20),
                AppUtils.dpToPx(instance, 18),
                AppUtils.dpToPx(instance, 20),
                heightTop
        );
        pdfView.setLayoutParams(pdfLayoutParams);


    }

    /**
     * Switches the controls between edit and read mode. Edit mode shows save and delete, the
     * attachment image with its remove control or the add button, and the remove-bill row for
     * billed expenses or the assign row otherwise. Read mode hides these and returns the vendor
     * and amount fields to their TextViews.
     */
    private void setEditMode(boolean edit) {
        if (edit) {
            editButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);

            deleteLayout.setVisibility(View.VISIBLE);

            if (imagePath != null && !"".equals(imagePath)) {
                addAttachmentLayout.setVisibility(View.GONE);
                attachmentLayout.setVisibility(View.VISIBLE);
                attachmentRemove.setVisibility(View.VISIBLE);
            } else {
                attachmentLayout.setVisibility(View.GONE);
                addAttachmentLayout.setVisibility(View.VISIBLE);
            }

            if (billed) {
                removeBillLayout.setVisibility(View.VISIBLE);
            } else {
                assignLayout.setVisibility(View.VISIBLE);
                // An Unbilled expense shows "assign to" with the current company on a white
                // background.
                if ("Unbilled".equals(status)) {
                    assignLayout.setBackgroundResource(R.drawable.solid_ffffff_8);
                    assignText.setTextColor(ContextCompat.getColor(instance, R.color.color_ff222222));
                    assignText.setCompoundDrawables(assignIcon, null, null, null);
                    assignText.setText(instance.getResources().getString(R.string.assign_to, clientCompanyName));
                }
            }
        } else {
            // The assign row is hidden in read mode only when there is no client status. For other
            // statuses its visibility is left as bindExpense set it.
            if ("".equals(status) || "Waitbilled".equals(status)) {
                assignLayout.setVisibility(View.GONE);
            }
            editButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);

            deleteLayout.setVisibility(View.GONE);
            removeBillLayout.setVisibility(View.GONE);

            vendorEdit.setVisibility(View.GONE);
            vendorText.setVisibility(View.VISIBLE);

            amountText.setVisibility(View.VISIBLE);
            amountEdit.setVisibility(View.GONE);

            taxText.setVisibility(View.VISIBLE);
            taxEdit.setVisibility(View.GONE);

            tipText.setVisibility(View.VISIBLE);
            tipEdit.setVisibility(View.GONE);
        }

        // Enabled states follow edit, so a disabled container, date or category view fires no
        // click outside edit mode.
        addAttachmentLayout.setEnabled(edit);
        dateText.setEnabled(edit);
        vendorLayout.setEnabled(edit);
        vendorContainer.setEnabled(edit);
        amountContainer.setEnabled(edit);
        taxContainer.setEnabled(edit);
        tipContainer.setEnabled(edit);
        categoryText.setEnabled(edit);
        descriptionContainer.setEnabled(edit);
        billLayout.setEnabled(edit);

    }

    /**
     * Builds the three options in the order shareByType expects and shows the dialog unless the
     * activity is finishing. Each choice also records an analytics event while editing.
     */
    private void showShareDialog() {
        shareOptions.clear();
        shareOptions.add(instance.getResources().getString(R.string.email));
        shareOptions.add(instance.getResources().getString(R.string.print));
        shareOptions.add(instance.getResources().getString(R.string.openin));

        shareDialog = new ExpenseShareDialog(instance, R.style.Dialog, shareOptions);
        shareDialog.setOnShareListener(new ExpenseShareDialog.ShareOptionListener() {
            @Override
            public void onItemSelected(int type) {
                switch (type) {
                    case 0:
                        if (editing) {
                            AnalyticsTracker.getInstance().trackExpenseEvent(instance, 0, 4, -1);
                        }
                        shareByType(0);
                        break;
                    case 1:
                        if (editing) {
                            AnalyticsTracker.getInstance().trackExpenseEvent(instance, 0, 5, -1);
                        }
                        shareByType(1);
                        break;
                    case 2:
                        if (editing) {
                            AnalyticsTracker.getInstance().trackExpenseEvent(instance, 0, 6, -1);
                        }
                        shareByType(2);
                        break;
                }
            }
        });
        if (!instance.isFinishing()) {
            shareDialog.show();
        }
    }

    /**
     * Three outcomes. Don't save rebinds from the stored expense and restores a removed attachment
     * path. Save stores the changes and closes. Cancel leaves the screen in edit mode.
     */
    private void confirmDiscard() {
        UnsavedChangesDialog dialog = new UnsavedChangesDialog(instance, R.style.Dialog, 0);
        dialog.setListener(new UnsavedChangesDialog.Listener() {

            @Override
            public void onDontSave() {
                editing = false;
                if (!TextUtils.isEmpty(previousImagePath)) {
                    // previousImagePath is set when the attachment was removed. Putting it back on
                    // expense makes the rebind show the image again.
                    expense.setExpenseImage(previousImagePath);
                }
                bindExpense(expense);
            }

            @Override
            public void onSave() {
                editing = false;
                saveExpense();
                exit();
            }

            @Override
            public void onCancel() {

            }
        });
        if (!instance.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Runs on the main thread once the writer has finished. It loads the file named under
     * preview_pdf_path, or shows an error and sends 10000 so the spinner still stops.
     */
    private void showPdf() {

        String path = preferences.getString("preview_pdf_path", "");
        if (!TextUtils.isEmpty(path)) {
            previewPdfFile = new File(path);
            if (previewPdfFile.exists()) {
                loadPdfPreview(previewPdfFile);
            } else {
                Toast.makeText(instance, R.string.openthefileerror, Toast.LENGTH_SHORT).show();
                Message message = new Message();
                message.what = 10000;
                handler.sendMessage(message);
            }
        } else {
            Toast.makeText(instance, R.string.openthefileerror, Toast.LENGTH_SHORT).show();
            Message message = new Message();
            message.what = 10000;
            handler.sendMessage(message);
        }
    }

    /**
     * pdfView stays invisible until stopLoadingAnimation reveals it. The PDF is written on a new
     * thread, so the UI keeps responding meanwhile.
     */
    private void showPreview() {
        toolbarLayout.setVisibility(View.GONE);
        contentScroll.setVisibility(View.GONE);
        previewToolbar.setVisibility(View.VISIBLE);
        previewContainer.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.INVISIBLE);

        startLoadingAnimation();
        new Thread(loadPdfTask).start();

    }

    /**
     * Writes a one-expense report from the current screen values. It sends 10001 on success or
     * 10002 on any exception, which the handler turns into showPdf or an error toast.
     */
    private Runnable loadPdfTask = new Runnable() {
        @Override
        public void run() {
            try {
                ExpensesDao dao = buildExpenseDao();
                ExpensePdfWriter pdfWriter = new ExpensePdfWriter(instance, app);
                pdfWriter.writeSingleExpenseReport(dao);
                Message message = new Message();
                message.what = 10001;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = 10002;
                handler.sendMessage(message);
            }
        }
    };


    /**
     * True while the preview is framed with its toolbar, false in full screen; each tap on the PDF
     * toggles it.
     */
    private Boolean previewMode = true;
    private File previewPdfFile;
    /**
     * True while the preview covers the form. onKeyDown checks it so that back closes the preview
     * first.
     */
    private boolean previewShowing = false;

    /**
     * Builds and stores the attachment popup but does not show it; the caller in onClick shows it
     * as a drop-down. Any earlier popup is dismissed first.
     */
    @SuppressLint("InflateParams")
    public void showAttachmentMenu() {
        if (attachmentPopup != null) {
            attachmentPopup.dismiss();
            attachmentPopup = null;
        }
        app.setCameraCaller(8);
        // Each new photo gets its own file name, so the saved one survives until the expense is saved.
        photoFileName = app.generateUuid() + ".jpg";
        // The permission callback sends 1001, and handleMessage then opens the flow chosen by
        // cameraSourceType.
        setRequestPermissions(new RequestCallback() {
            @Override
            public void Request() {
                handler.sendEmptyMessage(1001);
            }
        });
        LayoutInflater inflater = instance.getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_attachment, null, false);
        DisplayMetrics dm = new DisplayMetrics();
        instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup is half the screen width, and its height wraps its content.
        int mPopupWindowWidth = dm.widthPixels / 2;
        attachmentPopup = new PopupWindow(instance);
        attachmentPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        attachmentPopup.setWidth(mPopupWindowWidth);
        attachmentPopup.setBackgroundDrawable(null);
        // 设置SelectPicPopupWindow弹出窗体可点击
        attachmentPopup.setOutsideTouchable(true);
        attachmentPopup.setFocusable(true);
        attachmentPopup.setContentView(popupView);


        // Any touch on the popup content dismisses it and drops the reference. Returning false
        // lets the touched item still receive its click.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (attachmentPopup != null && attachmentPopup.isShowing()) {
                    attachmentPopup.dismiss();
                }
                attachmentPopup = null;
                return false;
            }
        });

        LinearLayout lLayout = popupView.findViewById(R.id.popup_linearlayout);
        lLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (attachmentPopup != null && attachmentPopup.isShowing()) {
                        attachmentPopup.dismiss();
                    }
                }
                attachmentPopup = null;
                return false;
            }

        });

        TextView takePhotoTextView = (TextView) popupView.findViewById(R.id.take_photo_textview);
        TextView choosePhotoTextView = (TextView) popupView.findViewById(R.id.choose_photo_textview);
        TextView scanDocumentTextView = (TextView) popupView.findViewById(R.id.scan_document_textview);


        takePhotoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachmentPopup != null && attachmentPopup.isShowing()) {
                    attachmentPopup.dismiss();
                }
                attachmentPopup = null;
                // When isrequestCheck2 is false, the choice is stored in cameraSourceType and
                // requstPermisstion(2) is called; the permission callback resumes through message
                // 1001. Otherwise the camera starts at once.
                if (!instance.isrequestCheck2) {
                    cameraSourceType = 0;
                    instance.requstPermisstion(2);
                } else {
                    startCamera();
                }
            }
        });
        choosePhotoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachmentPopup != null && attachmentPopup.isShowing()) {
                    attachmentPopup.dismiss();
                }
                attachmentPopup = null;
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Gallery picks skip the camera and go straight to cropping through
                // galleryLauncher.
                galleryLauncher.launch(intent);
            }
        });
        scanDocumentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachmentPopup != null && attachmentPopup.isShowing()) {
                    attachmentPopup.dismiss();
                }
                attachmentPopup = null;
                if (!instance.isrequestCheck2) {
                    cameraSourceType = 1;
                    // isFilter is set to true and committed in the app preferences before the scan
                    // flow starts.
                    app.getAppPreferences().edit().putBoolean("isFilter", true).commit();
                    instance.requstPermisstion(2);
                } else {
                    openCamera();
                }
            }
        });
    }

    /**
     * Builds one ACTION_SEND_MULTIPLE intent per installed app that handles PDFs and whose package
     * or activity name matches a mail-like substring. Each carries the subject, the thank-you
     * text, the default To, Cc and Bcc when set, and every attachment URI. The first becomes the
     * chooser's target and the rest become initial intents. With no matching app a toast is shown;
     * with no PDF handler at all nothing happens.
     */
    protected void sendByEmail() {
        List<Intent> list = new ArrayList<Intent>();
        Intent test = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        test.setType("application/pdf");

        String subject = instance.getResources().getString(R.string.expense);
        String text = instance.getResources().getString(R.string.thankyou);
        List<ResolveInfo> resInfo = app.getPackageManager().queryIntentActivities(test, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Intent email = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                email.setType("application/pdf");
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
                email.putExtra(Intent.EXTRA_TEXT, text);
                if (info.activityInfo.packageName.toLowerCase().contains("mail") ||
                        info.activityInfo.name.toLowerCase().contains("mail") || info.activityInfo.packageName.toLowerCase().contains("inbox")
                        || info.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")
                        || info.activityInfo.packageName.toLowerCase().contains("outlook")
                        || info.activityInfo.name.contains("facebook")
                ) {
                    // Recipients are added only when the first entry of app.getEmailRecipients()
                    // is non-null and non-empty.
                    if (app.getEmailRecipients()[0] != null
                            && !app.getEmailRecipients()[0].equals("")) {
                        email.putExtra(Intent.EXTRA_EMAIL, app.getEmailRecipients());
                    }
                    if (!preferences.getString("defualtEmailCc", "").equals("")) {
                        email.putExtra(Intent.EXTRA_CC, new String[]{preferences.getString("defualtEmailCc", "")});
                    }
                    if (!preferences.getString("defualtEmailBcc", "").equals("")) {
                        email.putExtra(Intent.EXTRA_BCC, new String[]{preferences.getString("defualtEmailBcc", "")});
                    }
                    email.putExtra(Intent.EXTRA_STREAM, attachmentUris);
                    email.setPackage(info.activityInfo.packageName);
                    // setFlags replaces all flags with read-URI permission, so the receiving app
                    // can open the attached files.
                    email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    list.add(email);
                }
            }

            if (list.size() > 0) {
                String exportTitle = instance.getResources().getString(R.string.export);
                Intent chooser = Intent.createChooser(list.remove(0), exportTitle);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, list.toArray(new Parcelable[list.size()]));
                // Every app the chooser resolves to is granted read and write permission for the
                // first URI only.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (!attachmentUris.isEmpty()) {
                        grantUriPermission(packageName, attachmentUris.get(0), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                emailLauncher.launch(chooser);
            } else {
                Toast.makeText(this, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Any returned result, whatever its code, records an analytics event while in edit mode.
     */
    private ActivityResultLauncher<Intent> emailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    if (o == null) {
                        return;
                    }
                    if (o != null && editing) {
                        AnalyticsTracker.getInstance().trackExpenseEvent(instance, 0, 7, 2);
                    }
                }
            }
    );

    private ActivityResultLauncher<Intent> openInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    if (o == null) {
                        return;
                    }
                    if (o != null && editing) {
                        AnalyticsTracker.getInstance().trackExpenseEvent(instance, 0, 7, 4);
                    }
                }
            }
    );

    /**
     * Scan flow: opens CameraActivity with camera_source_type 0, writing to photoFileName in
     * invoicePhotoDir. The result goes through cameraCaptureLauncher to crop, then filterLauncher
     * to the filter preview, and ends in cropLauncher.
     */
    public void openCamera() {
        Intent in = new Intent(instance, CameraActivity.class);
        in.putExtra("Image_PATH", new File(invoicePhotoDir, photoFileName).getAbsolutePath());
        in.putExtra("camera_source_type", 0);
        cameraCaptureLauncher.launch(in);
    }

    /**
     * Every close of this screen, including those from deleteFileAndFinish and exit, applies the
     * transition after super.finish.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition helper is applied before super.onCreate.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        // finish() does not return, so missing extras return at once; a null expense would still
        // reach the following lines.
        extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        expense = (ExpensesDao) extras.getSerializable("ExpenseDao");
        if (expense == null) {
            finish();
        }
        instance = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        app.setCurrentActivity(instance);
        preferences = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        boolean isPad = preferences.getBoolean("isPad", false);
        // Phones are locked to portrait; pads keep rotation.
        if (!isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_expenses_detail);
        AppUtils.setStatusBarColor(this,getColor(R.color.color_ffEDEDED));

        currencySymbol = preferences.getString("setting_currency", "$");
        editing = false;

        initDirectories();
        // initView must run before bindExpense, because binding writes into the views initView
        // finds.
        initView();

        if (expense != null) {
            bindExpense(expense);
            // The photo file name starts from the expense id; showAttachmentMenu gives each new
            // photo a fresh one. It is static, shared by every instance of this screen.
            photoFileName = expenseId + ".jpg";
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expense_close:
                handleBack();
                break;
            case R.id.expense_save:
                // Clearing focus fires the description's focus listener, so its TextView gets the
                // typed text before the save.
                descriptionEdit.clearFocus();
                DialogUtils.hideKeyboard(instance, descriptionEdit);

                // editing is cleared before the save, so the clear icons stay hidden when
                // bindExpense resets the texts.
                editing = false;
                saveExpense();
                AnalyticsTracker.getInstance().trackExpenseEvent(instance, 0, 2, -1);
                break;
            case R.id.expense_edit:
                AnalyticsTracker.getInstance().trackExpenseEvent(instance, 0, 0, -1);
                editing = true;
                setEditMode(true);
                break;
            case R.id.add_attached_image_layout:
                addAttachmentText.requestFocus();
                descriptionEdit.clearFocus();
                DialogUtils.hideKeyboard(instance, descriptionEdit);
                showAttachmentMenu();
                // showAttachmentMenu must run first, since it creates attachmentPopup. The popup
                // is shown one third of the view's width to the right and 5 pixels down.
                attachmentPopup.showAsDropDown(v, v.getWidth() / 3, 5);
                break;
            case R.id.expense_date_textview:
                dateText.requestFocus();
                descriptionEdit.clearFocus();
                DialogUtils.hideKeyboard(instance, descriptionEdit);

                showDatePicker(dateText);
                break;
            case R.id.expense_category_textview:
                // The picker opens only when AppUtils.isClickAllowed returns true. The current
                // category text is passed along to it.
                if (AppUtils.isClickAllowed()) {
                    categoryText.requestFocus();
                    descriptionEdit.clearFocus();
                    DialogUtils.hideKeyboard(instance, descriptionEdit);

                    Intent in = new Intent(instance, CateGoryListActivity.class);
                    in.putExtra("expense_category_string", categoryText.getText().toString());
                    categoryPickerLauncher.launch(in);
                }
                break;
            case R.id.preview_layout:
                // previewPDF is set to 0 and committed before the preview starts.
                preferencesEditor.putInt("previewPDF", 0);
                preferencesEditor.commit();
                previewShowing = true;
                if (editing) {
                    AnalyticsTracker.getInstance().trackExpenseEvent(instance, 0, 1, -1);
                }
                showPreview();
                break;
            case R.id.preview_close_iv:
                hidePreview();
                break;
            case R.id.preview_shared_iv:
                if (AppUtils.isShareClickAllowed()) {
                    if (editing) {
                        AnalyticsTracker.getInstance().trackExpenseEvent(instance, 0, 3, -1);
                    }
                    showShareDialog();
                }
                break;
            // Opens the attachment in a full-screen viewer, but only when a path is set.
            case R.id.attachment_image_rl: {
                if (imagePath != null && !"".equals(imagePath)) {
                    Intent intent = new Intent(instance, AttachmentImageShowActivity.class);
                    intent.putExtra("Attachment_ImagePath", imagePath);
                    intent.putExtra("attachment_Image_Source", 1);
                    startActivity(intent);
                }
            }
            break;
            case R.id.attachment_image_remove:
                // Removal only marks the attachment. The old path is kept in previousImagePath;
                // the file is deleted by saveExpense or restored by Don't save.
                previousImagePath = imagePath;
                imagePath = "";
                attachmentRemove.setVisibility(View.GONE);
                attachmentLayout.setVisibility(View.GONE);
                addAttachmentLayout.setVisibility(View.VISIBLE);
                attachmentImage.setImageBitmap(null);
                break;
            case R.id.delete_layout:
                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                builder.setMessage(instance.getResources().getString(R.string.areyoudeleteexpense)).setPositiveButton(instance.getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // The image file is deleted, then the expense is stored with sync
                                // status 1 and updataTag 1 and uploaded. The finish inside
                                // deleteFileAndFinish does not stop these steps.
                                if (expense != null){
                                    deleteFileAndFinish(expense.getExpenseImage());
                                    expense.setSyncStatus(1);
                                    expense.setUpdataTag(1);
                                    expense.setAccessDate(AppUtils.formatDate(new Date()));
                                    expense.setAccessDatetime(System.currentTimeMillis());
                                    mapp.getDatabaseAccess().updateExpense(expense);
                                    SyncManager.uploadExpense(expense, mapp);
                                    finish();
                                }
                            }
                        }).setNeutralButton(instance.getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            case R.id.assign_layout:
                if (AppUtils.isClickAllowed()) {
                    descriptionEdit.clearFocus();
                    DialogUtils.hideKeyboard(instance, descriptionEdit);

                    // In read mode this row creates an invoice after a purchase check and returns
                    // without action if the check fails. In edit mode it opens the client chooser
                    // instead.
                    if (!editing) {
                        if (!checkFeatureAllowed(settingValue, true)) {
                            return;
                        }
                        createInvoiceFromExpense();
                    } else {
                        preferencesEditor.putInt("dashboardClientDetailActivity_or_addClient",2);
                        preferencesEditor.commit();
                        clientPickerLauncher.launch(new Intent(instance, ChooseClientActivity.class));
                    }
                }
                break;
            case R.id.remove_bill_layout:
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(instance);
                deleteBuilder.setMessage(instance.getResources().getString(R.string.areyoudeletenumber)).setPositiveButton(instance.getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Removing the bill only changes the working fields and views.
                                // clientId and clientCompanyName stay, so a later save stores
                                // Unbilled.
                                status = "Unbilled";
                                invoiceNumber = "";
                                invoiceId = "";
                                billLayout.setVisibility(View.GONE);
                                removeBillLayout.setVisibility(View.GONE);
                                assignLayout.setVisibility(View.VISIBLE);
                                assignLayout.setBackgroundResource(R.drawable.solid_ffffff_8);
                                assignText.setTextColor(ContextCompat.getColor(instance, R.color.color_ff222222));
                                assignText.setCompoundDrawables(assignIcon, null, null, null);
                                assignText.setText(instance.getResources().getString(R.string.assign_to, clientCompanyName));

                            }
                        }).setNeutralButton(instance.getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                Dialog deleteDialog = deleteBuilder.create();
                deleteDialog.setCanceledOnTouchOutside(true);
                deleteDialog.show();
                break;
            default:
                break;
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the preview if it is showing, otherwise goes through handleBack. This
        // key is handled here; super is called only for other keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (previewShowing) {
                hidePreview();
            } else {
                handleBack();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Runs on the main thread for the codes sent by the loader thread, the PDF view and the
     * permission callback: 10000 stops the spinner, 10001 loads the written PDF, 10002 reports a
     * failure and 1001 resumes the camera or scan flow. Other codes are ignored.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 10000:
                stopLoadingAnimation();
                break;
            case 10001:
                showPdf();
                break;
            case 10002:
                hideProgressDialog();
                stopLoadingAnimation();
                Toast.makeText(instance, R.string.openthefileerror, Toast.LENGTH_SHORT).show();
                break;
            case 1001:
                if (cameraSourceType == 1) {
                    openCamera();
                } else {
                    startCamera();
                }

                break;

        }
        return false;
    }

    /**
     * Photo path: camera result, then crop; both flows write to the same file name.
     */
    public void startCamera() {
        Intent in = new Intent(instance, CameraActivity.class);
        in.putExtra("Image_PATH", new File(invoicePhotoDir, photoFileName).getAbsolutePath());
        in.putExtra("camera_source_type", 1);
        cameraLauncher.launch(in);
    }

    /**
     * Take-photo result: the raw photo in invoicePhotoDir is sent to CropActivity, whose output
     * path is the same name in expensesDir. Any older file there is deleted first, so the crop
     * writes a fresh one.
     */
    private ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    if (o == null) {
                        return;
                    }
                    if (o.getResultCode() == RESULT_OK) {
                        Intent data = o.getData();
                        if (data == null) {
                            return;
                        }
                        File file = new File(invoicePhotoDir + "/" + photoFileName);
                        File file1 = new File(expensesDir, photoFileName);
                        if (file1.exists()) {
                            file1.delete();
                        }
                        Intent intent = new Intent(instance, CropActivity.class);
                        intent.setData(Uri.fromFile(file));
                        intent.putExtra("photo_path", file1.getAbsolutePath());
                        intent.putExtra("activity_source", 1);
                        intent.putExtra("source_type", 1);
                        cropLauncher.launch(intent);
                    }
                }
            }
    );
    /**
     * The picked content URI is cropped into expensesDir under photoFileName. A
     * NullPointerException on the way is printed and dropped.
     */
    private ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    if (o == null) {
                        return;
                    }
                    if (o.getResultCode() == RESULT_OK) {
                        Intent data = o.getData();
                        if (data == null) {
                            return;
                        }
                        try {
                            File file = new File(expensesDir, photoFileName);
                            if (file.exists()) {
                                file.delete();
                            }
                            Intent intent = new Intent(instance, CropActivity.class);
                            intent.setData(data.getData());
                            intent.putExtra("photo_path", file.getAbsolutePath());
                            intent.putExtra("activity_source", 1);
                            intent.putExtra("source_type", 2);
                            cropLauncher.launch(intent);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
    );
    /**
     * Scan result. When Album_or_Camera is 0, its default, the photo file in invoicePhotoDir is
     * cropped; otherwise the returned URI is cropped with read permission. Both crops write back
     * to the invoicePhotoDir file and report to filterLauncher.
     */
    private ActivityResultLauncher<Intent> cameraCaptureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    if (o == null) {
                        return;
                    }
                    if (o.getResultCode() == RESULT_OK) {
                        Intent data = o.getData();
                        if (data == null) {
                            return;
                        }
                        File file = new File(invoicePhotoDir + "/" + photoFileName);
                        Intent intent = new Intent(instance, CropActivity.class);
                        if (data.getIntExtra("Album_or_Camera", 0) == 0) {
                            intent.setData(Uri.fromFile(file));
                        } else {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setData(data.getData());
                        }
                        intent.putExtra("photo_path", file.getAbsolutePath());
                        intent.putExtra("activity_source", 1);
                        intent.putExtra("source_type", 0);
                        filterLauncher.launch(intent);
                    }
                }
            }
    );
    /**
     * After the scan crop, the filter preview reads the cropped original and writes to
     * photoFileName in expensesDir. Its result ends in cropLauncher, like the other flows.
     */
    private ActivityResultLauncher<Intent> filterLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    if (o == null) {
                        return;
                    }
                    if (o.getResultCode() == RESULT_OK) {
                        Intent data = o.getData();
                        if (data == null) {
                            return;
                        }
                        File file = new File(invoicePhotoDir + "/" + photoFileName);
                        File file1 = new File(expensesDir, photoFileName);
                        if (file1.exists()) {
                            file1.delete();
                        }
                        Intent intent = new Intent(instance, FilterPreviewActivity.class);
                        intent.putExtra("original_imagePath", file.getAbsolutePath());
                        intent.putExtra("imagePath", file1.getAbsolutePath());
                        cropLauncher.launch(intent);
                    }
                }
            }
    );
    /**
     * Points the working imagePath at the new file and swaps the add button for the image and its
     * remove control. The expense keeps its old path until saveExpense.
     */
    private ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    if (o == null) {
                        return;
                    }
                    if (o.getResultCode() == RESULT_OK) {
                        Intent data = o.getData();
                        if (data == null) {
                            return;
                        }

                        // The crop result is not read from the intent; the output is always
                        // photoFileName in the expenses folder.
                        data.getIntExtra("source_type", 0);
                        imageUri = Uri.fromFile(new File(expensesDir, photoFileName));
                        if (imageUri != null) {
                            imagePath = imageUri.getPath();
                            addAttachmentLayout.setVisibility(View.GONE);
                            // Picasso's cache is invalidated, so a file rewritten under the same
                            // name is reloaded.
                            Picasso.with(instance).invalidate("file://" + imageUri.getPath());
                            Picasso.with(instance).load("file://" + imageUri.getPath()).placeholder(R.drawable.gmail_attachment_default).into(attachmentImage);
                            attachmentLayout.setVisibility(View.VISIBLE);
                            attachmentRemove.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
    );

    /**
     * Delegates to AppUtils.checkPurchaseAccess with the given count and request flag. A false
     * result makes the assign click return early.
     */
    private boolean checkFeatureAllowed(int feature, boolean request) {
        return AppUtils.checkPurchaseAccess(app, instance, request, "PAY61_I", "_1ST_EXPENSE_BILLTO", feature);
    }

    private void exit() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Dismisses the dialog only when it is showing and the activity is not finishing.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (instance != null && !instance.isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }
}
