/*
 * Shows the bundled EmailBody.html asset in a WebView. onCreate sets up the screen and calls
 * initView, which loads the text from loadEmailBody. The handler has no messages to handle.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;

import app.db.DatabaseAccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.AppLog;
import app.util.AppUtils;

public class TestActivity extends BaseActivity implements Handler.Callback {

	private Context context;
	private SharedPreferences prefs;
	private DatabaseAccess store;
	private MyApplication app;
	private TestActivity activity;
	private Handler handler = new Handler(TestActivity.this);
	private Boolean enabled = true;

	private boolean ready = false;

	private void initView(){
		WebView webView = findViewById(R.id.webview1);

		// Passing the HTML through Html.fromHtml and then Html.toHtml keeps only the markup that
		// android.text.Html supports; the base URL is null.
		webView.loadDataWithBaseURL(null, Html.toHtml(Html.fromHtml(loadEmailBody())), "text/html", "UTF-8", null);
	}

	/**
	 * Reads the asset in 1 KB chunks into memory and decodes it as UTF-8. If an IOException
	 * occurs, bodyString stays empty, so the page is blank.
	 */
	private String loadEmailBody (){
		String bodyString = "";
		try {
			InputStream inputStream = activity.getAssets().open("EmailBody.html");
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			bodyString = outputStream.toString("UTF-8");
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The placeholder is replaced only in the logged copy; the returned body still contains
		// {CompanyName}.
		AppLog.logDebug("emailceshi11111:" + bodyString.replace("{CompanyName}","Alex Carter"));
		return bodyString;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.activityStack.add(this);
		activity = this;
		context = this;
		app = (MyApplication) getApplication();
		app.setCurrentActivity(activity); 
		store = app.getDatabaseAccess();
		
		prefs = activity.getSharedPreferences("tinyinvoice",
				Context.MODE_PRIVATE);
		boolean ipad = prefs.getBoolean("isPad", false);
		// Phones are locked to portrait, while devices flagged "isPad" are not.
		if (ipad) {
			
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.test);
		// Set after the layout is in place.
		ready = true;
		AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.white));
		initView();
	}

	/**
	 * No message types are handled; returning true marks every message as consumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
