/*
 * Launch screen that prepares storage and preferences, then waits 600 ms and sends the user to the
 * next screen. onCreate stores the tablet flag and requests permission code 1 when needed.
 * onResume runs checkAndNavigate once that check passes. checkAndNavigate measures free space,
 * creates the app folders, writes the default stamp image and runs one-time preference migrations.
 * It then picks AppUpdateActivity, PasswordLoginActivity, Main_Activity or
 * LoginAndSignUpMainActivity from the Parse login state, stored launch count, local companies,
 * stored version code and stored password. All state is shared through the "tinyinvoice"
 * preferences file and the MyApplication object.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.parse.ParseUser;

import java.io.File;
import java.util.ArrayList;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.RequestCallback;
import app.util.SyncManager;

import com.flurry.android.FlurryAgent;

public class LogoActivity extends BaseActivity {
    /**
     * Value of the "1_NewUser" preference, read in checkAndNavigate. A value of 1, which is also
     * the default when the key is missing, marks a first launch; the delayed runnable compares it
     * again when it sets is_new_user and multi_select_guide.
     */
    private long launchCount;
    /**
     * Package-private and shared with the delayed runnable. It is assigned in onCreate, so
     * checkAndNavigate can read "isPad" before it reopens prefs from the same file.
     */
    SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private LogoActivity activity;
    private MyApplication app;

    /**
     * Filled only when no Parse user is logged in, to decide whether any local companies exist.
     */
    private ArrayList<CompanyDao> companyList = new ArrayList<>();

    /**
     * Sums the sizes of whichever of the Expenses, logo and invoicesPhoto folders exist under
     * external storage. It records in app whether free space exceeds that sum, then creates the
     * app directories. Example: 500 MB free against folders of 100 MB and 20 MB, with the third
     * absent, compares 500 with 120.
     */
    private void makefolder() {
        String Expenses_Path = Environment.getExternalStorageDirectory() + "/TinyInvoice/Expenses/";
        String logo_Path = Environment.getExternalStorageDirectory() + "/TinyInvoice/logo/";
        String invoicesPhoto_Path = Environment.getExternalStorageDirectory() + "/TinyInvoice/invoicesPhoto/";
        // Compare free storage against the size of the app's folders
        long freeInnerSize = InvoiceFiles.getFreeSpace();
        long folderSize = 0L;
        long totalSize;
        File root_Path = new File(Expenses_Path);
        if (root_Path.exists()) {
            AppLog.logDebug("root_Path8");
            totalSize = InvoiceFiles.getFolderSize(root_Path);
            folderSize += totalSize;
        }
        File root_Path1 = new File(logo_Path);
        if (root_Path1.exists()) {
            AppLog.logDebug("root_Path1");
            totalSize = InvoiceFiles.getFolderSize(root_Path1);
            folderSize += totalSize;
        }
        File root_Path2 = new File(invoicesPhoto_Path);
        if (root_Path2.exists()) {
            AppLog.logDebug("root_Path2");
            totalSize = InvoiceFiles.getFolderSize(root_Path2);
            folderSize += totalSize;
        }
        // enoughFreeSpace is set only when free space is strictly greater than the total size
        // of the three folders; folders that don't exist add 0.
        if (freeInnerSize > folderSize) {
            app.setEnoughFreeSpace(true);
        } else {
            app.setEnoughFreeSpace(false);
        }

        // Runs after the space check whatever its result, so the directories are created even when
        // space is reported as short.
        InvoiceFiles.createAppDirectories(app);
    }

    /**
     * Returns the package's integer versionCode as a float so it can be compared with the float
     * stored under "VersionCode". Any lookup failure leaves it at 1, which is below the stored
     * default of 36, so no upgrade path is taken.
     */
    private float getVersionCode(Context context) {
        float versionCode = 1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * When the current Parse user's session token is missing or lacks "r:", asks Parse to switch
     * to a revocable session in the background. The result is false either way and the caller
     * ignores it. Requires a non-null current user, which the only caller checks first.
     */
    private boolean refreshSession(){
        if(ParseUser.getCurrentUser().getSessionToken()!=null&& ParseUser.getCurrentUser().getSessionToken().contains("r:")){
            return false;
        }else {
            ParseUser.enableRevocableSessionInBackground();
            return false;
        }

    }


    /**
     * Called from onResume after permission check 1 passes. The synchronous part prepares files
     * and preferences; the delayed part decides the next screen.
     */
    private void checkAndNavigate(){
        // With no SD card, folder sizing and creation are skipped and only a toast is shown;
        // navigation still continues below.
        if(AppUtils.isSdCardAvailable()) {
            try {
                makefolder();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Toast.makeText(activity, activity.getResources().getString(R.string.textview_toastnosdcard), Toast.LENGTH_SHORT)
                    .show();
        }
        int drawableResId;

        // The stamp image is written once into the app's external pictures directory, and later
        // launches find the file and skip decoding. The tablet variant is chosen from the "isPad"
        // flag stored in onCreate.
        File pngfile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "paid.png");
        if(!pngfile.exists()){
            if(prefs.getBoolean("isPad",false)){
                drawableResId = R.drawable.paid_here_pad;
            }else {
                drawableResId = R.drawable.paid_here;
            }
            InvoiceFiles.saveBitmapAsPng(BitmapFactory.decodeResource(activity.getResources(), drawableResId), pngfile);
        }

        prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor  = prefs.edit();

        launchCount = prefs.getLong("1_NewUser", (long) 1); // The value will be 1 if the key is not found
        // On a first launch (launchCount 1), logs the new-user event and turns off
        // default_isshow_logo.
        if(launchCount==1){
            FlurryAgent.logEvent("6_NewUser_Code9");
            prefsEditor.putBoolean("default_isshow_logo",false);
            prefsEditor.commit();
        }
        // Every launch copies the withholding and shipping-field settings into the iswitholding
        // and isshipping keys, defaulting to false.
        prefsEditor.putBoolean("iswitholding",prefs.getBoolean("setting_withholding",false));
        prefsEditor.putBoolean("isshipping",prefs.getBoolean("setting_shippingfields",false));
        prefsEditor.commit();

        // The runnable runs on this thread's looper after 600 ms, so the logo stays on screen
        // before navigation. Each call of checkAndNavigate schedules one more run.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                ParseUser currentUser = ParseUser.getCurrentUser();
                float versionCode = getVersionCode(activity);
                // With no stored value the old version is taken as 36. Example: the first run of a
                // build with versionCode 62 gives 62 > 36 and 62 == 62, so the migration below
                // runs.
                float oldversionCode = prefs.getFloat("VersionCode", (float) 36);

                // Copies the single setting_defaultcomment, or the thankyou string when it is
                // unset, into the four per-document keys. This happens only on the upgrade that
                // lands on 62; other upgrades leave those keys untouched.
                if (versionCode > oldversionCode && versionCode == 62) {
                    AppLog.logDebug("newversioncode:"+prefs.getString("setting_defaultcomment",activity.getResources().getString(R.string.thankyou)));
                    prefsEditor.putString("setting_defaultcomment_invocie",prefs.getString("setting_defaultcomment",activity.getResources().getString(R.string.thankyou)));
                    prefsEditor.putString("setting_defaultcomment_estimate",prefs.getString("setting_defaultcomment",activity.getResources().getString(R.string.thankyou)));
                    prefsEditor.putString("setting_defaultcomment_purchaseorder",prefs.getString("setting_defaultcomment",activity.getResources().getString(R.string.thankyou)));
                    prefsEditor.putString("setting_defaultcomment_creditmemo",prefs.getString("setting_defaultcomment",activity.getResources().getString(R.string.thankyou)));
                    prefsEditor.commit();
                }

                // One-shot flags: each block runs only while its init_ key is absent or true, then
                // sets it false. Example: launchCount 1 gives is_new_user true and
                // multi_select_guide false; launchCount 3 gives the reverse.
                if(prefs.getBoolean("init_user_type",true)){
                    prefsEditor.putBoolean("is_new_user",launchCount<=1);
                    prefsEditor.putBoolean("init_user_type",false);
                }

                if(prefs.getBoolean("init_multi_select",true)){
                    prefsEditor.putBoolean("multi_select_guide",launchCount>1);
                    prefsEditor.putBoolean("init_multi_select",false);
                }
                prefsEditor.apply();

                // Logged-in branch, which needs a current Parse user with a username.
                if (ParseUser.getCurrentUser() != null&& ParseUser.getCurrentUser().getUsername()!=null) {
                    refreshSession();

                    String a = ParseUser.getCurrentUser().getCreatedAt() + "";
                    AppLog.logDebug("currentUser.hashCode():" + a);
                    app.setLoggedIn(true);
                    prefsEditor.putString("currentUserID", ParseUser.getCurrentUser().getObjectId());
                    prefsEditor.putString("currentUserName",currentUser.getUsername());
                    prefsEditor.commit();
                    // Reads the counter stored under the key username + "Tiny" (0 when absent) and
                    // hands it to app.setLastSyncTime. It then stores that value plus one.
                    // Example: user "demo" with no key passes 0 and stores demoTiny = 1.
                    long tinyInvoice_Upgrade=prefs.getLong(prefs.getString("currentUserName", "")+"Tiny",0);
                    app.setLastSyncTime(tinyInvoice_Upgrade);

                    // Per-user launch counter
                    prefsEditor.putLong(prefs.getString("currentUserName", "")+"Tiny",tinyInvoice_Upgrade+1);
                    prefsEditor.commit();
                    // After an upgrade, both the new and the previous version codes are stored
                    // before AppUpdateActivity opens with islogin true. This path skips
                    // downloadTransactions.
                    if (versionCode > oldversionCode) {
                        prefsEditor.putFloat("VersionCode", versionCode);
                        prefsEditor.putFloat("OldVersionCode", oldversionCode);
                        prefsEditor.commit();
                        Intent i = new Intent(activity, AppUpdateActivity.class);
                        i.putExtra("islogin", true);
                        startActivity(i);
                        finish();
                    } else{
                        // Without an upgrade, transactions are downloaded first. A stored password
                        // of exactly 4 characters then marks the app online and routes through
                        // PasswordLoginActivity; otherwise Main_Activity opens.
                        SyncManager.downloadTransactions(app, prefs);
                        String pass= prefs.getString("PASSWORD","");
                        if(pass!=null&&pass.length()==4){
                            app.setOnline(true);
                            Intent i = new Intent(activity, PasswordLoginActivity.class);
                            startActivity(i);
                            finish();
                        }else {
                            Intent i = new Intent(activity, Main_Activity.class);
                            startActivity(i);
                            finish();
                        }
                    }
                } else {
                    // No user: the name is set to not_registered_users. Local data is checked only
                    // when this is not a first launch and no USERNAME is stored; otherwise the
                    // login screen opens.
                    app.setLoggedIn(false);
                    prefsEditor.putString("currentUserName", "not_registered_users");
                    prefsEditor.commit();
                    AppLog.logDebug("c:"+launchCount);
                    AppLog.logDebug("companyListUSERNAME:"+prefs.getString("USERNAME", ""));
                    if (launchCount>1&&"".equals(prefs.getString("USERNAME", ""))){
                        companyList.clear();
                        companyList.addAll(app.getDatabaseAccess().getCompanies());
                        AppLog.logDebug("companyList:"+companyList.size());
                        // With no local companies there is nothing to open, so the login and
                        // sign-up screen is shown.
                        if (companyList.size()==0) {
                            Intent i = new Intent(activity, LoginAndSignUpMainActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            // Same upgrade handling as the logged-in branch, plus transactionsType
                            // set to 2 and islogin false.
                            if (versionCode > oldversionCode) {
                                prefsEditor.putInt("transactionsType", 2);
                                prefsEditor.putFloat("VersionCode", versionCode);
                                prefsEditor.putFloat("OldVersionCode", oldversionCode);
                                prefsEditor.commit();
                                Intent i = new Intent(activity, AppUpdateActivity.class);
                                i.putExtra("islogin", false);
                                startActivity(i);
                                finish();
                            } else {
                                String pass= prefs.getString("PASSWORD","");
                                if(pass!=null&&pass.length()==4){
                                    app.setOnline(true);
                                    Intent i = new Intent(activity, PasswordLoginActivity.class);
                                    startActivity(i);
                                    finish();
                                }else {
                                    Intent i = new Intent(activity, Main_Activity.class);
                                    startActivity(i);
                                    finish();
                                }
                            }
                        }

                    }else{
                        Intent i = new Intent(activity, LoginAndSignUpMainActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
            }
        },600);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug("LogoActivity");
        // When started on top of an existing task, this instance closes at once so the running
        // task is left as it is.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        activity = this;
        MyApplication.activityStack.add(activity);
        app = (MyApplication) getApplication();
        prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor  = prefs.edit();

        // Phones are locked to portrait. The tablet flag is stored on every launch so other
        // screens, MyBusinessActivity among them, can read "isPad" without measuring.
        if (!isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        }
        if (isPad()){
            prefsEditor.putBoolean("isPad",true);
        }else{
            prefsEditor.putBoolean("isPad",false);
        }
        prefsEditor.commit();
        setContentView(R.layout.activity_logo);
        AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.white));

        // When permission check 1 already passes, the flag is set here; otherwise the request is
        // made and the callback sets the flag. onResume repeats the check itself, so navigation
        // waits for a resume after the check passes.
        if(InvoiceHelper.getInstance().isResultOk(activity, 1)){
            isrequestCheck1=true;
        }else {
            setRequestPermissions(new RequestCallback() {
                @Override
                public void Request() {
                    isrequestCheck1=true;
                }
            });
            requstPermisstion(1);
        }
    }

    /**
     * True when the screen size class is LARGE or larger, found by masking the size bits of
     * screenLayout and comparing them with LARGE.
     */
    private boolean isPad() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume where the check passes, so returning to this screen triggers
        // checkAndNavigate again.
        if(InvoiceHelper.getInstance().isResultOk(activity, 1)){
            isrequestCheck1=true;
            checkAndNavigate();
        }

        AppLog.logDebug("LogoActivity222211111");
    }

}
