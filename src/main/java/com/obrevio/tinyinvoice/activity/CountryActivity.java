/*
 * Shows a scrollable list of country rows and returns the tapped one to the caller. onCreate reads
 * the index to highlight from the launching intent, builds the views, then fills the list from the
 * application's shared country table. A tap looks up that row's currency in the application's
 * currency list, hands back the country, the currency and both indexes as a RESULT_OK result, and
 * closes the screen.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.CurrencyAdapter2;

import app.util.AppUtils;
import app.util.InvoiceHelper;

public class CountryActivity extends BaseActivity{
	private CountryActivity context;
	private SharedPreferences preferences;
	private MyApplication app;
    // 布局
    private TextView titleText;
	private ImageView backButton;
	private ListView countryList;
	/**
	 * Row to highlight and scroll to. It comes from the caller's Country_index extra and defaults
	 * to 89.
	 */
	private int countryIndex;

	private SharedPreferences.Editor editor;

	private void initAdapter() {
		CurrencyAdapter2 adapter;
		adapter = new CurrencyAdapter2(context, app.countryCurrencies,countryIndex);
		countryList.setAdapter(adapter);
		// Scrolls the list so the highlighted row is in view when the screen opens.
		countryList.setSelection(countryIndex);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		backButton = (ImageView) findViewById(R.id.country_back);
		countryList = (ListView) findViewById(R.id.countrylist);
		titleText = (TextView) findViewById(com.obrevio.tinyinvoice.R.id.country_title);
		titleText.setTypeface(app.getTypeface());
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
					// Each table row holds the currency entry at column 0 and the country name at
					// column 1.
					String getCountry = app.countryCurrencies[position][1];
					String getCurrency = app.countryCurrencies[position][0];
					int getCurrencyIndex = 0;
					// Searches the whole currency list for a match. With no match the index stays
					// 0, and with duplicates the last match wins.
					for(int i=0;i<app.currencyList.length;i++) {
						if(app.currencyList[i].equals(getCurrency)) {
							getCurrencyIndex = i;
						}
					}

					Intent intent = new Intent();
					intent.putExtra("Country", getCountry);
					intent.putExtra("Country_index", position);
					intent.putExtra("Currency", getCurrency);
					intent.putExtra("Currency_index", getCurrencyIndex);
					setResult(RESULT_OK, intent);
					finish();
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyEnterTransition(CountryActivity.this);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		InvoiceHelper.getInstance().applyExitTransition(this);
		super.onCreate(savedInstanceState);
		// finish() only schedules closing, so the rest of onCreate still runs and the index falls
		// back to 89.
		if (getIntent().getExtras()==null){
			finish();
		}
		countryIndex = getIntent().getIntExtra("Country_index",89);
		
		context = CountryActivity.this;
		MyApplication.activityStack.add(this);
		app = (MyApplication)this.getApplication();
		preferences = getSharedPreferences("tinyinvoice", Activity.MODE_PRIVATE);
		// Portrait is forced unless the stored isPad flag is true.
		if(!preferences.getBoolean("isPad", false))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_country);
		AppUtils.setStatusBarColor(this, ContextCompat.getColor(context,R.color.color_ffEDEDED));

		editor = preferences.edit();
		initView();
		initAdapter();
	}
}
