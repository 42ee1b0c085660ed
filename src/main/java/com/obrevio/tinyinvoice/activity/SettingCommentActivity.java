/*
 * Lists four kinds of document whose default comment can be edited, and opens
 * DefaultCommentActivity for the one tapped, passing a type from 1 to 4 and request code 1001.
 * Each returned result that reports a change sets the updated flag. Leaving through the back
 * button or the back key goes through exit. If anything changed, exit loads the current company's
 * setting record from the database and hands it to SyncManager for upload before finishing.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.SettingDao;

import app.util.AppLog;
import app.util.InvoiceHelper;
import app.util.SyncManager;
import app.util.AppUtils;

public class SettingCommentActivity extends BaseActivity implements View.OnClickListener {
    private SettingCommentActivity activity;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private MyApplication app;

    private ImageView backButton;
    private RelativeLayout invoiceCommentLayout;
    private RelativeLayout estimateCommentLayout;
    private RelativeLayout purchaseOrderCommentLayout;
    private RelativeLayout creditMemoCommentLayout;
    private TextView titleView;
    private SharedPreferences.Editor commentEditor;
    private SettingDao settingDao;
    /**
     * Only ever set to true, so a single reported change during this visit is enough to trigger
     * the upload in exit.
     */
    boolean updated=false;

    /**
     * The company id comes from the currentCompany_DBID preference, and the record is read fresh
     * from the database, so the upload uses what is stored at the moment the screen is left.
     */
    private void exit(){
        AppLog.logDebug("isUpdate:"+updated);
        if (updated){
            settingDao = app.getDatabaseAccess().getSettingByCompanyId(preferences.getString("currentCompany_DBID", ""));
            SyncManager.uploadSetting(settingDao, app);
        }
        finish();
    }

    private void initView(){
        backButton=(ImageView)findViewById(R.id.settingcomment_back);
        titleView=(TextView)findViewById(R.id.settingcomment_title);
        titleView.setTypeface(app.getTypeface());
        invoiceCommentLayout=(RelativeLayout)findViewById(R.id.invoice_comment_layout);
        estimateCommentLayout=(RelativeLayout)findViewById(R.id.estimate_comment_layout);
        purchaseOrderCommentLayout=(RelativeLayout)findViewById(R.id.purchaseorder_comment_layout);
        creditMemoCommentLayout=(RelativeLayout)findViewById(R.id.creditmemo_comment_layout);


        // The activity itself listens to all five views, and onClick tells them apart by view id.
        backButton.setOnClickListener(activity);
        invoiceCommentLayout.setOnClickListener(activity);
        estimateCommentLayout.setOnClickListener(activity);
        purchaseOrderCommentLayout.setOnClickListener(activity);
        creditMemoCommentLayout.setOnClickListener(activity);



    }


    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled child, returns early and leaves
        // updated unchanged.
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                return;
        }
        switch (requestCode) {

            case 1001:
                // For an OK result the child is expected to return an intent with extras; when the
                // isUpdateComent flag is absent, getBoolean yields false.
                boolean isupdate =data.getExtras().getBoolean("isUpdateComent");
                if (isupdate){
                    updated =true;
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        preferences = this.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        editor = preferences.edit();
        activity=SettingCommentActivity.this;
        MyApplication.activityStack.add(this);
        app=(MyApplication)getApplication();

        // A second editor on the same "tinyinvoice" file, used to reset isComents before each
        // child screen opens.
        commentEditor=getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE).edit();

		if (!preferences.getBoolean("isPad", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        setContentView(R.layout.activity_settingcomment);
        AppUtils.setStatusBarColor(SettingCommentActivity.this, ContextCompat.getColor(activity,R.color.color_ffEDEDED));
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back also goes through exit so a pending upload runs, and the event is then passed
            // on to the superclass.
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingcomment_back:
                exit();
                break;
            case R.id.invoice_comment_layout:
                // commit writes synchronously, so isComents is already false in storage when
                // DefaultCommentActivity starts; the type extra from 1 to 4 selects the document
                // kind, and all four rows share request code 1001.
                commentEditor.putBoolean("isComents",false).commit();
                Intent intent=new Intent(activity, DefaultCommentActivity.class);
                intent.putExtra("type",1);
                startActivityForResult(intent,1001);
                break;
            case R.id.estimate_comment_layout:
                commentEditor.putBoolean("isComents",false).commit();
                intent=new Intent(activity, DefaultCommentActivity.class);
                intent.putExtra("type",2);
                startActivityForResult(intent,1001);
                break;
            case R.id.purchaseorder_comment_layout:
                commentEditor.putBoolean("isComents",false).commit();
                intent=new Intent(activity, DefaultCommentActivity.class);
                intent.putExtra("type",3);
                startActivityForResult(intent,1001);
                break;
            case R.id.creditmemo_comment_layout:
                commentEditor.putBoolean("isComents",false).commit();
                intent=new Intent(activity, DefaultCommentActivity.class);
                intent.putExtra("type",4);
                startActivityForResult(intent,1001);
                break;
            default:
                break;
        }
    }


}
