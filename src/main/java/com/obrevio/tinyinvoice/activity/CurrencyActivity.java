/*
 * Shows the app's currency list with the entry at the "Currency_index" extra marked and scrolled
 * into view. Tapping a row returns that currency's name and position as an OK result. The list and
 * the adapter share app.currencyList, so a row position is also an array index.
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

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.CurrencyNameAdapter;

import app.util.AppUtils;
import app.util.InvoiceHelper;

public class CurrencyActivity extends BaseActivity{
	private CurrencyActivity activity;
	private MyApplication app;
	private ListView listView;
	private ImageView backButton;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private TextView titleView;
	/**
	 * The caller supplies this value; when the extra is absent it defaults to 151, and it is used
	 * both to mark the adapter row and to scroll the list.
	 */
	private int selectedIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		InvoiceHelper.getInstance().applyExitTransition(this);
		super.onCreate(savedInstanceState);
		if(getIntent().getExtras()==null){
			finish();
		}
		selectedIndex=getIntent().getIntExtra("Currency_index",151);
		activity=this;
		MyApplication.activityStack.add(this);
		app=(MyApplication) getApplication();
		preferences = getSharedPreferences("tinyinvoice", Activity.MODE_PRIVATE);
		// Only phones are locked to portrait; tablets keep free rotation.
		if(!preferences.getBoolean("isPad", false)){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_currency);
		AppUtils.setStatusBarColor(this,ContextCompat.getColor(activity,R.color.color_ffEDEDED));
		// The editor is created but none of the code shown here writes through it.
		preferencesEditor=preferences.edit();
		initView();
		initAdapter();
	}
	 private void initAdapter(){	
		CurrencyNameAdapter currencyadapter=new CurrencyNameAdapter(activity, app.currencyList, selectedIndex);
		listView.setAdapter(currencyadapter);
		// Scrolls the list so the selected currency's row is placed at the top instead of the
		// start of the list.
		listView.setSelection(selectedIndex);
	}

	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyEnterTransition(this);
	}
	private void initView(){
		 backButton=(ImageView) findViewById(R.id.currency_back);
		 listView=(ListView) findViewById(R.id.currencylist);
		 titleView=(TextView) findViewById(R.id.currency_title);
		 titleView.setTypeface(app.getTypeface());
		 backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		 
		 // The result carries both the name and the position, so a caller can pass the position
		 // back as "Currency_index" to reopen the list at the same currency.
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				String currency = app.currencyList[position];
			    Intent intent = new Intent();

				intent.putExtra("Currency", currency);
				intent.putExtra("Currency_index",position);
				activity.setResult(RESULT_OK, intent);
				activity.finish();
			}
		});
	}

}
