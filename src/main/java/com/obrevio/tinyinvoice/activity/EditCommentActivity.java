/*
 * Lets the user edit one text value passed in the "BUSINESS" extra and hands it back to the
 * caller. onCreate reads the extra and builds the views only when extras exist; initViews
 * pre-fills the field and opens the keyboard. onClick then either returns the trimmed text with
 * RESULT_OK or closes without setting a result.
 */
package com.obrevio.tinyinvoice.activity;

import app.util.DialogUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;

public class EditCommentActivity extends BaseActivity implements
		View.OnClickListener {

	private EditCommentActivity activity;
	private ImageView backButton;
	private MyApplication application;
	private EditText editText;
	private ImageView saveButton;
	private TextView titleView;
	private String business;

	@Override
	public void onClick(View view) {
		Intent intent;
		switch(view.getId()) {
		case R.id.editbusiness_back:
			finish();
			// Overriding the transition right after finish gives no enter animation and slides
			// this screen out to the right; the same pair is used on every exit path.
			activity.overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.editbusiness_save:
			intent = new Intent();
			// Surrounding whitespace is dropped, so " shop " comes back as "shop".
			intent.putExtra("BUSINESS", editText.getText().toString().trim());
			setResult(Activity.RESULT_OK, intent);
			finish();
			activity.overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		MyApplication.activityStack.add(this);
		application = (MyApplication) getApplication();
		preferences = getSharedPreferences("tinyinvoice", 
				MODE_PRIVATE);
		// An absent "isPad" flag counts as false, so the screen is locked to portrait unless the
		// flag is stored as true.
		if (preferences.getBoolean("isPad", false)) {
		} else {
			//手机设置竖屏
	  		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		
		setContentView(R.layout.activity_editcomment);
		if (this.getIntent().getExtras() != null) {
			business = getIntent().getExtras().getString("BUSINESS");
			   this.initViews();
		} else {
			// With no extras there is nothing to edit, so the screen closes before any view is
			// wired.
			this.finish();
			return;
		}
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.editbusiness_back);
		editText = (EditText) findViewById(R.id.editbusiness_edittext);
		editText.setText(business);
		saveButton = (ImageView) findViewById(R.id.editbusiness_save);
		titleView = (TextView) findViewById(R.id.editbusiness_title);
		titleView.setTypeface(application.getTitleTypeface());
		// Placing the cursor after the last character lets typing continue the existing text.
		editText.setSelection(editText.getText().toString().length());
//		激活输入框
		editText.requestFocus();
		DialogUtils.showSoftInput(editText);
		backButton.setOnClickListener(activity);
		saveButton.setOnClickListener(activity);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			activity.overridePendingTransition(0, R.anim.base_slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}
