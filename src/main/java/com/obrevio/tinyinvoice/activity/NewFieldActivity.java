/*
 * Lets the user add or edit one company detail field (a name plus contents) and hands the result
 * back to the calling screen in a result intent. onCreate reads the position extra: -1 means a new
 * field, and any other value means the serialized CompanyDetailDao in the intent is being edited.
 * initView fills both rows and wires listeners that switch each row between a read-only TextView
 * and an EditText. Back runs saveField, which builds or updates the object in memory and calls
 * exit with a code. The remove row instead marks the stored record, writes it through detailStore,
 * uploads it and exits with code 2.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;

import app.db.DatabaseAccess;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;
import app.util.SyncManager;

import java.util.Date;

public class NewFieldActivity extends BaseActivity implements View.OnClickListener {
    private NewFieldActivity activity;
    private MyApplication app;
    /**
     * Only the remove path writes through this store; saved and added fields go back to the caller
     * in the result intent instead.
     */
    private DatabaseAccess detailStore;//商反字段存取
    private SharedPreferences preferences;
    /**
     * Stays -1 in add mode and is echoed back unchanged in the result, so the caller can match the
     * field to its list row.
     */
    private int position = -1;   //传过来位置
    /**
     * Stays null in add mode until saveField builds a field with some content; whatever it holds
     * at exit is put into the result.
     */
    CompanyDetailDao companyDetail;//商反字段
    private RelativeLayout topBar;
    private ImageView backButton;
    private TextView titleText;
    private ConstraintLayout fieldNameLayout;
    private TextView fieldNameTitle;
    private TextView fieldNameText;
    private EditText fieldNameEdit;
    private ImageView fieldNameCancel;
    private ConstraintLayout contentsLayout;
    private TextView contentsTitle;
    private TextView contentsText;
    private EditText contentsEdit;
    private ImageView contentsCancel;
    private ConstraintLayout removeLayout;
    private TextView removeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        detailStore = app.getDatabaseAccess();
        companyDetail = null;
        // A missing position key gives -1, which puts the screen into add mode.
        position =  getIntent().getExtras().getInt("BusinessField_Position", -1);
        if ( position != -1 ) {
            companyDetail = (CompanyDetailDao) getIntent().getExtras().getSerializable("BusinessFieldDao");
            // A position without a dao ends the screen, since edit mode needs the object to fill
            // the rows.
            if ( companyDetail == null ) {
                finish();
            }
        }
        activity = this;
        app.setCurrentActivity(activity);
        preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        // Phones are locked to portrait; when the stored "isPad" flag is true, orientation is left
        // free.
        if (!preferences.getBoolean("isPad", false)) {
            //当前是手机就是竖屏，如果是平板就没有限制了
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_newfield);
        AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.color_ffEDEDED));
        initView();
    }

    private void initView() {
        topBar = findViewById(R.id.rl_top);
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_field_title);
        fieldNameLayout = findViewById(R.id.cl_field_name);
        fieldNameTitle = findViewById(R.id.tv_field_name_title);
        fieldNameText = findViewById(R.id.tv_field_name);
        fieldNameEdit = findViewById(R.id.et_field_name);
        fieldNameCancel = findViewById(R.id.iv_field_name_cancel);
        contentsLayout = findViewById(R.id.cl_contents);
        contentsTitle = findViewById(R.id.tv_contents_title);
        contentsText = findViewById(R.id.tv_contents);
        contentsEdit = findViewById(R.id.et_contents);
        contentsCancel = findViewById(R.id.iv_contents_cancel);
        removeLayout = findViewById(R.id.cl_remove);
        removeText = findViewById(R.id.tv_remove);
        backButton.setOnClickListener(activity);
        removeLayout.setOnClickListener(activity);

        // The rows are reset to display mode with empty text, then filled in edit mode; the remove
        // row is shown only when editing an existing field.
        removeLayout.setVisibility(View.GONE);
        fieldNameText.setVisibility(View.VISIBLE);
        contentsText.setVisibility(View.VISIBLE);
        fieldNameText.setText("");
        fieldNameEdit.setText("");
        contentsText.setText("");
        contentsEdit.setText("");
        if ( position != -1 ) {
            fieldNameText.setText(companyDetail.getDetailName());
            fieldNameEdit.setText(companyDetail.getDetailName());
            contentsText.setText(companyDetail.getFieldContent());
            contentsEdit.setText(companyDetail.getFieldContent());
            removeLayout.setVisibility(View.VISIBLE);
        }
        // Listeners are bound after the initial text is set, so filling the rows does not run the
        // watchers or their '|' replacement.
        bindFieldNameListeners();
        bindContentsListeners();
    }

    /**
     * Sets up the tap-to-edit cycle for the contents row. A tap hides the label, shows the editor
     * with the same text, puts the cursor at the end and opens the keyboard. Losing focus hides
     * the editor and its clear icon and copies the trimmed text back to the label.
     */
    private void bindContentsListeners() {
        contentsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentsText.setVisibility(View.GONE);
                contentsEdit.setVisibility(View.VISIBLE);
                contentsEdit.setText(contentsText.getText().toString());
                contentsEdit.requestFocus();
                // The cursor goes to the trimmed length, so with text "ab  " (length 4, trimmed 2)
                // it lands at 2, before the trailing spaces.
                contentsEdit.setSelection(contentsEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(contentsEdit);
            }
        });
        contentsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentsEdit.setText("");
            }
        });
        contentsEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    contentsText.setVisibility(View.VISIBLE);
                    contentsEdit.setVisibility(View.GONE);
                    contentsCancel.setVisibility(View.GONE);
                    contentsText.setText(contentsEdit.getText().toString().trim());
                }
            }
        });
        contentsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typed '|' characters are swapped for ',', so "a|b" becomes "a,b". The clear icon
                // shows only while the box holds text.
                if ( s.length() > 0 ) {
                    if ( s.toString().contains("|") ) {
                        // setText here runs this watcher again. The second pass finds no '|' and
                        // only updates the icon, so the nesting stops after one level.
                        contentsEdit.setText(s.toString().replace("|", ","));
                        contentsEdit.setSelection(contentsEdit.getText().toString().trim().length());
                    }
                    contentsCancel.setVisibility(View.VISIBLE);
                } else {
                    contentsCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Same edit cycle as the contents row, with the same '|' to ',' rule, applied to the field
     * name row.
     */
    private void bindFieldNameListeners() {
        fieldNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldNameText.setVisibility(View.GONE);
                fieldNameEdit.setVisibility(View.VISIBLE);
                fieldNameEdit.setText(fieldNameText.getText().toString());
                fieldNameEdit.requestFocus();
                fieldNameEdit.setSelection(fieldNameEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(fieldNameEdit);
            }
        });
        fieldNameCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldNameEdit.setText("");
            }
        });
        fieldNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    fieldNameText.setVisibility(View.VISIBLE);
                    fieldNameEdit.setVisibility(View.GONE);
                    fieldNameCancel.setVisibility(View.GONE);
                    fieldNameText.setText(fieldNameEdit.getText().toString().trim());
                }
            }
        });
        fieldNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ( s.length() > 0 ) {
                    if ( s.toString().contains("|") ) {
                        fieldNameEdit.setText(s.toString().replace("|", ","));
                        fieldNameEdit.setSelection(fieldNameEdit.getText().toString().trim().length());
                    }
                    fieldNameCancel.setVisibility(View.VISIBLE);
                } else {
                    fieldNameCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void finish() {
        // The transition is applied after super.finish, so every way out, including the early
        // finish in onCreate, uses it.
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.iv_back: {
                // Back always saves; the screen has no path that discards edits.
                saveField();
                break;
            }
            case R.id.cl_remove: {
                // Only a record that already has a DBID is written and uploaded. It gets sync
                // status 1, a fresh access time and the update flag.
                if ( companyDetail != null && companyDetail.getCompanyDetailDBID() != null ) {
                    companyDetail.setSyncStatus(1);
                    companyDetail.setAccessDate(AppUtils.formatDate(new Date()));
                    companyDetail.setAccessDatetime(System.currentTimeMillis());
                    companyDetail.setUpdataTag(1);
                    companyDetail.setIsSystem(0);
                    detailStore.updateCompanyDetail(companyDetail);
                    // The upload takes companyDetail itself, which carries the removal status and
                    // update flags set above.
                    SyncManager.uploadCompanyDetail(companyDetail, app);
                }
                // Code 2 is returned even if nothing was written, so the caller can drop the row
                // at the echoed position.
                exit(2);
                break;
            }
        }
    }

    /**
     * Builds or updates the field from the two edit boxes and picks the result code passed to
     * exit.
     */
    private void saveField() {
        // Closing the keyboard and clearing focus first puts both rows back into display mode
        // before the values are read.
        DialogUtils.hideKeyboard(activity, fieldNameEdit);
        fieldNameEdit.clearFocus();
        contentsEdit.clearFocus();
        boolean tag = false;//是否添有内容
        // Add mode covers both a -1 position and a missing dao. It builds a fresh record with a
        // new id, create and access times, sync status 0, and the owning company id from
        // preferences.
        if (position == -1 || companyDetail == null) {
            CompanyDetailDao newDetail = new CompanyDetailDao();
            newDetail.setCompanyDetailDBID(app.generateUuid());//company_ID
            newDetail.setCreateDate(AppUtils.formatDate(new Date()));// 创建的时间
            newDetail.setCreateDatetime(System.currentTimeMillis());// 创建时间，单位为毫秒
            newDetail.setAccessDate(AppUtils.formatDate(new Date()));// 最后一次更新时间
            newDetail.setAccessDatetime(System.currentTimeMillis());// 更新时间,单位为毫秒
            newDetail.setIsSystem(0);
            newDetail.setSyncStatus(0);
            newDetail.setUpdataTag(1);//是有更新过
            newDetail.setBelongComID(preferences.getString("Company_DBID", ""));
            // tag records whether the user typed anything. With name "  " and blank contents, both
            // trim to "", so tag stays false and the screen exits with -1 while companyDetail is
            // still null.
            if ( !"".equals(fieldNameEdit.getText().toString().trim()) || !"".equals(contentsEdit.getText().toString().trim()) ) {
                tag = true;
            }
            if ( !"".equals(fieldNameEdit.getText().toString().trim()) ) {
                newDetail.setDetailName(fieldNameEdit.getText().toString().trim());
            } else {
                // A blank value gets a placeholder. Name "VAT" with blank contents saves as "VAT"
                // / "Contents".
                newDetail.setDetailName("Field Name");
            }
            if ( !"".equals(contentsEdit.getText().toString().trim()) ) {
                newDetail.setFieldContent(contentsEdit.getText().toString().trim());
            } else {
                newDetail.setFieldContent("Contents");
            }
            AppLog.logDebug("addFieldList111");
            // Only a field with some content is kept: code 1 returns it, while -1 returns no
            // field.
            if ( tag ) {
                companyDetail = newDetail;
                exit(1);
            } else {
                exit(-1);
            }
        } else {
            // Edit mode updates the passed-in object in place, including its access time. Blank
            // inputs fall back to the same placeholders, and the result is always code 0.
            companyDetail.setAccessDate(AppUtils.formatDate(new Date()));// 最后一次更新时间
            companyDetail.setAccessDatetime(System.currentTimeMillis());// 更新时间,单位为毫秒
            if ( !"".equals(fieldNameEdit.getText().toString().trim()) ) {
                companyDetail.setDetailName(fieldNameEdit.getText().toString().trim());
            } else {
                companyDetail.setDetailName("Field Name");
            }
            if ( !"".equals(contentsEdit.getText().toString().trim()) ) {
                companyDetail.setFieldContent(contentsEdit.getText().toString().trim());
            } else {
                companyDetail.setFieldContent("Contents");
            }
            companyDetail.setIsSystem(0);
            companyDetail.setUpdataTag(1);//是有更新过
            exit(0);
        }
    }

    /**
     * Packs the field, the action code and the echoed position into the result. The codes are -1
     * for nothing added, 0 for edited, 1 for added and 2 for the remove row. RESULT_OK is set for
     * every code, so the caller must read the code to tell them apart.
     */
    private void exit(int i) {
        Intent intent = new Intent();
        intent.putExtra("BusinessFieldDao", companyDetail);
        intent.putExtra("BusinessField_IsRemoveORAdd", i);
        intent.putExtra("BusinessField_Position", position);
        setResult(RESULT_OK, intent);
        finish();
    }
}
