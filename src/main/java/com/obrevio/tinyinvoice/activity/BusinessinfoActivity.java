/*
 * Collects a new business's name, email, phone, three address lines and an optional logo. It
 * redraws a style-specific preview image after every edit, and on save inserts one company record
 * and moves on to a subscription guide or sign-up screen. A UUID made in onCreate serves as both
 * the company row id and the logo file name, and is stored in preferences so the back button can
 * delete everything kept under it. Text watchers post message 0 to the handler, and handleMessage
 * rebuilds the preview from the trimmed field texts. Camera or gallery results go to a crop
 * screen, whose success records the logo path and opens AddCompanyLogoActivity; onResume loads a
 * designed logo when a preference flag is set.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.filter.CropActivity;
import com.obrevio.tinyinvoice.fragment.GuideSubscriptionDialogFragment;
import com.obrevio.tinyinvoice.view.BusinessDrawView_classic;
import com.obrevio.tinyinvoice.view.BusinessDrawView_lines;
import com.obrevio.tinyinvoice.view.BusinessDrawView_simple;
import com.obrevio.tinyinvoice.view.BusinessDrawView_squares;
import com.obrevio.tinyinvoice.view.BusinessDrawView_typewriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Locale;

import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.SyncManager;
import app.util.DialogUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.RequestCallback;

/**
 * Acts as the click listener for every tappable view and as the Handler.Callback that redraws the
 * preview. A static reference to the latest instance gives the launcher callbacks and getInstance
 * a Context to use.
 */
public class BusinessinfoActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    private MyApplication app;
    /**
     * Assigned only in onCreate, to the most recently created instance; it is the Context for
     * intents, dialogs, toasts and resources throughout, and this class never resets it.
     */
    private static BusinessinfoActivity sInstance;

    private ImageView backButton;
    private TextView saveButton;
    private RelativeLayout pdfLayout;
    private ImageView pdfImageView;
    /**
     * On tablets this view is repositioned to overlap the preview 266dp below the preview's top;
     * on phones it keeps its layout position.
     */
    private TextView text1Layout;
    private ScrollView scrollView;
    /**
     * Each field group has four parts: a tappable row, a read-only TextView shown while not
     * editing, an EditText shown while editing, and a clear icon that is visible only while the
     * EditText holds text.
     */
    private RelativeLayout nameLayout;
    private TextView nameText;
    private EditText nameEdit;
    private ImageView nameCancel;

    private RelativeLayout emailLayout;
    private TextView emailText;
    private EditText emailEdit;
    private ImageView emailCancel;

    private RelativeLayout phoneLayout;
    private TextView phoneText;
    private EditText phoneEdit;
    private ImageView phoneCancel;

    private RelativeLayout address1Layout;
    private TextView address1Text;
    private EditText address1Edit;
    private ImageView address1Cancel;

    private RelativeLayout address2Layout;
    private TextView address2Text;
    private EditText address2Edit;
    private ImageView address2Cancel;

    private RelativeLayout address3Layout;
    private TextView address3Text;
    private EditText address3Edit;
    private ImageView address3Cancel;

    /**
     * Show more hides itself and reveals showMoreLayout; show less does the reverse. Both require
     * the email to be empty or valid first.
     */
    private TextView showMoreText;
    private TextView showLessText;
    private LinearLayout showMoreLayout;
    /**
     * addLogoLayout and logoLayout are shown one at a time: setCompanyLogo shows logoLayout with
     * the bitmap, and the logo cancel icon brings back addLogoLayout.
     */
    private RelativeLayout addLogoLayout;
    private RelativeLayout logoLayout;
    private ImageView logoImage;
    private ImageView logoCancel;

    /**
     * The company id plus ".png". It names both the raw camera capture in invoiceImageDir and the
     * cropped logo in logoDir. Because it is static, it is replaced whenever a new instance runs
     * onCreate.
     */
    private static String imageFileName;
    /**
     * Set only by makefolder, which onCreate calls only when AppUtils reports external storage;
     * otherwise both stay null.
     */
    private File logoDir;
    private File invoiceImageDir;
    /**
     * Rebuilt from logoDir and imageFileName after a crop or a designed logo, never taken from a
     * returned Intent; the logo cancel icon may set it back to null.
     */
    private Uri logoUri ;
    /**
     * Replaced in onCreate by a fresh UUID. newCompanySave makes a new one only if it is null or
     * empty, so normally the saved row uses the id made in onCreate.
     */
    private String companyId="";
    private String logoFolderPath;
    private String invoicePhotoFolderPath;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Preview template key read from setting_defaultstyle, defaulting to CLASSIC; refreshPreview
     * matches it against five exact upper-case names.
     */
    private String style;
    /**
     * Bound to the looper of the thread that builds the activity, with this activity as callback,
     * so each message a text watcher posts runs handleMessage on that thread after the current
     * edit finishes.
     */
    private Handler handler = new Handler(Looper.myLooper(),this);
    /**
     * 0 until a picker option is chosen, then 1 for camera, 2 for gallery pick, 3 for content
     * browse or 4 for custom design. It is saved as SkipAddLogoType by newCompanySave and keeps
     * the last choice even if that choice was cancelled.
     */
    private int logoSource=0;
    /**
     * Overwritten from the display metrics on every refreshPreview call.
     */
    int  screenWidth=0,screenHeight=0;
    /**
     * Holds the preview view most recently built by refreshPreview for the current style.
     */
    View drawView;
    /**
     * Rebuilt for the current tablet orientation by both initView and onConfigurationChanged;
     * phones never set them.
     */
    private RelativeLayout.LayoutParams pdfLayoutParams ;
    private RelativeLayout.LayoutParams text1LayoutParams ;
    private RelativeLayout.LayoutParams scrollViewParams ;


    /**
     * Receives the camera capture. A cancelled capture, or a result without a data Intent, stops
     * here and no crop starts. Otherwise the capture is expected at invoiceImageDir/imageFileName
     * and the cropped logo goes to logoDir/imageFileName, so both depend on makefolder having run.
     */
    private ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result == null || result.getResultCode() != RESULT_OK) {
                        return;
                    }
                    if (result.getData() == null) {
                        return;
                    }
                    // commit writes synchronously, so image=5 is stored before CropActivity
                    // starts; the gallery path writes the same value.
                    prefsEditor.putInt("image", 5);
                    prefsEditor.commit();

                    // f is the full-size capture to crop; f1 is where the cropped logo should be
                    // written, passed to the crop screen as photo_path.
                    File f = new File(invoiceImageDir, imageFileName);
                    File f1 = new File(logoDir, imageFileName);
                    Intent intent = new Intent(sInstance, CropActivity.class);
                    intent.setData(Uri.fromFile(f));
                    intent.putExtra("photo_path", f1.getAbsolutePath());
                    // Both the camera and gallery paths send activity_source 2 and source_type 2;
                    // only the input Uri differs between them.
                    intent.putExtra("activity_source", 2);
                    intent.putExtra("source_type", 2);
                    cropLauncher.launch(intent);
                }
            });
    /**
     * Receives the image Uri from either the gallery ACTION_PICK or the ACTION_GET_CONTENT browse
     * option and hands it straight to CropActivity. The cropped logo goes to
     * logoDir/imageFileName, the same target as the camera path.
     */
    private ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result == null || result.getResultCode() != RESULT_OK) {
                        return;
                    }
                    if (result.getData() == null) {
                        return;
                    }
                    // Any NullPointerException inside this block is printed, and then no crop
                    // screen is started.
                    try {
                        File f = new File(logoDir, imageFileName);
                        prefsEditor.putInt("image", 5);
                        prefsEditor.commit();

                        Intent intent = new Intent(sInstance, CropActivity.class);
                        intent.setData(result.getData().getData());
                        intent.putExtra("photo_path", f.getAbsolutePath());
                        intent.putExtra("activity_source", 2);
                        intent.putExtra("source_type", 2);
                        cropLauncher.launch(intent);
                    } catch(NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
    /**
     * Runs after CropActivity returns. On success it points logoUri at logoDir/imageFileName
     * instead of reading anything from the returned Intent, then stores that Uri on the
     * application and its path under currentCompany_logoPath, sets isPriviewCompanyLogoAdd, and
     * opens AddCompanyLogoActivity.
     */
    private ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled crop, or one that returns no data Intent, leaves the previous
                    // logo state untouched.
                    if (result == null || result.getResultCode() != RESULT_OK) {
                        return;
                    }
                    if (result.getData() == null) {
                        return;
                    }
                    logoUri = Uri.fromFile(new File(logoDir, imageFileName));
                    try {
                        if(logoUri!=null)
                        {
                            // The application's image Uri is the value newCompanySave later stores
                            // as the company's local logo path.
                            app.setImageUri(logoUri);
                            prefsEditor.putString("currentCompany_logoPath", logoUri.getPath());
                            prefsEditor.commit();

                            prefsEditor.putBoolean("isPriviewCompanyLogoAdd", true);
                            prefsEditor.commit();
                            startActivity(new Intent(sInstance, AddCompanyLogoActivity.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

    /**
     * Order matters here. The exit transition is applied before super.onCreate. sInstance and
     * prefs are set before anything reads them. The id and file name exist before makefolder and
     * before any launcher callback can run. initView comes last because it needs the inflated
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        sInstance = this;
        app = (MyApplication) getApplication();
        MyApplication.activityStack.add(this);
        prefs = sInstance.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        style = prefs.getString("setting_defaultstyle", "CLASSIC");
        // Phones are locked to portrait; tablets (isPad) may rotate and get orientation-specific
        // layouts in initView and onConfigurationChanged.
        if (!prefs.getBoolean("isPad", false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        AppUtils.setStatusBarColor(sInstance, ContextCompat.getColor(sInstance, R.color.white));

        // Each visit to this screen gets a new UUID, stored under not_registered_users right away;
        // the back button clears that key again.
        companyId = app.generateUuid();
        imageFileName = companyId+".png";
        prefsEditor.putString("not_registered_users",companyId).commit();
        setContentView(R.layout.activity_businessinfo);

        // Without external storage the folders are not created, logoDir and invoiceImageDir stay
        // null, and a toast is the only notice.
        if (AppUtils.isSdCardAvailable()) {
            makefolder();
        } else {
            Toast.makeText(sInstance,sInstance.getResources().getString(R.string.textview_toastnosdcard),
                    Toast.LENGTH_SHORT).show();
        }
        // Both settings calls run before initView builds the views and draws the first preview.
        SyncManager.applyCurrentCompanySettings(app, prefs);
        AppUtils.initAppSettings(app, prefs);
        initView();
    }

    /**
     * Binds every view, applies the tablet layout for the current orientation, wires the click and
     * text listeners, disables Save, and draws the preview once from the current field texts.
     */
    private void initView() {
        saveButton = (TextView)findViewById(R.id.save_business);
        backButton = (ImageView)findViewById(R.id.businessinfo_back);
        pdfLayout = (RelativeLayout)findViewById(R.id.pdfview_relativelayout);
        pdfImageView = (ImageView) findViewById(R.id.business_pdfview);
        text1Layout = (TextView)findViewById(R.id.business_text1);
        scrollView = (ScrollView)findViewById(R.id.scrollview1);

        nameLayout = (RelativeLayout)findViewById(R.id.main_businessname_layout);
        nameText = (TextView)findViewById(R.id.main_businessnametextview);
        nameEdit = (EditText)findViewById(R.id.main_businessnameedittext);
        nameCancel = (ImageView)findViewById(R.id.main_businessnamecancel);

        emailLayout = (RelativeLayout)findViewById(R.id.main_businessemail_layout);
        emailText = (TextView)findViewById(R.id.main_businessemailtextview);
        emailEdit = (EditText)findViewById(R.id.main_businessemailedittext);
        emailCancel = (ImageView)findViewById(R.id.main_businessemailcancel);

        phoneLayout = (RelativeLayout)findViewById(R.id.main_businessphone_layout);
        phoneText = (TextView)findViewById(R.id.main_businessphonetextview);
        phoneEdit = (EditText)findViewById(R.id.main_businessphoneedittext);
        phoneCancel = (ImageView)findViewById(R.id.main_businessphonecancel);

        address1Layout = (RelativeLayout)findViewById(R.id.main_businessaddress_layout1);
        address1Text = (TextView)findViewById(R.id.address_text1);
        address1Edit = (EditText)findViewById(R.id.address_edit1);
        address1Cancel = (ImageView)findViewById(R.id.address_image1);

        address2Layout = (RelativeLayout)findViewById(R.id.main_businessaddress_layout2);
        address2Text = (TextView)findViewById(R.id.address_text2);
        address2Edit = (EditText)findViewById(R.id.address_edit2);
        address2Cancel = (ImageView)findViewById(R.id.address_image2);

        address3Layout = (RelativeLayout)findViewById(R.id.main_businessaddress_layout3);
        address3Text = (TextView)findViewById(R.id.address_text3);
        address3Edit = (EditText)findViewById(R.id.address_edit3);
        address3Cancel = (ImageView)findViewById(R.id.address_image3);

        showMoreText = (TextView)findViewById(R.id.business_showmore);
        showLessText = (TextView)findViewById(R.id.business_showless);
        showMoreLayout = (LinearLayout)findViewById(R.id.showmore_linearlayout);
        addLogoLayout = (RelativeLayout)findViewById(R.id.business_addlogo);
        logoLayout = (RelativeLayout)findViewById(R.id.businesslogo_relativelayout);
        logoImage = (ImageView)findViewById(R.id.business_logo);
        logoCancel = (ImageView)findViewById(R.id.businesslogocancel);

        // Tablet portrait centres the preview with 45dp side margins, overlaps the text block
        // 266dp below the preview's top, and centres a 556dp-wide form below it. Landscape puts
        // the preview 90dp from the left, the text block 70dp from the left, and the form to the
        // right of the text block, aligned with the preview's top.
        if (prefs.getBoolean("isPad", false))
        {
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {


                // dip2px converts dp to pixels at the screen density; at density 2.0 the 405x321dp
                // preview box becomes 810x642 px.
                pdfLayoutParams = new RelativeLayout.LayoutParams(dip2px(405), dip2px(321));
                pdfLayoutParams.setMargins(dip2px(45), dip2px(50), dip2px(45), 0);
                pdfLayoutParams.addRule(RelativeLayout.BELOW, R.id.business_text);
                pdfLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                pdfLayout.setLayoutParams(pdfLayoutParams);


                text1LayoutParams = new RelativeLayout.LayoutParams(dip2px(445), dip2px(110));
                text1LayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                text1LayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.pdfview_relativelayout);
                text1LayoutParams.topMargin = dip2px(266);
                text1Layout.setLayoutParams(text1LayoutParams);


                scrollViewParams = new RelativeLayout.LayoutParams(dip2px(556), RelativeLayout.LayoutParams.WRAP_CONTENT);
                scrollViewParams.addRule(RelativeLayout.BELOW, R.id.business_text1);
                scrollViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                scrollView.setLayoutParams(scrollViewParams);

            } else {
                pdfLayoutParams = new RelativeLayout.LayoutParams(dip2px(405), dip2px(321));
                pdfLayoutParams.setMargins(dip2px(90), dip2px(50), 0, 0);
                pdfLayoutParams.addRule(RelativeLayout.BELOW, R.id.business_text);
                pdfLayout.setLayoutParams(pdfLayoutParams);

                text1LayoutParams = new RelativeLayout.LayoutParams(dip2px(445), dip2px(110));
                text1LayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.pdfview_relativelayout);
                text1LayoutParams.topMargin = dip2px(266);
                text1LayoutParams.leftMargin = dip2px(70);
                text1Layout.setLayoutParams(text1LayoutParams);

                // MATCH_PARENT with RIGHT_OF makes the form take all the width left to the right
                // of the text block.
                scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                scrollViewParams.addRule(RelativeLayout.ALIGN_TOP, R.id.pdfview_relativelayout);
                scrollViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.business_text1);
                scrollView.setLayoutParams(scrollViewParams);
            }
        }

        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        nameCancel.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        emailCancel.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        phoneCancel.setOnClickListener(this);
        address1Layout.setOnClickListener(this);
        address1Cancel.setOnClickListener(this);
        address2Layout.setOnClickListener(this);
        address2Cancel.setOnClickListener(this);
        address3Layout.setOnClickListener(this);
        address3Cancel.setOnClickListener(this);
        showMoreText.setOnClickListener(this);
        showLessText.setOnClickListener(this);
        addLogoLayout.setOnClickListener(this);
        logoLayout.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        logoCancel.setOnClickListener(this);

        // Save starts disabled. Only the name watcher enables it, while the name has at least one
        // character.
        saveButton.setEnabled(false);
        setupListeners();
        // No text change has happened yet, so the first preview is drawn directly rather than
        // through the handler.
        refreshPreview(nameEdit.getText().toString().trim(),
                emailEdit.getText().toString().trim(),
                phoneEdit.getText().toString().trim(),
                address1Edit.getText().toString().trim(),
                address2Edit.getText().toString().trim(),
                address3Edit.getText().toString().trim());
    }

    /**
     * Name, email and phone each get their own watchers, which differ slightly; the three address
     * lines share setupFieldListeners.
     */
    private void setupListeners() {
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the raw length, not the trimmed one, so a name of only spaces enables
                // Save and shows the clear icon; onClick's trimmed check then rejects it.
                if (s.length() > 0) {
                    saveButton.setEnabled(true);
                    saveButton.setTextColor(sInstance.getResources().getColor(R.color.draft));
                    nameCancel.setVisibility(View.VISIBLE);

                } else {
                    saveButton.setEnabled(false);
                    saveButton.setTextColor(sInstance.getResources().getColor(R.color.light_gray1));
                    nameCancel.setVisibility(View.GONE);
                }
                // Every change posts message 0, and handleMessage redraws the whole preview from
                // all six fields, so each keystroke triggers a full preview render.
                handler.sendEmptyMessage(0);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end after every change, including text set in code by
                // the clear icons and onClick.
                Selection.setSelection(s, s.length());
            }
        });
        // Losing focus switches back to the read-only TextView and copies the untrimmed text into
        // it; gaining focus shows the clear icon only when the trimmed text is non-empty.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    nameCancel.setVisibility(View.GONE);
                    nameEdit.setVisibility(View.GONE);
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(nameEdit.getText().toString());
                } else {
                    if (nameEdit.getText().toString().trim().length() > 0) {
                        nameCancel.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Unlike the name watcher, this one never changes the Save button; an invalid email is
        // caught only when Save or another row is tapped, or when Enter is pressed.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    emailCancel.setVisibility(View.VISIBLE);
                } else {
                    emailCancel.setVisibility(View.GONE);
                }
                handler.sendEmptyMessage(0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Selection.setSelection(s, s.length());
            }
        });

        // On focus loss only the clear icon is hidden and the text copied; the EditText and
        // TextView visibility stay as they are.
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    emailCancel.setVisibility(View.GONE);
                    emailText.setText(emailEdit.getText().toString());
                } else {
                    if (emailEdit.getText().toString().trim().length() > 0) {
                        emailCancel.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        // Enter accepts an empty or valid address: it hides the clear icon and keyboard and
        // consumes the key. The four visibility calls end with the EditText visible and the
        // TextView hidden. An invalid address shows a warning and returns false, so the key is
        // passed on.
        emailEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so each Enter press acts once rather than on both
                // down and up.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if ("".equals(emailEdit.getText().toString().trim())
                            || AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                        emailEdit.setVisibility(View.GONE);
                        emailText.setVisibility(View.VISIBLE);
                        emailEdit.setVisibility(View.VISIBLE);
                        emailText.setVisibility(View.GONE);
                        emailCancel.setVisibility(View.GONE);
                        emailText.setText(emailEdit.getText().toString());
                        DialogUtils.hideKeyboard(sInstance, emailEdit);
                        return true;
                    } else {
                        DialogUtils.showWarning(sInstance, sInstance.getResources().getString(R.string.textview_emailaddressiserror));
                    }
                }
                return false;
            }
        });

        // Formats input as a US phone number, using the country code from Locale.US whatever the
        // device locale is.
        phoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    phoneCancel.setVisibility(View.VISIBLE);
                } else {
                    phoneCancel.setVisibility(View.GONE);
                }
                handler.sendEmptyMessage(0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Selection.setSelection(s, s.length());
            }
        });

        // Same pattern as the name field: focus loss returns to the TextView with the untrimmed
        // text, and focus gain shows the clear icon only for non-blank text.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    phoneCancel.setVisibility(View.GONE);
                    phoneEdit.setVisibility(View.GONE);
                    phoneText.setVisibility(View.VISIBLE);
                    phoneText.setText(phoneEdit.getText().toString());
                } else {
                    if (phoneEdit.getText().toString().trim().length() > 0) {
                        phoneCancel.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Enter always ends phone editing with no validation and consumes the key; other keys
        // return false and reach the EditText.
        phoneEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    phoneCancel.setVisibility(View.GONE);
                    phoneEdit.setVisibility(View.GONE);
                    phoneText.setVisibility(View.VISIBLE);
                    phoneText.setText(phoneEdit.getText().toString());
                    DialogUtils.hideKeyboard(sInstance, phoneEdit);
                    return true;
                }
                return false;
            }
        });

        setupFieldListeners(address1Text, address1Edit, address1Cancel);
        setupFieldListeners(address2Text, address2Edit, address2Cancel);
        setupFieldListeners(address3Text, address3Edit, address3Cancel);
    }

    /**
     * Gives one address line the shared behaviour: a clear icon while text exists, a preview
     * refresh on each change, and a switch back to the TextView on focus loss or Enter. The
     * parameters are final because the anonymous listeners capture them.
     */
    private void setupFieldListeners(final TextView textView, final EditText editText, final ImageView cancelImage) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    cancelImage.setVisibility(View.VISIBLE);
                } else {
                    cancelImage.setVisibility(View.GONE);
                }
                handler.sendEmptyMessage(0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Selection.setSelection(s, s.length());
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the untrimmed text is copied, so leading or trailing spaces appear
                // in the TextView even though the preview and the saved record use trimmed text.
                if (!hasFocus) {
                    editText.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(editText.getText().toString());
                    cancelImage.setVisibility(View.GONE);
                } else {
                    if (editText.getText().toString().trim().length() > 0) {
                        cancelImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter ends editing with no validation and consumes the key; any other key
                // returns false and is handled normally by the EditText.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    editText.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(editText.getText().toString());
                    cancelImage.setVisibility(View.GONE);
                    DialogUtils.hideKeyboard(sInstance, editText);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Switches all six fields back to their read-only TextViews, gives focus to the Save button
     * and hides the keyboard. Save calls it before validating. The TextView texts are not set
     * here; they come from the focus and Enter listeners.
     */
    private void showTextViews() {
        nameEdit.setVisibility(View.GONE);
        nameText.setVisibility(View.VISIBLE);
        emailEdit.setVisibility(View.GONE);
        emailText.setVisibility(View.VISIBLE);
        phoneEdit.setVisibility(View.GONE);
        phoneText.setVisibility(View.VISIBLE);
        address1Edit.setVisibility(View.GONE);
        address1Text.setVisibility(View.VISIBLE);
        address2Edit.setVisibility(View.GONE);
        address2Text.setVisibility(View.VISIBLE);
        address3Edit.setVisibility(View.GONE);
        address3Text.setVisibility(View.VISIBLE);
        saveButton.requestFocus();
        DialogUtils.hideKeyboard(sInstance, nameEdit);
    }

    /**
     * Builds a new preview view for the current style from the six values and renders it into
     * pdfImageView as a bitmap of 406x321dp on tablets or 270x235dp on phones. At density 3.0 the
     * phone bitmap is 810x705 px. If style matches none of the five names, drawView keeps whatever
     * it held before, which is null on the first call.
     */
    @SuppressLint("InflateParams")
    private void refreshPreview(String buName, String buEmail, String buPhone, String buAdd1, String buAdd2, String buAdd3) {

        if ("CLASSIC".equals(style)) {
            drawView = new BusinessDrawView_classic(sInstance, buName, buEmail,
                    buPhone, buAdd1, buAdd2, buAdd3);
        } else if ("TYPEWRITER".equals(style)) {
            drawView =  new BusinessDrawView_typewriter(sInstance, buName, buEmail,
                    buPhone, buAdd1, buAdd2, buAdd3);
        } else if ("SQUARES".equals(style)) {
            drawView = new BusinessDrawView_squares(sInstance, buName, buEmail,
                    buPhone, buAdd1, buAdd2, buAdd3);
        } else if ("LINES".equals(style)) {
            drawView = new BusinessDrawView_lines(sInstance, buName, buEmail,
                    buPhone, buAdd1, buAdd2, buAdd3);
        } else if ("SIMPLE".equals(style)) {
            drawView = new BusinessDrawView_simple(sInstance, buName, buEmail,
                    buPhone, buAdd1, buAdd2, buAdd3);
        }


        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Both tablet orientations use the same bitmap size; only the surrounding layout params
        // differ by orientation.
        if (prefs.getBoolean("isPad",false))
        {
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                pdfImageView.setImageBitmap(AppUtils.viewToBitmap(drawView, dip2px(406), dip2px(321)));
            } else {
                pdfImageView.setImageBitmap(AppUtils.viewToBitmap(drawView, dip2px(406), dip2px(321)));
            }
        }else
        {
            pdfImageView.setImageBitmap(AppUtils.viewToBitmap(drawView, dip2px(270), dip2px(235)));
        }
    }

    /**
     * Stores request code 10 on the application and hands BaseActivity a callback that opens the
     * camera into invoiceImageDir. It then shows four choices in order: take photo, gallery,
     * browse, design custom logo. Each choice records logoSource before acting. The dialog closes
     * before the chosen action runs.
     */
    @SuppressLint("InflateParams")
    private void showLogoPickerDialog(final Activity activity, final File dir, final String fileName, final int addLogoType, MyApplication app) {
        app.setRequestCode(10);
        setRequestPermissions(new RequestCallback() {
            @Override
            public void Request() {
                InvoiceHelper.getInstance().openCameraForImage(activity, invoiceImageDir, fileName, cameraLauncher);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(new String[]{activity.getResources().getString(R.string.textview_takephoto),
                        activity.getResources().getString(R.string.textview_gallery),
                        activity.getResources().getString(R.string.textview_browse),
                        activity.getResources().getString(R.string.textview_designcustomlogo)
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                logoSource=1;
                                // Without the camera permission flag (isrequestCheck2), it
                                // requests permission 2 and does not open the camera here;
                                // otherwise it opens the camera into dir, which both callers pass
                                // as invoiceImageDir.
                                if (!((BaseActivity) activity).isrequestCheck2) {
                                    ((BaseActivity) activity).requstPermisstion(2);
                                } else {
                                    InvoiceHelper.getInstance().openCameraForImage(activity, dir, fileName, cameraLauncher);
                                }
                                break;
                            case 1:
                                logoSource=2;
                                // ACTION_PICK over external image media and the ACTION_GET_CONTENT
                                // option below both return through galleryLauncher, which reads
                                // the Uri from the result's data.
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                galleryLauncher.launch(intent);
                                break;
                            case 2:
                                logoSource=3;
                                Intent intent1 = new Intent();
                                intent1.setType("image/*");
                                intent1.setAction(Intent.ACTION_GET_CONTENT);
                                galleryLauncher.launch(intent1);
                                break;
                            // The design path uses no launcher. onResume checks the
                            // isDesignCustomLogo preference and, when it is set, loads
                            // logoDir/imageFileName. addLogoType is committed first under
                            // editCompany_add_designCustomLogo.
                            case 3:
                                logoSource=4;
                                prefsEditor.putInt("editCompany_add_designCustomLogo", addLogoType);
                                prefsEditor.commit();
                                Intent intent2 = new Intent();
                                intent2.setClass(activity, DesignCustomLogoActivity.class);
                                activity.startActivity(intent2);
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.create().show();
    }
    /**
     * Builds the storage root + /TinyInvoice/logo/ folder for cropped logos and the
     * /TinyInvoice/invoicesPhoto/InvoiceOriginalImage folder for raw camera captures, creating
     * each with mkdirs when it is absent.
     */
    private void makefolder() {
        logoFolderPath = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice"+"/logo/";
        invoicePhotoFolderPath = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";
        logoDir = new File(logoFolderPath);
        if(!logoDir.exists()){
            logoDir.mkdirs();
        }
        invoiceImageDir = new File(invoicePhotoFolderPath);
        if(!invoiceImageDir.exists()){
            invoiceImageDir.mkdirs();
        }
    }

    /**
     * Builds one CompanyDao from the trimmed field texts and inserts it through the application's
     * database access. The address lines map in order to area, city and country. Fax, website,
     * mobile number and contact name are stored empty. The row has syncStatus 0, primary 1, active
     * "1" and updataTag 1.
     */
    private void newCompanySave() {

        CompanyDao companyInfo = new CompanyDao();

        // Normally skipped, because onCreate always sets a UUID.
        if(companyId==null || "".equals(companyId))
        {
            companyId = app.generateUuid();
        }
        companyInfo.setCompanyDBID(companyId);
        // onClick rejects an empty trimmed name before calling here, so the Business Name default
        // applies only to other callers.
        if ("".equals(nameEdit.getText().toString().trim())) {
            companyInfo.setCompanyName("Business Name");
        } else {
            companyInfo.setCompanyName(nameEdit.getText().toString().trim());
        }
        // The logo path comes from the application's image Uri, not from logoUri, and is stored as
        // an empty string when no Uri is set.
        if (app.getImageUri() != null) {
            companyInfo.setImageInLocalpath(app.getImageUri()
                    .getPath());
        } else {
            companyInfo.setImageInLocalpath("");
        }

        companyInfo.setCompanyPhoneNum(phoneEdit.getText().toString()
                .trim());
        companyInfo.setAddressArea(address1Edit.getText().toString()
                .trim());
        companyInfo.setAddressCity(address2Edit.getText().toString()
                .trim());
        companyInfo.setAddressCountry(address3Edit.getText()
                .toString().trim());
        companyInfo.setCompanyFax("");
        companyInfo.setAddressWebsite("");
        companyInfo.setCompanyMobileNum("");
        companyInfo.setCompanyContactName("");
        companyInfo.setCompanyMobileNum("");

        companyInfo.setSyncStatus(0);
        companyInfo.setPrimaryCompany(1);
        companyInfo.setCompanyContactName("");
        companyInfo.setIsActiveBusiness("1");
        companyInfo.setCompanyEmail(emailEdit.getText().toString()
                .trim());
        // Access time is stored twice: once as a formatted date string and once as epoch
        // milliseconds.
        companyInfo.setAccessDate(AppUtils.formatDate(new Date()));
        companyInfo.setAccessDatetime(System.currentTimeMillis());
        companyInfo.setUpdataTag(1);

        app.getDatabaseAccess().insertCompany(companyInfo);


        // SkipAddLogoType gets the last picker option chosen (0 if none) and New_SkipUser is set
        // true; one commit writes both.
        prefsEditor.putInt("SkipAddLogoType", logoSource);

        prefsEditor.putBoolean("New_SkipUser",true);
        prefsEditor.commit();
    }
    /**
     * Returns whatever onCreate last stored; it is never reset here, so it can point to an
     * instance that has already finished.
     */
    public static BusinessinfoActivity getInstance() {
        return sInstance;
    }

    /**
     * Shows the bitmap and swaps the add-logo prompt for the logo block when the views exist. A
     * null bitmap from a failed decode still swaps the layouts. The application's syncRunning flag
     * is set either way, and the logo cancel icon checks it before clearing the stored image Uri.
     */
    public void setCompanyLogo(Bitmap bitmap) {
        if(logoImage!=null){
            AppLog.logDebug("setCompanyLogo11111");
            logoImage.setImageBitmap(bitmap);
            addLogoLayout.setVisibility(View.GONE);
            logoLayout.setVisibility(View.VISIBLE);
        }
        app.setSyncRunning(true);
    }

    /**
     * The enter transition is applied after super.finish; the on-screen back button and the
     * hardware Back key both end here.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Dispatches by view id. Most rows first require the email to be empty or valid; they fold the
     * email editor back to its TextView before acting, and an invalid email blocks them with a
     * warning.
     */
    @SuppressLint({"NonConstantResourceId", "ResourceType"})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Discards this visit's company by companyId: deletes the company row, its setting if
            // one exists and its related data, then blanks four preference keys. It runs even when
            // nothing was saved. The first putString has no commit of its own; the next commit
            // writes it.
            case R.id.businessinfo_back:
                app.getDatabaseAccess().deleteCompanyById(companyId);
                SettingDao setting =app.getDatabaseAccess().getSettingByCompanyId(companyId);
                if(setting!=null){
                    app.getDatabaseAccess().deleteSetting(setting);
                }
                app.getDatabaseAccess().deleteCompanyRelatedData(companyId);
                prefsEditor.putString("not_registered_users","");
                prefsEditor.putString("currentCompany_logoPath","").commit();
                prefsEditor.putString("currentCompany_DBID","").commit();
                prefsEditor.putString("currentContact_Name","").commit();
                finish();
                break;
            // Folds all editors, then validates. An empty trimmed name, or a non-empty invalid
            // email, shows a warning and nothing is saved. Otherwise the retry count is set to 1,
            // the company is inserted and the save is tracked.
            case R.id.save_business:
                showTextViews();
                if ("".equals(nameEdit.getText().toString().trim())) {
                    DialogUtils.showWarning(sInstance,sInstance.getResources().getString(R.string.business_nvalid));
                    return;
                }

                if (!"".equals(emailEdit.getText().toString().trim())) {

                    if (!AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {

                        DialogUtils.showWarning(sInstance,sInstance.getResources().getString(R.string.textview_emailaddressiserror));
                        return;
                    }
                }
                app.setRetryCount(1);
                newCompanySave();

                AnalyticsTracker.getInstance().trackGsAbi(app.getApplicationContext(),"_ABI_SAVE");

                // When show_guide_subscription is true (the default), the guide appears only if
                // AppUtils allows it: as a dialog fragment on tablets or an activity on phones. If
                // it is not allowed, nothing further opens. When the key is false, sign-up opens
                // with accountActivity_Or_loginAndSignUpMainActivity 1. This activity is not
                // finished in any branch.
                Intent intent1 = new Intent();
                if (prefs.getBoolean("show_guide_subscription",true)) {
                    if (AppUtils.canShowGuideSubscription()){
                        if(prefs.getBoolean("isPad",false)) {
                            GuideSubscriptionDialogFragment guideSubscriptionDialogFragment = new GuideSubscriptionDialogFragment();
                            guideSubscriptionDialogFragment.show(getSupportFragmentManager(),"");
                        }else {
                            intent1.setClass(sInstance, GuideSubscriptionActivity.class);
                            startActivity(intent1);
                        }
                    }
                }else {
                    intent1.setClass(sInstance, SignUp_Activity.class);
                    intent1.putExtra("accountActivity_Or_loginAndSignUpMainActivity",1);
                    startActivity(intent1);
                }
                break;
            // Opening the name editor needs a valid or empty email. setText("") on a blank name
            // drops whitespace-only content before the cursor moves to the end.
            case R.id.main_businessname_layout:
                if ("".equals(emailEdit.getText().toString().trim())
                        || AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                    emailEdit.setVisibility(View.GONE);
                    emailText.setVisibility(View.VISIBLE);
                    nameEdit.setVisibility(View.VISIBLE);
                    nameText.setVisibility(View.GONE);
                    nameEdit.requestFocus();
                    if ("".equals(nameEdit.getText().toString().trim())) {
                        nameEdit.setText("");
                    }
                    nameEdit.setSelection(nameEdit.getText().toString().length());
                    DialogUtils.showKeyboard(nameEdit);
                }else {
                    DialogUtils.showWarning(sInstance,sInstance.getResources().getString(R.string.textview_emailaddressiserror));
                }
                break;
            // The email row opens its editor with no validity check, so an invalid address can
            // still be corrected. The four visibility calls end with the EditText shown and the
            // TextView hidden.
            case R.id.main_businessemail_layout:
                emailEdit.setVisibility(View.GONE);
                emailText.setVisibility(View.VISIBLE);
                emailEdit.setVisibility(View.VISIBLE);
                emailText.setVisibility(View.GONE);
                emailEdit.requestFocus();

                // Whitespace-only content is cleared; in both branches the cursor ends at the end
                // of the text.
                if (!"".equals(emailEdit.getText().toString().trim())) {
                    emailEdit.setSelection(emailEdit.getText().toString()
                            .length());
                } else {
                    emailEdit.setText("");
                }
                emailEdit.setSelection(emailEdit.getText().toString().length());
                DialogUtils.showKeyboard(emailEdit);
                break;
            case R.id.main_businessphone_layout:
                if ("".equals(emailEdit.getText().toString().trim())
                        || AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                    emailEdit.setVisibility(View.GONE);
                    emailText.setVisibility(View.VISIBLE);
                    phoneEdit.setVisibility(View.VISIBLE);
                    phoneText.setVisibility(View.GONE);
                    phoneEdit.requestFocus();
                    phoneEdit.setSelection(phoneEdit.getText().toString()
                            .length());
                    DialogUtils.showKeyboard(phoneEdit);
                }else {
                    DialogUtils.showWarning(sInstance,sInstance.getResources().getString(R.string.textview_emailaddressiserror));
                }
                break;
            case R.id.main_businessaddress_layout1:
                if ("".equals(emailEdit.getText().toString().trim())
                        || AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                    emailEdit.setVisibility(View.GONE);
                    emailText.setVisibility(View.VISIBLE);
                    address1Edit.setVisibility(View.VISIBLE);
                    address1Text.setVisibility(View.GONE);
                    address1Edit.requestFocus();
                    address1Edit.setSelection(address1Edit.getText()
                            .toString().length());
                    DialogUtils.showKeyboard(address1Edit);
                }else {
                    DialogUtils.showWarning(sInstance,sInstance.getResources().getString(R.string.textview_emailaddressiserror));
                }
                break;
            case R.id.main_businessaddress_layout2:
                if ("".equals(emailEdit.getText().toString().trim())
                        || AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                    emailEdit.setVisibility(View.GONE);
                    emailText.setVisibility(View.VISIBLE);
                    address2Edit.setVisibility(View.VISIBLE);
                    address2Text.setVisibility(View.GONE);
                    address2Edit.requestFocus();
                    address2Edit.setSelection(address2Edit.getText()
                            .toString().length());
                    DialogUtils.showKeyboard(address2Edit);
                }else {
                    DialogUtils.showWarning(sInstance,sInstance.getResources().getString(R.string.textview_emailaddressiserror));
                }
                break;
            case R.id.main_businessaddress_layout3:
                if ("".equals(emailEdit.getText().toString().trim())
                        || AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                    emailEdit.setVisibility(View.GONE);
                    emailText.setVisibility(View.VISIBLE);
                    address3Edit.setVisibility(View.VISIBLE);
                    address3Text.setVisibility(View.GONE);
                    address3Edit.requestFocus();
                    address3Edit.setSelection(address3Edit.getText()
                            .toString().length());
                    DialogUtils.showKeyboard(address3Edit);
                }else {
                    DialogUtils.showWarning(sInstance,sInstance.getResources().getString(R.string.textview_emailaddressiserror));
                }
                break;
            // Clearing a field fires its watchers, which hide the clear icon and refresh the
            // preview; for the name they also disable Save.
            case R.id.main_businessnamecancel:
                nameEdit.setText("");
                break;
            case R.id.main_businessemailcancel:
                emailEdit.setText("");
                break;
            case R.id.main_businessphonecancel:
                phoneEdit.setText("");
                break;
            case R.id.address_image1:
                address1Edit.setText("");
                break;
            case R.id.address_image2:
                address2Edit.setText("");
                break;
            case R.id.address_image3:
                address3Edit.setText("");
                break;
            // Each toggle is tracked with its own analytics label only after the email check
            // passes.
            case R.id.business_showmore:
                if ("".equals(emailEdit.getText().toString().trim())
                        || AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                    AnalyticsTracker.getInstance().trackGsAbi(app.getApplicationContext(),"_ABI_MORE");
                    emailEdit.setVisibility(View.GONE);
                    emailText.setVisibility(View.VISIBLE);
                    showMoreText.setVisibility(View.GONE);
                    showMoreLayout.setVisibility(View.VISIBLE);
                }else {
                    DialogUtils.showWarning(sInstance,sInstance.getResources().getString(R.string.textview_emailaddressiserror));
                }
                break;
            case R.id.business_showless:
                if ("".equals(emailEdit.getText().toString().trim())
                        || AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                    AnalyticsTracker.getInstance().trackGsAbi(app.getApplicationContext(),"_ABI_LESS");
                    emailEdit.setVisibility(View.GONE);
                    emailText.setVisibility(View.VISIBLE);
                    showMoreText.setVisibility(View.VISIBLE);
                    showMoreLayout.setVisibility(View.GONE);
                }else {
                    DialogUtils.showWarning(sInstance,sInstance.getResources().getString(R.string.textview_emailaddressiserror));
                }
                break;
            // The add-logo block and the logo image open the same picker with addLogoType 3; only
            // the add-logo path also folds the email editor.
            case R.id.business_addlogo:
                if ("".equals(emailEdit.getText().toString().trim())
                        || AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                    emailEdit.setVisibility(View.GONE);
                    emailText.setVisibility(View.VISIBLE);
                    showLogoPickerDialog(sInstance,invoiceImageDir,imageFileName,3,app);
                }else {
                    DialogUtils.showWarning(sInstance,sInstance.getResources().getString(R.string.textview_emailaddressiserror));
                }
                break;
            case R.id.business_logo:
                if ("".equals(emailEdit.getText().toString().trim())
                        || AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                    showLogoPickerDialog(sInstance,invoiceImageDir,imageFileName,3,app);
                }else {
                    DialogUtils.showWarning(sInstance,sInstance.getResources().getString(R.string.textview_emailaddressiserror));
                }
                break;
            // Only when syncRunning is set does this reset the image to the placeholder, clear the
            // flag, and drop the application's image Uri and logoUri. The layouts swap back to the
            // add-logo prompt either way.
            case R.id.businesslogocancel:
                if(app.isSyncRunning()){
                    app.setSyncRunning(false);
                    logoImage.setImageResource(R.drawable.business_dialogbackgroud);
                    if(app.getImageUri() != null && !"".equals(app.getImageUri())){
                        app.setImageUri(null);
                        logoUri=null;
                    }
                }
                addLogoLayout.setVisibility(View.VISIBLE);
                logoLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    /**
     * The Back key only finishes. Unlike the on-screen back button, it leaves the company row,
     * settings and preference keys as they are.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Message 0, posted by every text watcher, redraws the preview from the current trimmed texts.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what)
        {
            case 0:
                refreshPreview(nameEdit.getText().toString().trim(),emailEdit.getText().toString().trim(),
                        phoneEdit.getText().toString().trim(),address1Edit.getText().toString().trim(),
                        address2Edit.getText().toString().trim(),address3Edit.getText().toString().trim());
                break;
        }
        return false;
    }
    /**
     * Repeats initView's tablet layouts for the new orientation. Phones are left alone, and an
     * orientation that is neither portrait nor landscape keeps the old layout. The preview bitmap
     * is not redrawn; its size does not depend on orientation.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (prefs.getBoolean("isPad",false))
        {
            if (newConfig.orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {


                pdfLayoutParams = new RelativeLayout.LayoutParams(dip2px(405), dip2px(321));
                pdfLayoutParams.setMargins(dip2px(45), dip2px(50), dip2px(45), 0);
                pdfLayoutParams.addRule(RelativeLayout.BELOW, R.id.business_text);
                pdfLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                pdfLayout.setLayoutParams(pdfLayoutParams);


                text1LayoutParams = new RelativeLayout.LayoutParams(dip2px(445), dip2px(110));
                text1LayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                text1LayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.pdfview_relativelayout);
                text1LayoutParams.topMargin = dip2px(266);
                text1Layout.setLayoutParams(text1LayoutParams);


                scrollViewParams = new RelativeLayout.LayoutParams(dip2px(556), RelativeLayout.LayoutParams.WRAP_CONTENT);
                scrollViewParams.addRule(RelativeLayout.BELOW, R.id.business_text1);
                scrollViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                scrollView.setLayoutParams(scrollViewParams);

            } else  if (newConfig.orientation ==
                    Configuration.ORIENTATION_LANDSCAPE){
                pdfLayoutParams = new RelativeLayout.LayoutParams(dip2px(405), dip2px(321));
                pdfLayoutParams.setMargins(dip2px(90), dip2px(50), 0, 0);
                pdfLayoutParams.addRule(RelativeLayout.BELOW, R.id.business_text);
                pdfLayout.setLayoutParams(pdfLayoutParams);

                text1LayoutParams = new RelativeLayout.LayoutParams(dip2px(445), dip2px(110));
                text1LayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.pdfview_relativelayout);
                text1LayoutParams.topMargin = dip2px(266);
                text1LayoutParams.leftMargin = dip2px(70);
                text1Layout.setLayoutParams(text1LayoutParams);

                scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                scrollViewParams.addRule(RelativeLayout.ALIGN_TOP, R.id.pdfview_relativelayout);
                scrollViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.business_text1);
                scrollView.setLayoutParams(scrollViewParams);
            }
        }
    }

    /**
     * Scales by display density and adds 0.5 before the int cast truncates, which rounds positive
     * values to the nearest pixel: 321dp at density 2.625 is 842.625, plus 0.5 is 843.125,
     * truncated to 843 px.
     */
    public int dip2px( float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Handles results for request codes 0, 1 and 2 started with startActivityForResult, separately
     * from the launchers above. Any result other than RESULT_OK returns without calling super.
     * Codes 0 (a picked image Uri) and 1 (a capture in invoiceImageDir) start
     * CropImage_logo_Activity with request code 2; its logo_path string equals
     * logoDir/imageFileName.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 0:
                        try {
                            // editcompany_or_navigation is committed as 2 before the crop screen
                            // starts, on both the Uri path and the capture path.
                            prefsEditor.putInt("editcompany_or_navigation", 2).commit();
                            Intent intent = new Intent(sInstance, CropImage_logo_Activity.class);
                            intent.setData(data.getData());
                            intent.putExtra("soure", 0);
                            intent.putExtra("logo_path", InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/logo/"+imageFileName);
                            startActivityForResult(intent, 2);
                        } catch (NullPointerException e) {e.printStackTrace();}
                        break;
                    case 1:
                        File f = new File(invoiceImageDir, imageFileName);
                        prefsEditor.putInt("editcompany_or_navigation", 2).commit();
                        Intent intent1 = new Intent(sInstance, CropImage_logo_Activity.class);
                        intent1.setData(Uri.fromFile(f));
                        intent1.putExtra("soure", 0);
                        intent1.putExtra("logo_path",InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/logo/"+imageFileName);
                        startActivityForResult(intent1, 2);
                        break;
                    case 2:
                        // Code 2 requires a data Intent, but like cropLauncher it rebuilds the
                        // logo Uri from logoDir and imageFileName instead of reading it from that
                        // Intent.
                        if (data == null) {
                            break;
                        }
                        logoUri = Uri.fromFile(new File(logoDir, imageFileName));
                        if(logoUri!=null)
                        {
                            try {
                                app.setImageUri(logoUri);
                                prefsEditor.putString("currentCompany_logoPath", logoUri.getPath());
                                prefsEditor.commit();

                                prefsEditor.putBoolean("isPriviewCompanyLogoAdd", true);
                                prefsEditor.commit();
                                startActivity(new Intent(sInstance, AddCompanyLogoActivity.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every resume commits isSIKP_PDF as true. When isDesignCustomLogo is set, the flag is cleared
     * first, so each flag set loads the logo once. The logo file is then decoded and shown through
     * setCompanyLogo; a missing file is logged and a null bitmap is passed instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        prefsEditor.putBoolean("isSIKP_PDF", true).commit();
        if(prefs.getBoolean("isDesignCustomLogo",false)){
            prefsEditor.putBoolean("isDesignCustomLogo",false);
            prefsEditor.commit();
            logoUri = Uri.fromFile(new File(logoDir, imageFileName));
            app.setImageUri(logoUri);
            Bitmap bitmap=null;
            try {
                // ContentResolver.openInputStream accepts the file: scheme that Uri.fromFile
                // produces, so the designed logo is read straight from logoDir.
                bitmap= BitmapFactory.decodeStream(getContentResolver().openInputStream(logoUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppLog.logDebug("setCompanyLogo222222");
            }
            setCompanyLogo(bitmap);
        }
    }
}
