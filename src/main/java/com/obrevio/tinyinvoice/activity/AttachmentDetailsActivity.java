/*
 * Shows and edits one attachment that the caller passes in as a serialized AttachmentDao plus its
 * list position. onCreate reads both extras, and initView then fills the title and description
 * fields and loads the image file through Picasso. The close button writes the edited text back
 * into the dao and into the shared mapp holder, then returns the dao, position and a remove flag
 * as RESULT_OK. The remove row returns the same extras with the flag set but skips saving. Tapping
 * the image opens AttachmentImageShowActivity with the file path.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.squareup.picasso.Picasso;

import java.io.File;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

public class AttachmentDetailsActivity extends BaseActivity implements View.OnClickListener{

	private AttachmentDetailsActivity	activity;
	private MyApplication				application;
	private SharedPreferences			preferences;
	private SharedPreferences.Editor	editor;

	private ImageView					closeButton;
	private TextView					titleView;

	private RelativeLayout				imageRelativeLayout;
	private ImageView					imageView;

	private RelativeLayout				titleLayout;
	private EditText					titleEditText;

	private RelativeLayout				descriptionLayout;
	private EditText					bodyEditText;

	private ConstraintLayout			removeLayout;

	private AttachmentDao				attachmentDao;
	/**
	 * Zero-based index of the attachment in the caller's list, read from "Attachment_Position"
	 * (default 0). It is used for the default name and echoed back in the result.
	 */
	private int							position		= 0;
	private ImageView					detailImageView;

	/**
	 * A blank title keeps the existing name. Only if that name is also empty does it get a default
	 * of the attachment string plus " #" and position+1, so position 2 gives "… #3". A non-blank
	 * title replaces the name. The description is always replaced by the trimmed body text, so
	 * clearing the field clears it.
	 */
	private void saveAttachment() {
		// Sets the is_attachment_save flag with a synchronous commit before the dao is updated.
		editor.putBoolean("is_attachment_save", true);
		editor.commit();

		if ("".equals(titleEditText.getText().toString().trim())) {
			if ("".equals(attachmentDao.getImageName())) {
				attachmentDao.setImageName(activity.getResources().getString(R.string.attachment) + " #" + (position + 1));
			}
		}else{
			attachmentDao.setImageName(titleEditText.getText().toString().trim());
		}

		attachmentDao.setImageDescription(bodyEditText.getText().toString().trim());
		mapp.setAttachmentDao(attachmentDao);
	}

	/**
	 * These keys must match what the calling activity reads back. The result code is always
	 * RESULT_OK, and only the boolean tells a removal from a normal close.
	 */
	private void finishWithResult(boolean isRemove) {
		Intent intent = new Intent();
		intent.putExtra("AttachmentDao", attachmentDao);
		intent.putExtra("Attachment_Position", position);
		intent.putExtra("isRemove_Attachment", isRemove);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initView() {
		closeButton = (ImageView) findViewById(R.id.attachmentDetail_close);
		titleView = (TextView) findViewById(R.id.attachmentDetail_title);
		imageRelativeLayout = (RelativeLayout) findViewById(R.id.attachment_image_rl);
		imageView = (ImageView) findViewById(R.id.attachmentDetail_imageview);
		titleLayout = (RelativeLayout) findViewById(R.id.attachment_title_rl);
		titleEditText = (EditText) findViewById(R.id.attachmentDetail_title_edittext);
		descriptionLayout = (RelativeLayout) findViewById(R.id.attachmentDetail_description_rl);
		bodyEditText = (EditText) findViewById(R.id.attachmentDetail_body_edittext);
		removeLayout = (ConstraintLayout) findViewById(R.id.remove_layout);
		detailImageView = (ImageView) findViewById(R.id.imagedetail);

		closeButton.setOnClickListener(this);
		imageRelativeLayout.setOnClickListener(this);
		titleLayout.setOnClickListener(this);
		descriptionLayout.setOnClickListener(this);
		removeLayout.setOnClickListener(this);

		// This relies on attachmentDao already being set from the intent, so initView has to run
		// after onCreate has read the extras.
		File imageFile = new File(attachmentDao.getImagePath());

		titleEditText.setText(attachmentDao.getImageName());
		bodyEditText.setText(attachmentDao.getImageDescription());

		// 2131231199 is passed as a raw resource id to Picasso's placeholder(...) call; it has to match the
		// current R values.
		Picasso.with(activity).load(imageFile).placeholder(2131231199).into(imageView);
	}

	/**
	 * Every close path, including finishWithResult, goes through this override, so the helper's
	 * transition is applied on each exit.
	 */
	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyEnterTransition(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The close button saves the edits before returning them, whereas the remove row returns
		// the dao as it was received.
		case R.id.attachmentDetail_close:
			saveAttachment();
			finishWithResult(false);
			break;
		case R.id.attachment_image_rl:
			// When AppUtils.canShowImage() is false, tapping the image does nothing.
			if(AppUtils.canShowImage()) {
				Intent intent = new Intent(activity, AttachmentImageShowActivity.class);
				intent.putExtra("Attachment_ImagePath", attachmentDao.getImagePath());
				startActivity(intent);
			}
			break;
		case R.id.attachmentDetail_description_rl:
			// Puts the cursor at the end of the trimmed text and opens the soft keyboard.
			bodyEditText.requestFocus();
			bodyEditText.setSelection(bodyEditText.getText().toString().trim().length());
			DialogUtils.showKeyboard(bodyEditText);
			break;
		case R.id.remove_layout:
			finishWithResult(true);
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		InvoiceHelper.getInstance().applyExitTransition(this);
		super.onCreate(savedInstanceState);

		activity = this;
		application = (MyApplication) getApplication();
		// Registers this screen in the application's activity stack and marks it as the current
		// activity.
		MyApplication.activityStack.add(this);
		application.setCurrentActivity(activity);

		preferences = activity.getSharedPreferences("tinyinvoice", Activity.MODE_PRIVATE);
		editor = preferences.edit();
		// The screen is locked to portrait unless the isPad preference is true.
		if (!preferences.getBoolean("isPad", false)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}else {
			// The dao arrives as a Serializable under the same "AttachmentDao" key that
			// finishWithResult uses for the result.
			attachmentDao = (AttachmentDao) intent.getExtras().getSerializable("AttachmentDao");
			position = intent.getIntExtra("Attachment_Position", 0);
		}
		if (attachmentDao == null){
			finish();
		}

		setContentView(R.layout.activity_attachmentdetails);

		AppUtils.setStatusBarColor(this,getColor(R.color.color_ffEDEDED));

		initView();

	}


}
