/*
 * Shared base for the app's screens. On creation each screen registers itself with the application
 * object, records whether the device is a tablet, locks phones to portrait and listens for home,
 * recent-apps and screen on/off broadcasts; those broadcasts set the flag that makes onResume open
 * the passcode screen. Network and session problems reach the UI as message codes on
 * messageHandler, which shows a toast or the invalid-session dialog. Each permission request first
 * stores a type in the application object, and onRequestPermissionsResult reads that type back to
 * continue the caller's action or to show a settings or retry dialog.
 */
package com.obrevio.tinyinvoice.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.service.NetBroadcastReceiver;
import com.obrevio.tinyinvoice.view.LoginSignUpDialog;
import com.parse.ParseUser;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.LocaleManager;
import app.util.RequestCallback;

import com.flurry.android.FlurryAgent;

public class BaseActivity extends AppCompatActivity implements NetBroadcastReceiver.ConnectivityListener {
    private Activity activity;
    private BaseActivity baseActivity;
    MyApplication mapp;
    /**
     * Callback set by setRequestPermissions and run from onRequestPermissionsResult when a granted
     * request should continue the caller's own action.
     */
    private RequestCallback request;
    protected SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Copied into the application object in onCreate so that other code can read them from there.
     */
    private boolean hasBackKey, hasHomeKey;
    /**
     * Set to 1 in onResume only when a stored passcode longer than two characters exists, and to 0
     * otherwise.
     */
    private int isPasscode =0;
    private String passCode;
    /**
     * Every permission request uses this one code, so the result handler cannot tell requests
     * apart by it.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Holds the context as passed in, before LocaleManager wraps it, so that callers can reach the
     * context without the locale override.
     */
    public Context primaryBaseActivity;

    private static String[] PERMISSION1 = {     //请求存储权限
            Manifest.permission.READ_MEDIA_IMAGES
    };
    private static String[] PERMISSION1_1 = {     //请求存储权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static String[] PERMISSION2= {     //请求相机权限
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.CAMERA
    };
    private static String[] PERMISSION2_1= {     //请求相机权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private static String[] PERMISSION3= {     //请求通讯录权限
            Manifest.permission.READ_CONTACTS,
    };
    private static String[] PERMISSION4= {     //请求电话权限
            Manifest.permission.CALL_PHONE,
    };
    private static String[] PERMISSION5= {     //请求精确闹钟权限
            Manifest.permission.SCHEDULE_EXACT_ALARM,
    };
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案
    /**
     * Static, so the limit in NetworkDialog is shared by every screen for the life of the process.
     */
    public  static  int count = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as this
     * screen.
     */
    SystemEventReceiver receiver;
    /**
     * These five flags record whether the most recent result for permission types 1 to 5 granted
     * everything; they are false until a result arrives.
     */
    public boolean isrequestCheck1 = false;
    public boolean isrequestCheck2 = false;
    public boolean isrequestCheck3 = false;
    public boolean isrequestCheck4 = false;
    public boolean isrequestCheck5 = false;
    /**
     * Loads the application object on first use, which lets onChangeListener work even when mapp
     * has not been set yet.
     */
    private MyApplication getMapp(){
        if (mapp==null){
            mapp = MyApplication.fromContext(activity);

        }
        return mapp;
    }



    /**
     * Handler bound to the looper of the thread that builds the activity, so work posted here from
     * other threads runs on that thread. The value of msg.what selects the UI reaction.
     */
    Handler messageHandler = new Handler(Looper.myLooper()) {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // Code 0 is sent by NetworkDialog and NetworkDialog1 and shows the no-internet
                // toast.
                case 0:
                    //数据包请求失败（网络异常）
                    Toast.makeText(
                            activity,
                            getResources().getString(R.string.notinternet),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Code 1 is sent by connectDialog.
                case 1:
                    Toast.makeText(
                            activity,
                            activity.getResources().getString(R.string.connectprompt),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Code 3 is sent by handleInvalidSessionToken. The dialog cannot be cancelled, so
                // the user has to press OK and sign in again.
                case 3:
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                    builder1.setTitle(activity.getResources().getString(R.string.warning)).setMessage(activity.getResources().getString(R.string.invalidsessiontoken));
                    builder1.setCancelable(false);
                    builder1.setPositiveButton(
                            activity.getResources().getString(R.string.textview_button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The steps run in order: sign out locally, set the retry
                                    // count to 2, persist the invalid-session flag, open the login
                                    // screen with extra value 3, and then close every tracked
                                    // activity.
                                    dialog.dismiss();
                                    mapp.setLoggedIn(false);
                                    ParseUser.logOut();
                                    mapp.setRetryCount(2);
                                    mapp.getAppPreferences().edit().putBoolean("isINVALID_SESSION_TOKEN", true).commit();
                                    Intent intent = new Intent(activity, LogIn_Activity.class);
                                    intent.putExtra("accountActivity_Or_loginAndSignUpMainActivity", 3);
                                    activity.startActivity(intent);
                                    mapp.finishAllActivities(false);
                                }
                            });
                    // The dialog is skipped when the screen is already finishing. A window token
                    // that has gone away throws BadTokenException, and that exception is
                    // swallowed.
                    if(!activity.isFinishing()){
                        try {
                            builder1.create().show();
                        }catch (WindowManager.BadTokenException e){
                        }

                    }
                    break;
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so resources that are read later already use the
        // locale chosen by LocaleManager.
        primaryBaseActivity = newBase;
        super.attachBaseContext(LocaleManager.createLocalizedContext(newBase));
    }

    @Override
    public void onChangeListener(Boolean online) {

        // The offline dialog is shown only for a signed-in user, when no login-download handler is
        // set and no refresh is pending; auto-sync follows the connection state either way.
        if(!online &&ParseUser.getCurrentUser()!=null&&getMapp().getLoginDownloadHandler()==null&& !getMapp().isRefreshPending()){
            DialogUtils.showConnectionDialog(activity);
        }
        getMapp().setAutoSync(online);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // The window feature has to be requested before super.onCreate and before any content is
        // set; the platform rejects a later request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        new FlurryAgent.Builder().build(this,"YOUR_ANALYTICS_KEY");
        baseActivity = this;
        activity = this;
        // Adding the screen to activityStack lets finishAllActivities close it later, for example
        // from the invalid-session dialog.
        mapp = MyApplication.fromContext(BaseActivity.this);
        mapp.setCurrentActivity(activity);
        mapp.setCurrentActivity(baseActivity);
        MyApplication.activityStack.add(this);
        preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // The tablet check is written to preferences and then read back right away. On a phone the
        // orientation is locked to portrait; on a tablet the layout pans when the soft keyboard
        // opens.
        editor.putBoolean("isPad", isPad(baseActivity));
        editor.commit();
        if (!preferences.getBoolean("isPad",false)) {
            // 屏幕方向为纵向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // Clearing the pending-refresh flag on each new screen means onChangeListener can show the
        // offline dialog again.
        mapp.setRefreshPending(false);
        hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        mapp.setHasBackKey(hasBackKey);
        mapp.setHasHomeKey(hasHomeKey);
        AppUtils.setStatusBarColor(this,ContextCompat.getColor(activity, R.color.color_ffEDEDED));
        // Listens for system dialogs closing, screen off and screen on. On API 34 and above the
        // receiver is registered with RECEIVER_NOT_EXPORTED; earlier levels use the two-argument
        // form.
        receiver = new SystemEventReceiver();
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
        homeFilter.addAction(Intent.ACTION_SCREEN_ON);
        if(Build.VERSION.SDK_INT>33){
            registerReceiver(receiver, homeFilter,Context.RECEIVER_NOT_EXPORTED);
        }else {
            registerReceiver(receiver, homeFilter);
        }

    }
    /**
     * Only the first five calls across the whole process show a toast. The counter still increases
     * after that: a sixth call raises count from 5 to 6 and shows nothing.
     */
    public void NetworkDialog() {
        if (messageHandler != null) {
            if(count<5){
                messageHandler.sendEmptyMessage(0);
            }
            count++;
        }
    }
    /**
     * Unlike NetworkDialog, this version has no limit and shows the toast on every call.
     */
    public void NetworkDialog1() {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(0);
        }
    }

    //网络
    public void connectDialog() {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(1);
        }

    }

    //升级
    public void upgradedDialog() {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(2);
        }
    }
    public void handleInvalidSessionToken() {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Masks the size bits out of screenLayout. Sizes large and xlarge count as tablets; small and
     * normal do not.
     */
    public static boolean isPad(Context context){
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void StartCamera(){}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The permission type is stored first so onRequestPermissionsResult can tell which request
     * answered. Types with no case, for example 1 or 5, are stored but request nothing.
     */
    public void requstPermisstion(int permissionType) {
        // The type is stored even for values with no case here. showCancelPermissionDialog depends
        // on this: it stores type 1 and then makes its own request.
        mapp.setPermissionType(permissionType);
        switch (permissionType) {
            case 2:
                // Type 2 asks only for CAMERA here, but the denial branch of
                // onRequestPermissionsResult still checks the storage rationale as well.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
                break;
            case 3:
                ActivityCompat.requestPermissions(activity, PERMISSION3, PERMISSION_REQUEST_CODE);
                break;
            case 4:
                ActivityCompat.requestPermissions(activity, PERMISSION4, PERMISSION_REQUEST_CODE);
                break;
        }
    }


    public void setRequestPermissions(RequestCallback requestPermissions) {
        this.request = requestPermissions;
    }
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are routed by the permission type stored in requstPermisstion, not by
        // requestCode, because every request shares PERMISSION_REQUEST_CODE 0. Another request
        // started before this result arrives replaces the stored type and changes which branch
        // runs.
        if (mapp.getPermissionType() == 1) {
            // Type 1 covers storage or media access. It succeeds only when the request code
            // matches and no result is denied.
            if ((requestCode == PERMISSION_REQUEST_CODE) && hasAllPermissionGranted(grantResults)) {
                isrequestCheck1 = true;
                if (request!=null){
                    request.Request();

                }

            } else {
                isrequestCheck1 = false;
                boolean shouldShowRequestPermissionRationale;
                // From API 33 on, the media-images permission is checked; before that, external
                // storage. No rationale means the user chose not to be asked again, so the
                // settings dialog is shown; with a rationale, the retry dialog is shown.
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES);

                } else {
                    shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                }
                // 如果用户没有允许该权限，并且shouldShowRequestPermissionRationale返回false
                if (!shouldShowRequestPermissionRationale) {
                    // 首先提示用户需要权限
                    // 如果用户点击了拒绝按钮，则提示用户去设置中设置该权限
                    showMissingPermissionDialog();
                } else {
                    showCancelPermissionDialog();
                    // 第一次请求权限，没有点击拒绝也没有同意，重新请求
                }
            }
        } else if (mapp.getPermissionType() == 2) {
            // Camera callers pick the screen that continues after the camera grant. A caller
            // with no branch here is granted but nothing happens.
            if ((requestCode == PERMISSION_REQUEST_CODE) && hasAllPermissionGranted(grantResults)) {
                isrequestCheck2 = true;
                // The camera-caller code set by the requesting screen picks how to continue. Some
                // codes run the shared callback, and some call a method on a live instance or a
                // static method of a specific screen.
                if (mapp.getCameraCaller() == 1) {
                    if ( request!=null){
                        request.Request();
                    }

                } else if (mapp.getCameraCaller() == 2) {
                        // currentInstance can be null when that screen is gone, so the call is
                        // skipped in that case.
                        NewInvoicesActivity  newInvoiceActivity=NewInvoicesActivity.currentInstance;
                    if (newInvoiceActivity!=null){
                        newInvoiceActivity.openCameraAlbum();

                    }
                } else if (mapp.getCameraCaller() == 3) {

                    EditInvoiceActivity editInvoiceActivity= EditInvoiceActivity.activityInstance;
                    if(editInvoiceActivity!=null){
                        editInvoiceActivity.openCameraSourceZero();
                    }
                }else if(mapp.getCameraCaller() == 4){
                    EditBusinessActivity.startCamera();
                }else if(mapp.getCameraCaller() == 5){
                    DefulatStyleActivity.startCamera();
                }else if(mapp.getCameraCaller() == 8){
                    if (request!=null){
                        request.Request();
                    }
                }else if(mapp.getCameraCaller() == 9){
                    if (request!=null){
                        request.Request();
                    }
                }else if(mapp.getCameraCaller() == 10){
                    if (request!=null){
                        request.Request();
                    }
                } else if (mapp.getCameraCaller() == 13) {
                    NewBusinessActivity.startCamera();
                }else if(mapp.getCameraCaller() == 1002){
                    NewInvoicesActivity  newInvoiceActivity=NewInvoicesActivity.currentInstance;
                    if (newInvoiceActivity!=null){
                        newInvoiceActivity.openCamera();

                    }
                }else if(mapp.getCameraCaller() == 1003){
                    EditInvoiceActivity editInvoiceActivity= EditInvoiceActivity.activityInstance;
                    if(editInvoiceActivity!=null){
                        editInvoiceActivity.openCameraSourceOne();
                    }
                }else if(mapp.getCameraCaller() == 1004){
                    if (request!=null){
                        request.Request();
                    }
                }else if(mapp.getCameraCaller() == 1005){
                    if (request!=null){
                        request.Request();
                    }
                }

            } else {
                isrequestCheck2 = false;
                boolean shouldShowRequestPermissionRationale;
                boolean showMissingPermissionDialog;
                // The settings dialog is shown only when the system would show a rationale for
                // neither the storage permission nor the camera; otherwise the denial passes
                // silently.
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES);
                } else {
                    shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                showMissingPermissionDialog = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                if (!showMissingPermissionDialog&&!shouldShowRequestPermissionRationale) {
                    showMissingPermissionDialog();
                }
            }
        }else if (mapp.getPermissionType() == 3) {
            if ((requestCode == PERMISSION_REQUEST_CODE) && hasAllPermissionGranted(grantResults)) {
                isrequestCheck3 = true;
                // A granted contacts request runs the callback only when the grid-view flag is
                // already set. Otherwise it just sets the flag, so a later grant does run the
                // callback.
                if (mapp.isGridView()) {
                    if (request!=null){
                        request.Request();
                    }
                } else {
                    mapp.setGridView(true);

                }

            } else {
                isrequestCheck3 = false;
                boolean shouldShowRequestPermissionRationale;

                shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
                if (!shouldShowRequestPermissionRationale) {
                    // 首先提示用户需要权限
                    // 如果用户点击了拒绝按钮，则提示用户去设置中设置该权限
                    showMissingPermissionDialog();
                }
            }
        }else if (mapp.getPermissionType() == 4) {
            if ((requestCode == PERMISSION_REQUEST_CODE) && hasAllPermissionGranted(grantResults)) {
                isrequestCheck4 = true;
                    // Builds a dial intent whose tel: URI is made from the session id value of the
                    // application object.
                    Uri uri = Uri
                            .parse("tel:"
                                    + mapp.getSessionId());
                    Intent intent = new Intent(
                            Intent.ACTION_DIAL, uri);

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    activity.startActivity(intent);


            } else {
                isrequestCheck4 = false;
                boolean shouldShowRequestPermissionRationale;

                shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                if (!shouldShowRequestPermissionRationale) {
                    // 首先提示用户需要权限
                    // 如果用户点击了拒绝按钮，则提示用户去设置中设置该权限
                    showMissingPermissionDialog();
                }
            }
        }
    }

    /**
     * 显示缺失权限提示
     */
    private void showMissingPermissionDialog() {
        // The message is chosen by the stored permission type. A type outside 1 to 5 gets a dialog
        // that has buttons but no message.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);


        if(mapp.getPermissionType() ==1){
            builder.setMessage(R.string.string_help_text1);
        }else if(mapp.getPermissionType() ==2){
            builder.setMessage(R.string.string_help_text2);
        }else if(mapp.getPermissionType() ==3){
            builder.setMessage(R.string.string_help_text3);
        }else if(mapp.getPermissionType() ==4){
            builder.setMessage(R.string.string_help_text4);

        }else if(mapp.getPermissionType() ==5){
            builder.setMessage(R.string.string_help_text5);

        }
        builder.setNegativeButton(R.string.notnow,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if(mapp.getPermissionType() ==1){
                            // Declining storage access (permission type 1) closes this screen; the
                            // other permissions only close the dialog.
                            finish();
                        }
                    }
                });

        // Opens this app's details page in system settings, whose URI is package: followed by the
        // package name, so the user can grant the permission by hand.
        builder.setPositiveButton(R.string.gotosettints,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse(PACKAGE_URL_SCHEME
                                + activity.getPackageName()));
                        startActivity(intent);
                    }
                });

        // The dialog cannot be cancelled, so the user must pick one of its two buttons. It is not
        // shown while the screen is finishing.
        builder.setCancelable(false);
        if(!activity.isFinishing()){
            builder.show();
        }

    }




    /**
     * 显示取消权限提示
     */
    private void showCancelPermissionDialog() {
        // Retry dialog for a storage denial. Deny closes this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(R.string.string_areyousure);
        // 拒绝, 退出应用
        builder.setNegativeButton(R.string.deny,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.setPositiveButton(R.string.tryagain,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The type has to be stored before asking again so that the next result
                        // goes to the type-1 branch. requstPermisstion(1) stores the type and
                        // requests nothing itself; the line below makes the real request, using
                        // READ_MEDIA_IMAGES from API 33 on and WRITE_EXTERNAL_STORAGE before that.
                        requstPermisstion(1);
                        ActivityCompat.requestPermissions(activity, Build.VERSION.SDK_INT >= 33 ? PERMISSION1 : PERMISSION1_1, PERMISSION_REQUEST_CODE);

                    }
                });

        builder.setCancelable(false);
        if(!activity.isFinishing()){
            builder.show();
        }

    }

    /**
     * Returns false as soon as any entry is denied; entries after it are still scanned but cannot
     * change the outcome. An empty array returns true.
     */
    private boolean hasAllPermissionGranted(int[] grantResults) {
        boolean hasAllGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                hasAllGranted = false;
            }
        }
        return hasAllGranted;
    }

    /**
     * Inner class, so it reaches the mapp field of the screen that registered it. Home and recent
     * apps set the passcode flag, and screen off and on toggle the licensed flag.
     */
    class SystemEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Only the reason values homekey and recentapps are acted on. Other reasons, and a
                // missing reason, are ignored.
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    // Leaving through home or the recent-apps screen sets askPasscodeOnResume, so the
                    // next onResume can ask for the passcode.
                    if (reason.equals("homekey")) {
                        MyApplication.askPasscodeOnResume = true;
                        mapp.setLicensed(true);
                        // 短按Home键
                    } else if (reason.equals("recentapps")) {
                        // 长按Home键 或者 activity切换键
                        MyApplication.askPasscodeOnResume = true;
                        mapp.setLicensed(true);

                    }
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // 锁屏，黑屏
                mapp.setLicensed(true);
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // 解锁
                mapp.isLicensed();
                mapp.setLicensed(false);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate. Registration is unconditional there, so an
        // unregister is always expected here.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // NetBroadcastReceiver is registered here and unregistered in onStop, so connectivity
        // changes reach onChangeListener only while the screen is at least started.
        NetBroadcastReceiver.register(this);
        mapp.setCurrentActivity(baseActivity);
        mapp.setLicensed(false);
        // The flag is cleared before the check so that one home or recent-apps event asks for the
        // passcode only once. Example: a stored PASSWORD of 1234 has length 4, so the passcode
        // screen opens with request code 45; an empty value does not.
        if(MyApplication.askPasscodeOnResume){
            MyApplication.askPasscodeOnResume  =false;
            passCode = preferences.getString("PASSWORD", "");
            if (passCode!=null&&passCode.length()>2){

                isPasscode =1;
            }else {
                isPasscode =0;
            }
            if (isPasscode == 1) {
                // Online is set to false before the passcode screen opens. FLAG_ACTIVITY_CLEAR_TOP
                // reuses an existing instance of that screen in the task instead of stacking a new
                // one.
                mapp.setOnline(false);
                Intent intent = new Intent(this, PasswordLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 45);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the analytics session that was built in onCreate and stops connectivity callbacks
        // until the next onResume.
        FlurryAgent.onEndSession(activity);
        NetBroadcastReceiver.unregister(this);
    }
    /**
     * Registered during field initialisation, which comes before the screen reaches STARTED, as
     * registerForActivityResult requires.
     */
    public ActivityResultLauncher<Intent> LogIn_SignUpLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),    //有返回值的
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Results that are cancelled or carry no data are ignored. The login dialog
                    // opens only when the result is OK, data is present and no Parse user is
                    // signed in.
                    if (null == result || result.getResultCode() != Activity.RESULT_OK) {
                        return;
                    }
                    Intent intent = result.getData();
                    if (intent == null) {
                        return;
                    }

                    if (ParseUser.getCurrentUser()==null){
                        Dialog loginSignUpDialog;
                        loginSignUpDialog = new LoginSignUpDialog(activity, R.style.Dialog,mapp);
                        if(!activity.isFinishing()){
                            loginSignUpDialog.show();

                        }
                    }




                }
            });
}
