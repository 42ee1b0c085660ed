/*
 * Drives the passcode settings screen. It reads the stored passcode from the "tinyinvoice"
 * preferences, derives an on/off state from it, and routes taps to the close, set or reset
 * passcode screens. The state lives in the static passwordState: onCreate sets it, and
 * onActivityResult updates it from the request code (11 close, 22 set, 33 reset) together with
 * result code 11 from those screens. The change-passcode row reacts only while that state is 1.
 * Leaving through the back button or the back key both go through finish, which adds the enter
 * transition.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;

import app.util.InvoiceHelper;
import app.util.AppUtils;

public class ChangePassSettingActivity extends BaseActivity implements View.OnClickListener {

    //上下文对象
    private ChangePassSettingActivity activity;
    /**
     * Cast from getApplication() in onCreate; it supplies the typeface for the title.
     */
    private MyApplication app;
    //ActionBar上的布局
    private TextView titleView;
    private ImageView backButton;
    //passcode选项的布局
    private RelativeLayout turnPasscodeLayout;
    private RelativeLayout changePasscodeLayout;
    //passcode的状态和内容
    private static int passwordState;
    private String password;

    /**
     * Assigned in onCreate and returned by getInstance. It also serves as the Context for the
     * title string and the toasts.
     */
    private static ChangePassSettingActivity instance;
    private SharedPreferences preferences;
    public static ChangePassSettingActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate; finish applies the matching enter transition when the screen
        // leaves.
        InvoiceHelper.getInstance().applyExitTransition(this);

        super.onCreate(savedInstanceState);

        activity = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        // Only devices without the "isPad" flag are locked to portrait; a missing flag counts as
        // false.
        if (!preferences.getBoolean("isPad", false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //设置内容视图
        setContentView(R.layout.titlepasscode);
        //设置状态栏颜色
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(activity, R.color.color_ffEDEDED));
        // Must be set before the title text below is read through instance, or that lookup would
        // throw a NullPointerException.
        instance = this;

        //查找界面控件
        titleView = findViewById(R.id.setting);
        titleView.setText(instance.getResources().getString(R.string.passcode));
        titleView.setTypeface(app.getTypeface());
        backButton = findViewById(R.id.setting_back);
        //设置返回按钮的监听器
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        turnPasscodeLayout = findViewById(R.id.turn_passcode_layout);
        changePasscodeLayout = findViewById(R.id.change_passcode_layout);
        //给两个按钮设置监听器
        turnPasscodeLayout.setOnClickListener(this);
        changePasscodeLayout.setOnClickListener(this);
        // 查找密码设置文件，获取存储的密码
        password = preferences.getString("PASSWORD", "");
        // A passcode counts as set only when it is longer than two characters. For example, "" or
        // "12" gives state 0, while "1234" gives state 1.
        if (password != null && password.length() > 2){
            passwordState = 1;
        }else {
            passwordState = 0;
        }
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    //设置密码后的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the close screen. Result code 11 turns the state off, and the cancel toast
        // appears only if the stored passcode is now two characters or fewer. Any other result
        // code keeps the state on.
        if(requestCode==11){//设置密码关闭的回调
            if(resultCode==11){//密码已关闭
                String savedPassword = preferences.getString("PASSWORD", "");
                passwordState = 0;
                if (savedPassword != null && savedPassword.length() <= 2) {
                    Toast toast = Toast.makeText(instance, getResources().getString(R.string.textview_passcodecancel), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }else{//密码仍开启
                passwordState = 1;
            }

        }else if(requestCode==22){//设置密码开启的回调
            // Result from the set screen. Result code 11 turns the state on, and the confirmation
            // toast appears only when a passcode longer than two characters is stored. Any other
            // code leaves the state off.
            if(resultCode==11){
                String savedPassword = preferences.getString("PASSWORD", "");
                if (savedPassword != null && savedPassword.length() > 2) {
                    Toast toast = Toast.makeText(instance, getResources().getString(R.string.textview_passcodeset), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                passwordState = 1;
            }else{
                passwordState = 0;
            }

        }else if(requestCode==33) { //重置密码的回调结果
            // A reset result only shows a toast; passwordState keeps its current value.
            if (resultCode == 11) {
                Toast toast = Toast.makeText(instance, getResources().getString(R.string.textview_passcodechange), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    //回退键的监听
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not run after
        // finish.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //设置界面控件的点击回调
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_passcode_layout://打开或关闭密码
                // Taps are ignored whenever AppUtils.canClick() returns false.
                if (AppUtils.canClick()) {
                    if (passwordState == 1) {
                        //先要验证密码
                        Intent goPassword_Close = new Intent(activity, ClosePassSettingActivity.class);
                        //跳转到关闭密码的界面
                        activity.startActivityForResult(goPassword_Close, 11);
                    }else{
                        //跳转到设置密码的界面
                        Intent intent = new Intent(activity, SetPassSettingActivity.class);
                        activity.startActivityForResult(intent, 22);
                        // This screen closes right after it launches the set-passcode screen.
                        activity.finish();
                    }

                }
                break;
            case R.id.change_passcode_layout://重置密码
                // With no passcode set (state 0), tapping the change row does nothing.
                if (AppUtils.canClick()&& passwordState == 1) {
                    Intent goPassword_Reset = new Intent(activity, ResetPassSettingActivity.class);
                    startActivityForResult(goPassword_Reset, 33);
                }
                break;
            default:
                break;
        }
    }
}
