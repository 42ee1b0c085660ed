/*
 * Shows two switches: one turns shipping fields on or off, and the other, visible only while the
 * first is on, controls whether they appear on exported PDFs. Each toggle commits its preference
 * at once and, when a company SettingDao exists, stores it there as 1 or 0 and sets
 * settingsChanged. Leaving by the back button or back key goes through exit, which writes the DAO
 * to the database and uploads it through SyncManager only when something changed, and then
 * finishes.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.SettingDao;

import app.util.SyncManager;
import app.util.InvoiceHelper;

@Deprecated
public class ShippingFieldsActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView fieldNameView;
    private TextView pdfNameView;
    private Switch fieldSwitch;
    private Switch pdfSwitch;
    private ImageView backButton;
    private MyApplication app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private SettingDao settingDao;
    private ShippingFieldsActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;
        MyApplication.activityStack.add(activity);
        app = ((MyApplication)getApplication());
        prefs = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        boolean pad=prefs.getBoolean("isPad",false);
        if (!pad) {//手机
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_shippingfields);
        init();
    }

    private void init() {
        // The lookup can come back null; then toggles only update preferences and settingsChanged
        // stays false.
        settingDao = app.getDatabaseAccess().getSettingByCompanyId(prefs.getString("currentCompany_DBID", ""));
        titleView = (TextView) findViewById(R.id.shipping_field_title);
        backButton = (ImageView) findViewById(R.id.shipping_field_back);
        fieldNameView = (TextView) findViewById(R.id.field_name);
        pdfNameView = (TextView) findViewById(R.id.onpdf_name);
        fieldSwitch = (Switch) findViewById(R.id.field_switch);
        pdfSwitch = (Switch) findViewById(R.id.onpdf_switch);
        backButton.setOnClickListener(this);

        titleView.setText(activity.getString(R.string.shippingfields));
        fieldNameView.setText(activity.getString(R.string.shippingfields));
        pdfNameView.setText(activity.getString(R.string.shippingfield_pdf));

        // The PDF row's visibility follows the stored shipping-fields value, which defaults to off
        // when never set.
        fieldSwitch.setChecked(prefs.getBoolean("setting_shippingfields", false));
        if (!fieldSwitch.isChecked()) {
            pdfNameView.setVisibility(View.GONE);
            pdfSwitch.setVisibility(View.GONE);
        } else {
            pdfSwitch.setVisibility(View.VISIBLE);
            pdfNameView.setVisibility(View.VISIBLE);
        }
        // Defaults to on when never set. Both switches get their initial state before the
        // listeners are attached, so loading writes nothing back.
        pdfSwitch.setChecked(prefs.getBoolean("setting_shipping_exported_pdf", true));

        fieldSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean Checked) {
                if (!Checked) {
                    pdfNameView.setVisibility(View.GONE);
                    pdfSwitch.setVisibility(View.GONE);
                } else {
                    pdfSwitch.setVisibility(View.VISIBLE);
                    pdfNameView.setVisibility(View.VISIBLE);
                }
                prefsEditor.putBoolean("setting_shippingfields", Checked);
                prefsEditor.commit();
                if (settingDao != null) {
                    if (Checked) {
                        settingDao.setShippingfields(1);
                    } else {
                        settingDao.setShippingfields(0);
                    }
                    // Set only when a DAO exists, so exit never reaches the database write or
                    // upload without one.
                    settingsChanged = true;
                }
            }
        });
        pdfSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean Checked) {
                prefsEditor.putBoolean("setting_shipping_exported_pdf", Checked);
                prefsEditor.commit();

                if (settingDao != null) {
                    if (Checked) {
                        settingDao.setShippingfield_onpdf(1);
                    } else {
                        settingDao.setShippingfield_onpdf(0);
                    }
                    settingsChanged = true;
                }

            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Tells exit whether either switch changed a DAO value since the screen opened.
     */
    boolean settingsChanged = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shipping_field_back:
                exit();
                break;

            default:
                break;
        }
    }

    /**
     * Writes to the database first, then uploads the same DAO, then finishes; when nothing was
     * toggled, it only finishes.
     */
    private void exit() {
        if (settingsChanged) {
            if (settingDao != null) {
                app.getDatabaseAccess().updateSetting(settingDao);
            }
            SyncManager.uploadSetting(settingDao, app);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

}
