/*
 * Shows the list of languages with the current one highlighted, lets the user tap a row to change
 * a pending choice, and applies it only when save is pressed. selectedIndex starts from
 * LocaleManager, changes with row taps, and on save is passed to LanguageHelper before the main
 * screen is relaunched; back leaves without applying it.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.CurrencyAdapter;

import app.util.AppUtils;
import app.util.InvoiceHelper;
import app.util.LanguageHelper;
import app.util.LocaleManager;
import app.util.SyncManager;

public class LanguageActivity extends BaseActivity {
	private LanguageActivity activity;
	private ListView languageList;
	private TextView titleText;
	private TextView saveButton;
	private ImageView backButton;
	private int selectedIndex;
	private MyApplication app;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	CurrencyAdapter adapter;
	
	//initialization view object
	private void initView() {
		backButton = (ImageView) findViewById(R.id.language_back);
		languageList = (ListView) findViewById(R.id.languagelist);
		titleText = (TextView) findViewById(R.id.language_title);
		saveButton = (TextView) findViewById(R.id.language_save);
		titleText.setText(activity.getResources().getString(R.string.language));
		titleText.setTypeface(app.getTypeface());
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks that a language was chosen and lowers the stored count by one; with no
				// stored count the default 1 becomes 0.
				prefsEditor.putBoolean("islanguage",true);
				prefsEditor.putInt("count",prefs.getInt("count",1)-1);
				prefsEditor.commit();

				// Background sync work is stopped before the language changes and the main screen
				// is relaunched.
				SyncManager.forceStopExecutors();
				LanguageHelper.setLanguage(activity.getApplication(),selectedIndex);
				Main_Activity.launch(activity,app);
			}
		});

		languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only the highlighted row changes here; nothing is stored until save.
				selectedIndex = position;
				adapter.setSelectedIndex(selectedIndex);
				adapter.notifyDataSetChanged();

			}
		});

	}
	private void initAdapter(){
		// The adapter receives the initial index so the current language is highlighted, and
		// setSelection scrolls the list to it.
		adapter = new CurrencyAdapter(activity, LanguageHelper.getLanguageLabels(activity), selectedIndex);
		languageList.setAdapter(adapter);
		languageList.setSelection(selectedIndex);
	}
	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyExitTransition(this);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		InvoiceHelper.getInstance().applyEnterTransition(this);
		super.onCreate(savedInstanceState);
		activity = this;
		MyApplication.activityStack.add(this);
		app = (MyApplication) getApplication();
		prefs = activity.getSharedPreferences("tinyinvoice",
				Context.MODE_PRIVATE);
		// Forced to portrait unless the stored isPad flag is set.
		if(!prefs.getBoolean("isPad", false)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_language);
		AppUtils.setStatusBarColor(this, ContextCompat.getColor(activity, R.color.color_ffEDEDED));
		prefsEditor = prefs.edit();
		// Must be read before initAdapter, which uses it for the highlight.
		selectedIndex = LocaleManager.getInstance(activity).getLanguageSelection();
		initView();
		initAdapter();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the exit transition and the key is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
