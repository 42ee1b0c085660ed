/*
 * Collects a new expense (vendor, amount, tax, tip, category, description, date, an optional
 * client and a receipt image) and, on save, inserts one ExpensesDao into the database, passes it
 * to SyncManager.uploadExpense and finishes. The receipt image moves through chained result
 * launchers. Camera and gallery images go to CropActivity; scanned images go to CropActivity and
 * then FilterPreviewActivity. Each chain ends in cropLauncher, which shows the result. Every step
 * shares imageFileName, reading originals from invoiceImageDir and writing results into
 * expensesDir, so onCreate must set imageFileName and call initStoragePaths before initView binds
 * views and listeners.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.filter.CameraActivity;
import com.obrevio.tinyinvoice.filter.CropActivity;
import com.obrevio.tinyinvoice.filter.FilterPreviewActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.DialogUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.RequestCallback;
import app.util.SyncManager;

/**
 * Acts as the View.OnClickListener for the header buttons and tappable rows wired in initView. It
 * is also the Handler.Callback, so the permission callback can resume the pending camera or scan
 * action through messageHandler5.
 */
public class NewExpensesActivity extends BaseActivity implements View.OnClickListener, Handler.Callback{

    /**
     * Both are set to this in onCreate; the anonymous listeners and launcher callbacks use them to
     * reach the activity, where a bare this would mean the inner class.
     */
    public NewExpensesActivity activityContext;
    public NewExpensesActivity activitySelf;
    private MyApplication app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ImageView closeButton;
    private TextView saveButton;
    private TextView titleView;
    private ConstraintLayout attachmentLayout;
    private TextView attachmentTitle;
    private RelativeLayout attachmentImageRow;
    private ImageView attachmentImage;
    private TextView attachmentRemove;
    private ConstraintLayout addImageLayout;
    private TextView addImageText;
    private LinearLayout expenseLayout;
    private ConstraintLayout dateLayout;
    private TextView dateTitleView;
    private TextView dateText;
    private ConstraintLayout vendorLayout;
    private TextView vendorTitleView;
    private RelativeLayout vendorRow;
    private EditText vendorEdit;
    private TextView vendorText;
    private ImageView vendorCancel;
    private ConstraintLayout amountLayout;
    private TextView amountTitleView;
    private RelativeLayout amountRow;
    private EditText amountEdit;
    private TextView amountText;
    private ConstraintLayout taxLayout;
    private TextView taxTitleView;
    private RelativeLayout taxRow;
    private EditText taxEdit;
    private TextView taxText;
    private ConstraintLayout tipLayout;
    private TextView tipTitleView;
    private RelativeLayout tipRow;
    private EditText tipEdit;
    private TextView tipText;
    private ConstraintLayout categoryLayout;
    private TextView categoryTitleView;
    private TextView categoryText;
    private ConstraintLayout descriptionLayout;
    private TextView descriptionTitleView;
    private RelativeLayout descriptionRow;
    private EditText descriptionEdit;
    private TextView descriptionText;
    private ImageView descriptionCancel;
    private ConstraintLayout assignLayout;
    private TextView assignText;

    /**
     * Set to true when the amount or tax field gains focus. While set, the next onTextChanged
     * resets it and keeps only the last character of non-empty text; while false, input goes
     * through AppUtils.limitDecimals with two decimals.
     */
    private Boolean amountEditing = false;
    private Boolean taxEditing = false;
    private Drawable attachIconDrawable;
    private Drawable addIconDrawable;
    /**
     * Assigned only here in the shown code.
     */
    private boolean initialized = false;

    int expenseSequence = 0;


    private File expensesDir;
    private String expensesDirPath;
    /**
     * Random id created in onCreate and used only to build imageFileName; the saved expense gets a
     * separate id from app.generateUuid() in saveExpense.
     */
    private String expenseId = "";
    /**
     * Assigned only here in the shown code.
     */
    private String pendingText = "";
    private String categoryName = "";
    private String defaultTotalAmount = "0.00";
    private String defaultTaxAmount = "";
    /**
     * Empty until the date picker's OK button stores a date in AppUtils.formatDate form; while
     * empty, saveExpense uses today's date.
     */
    private String createDate = "";
    private String pendingNote = "";
    /**
     * Empty until a client is chosen. A non-empty value makes saveExpense mark the expense
     * "Unbilled" and record this id as its client.
     */
    private String clientDbId = "";
    private String pendingTitle = "";
    /**
     * Path of the cropped image shown on screen; cropLauncher sets it, the viewer receives it, and
     * the remove button deletes that file and resets it to empty.
     */
    private String attachmentPath = "";
    private String pendingInvoiceId = "";

    private PopupWindow popupWindow;
    /**
     * Non-null only while an attachment is shown. saveExpense stores its path as the expense
     * image, so clearing it drops the image from the record.
     */
    private Uri imageUri;
    private String invoicePhotoPath;
    private File invoiceImageDir;
    private String defaultStatus = "Waitbilled";
    /**
     * Set in onCreate to expenseId + ".jpg". The same name is used for the original in
     * invoiceImageDir and the result in expensesDir, so a new attachment on this screen replaces
     * the previous file.
     */
    private String imageFileName = "";

    /**
     * Built with this as its Callback on the thread that constructs the activity, so messages sent
     * from the permission callback run handleMessage on that thread's looper.
     */
    private Handler messageHandler5 = new Handler(this);
    private String currencySymbol = "$";
    private String defaultAmount = "0.00";
    private Boolean tipEditing = false;
    private String defaultTipAmount = "0.00";
    private ArrayList<ExpenseCategoryDao> categories = new ArrayList<>();

    /**
     * Used as the Message.what value that the permission callback sends and handleMessage checks.
     */
    private final int permissionRequestCode = 1001;
    /**
     * Written before a permission request so handleMessage knows which screen to open once the
     * grant comes back.
     */
    int pendingAction = 0; // 0: 相机Invoice, 1: 扫描文档
    private ClientDao selectedClient;
    /**
     * Filled from the database in initView and used there to look up selectedClient by clientDbId.
     */
    private HashMap<String, ClientDao> clientsById = new HashMap<>();

    private String clientCompany = "";


    /**
     * Result of CateGoryListActivity. The chosen name arrives under "expense_category_string" and
     * is shown in categoryText, which saveExpense requires to be non-empty. A cancel or a result
     * without data leaves the current category in place.
     */
    private ActivityResultLauncher<Intent> categoryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result== null) return;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if(data==null) return;
                        categoryName = data.getStringExtra("expense_category_string");
                        categoryText.setText(categoryName);
                    }
                }
            });

    /**
     * Result of ChooseClientActivity. The assign row is updated only when a client is present,
     * either through the "ChooseClient" extra or through the application's shared holder.
     */
    private ActivityResultLauncher<Intent> clientLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result== null) return;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if(data==null) return;

                        ClientDao selectedClient_single = (ClientDao) data.getSerializableExtra("ChooseClient");
                        if(selectedClient_single!=null){
                            // The client object is read from the application's holder rather than
                            // from the extra. The holder is then set to null so the else branch on
                            // a later return cannot reuse this choice.
                            ClientDao selectedClient = app.getClientDao();
                            app.setClientDao(null);
                            clientCompany = selectedClient.getCompany();
                            clientDbId = selectedClient.getClientDBID();
                            // Shows the chosen company through the assign_to format string;
                            // clientDbId set above is what saveExpense stores.
                            assignText.setText(activityContext.getResources().getString(R.string.assign_to, clientCompany));
                        }else {
                            // When the extra is missing, a client left in the application's holder
                            // is used instead. If the holder is empty, nothing changes.
                            if (app.getClientDao() != null) {
                                selectedClient = app.getClientDao();
                                app.setClientDao(null);
                                clientCompany = selectedClient.getCompany();
                                clientDbId = selectedClient.getClientDBID();
                                assignText.setText(activityContext.getResources().getString(R.string.assign_to,clientCompany));
                            }
                        }
                    }
                }
            });

    /**
     * Result of CameraActivity started by startCamera. It forwards the photo to CropActivity, and
     * the crop result lands in cropLauncher.
     */
    private ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result== null) return;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if(data==null) return;

                        // The path startCamera passed to CameraActivity as Image_PATH.
                        File image = new File(invoiceImageDir + "/" + imageFileName);
                        File invoiceFile = new File(expensesDir, imageFileName);
                        // Removes an earlier crop result with the same name in expensesDir, so the
                        // output file comes only from this crop.
                        if (invoiceFile != null && invoiceFile.exists()) {
                            invoiceFile.delete();
                        }
                        // Records which flow started the crop: 5 for camera and gallery, 4 for
                        // scanning. commit() writes synchronously, so the value is stored before
                        // CropActivity starts.
                        prefsEditor.putInt("image", 5);
                        prefsEditor.commit();
                        Intent intent = new Intent(activityContext, CropActivity.class);
                        intent.setData(Uri.fromFile(image));
                        // photo_path is the crop output in expensesDir, the same file cropLauncher
                        // loads afterwards. source_type is 1 here, 2 for gallery and 0 for
                        // scanning.
                        intent.putExtra("photo_path", invoiceFile.getAbsolutePath());
                        intent.putExtra("activity_source", 1);
                        intent.putExtra("source_type",1);
                        cropLauncher.launch(intent);

                    }
                }
            });

    /**
     * Result of the ACTION_GET_CONTENT picker. The picked content Uri goes straight to
     * CropActivity, and its result lands in cropLauncher.
     */
    private ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result== null) return;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if(data==null) return;
                        // A NullPointerException inside this block is only printed; in that case
                        // the crop step is not started and no attachment appears.
                        try {
                            File invoiceFile = new File(expensesDir, imageFileName);
                            if (invoiceFile != null && invoiceFile.exists()) {
                                invoiceFile.delete();
                            }
                            prefsEditor.putInt("image", 5);
                            prefsEditor.commit();
                            Intent intent = new Intent(activityContext, CropActivity.class);
                            intent.setData(data.getData());
                            intent.putExtra("photo_path", invoiceFile.getAbsolutePath());
                            intent.putExtra("activity_source", 1);
                            intent.putExtra("source_type",2);
                            cropLauncher.launch(intent);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

    /**
     * Result of CameraActivity in scan mode. The crop here writes back over the original in
     * invoiceImageDir, and its result goes to filterLauncher, not cropLauncher.
     */
    private ActivityResultLauncher<Intent> scanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result== null) return;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if(data==null) return;
                        File image = new File(invoiceImageDir + "/" + imageFileName);
                        prefsEditor.putInt("image", 4);
                        prefsEditor.commit();
                        Intent intent = new Intent(activityContext, CropActivity.class);

                        // "Album_or_Camera" of 0 means the scan is the file at
                        // invoiceImageDir/imageFileName. Any other value means a picked Uri, whose
                        // read grant is passed on so CropActivity can open it.
                        if (data.getIntExtra("Album_or_Camera", 0) == 0){
                            intent.setData(Uri.fromFile(image));
                        } else {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri uri = data.getData();
                            intent.setData(uri);
                        }

                        // Unlike the camera and gallery flows, the output path is the original in
                        // invoiceImageDir; FilterPreviewActivity later writes the final image into
                        // expensesDir.
                        intent.putExtra("photo_path", image.getAbsolutePath());
                        intent.putExtra("activity_source", 1);
                        intent.putExtra("source_type",0);
                        filterLauncher.launch(intent);

                    }
                }
            });

    /**
     * Receives the crop result of the scan chain. It deletes any old output in expensesDir and
     * opens FilterPreviewActivity with the cropped original and the output path. That result goes
     * to cropLauncher, which ends the chain.
     */
    private ActivityResultLauncher<Intent> filterLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result== null) return;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if(data==null) return;

                        File image = new File(invoiceImageDir + "/" + imageFileName);
                        File invoiceFile = new File(expensesDir, imageFileName);
                        if (invoiceFile != null && invoiceFile.exists()) {
                            invoiceFile.delete();
                        }
                        Intent intent = new Intent(activityContext, FilterPreviewActivity.class);
                        intent.putExtra("original_imagePath", image.getAbsolutePath());
                        intent.putExtra("imagePath", invoiceFile.getAbsolutePath());
                        cropLauncher.launch(intent);
                    }
                }
            });

    /**
     * Final step of every image chain. It always loads expensesDir/imageFileName, whatever the
     * extras say, and switches the screen from the add-image row to the attachment preview.
     */
    private ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result== null) return;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if(data==null) return;
                        int source_type = data.getIntExtra("source_type",0);
                        // Uri.fromFile does not return null here, so the branch below runs on
                        // every successful result.
                        imageUri = Uri.fromFile(new File(expensesDir, imageFileName));
                        if (imageUri != null) {
                            attachmentPath = imageUri.getPath();
                            addImageLayout.setVisibility(View.GONE);
                            // The file path is reused for every new attachment, so Picasso's
                            // cached bitmap for it is invalidated first; otherwise the previous
                            // image could be shown.
                            Picasso.with(activityContext).invalidate("file://" + imageUri.getPath());
                            Picasso.with(activityContext).load("file://" + imageUri.getPath()).placeholder(2131231199).into(attachmentImage);
                            attachmentLayout.setVisibility(View.VISIBLE);
                            attachmentRemove.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers with InvoiceHelper before super.onCreate; finish() removes it again.
        InvoiceHelper.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        activityContext = this;
        activitySelf = this;

        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        app.setCurrentActivity(activityContext);
        prefs = getSharedPreferences("tinyinvoice", Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Phones are locked to portrait; when the stored "isPad" flag is true, any orientation is
        // allowed.
        if (!prefs.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_expenses_new);
        AppUtils.setStatusBarColor(this, getColor(R.color.color_ffEDEDED));
        // mapp comes from the base class; this id only names the image file, and must be set
        // before imageFileName is built.
        expenseId = mapp.generateUuid();
        currencySymbol = prefs.getString("setting_currency", "$");

        // Must be set before initStoragePaths and initView, and before any launcher callback,
        // because every image step builds paths from it.
        imageFileName=   expenseId+ ".jpg";
        initStoragePaths();
        initView();
    }

    /**
     * Builds and stores the expense from the current field values. Nothing is written when no
     * category is chosen. On success the expense is inserted, passed to the sync upload, and the
     * screen closes.
     */
    private void saveExpense() {

        // An empty amount, tax or tip field takes its hint. On focus gain the focus listeners move
        // the previous value into the hint, so this restores the last value the user left in the
        // field.
        if (amountEdit.getText().toString().trim().equals("")) {
            amountEdit.setText(amountEdit.getHint().toString());
        }

        if (taxEdit.getText().toString().trim().equals("")) {
            taxEdit.setText(taxEdit.getHint().toString());
        }
        if (tipEdit.getText().toString().trim().equals("")) {
            tipEdit.setText(tipEdit.getHint().toString());
        }

        // Category is the only required field; the warning dialog is shown and the method returns
        // without saving or closing.
        if ("".equals(categoryText.getText().toString().trim())) {
            DialogUtils.showWarning(activityContext, activityContext.getResources().getString(R.string.pleaseaddancategoryfirst));
        } else {

                ExpensesDao expense = new ExpensesDao();
                // A fresh id, separate from expenseId, so the image file name and the record id
                // differ.
                expense.setExpenseID(app.generateUuid());
                // A blank vendor or description is saved as the localized "unknown" string instead
                // of an empty value.
                if (vendorEdit.getText().toString().trim().equals("")) {
                    expense.setExpenseVondernName(activityContext.getResources().getString(R.string.unknownvendorname));
                } else {
                    expense.setExpenseVondernName(vendorEdit.getText().toString().trim());
                }
                expense.setExpenseCategroy(categoryText.getText().toString().trim());

                if ("".equals(amountEdit.getText().toString().trim())) {
                    expense.setExpenseTotalAmount("0.00");
                } else {
                    // The trimmed text is parsed with Double.valueOf and normalized through
                    // AppUtils.formatAmount; tax and tip are handled the same way below.
                    expense.setExpenseTotalAmount(AppUtils.formatAmount(Double.valueOf(amountEdit.getText().toString().trim())));
                }

                if ("".equals(taxEdit.getText().toString().trim())) {
                    expense.setExpenseTax("0.00");
                } else {
                    expense.setExpenseTax(AppUtils.formatAmount(Double.valueOf(taxEdit.getText().toString().trim())));
                }

                if ("".equals(tipEdit.getText().toString().trim())) {
                    expense.setExpenseTip("0.00");
                } else {
                    expense.setExpenseTip(AppUtils.formatAmount(Double.valueOf(tipEdit.getText().toString().trim())));
                }
                // Ties the expense to the company id stored in preferences, or to an empty string
                // if none is stored.
                expense.setInCompanys(prefs.getString("currentCompany_DBID", ""));

                if (imageUri != null) {
                    expense.setExpenseImage(imageUri.getPath());
                } else {
                    expense.setExpenseImage("");
                }
                // clientDbId starts as an empty string, so with no client chosen an empty id is
                // stored.
                if (clientDbId != null) {
                    expense.setWhichClient(clientDbId);
                } else {
                    expense.setWhichClient("");
                }

                expense.setInvNum("");
                expense.setWhichInvoiceID("");

                expense.setSyncStatus(0);
                // Status depends only on whether a client was assigned: "Unbilled" with a client,
                // an empty string without one.
                if (!"".equals(clientDbId)) {
                    expense.setStatus("Unbilled");
                }else{
                    expense.setStatus("");
                }
                if (clientCompany != null) {
                    expense.setExpClientCompanyName(clientCompany);
                } else {
                    expense.setExpClientCompanyName("");
                }
                if (descriptionEdit.getText().toString().trim().equals("")) {
                    expense.setExpenseDescription(activityContext.getResources().getString(R.string.unknowndescription));
                } else {
                    expense.setExpenseDescription(descriptionEdit.getText().toString().trim());
                }

                // Access date and time are both taken at save time; the create date below may come
                // from the picker instead.
                expense.setAccessDate(AppUtils.formatDate(new Date()));
                expense.setAccessDatetime(System.currentTimeMillis());
                // The millisecond value is parsed back from the same formatted string, so it
                // matches the stored create date. A picked date of, say, the 3rd gives that day's
                // value, not the current moment.
                if (!"".equals(createDate)) {
                    expense.setCreateDate(createDate);
                    expense.setCreateDatetime(DateFormatter.getInstance().parseDateTimeMillis(createDate));
                } else {
                    expense.setCreateDate(AppUtils.formatDate(new Date()));
                    expense.setCreateDatetime(DateFormatter.getInstance().parseDateTimeMillis(expense.getCreateDate()));
                }

                expense.setUpdataTag(1);
                expense.setDataCreationVersion(AppUtils.getAppVersion(activityContext));
                // Insert runs before the upload, and exit() runs last, so the record exists
                // locally even if the screen closes while the upload is still running.
                mapp.getDatabaseAccess().insertExpense(expense);
                SyncManager.uploadExpense(expense, mapp);
                exit();
            }
        }

    /**
     * Both folders sit under the same storage root. mkdirs is called each time and simply returns
     * false when a folder already exists.
     */
    private void initStoragePaths() {
        expensesDirPath = InvoiceFiles.getStorageRoot(app)
                + "/TinyInvoice/Expenses/";
        invoicePhotoPath = InvoiceFiles.getStorageRoot(app)
                + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage/";
        expensesDir = new File(expensesDirPath);
        expensesDir.mkdirs();
        invoiceImageDir = new File(invoicePhotoPath);
        invoiceImageDir.mkdirs();
    }

    /**
     * Each text field is a read-only TextView paired with a hidden EditText. Tapping the row swaps
     * them and opens the keyboard, and losing focus swaps back and copies the trimmed, or for
     * amounts formatted, value into the TextView.
     */
    private void bindListeners() {
        vendorRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vendorText.setVisibility(View.GONE);
                vendorEdit.setVisibility(View.VISIBLE);
                vendorEdit.requestFocus();
                // Setting the trimmed text back removes surrounding spaces, and the selection
                // places the cursor at the end before the keyboard opens.
                vendorEdit.setText(vendorEdit.getText().toString().trim());
                vendorEdit.setSelection(vendorEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(vendorEdit);
            }
        });
        // Clearing the text makes the watcher below hide this button again.
        vendorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vendorEdit.setText("");
            }
        });

        // Only focus loss is handled; on focus gain the row click already showed the EditText.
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


        // Keeps the clear button visible only while the vendor field has text.
        vendorEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    vendorCancel.setVisibility(View.GONE);
                } else {
                    vendorCancel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        amountRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                amountText.setVisibility(View.GONE);
                amountEdit.setVisibility(View.VISIBLE);
                amountEdit.requestFocus();
                amountEdit.setSelection(amountEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(amountEdit);
            }
        });

        // On focus gain, the current value moves into the hint and the field is cleared, so typing
        // starts fresh. On focus loss, an empty field gets the hint back and the display is
        // formatted. For example, "12.5" becomes the hint, and leaving without typing restores
        // "12.5" and shows it as currency.
        amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    amountEditing = false;
                    amountText.setVisibility(View.VISIBLE);
                    amountEdit.setVisibility(View.GONE);
                    if (amountEdit.getText().toString().trim().equals("")) {
                        amountEdit.setText(amountEdit.getHint().toString());
                    }
                    // Reached in the else branch only if the hint was also empty; the field is
                    // then reset to "0".
                    if (!amountEdit.getText().toString().trim().equals("")) {
                        amountText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatDecimal(Double.valueOf(amountEdit.getText().toString().trim()))));
                    } else {
                        amountText.setText(AppUtils.formatCurrency(currencySymbol, "0.0"));
                        amountEdit.setText("0");
                    }
                } else {
                    amountEditing = true;
                    if (!amountEdit.getText().toString().trim().equals("")) {
                        // An empty value leaves "0.0" as the hint, so leaving the field without
                        // typing produces 0.0.
                        amountEdit.setHint(amountEdit.getText().toString());
                    } else {
                        amountEdit.setHint("0.0");
                    }
                    amountEdit.setText("");
                    amountEdit.setSelection(amountEdit.getText().toString().length());
                }
            }
        });
        // Applied before the watcher is added; AppUtils.setDecimalInput sets the field up for
        // decimal input.
        AppUtils.setDecimalInput(amountEdit, true);
        // Calling setText inside this watcher runs it again with the flag already false, so the
        // new text then goes through limitDecimals.
        amountEdit.addTextChangedListener(new TextWatcher() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (amountEditing) {
                    amountEditing = false;
                    if (s.length() > 0) {
                        amountEdit.setText(s.subSequence(s.length() - 1, s.length()).toString());
                    }
                } else {
                    AppUtils.limitDecimals(amountEdit, s, start, before, count, 2);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        taxRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                taxText.setVisibility(View.GONE);
                taxEdit.setVisibility(View.VISIBLE);
                taxEdit.requestFocus();
                taxEdit.setSelection(taxEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(taxEdit);
            }
        });

        // Same swap and hint logic as the amount field, but the display value is first passed
        // through formatAmount and then parsed again before formatDecimal.
        taxEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    taxEditing = false;
                    taxText.setVisibility(View.VISIBLE);
                    taxEdit.setVisibility(View.GONE);
                    if (taxEdit.getText().toString().trim().equals("")) {
                        taxEdit.setText(taxEdit.getHint().toString());
                    }
                    if (!taxEdit.getText().toString().trim().equals("")) {
                        taxText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatDecimal(Double.valueOf(AppUtils.formatAmount(Double.valueOf(taxEdit.getText().toString().trim()))))));
                    } else {
                        taxText.setText(AppUtils.formatCurrency(currencySymbol, "0.00"));
                        taxEdit.setText("0");
                    }

                } else {
                    taxEditing = true;
                    // The hint set here is replaced by the if/else just below.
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
        AppUtils.setDecimalInput(taxEdit, true);
        // Same one-shot flag handling as the amount watcher, keyed on taxEditing.
        taxEdit.addTextChangedListener(new TextWatcher() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (taxEditing) {
                    taxEditing = false;
                    if (s.length() > 0) {
                        taxEdit.setText(s.subSequence(s.length() - 1, s.length()).toString());
                    }
                } else {
                    AppUtils.limitDecimals(taxEdit, s, start, before, count, 2);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Tip follows the tax field exactly: row click opens the editor, focus gain moves the
        // value into the hint, and focus loss restores and formats it.
        tipRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipText.setVisibility(View.GONE);
                tipEdit.setVisibility(View.VISIBLE);
                tipEdit.requestFocus();
                tipEdit.setSelection(tipEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(tipEdit);
            }
        });

        tipEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    tipEditing = false;
                    tipText.setVisibility(View.VISIBLE);
                    tipEdit.setVisibility(View.GONE);
                    if (tipEdit.getText().toString().trim().equals("")) {
                        tipEdit.setText(tipEdit.getHint().toString());
                    }
                    if (!tipEdit.getText().toString().trim().equals("")) {
                        tipText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatDecimal(Double.valueOf(AppUtils.formatAmount(Double.valueOf(tipEdit.getText().toString().trim()))))));
                    } else {
                        tipText.setText(AppUtils.formatCurrency(currencySymbol, "0.00"));
                        tipEdit.setText("0");
                    }

                } else {
                    tipEditing = true;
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
        AppUtils.setDecimalInput(tipEdit, true);
        // Same one-shot flag handling as the amount watcher, keyed on tipEditing.
        tipEdit.addTextChangedListener(new TextWatcher() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (tipEditing) {
                    tipEditing = false;
                    if (s.length() > 0) {
                        tipEdit.setText(s.subSequence(s.length() - 1, s.length()).toString());
                    }
                } else {
                    AppUtils.limitDecimals(tipEdit, s, start, before, count, 2);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The description row works like the vendor row: a trimmed edit field, a clear button
        // shown only while there is text, and text copied back on focus loss.
        descriptionRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                descriptionText.setVisibility(View.GONE);
                descriptionEdit.setVisibility(View.VISIBLE);
               descriptionEdit.requestFocus();
                descriptionEdit.setText(descriptionEdit.getText().toString().trim());
                descriptionEdit.setSelection(descriptionEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(descriptionEdit);
            }
        });
        descriptionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    descriptionCancel.setVisibility(View.GONE);
                } else {
                    descriptionCancel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Stops the parent from taking the touch from ACTION_DOWN to ACTION_UP, so drags inside
        // the multi-line field reach it. Returning false keeps the normal EditText handling.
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
     * Shows a spinner-style date dialog starting at createDate; OK updates both the visible date
     * and createDate.
     */
    @SuppressLint("InflateParams")
    private void showDatePicker(TextView dateText) {
        AlertDialog.Builder build = new AlertDialog.Builder(activityContext, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        LinearLayout datepickerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_termslayout, null);
        DatePicker datePicker = (DatePicker) datepickerLayout.findViewById(R.id.terms_datepiker1);
        datePicker.setCalendarViewShown(false);
        // Keeps the picker's inner text fields from taking focus, so the keyboard does not open
        // over the spinners.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        Calendar calendar = Calendar.getInstance();
        // createDate is empty until a date has been picked, so the starting date depends on what
        // AppUtils.parseDate returns for an empty string.
        calendar.setTime(AppUtils.parseDate(createDate));
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        build.setView(datepickerLayout);
        build.setPositiveButton(activityContext.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Calendar today2 = Calendar.getInstance();
                // The picker's month is zero-based like Calendar's, so it is passed through
                // unchanged; the time of day stays at the current time.
                today2.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                // The display uses the user's stored date format index, defaulting to 5.
                // createDate keeps the AppUtils.formatDate form that saveExpense later parses.
                dateText.setText(AppUtils.formatDisplayDate(today2.getTime(), prefs.getInt("Date_formatIndex", 5)));
                createDate = AppUtils.formatDate(today2.getTime());
                dialog.cancel();
            }
        });

        AlertDialog dialog = build.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Loads clients, finds every view, sets the starting texts, and wires click targets to onClick
     * before bindListeners adds the field listeners. It depends on currencySymbol and prefs being
     * set in onCreate.
     */
    @SuppressLint("CutPasteId")
    private void initView() {
        clientsById.clear();
        clientsById.putAll(app.getDatabaseAccess().getClientMap());
        // selectedClient is set only when clientDbId matches a key in the freshly loaded map.
        if (clientDbId != null && clientsById.size() > 0) {
            if (clientsById.get(clientDbId)!=null) {
                selectedClient = clientsById.get(clientDbId);
            }
        }
        expenseSequence = app.getDatabaseAccess().countUserInvoices();



        attachIconDrawable = ContextCompat.getDrawable(activityContext,2131231043);
        // setCompoundDrawables draws nothing for a drawable without bounds, so each icon gets
        // bounds equal to its minimum size first.
        attachIconDrawable.setBounds(0, 0, attachIconDrawable.getMinimumWidth(), attachIconDrawable.getMinimumHeight());
        addIconDrawable = ContextCompat.getDrawable(activityContext,2131231580);
        addIconDrawable.setBounds(0, 0, addIconDrawable.getMinimumWidth(), addIconDrawable.getMinimumHeight());
        closeButton = (ImageView) findViewById(R.id.expense_close);
        saveButton = (TextView) findViewById(R.id.expense_save);
        titleView = (TextView) findViewById(R.id.expense_title);
        titleView.setTypeface(app.getTitleTypeface());
        attachmentLayout = (ConstraintLayout) findViewById(R.id.attachment_layout);
        attachmentTitle = (TextView) findViewById(R.id.attachment_title);
        attachmentImageRow = (RelativeLayout) findViewById(R.id.attachment_image_rl);
        attachmentImage = (ImageView) findViewById(R.id.attachment_imageview);
        attachmentRemove = (TextView) findViewById(R.id.attachment_image_remove);

        addImageLayout = (ConstraintLayout) findViewById(R.id.add_attached_image_layout);
        addImageText = (TextView) findViewById(R.id.add_attached_image_textview);
        addImageText.setCompoundDrawables(attachIconDrawable,null,null,null);
        expenseLayout = (LinearLayout) findViewById(R.id.new_expense_layout);
        dateLayout = (ConstraintLayout) findViewById(R.id.expense_date_layout);
        dateTitleView = (TextView) findViewById(R.id.expense_date_title_textview);
        dateText = (TextView) findViewById(R.id.expense_date_textview);
        vendorLayout = (ConstraintLayout) findViewById(R.id.expense_vendor_layout);
        vendorTitleView = (TextView) findViewById(R.id.expense_vendor_title_textview);
        vendorRow = (RelativeLayout) findViewById(R.id.expense_vendor_rl);
        vendorEdit = (EditText) findViewById(R.id.expense_vendor_edittext);
        vendorText = (TextView) findViewById(R.id.expense_vendor_textview);
        vendorCancel = (ImageView) findViewById(R.id.expense_vendor_cancel);
        amountLayout = (ConstraintLayout) findViewById(R.id.total_amount_layout);
        amountTitleView = (TextView) findViewById(R.id.expense_amount_title_textview);
        amountRow = (RelativeLayout) findViewById(R.id.expense_amount_rl);
        amountEdit = (EditText) findViewById(R.id.expense_amount_edittext);
        amountText = (TextView) findViewById(R.id.expense_amount_textview);
        taxLayout = (ConstraintLayout) findViewById(R.id.expense_tax_layout);
        taxTitleView = (TextView) findViewById(R.id.expense_tax_title_textview);
        taxRow = (RelativeLayout) findViewById(R.id.expense_tax_rl);
        taxEdit = (EditText) findViewById(R.id.expense_tax_edittext);
        taxText = (TextView) findViewById(R.id.expense_tax_textview);
        tipLayout = (ConstraintLayout) findViewById(R.id.expense_tip_layout);
        tipTitleView = (TextView) findViewById(R.id.expense_tip_title_textview);
        tipRow = (RelativeLayout) findViewById(R.id.expense_tip_rl);
        tipEdit = (EditText) findViewById(R.id.expense_tip_edittext);
        tipText = (TextView) findViewById(R.id.expense_tip_textview);
        categoryLayout = (ConstraintLayout) findViewById(R.id.expense_category_layout);
        categoryTitleView = (TextView) findViewById(R.id.expense_category_title_textview);
        categoryText = (TextView) findViewById(R.id.expense_category_textview);
        descriptionLayout = (ConstraintLayout) findViewById(R.id.expense_description_layout);
        descriptionTitleView = (TextView) findViewById(R.id.expense_description_title_textview);
        descriptionRow = (RelativeLayout) findViewById(R.id.expense_description_rl);
        descriptionEdit = (EditText) findViewById(R.id.expense_description_edittext);
        descriptionText = (TextView) findViewById(R.id.expense_description_textview);
        descriptionCancel = (ImageView) findViewById(R.id.expense_description_cancel);
        assignLayout = (ConstraintLayout) findViewById(R.id.assign_layout);
        assignText = (TextView) findViewById(R.id.assign_textview);
        assignText.setCompoundDrawables(addIconDrawable,null,null,null);


        // Starts tax, tip and amount at zero in the current currency, with the same zero text as
        // hint; the date shows today until the picker changes it.
        amountText.setText(AppUtils.formatCurrency(currencySymbol, "0.00"));
        amountEdit.setHint(AppUtils.formatCurrency(currencySymbol, "0.00"));
        taxText.setText(AppUtils.formatCurrency(currencySymbol, "0.00"));
        taxEdit.setHint(AppUtils.formatCurrency(currencySymbol, "0.00"));
        tipText.setText(AppUtils.formatCurrency(currencySymbol, "0.00"));
        tipEdit.setHint(AppUtils.formatCurrency(currencySymbol, "0.00"));
        categoryText.setText("");
        dateText.setText(AppUtils.formatDisplayDate(new Date(), prefs.getInt("Date_formatIndex", 5)));

        // All of these go to this class's onClick, which chooses the action by view id.
        closeButton.setOnClickListener(activityContext);
        saveButton.setOnClickListener(activityContext);
        addImageLayout.setOnClickListener(activityContext);
        attachmentImageRow.setOnClickListener(activityContext);
        attachmentRemove.setOnClickListener(activityContext);
        dateText.setOnClickListener(activityContext);
        categoryText.setOnClickListener(activityContext);
        assignLayout.setOnClickListener(activityContext);

        // The attachment preview stays hidden until cropLauncher has an image to show.
        attachmentLayout.setVisibility(View.GONE);
        attachmentRemove.setVisibility(View.GONE);
        bindListeners();
    }

    /**
     * Builds a fresh popup offering photo, gallery and scan; the caller must show it afterwards.
     * Camera and scan go through a permission check, while the gallery picker starts directly.
     */
    @SuppressLint("InflateParams")
    public void showAttachmentPopup() {
        // Any earlier popup is dismissed and dropped, so only one exists at a time.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        app.setCameraCaller(8);

        // When the base class reports the permission request result, the callback posts
        // permissionRequestCode to messageHandler5, and handleMessage then opens the camera or
        // scanner based on pendingAction.
        setRequestPermissions(new RequestCallback() {
                                  @Override
                                  public void Request() {
                                      messageHandler5.sendEmptyMessage(permissionRequestCode);
                                  }
                              }
        );
        View popupView = activityContext.getLayoutInflater().inflate(R.layout.popup_attachment, null, false);
        DisplayMetrics dm = new DisplayMetrics();
        activityContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup is half the screen width; for example, on a 1080-pixel-wide display it is 540
        // pixels wide.
        int pendingWidth = dm.widthPixels / 2;
        popupWindow = new PopupWindow(activityContext);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(pendingWidth);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popupView);

        // Any touch on the popup's own view dismisses it and drops the reference, but returns
        // false so the touched option still gets its click.
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
                return false;
            }
        });

        LinearLayout layout = popupView.findViewById(R.id.popup_linearlayout);
        // The reference is dropped on every key event, but the popup is dismissed only on a
        // back-key press.
        layout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
                popupWindow = null;
                return false;
            }
        });


        TextView takePhotoText = popupView.findViewById(R.id.take_photo_textview);
        TextView choosePhotoText = popupView.findViewById(R.id.choose_photo_textview);
        TextView scanDocumentText = popupView.findViewById(R.id.scan_document_textview);

        takePhotoText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow = null;

                // Without permission, the action is stored and a request is made; startCamera runs
                // later through handleMessage. With permission, the camera opens at once.
                if (!activityContext.isrequestCheck2) {
                    pendingAction = 0;
                    activityContext.requstPermisstion(2);
                } else {
                    startCamera();
                }

            }
        });

        choosePhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow = null;

                // The gallery needs no permission check here; any image type can be picked, and
                // the result goes to galleryLauncher.
                Intent inalbum = new Intent();
                inalbum.setType("image/*");
                inalbum.setAction(Intent.ACTION_GET_CONTENT);

                galleryLauncher.launch(inalbum);
            }
        });

        scanDocumentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow = null;

                // Like the photo option, but the scanner is remembered as the pending action, and
                // the "isFilter" flag is written to app preferences before permission is
                // requested.
                if (!activityContext.isrequestCheck2) {
                    pendingAction = 1;
                    app.getAppPreferences().edit()
                            .putBoolean("isFilter", true)
                            .commit();
                    activityContext.requstPermisstion(2);
                } else {
                    openDocumentScanner();
                }

            }
        });

    }

    /**
     * Removes the activity from InvoiceHelper after the normal finish.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().removeActivity(this);

    }
    /**
     * Handles only the permission message; pendingAction 1 opens the scanner and any other value
     * opens the camera. Returning false reports the message as not consumed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // 处理权限授权消息
        if (msg.what == permissionRequestCode) {
            if (pendingAction == 1) {
                openDocumentScanner();
            } else {
                startCamera();
            }
        }
        return false;
    }

    /**
     * Starts CameraActivity in scan mode (camera_source_type 0) with the original path in
     * invoiceImageDir; the result goes to scanLauncher.
     */
    public void openDocumentScanner() {

        Intent intent = new Intent(activityContext, CameraActivity.class);
        File imageFile = new File(invoiceImageDir, imageFileName);
        intent.putExtra("Image_PATH", imageFile.getAbsolutePath());
        intent.putExtra("camera_source_type", 0);
        scanLauncher.launch(intent);

    }

    /**
     * Central click handler for the views wired in initView. Most branches first move focus and
     * hide the keyboard, so open text fields commit their values through their focus listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expense_close: {
                exit();
            }
            break;
            case R.id.expense_save: {
                // Moving focus to the save button makes a field being edited lose focus first, so
                // its focus listener restores or formats its value before saveExpense reads it.
                saveButton.requestFocus();
                descriptionEdit.clearFocus();
                DialogUtils.hideKeyboard(activityContext, descriptionEdit);
                saveExpense();
            }
            break;
            case R.id.add_attached_image_layout: {
                addImageText.requestFocus();
                descriptionEdit.clearFocus();
                DialogUtils.hideKeyboard(activityContext, descriptionEdit);
                // showAttachmentPopup must run first because it creates popupWindow; the popup
                // then drops below the row, shifted right by a quarter of its width and down by 5
                // pixels.
                showAttachmentPopup();
                popupWindow.showAsDropDown(v, v.getWidth() / 4 + 0, 5);
            }
            break;
            case R.id.expense_date_textview: {
                dateText.requestFocus();
                descriptionEdit.clearFocus();
                vendorEdit.clearFocus();
                DialogUtils.hideKeyboard(activityContext, descriptionEdit);
                showDatePicker(dateText);
            }
            break;
            case R.id.expense_category_textview: {
                // The category list opens only when AppUtils.isClickAllowed() returns true. The
                // current category is passed along, and the result comes back through
                // categoryLauncher.
                if(AppUtils.isClickAllowed()) {
                    categoryText.requestFocus();
                    descriptionEdit.clearFocus();
                    DialogUtils.hideKeyboard(activityContext, descriptionEdit);
                    Intent intent = new Intent(activityContext, CateGoryListActivity.class);
                    intent.putExtra("expense_category_string", categoryText.getText().toString());
                    categoryLauncher.launch(intent);
                }
            }
            break;
            case R.id.assign_layout: {
                if(AppUtils.isClickAllowed()) {

                    // Stores 2 under "dashboardClientDetailActivity_or_addClient" before opening
                    // ChooseClientActivity; the result comes back through clientLauncher.
                    prefsEditor.putInt("dashboardClientDetailActivity_or_addClient", 2);
                    prefsEditor.commit();
                    Intent intent = new Intent(activityContext, ChooseClientActivity.class);

                    clientLauncher.launch(intent);
                }
            }
            break;
            case R.id.attachment_image_rl: {
                // Opens the viewer on attachmentPath with source 1; no result is expected back.
                Intent intent = new Intent(activityContext, AttachmentImageShowActivity.class);
                intent.putExtra("Attachment_ImagePath", attachmentPath);
                intent.putExtra("attachment_Image_Source", 1);
                startActivity(intent);
            }
            break;
            case R.id.attachment_image_remove: {
                // Deletes the cropped file from disk and clears imageUri, so saveExpense records
                // no image on the expense.
                File imageFile = new File(attachmentPath);
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                attachmentPath = "";
                imageUri = null;
                attachmentRemove.setVisibility(View.GONE);
                attachmentLayout.setVisibility(View.GONE);
                addImageLayout.setVisibility(View.VISIBLE);
                attachmentImage.setImageBitmap(null);
            }
            break;

        }
    }

    /**
     * Back closes the screen through exit() without saving, and the key is not passed to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts CameraActivity in photo mode (camera_source_type 1) with the original path in
     * invoiceImageDir; the result goes to cameraLauncher.
     */
    public void startCamera() {
        Intent intent = new Intent(activityContext, CameraActivity.class);
        File imageFile = new File(invoiceImageDir, imageFileName);
        intent.putExtra("Image_PATH", imageFile.getAbsolutePath());
        intent.putExtra("camera_source_type", 1);
        cameraLauncher.launch(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The only way the screen closes itself, used by the close button, the back key and a
     * successful save.
     */
    private void exit() {
        finish();
    }
}
