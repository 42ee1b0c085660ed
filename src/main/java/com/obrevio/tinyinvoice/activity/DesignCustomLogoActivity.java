/*
 * Shows the application's built-in logos (app.companyLogos) in a grid and lets the user tap one to
 * mark it. Tapping next stores that index on the application object and opens
 * YourCompanyLogoActivity. selectedPosition is shared by the item click listener, the adapter's
 * getView (which shows the check mark) and onClick. Both the column count and the cell height come
 * from the isPad preference and the current orientation. screenWidth is re-read on configuration
 * changes so the two stay in step. A paused flag, set in onPause and cleared in onResume, gates
 * the next button.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

import com.obrevio.tinyinvoice.R;

import app.util.AppUtils;
import app.util.InvoiceHelper;

/**
 * Screen for choosing one of the built-in company logos; the chosen index is handed to the next
 * screen through app.setSelectedLogoIndex before YourCompanyLogoActivity starts.
 */
public class DesignCustomLogoActivity extends BaseActivity implements View.OnClickListener{
	private DesignCustomLogoActivity activity;
	private int screenWidth;
	private SharedPreferences prefs;
	
	private ImageView backButton;
	private TextView nextButton;
	
	private GridView gridView;
	private LogoGridAdapter logoAdapter;
	/**
	 * -1 means no cell has been tapped yet; onClick then falls back to index 0.
	 */
	private int selectedPosition=-1;
	
	private MyApplication app;
	
	/**
	 * While true, onClick ignores the next button, so a tap that arrives after the activity has
	 * paused starts nothing.
	 */
	boolean paused=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		InvoiceHelper.getInstance().applyExitTransition(this);
		super.onCreate(savedInstanceState);
		activity=this;
		MyApplication.activityStack.add(this);
		MyApplication.secondaryActivities.add(this);
		app=(MyApplication) getApplication();
		prefs = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
		// Phones are held in portrait. Only when isPad is true can the orientation change, which
		// is why onConfigurationChanged tests the same flag.
		if (!prefs.getBoolean("isPad", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_designcustomlogo);
		AppUtils.setStatusBarColor(this, getColor(R.color.color_ffEDEDED));
		// This is the width in pixels that getView divides by the column count to get each cell's
		// height, e.g. 1080 / 3 = 360 px on a phone.
		screenWidth=getResources().getDisplayMetrics().widthPixels;
		initView();

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only tablets rotate, so only they recompute columns. screenWidth is re-read so that
		// later getView calls size cells against the new width, e.g. landscape 1920 / 6 = 320 px.
		if (prefs.getBoolean("isPad", false)) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				screenWidth=getResources().getDisplayMetrics().widthPixels;
				gridView.setNumColumns(4);			
			}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				screenWidth=getResources().getDisplayMetrics().widthPixels;
				gridView.setNumColumns(6);
			}
		}
	}

	private void initView() {
		backButton=findViewById(R.id.designcustomlogo_back);
		nextButton=findViewById(R.id.designcustomlogo_next);
		backButton.setOnClickListener(activity);
		nextButton.setOnClickListener(activity);
		
		gridView=findViewById(R.id.designcustonlogo_gridview);
		// tablets show more columns, depending on orientation
		if (prefs.getBoolean("isPad", false)) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				gridView.setNumColumns(4);			
			}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				gridView.setNumColumns(6);
			}
		}else{
			gridView.setNumColumns(3);
		}
		// The adapter is an inner class because it reads selectedPosition, screenWidth, prefs and
		// app from the enclosing activity.
		logoAdapter=new LogoGridAdapter(activity);
		gridView.setAdapter(logoAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only one position is remembered. notifyDataSetChanged rebinds the visible cells,
				// so the check mark leaves the old cell and appears on the new one.
				selectedPosition=position;
				logoAdapter.notifyDataSetChanged();
			}
		});
	}
	
	class LogoGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private AbsListView.LayoutParams itemLayoutParams;
		/**
		 * This one holder field is reassigned on every getView call, from a new instance or the
		 * recycled view's tag, before it is used.
		 */
		private ViewHolder holder;
		
		LogoGridAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A recycled view carries its ViewHolder in its tag, so findViewById runs only when a
			// cell is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.designcustomlogo_gridview_item, null);
				holder.container=(RelativeLayout) convertView.findViewById(R.id.designcustonlogo_item_relativelayout);
				holder.imageView=(ImageView) convertView.findViewById(R.id.designcustonlogo_item_imageview);
				holder.selectImageView=(ImageView) convertView.findViewById(R.id.designcustonlogo_item_selectimageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// square-ish cells: item height follows the column count
			if (prefs.getBoolean("isPad", false)) {
				if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					// On a tablet whose orientation is neither portrait nor landscape,
					// itemLayoutParams keeps whatever a previous call assigned.
					itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenWidth/4);
				}else if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenWidth/6);
				}
			}else{
				itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenWidth/3);
			}			
			holder.container.setLayoutParams(itemLayoutParams);
			// Every bind decodes the logo again through loadLogoBitmap; no bitmap is kept between
			// calls.
			holder.imageView.setImageBitmap(loadLogoBitmap(activity, app.companyLogos[position]));
			if (selectedPosition==position) {
				holder.selectImageView.setVisibility(View.VISIBLE);
			}else{
				holder.selectImageView.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		public class ViewHolder
		{
			public RelativeLayout container;
			public ImageView imageView;
			public ImageView selectImageView;
		}

		@Override
		public int getCount() {
			// There is one cell per entry in app.companyLogos, and position indexes that array
			// directly in getView and getItem.
			return app.companyLogos.length;
		}

		@Override
		public Object getItem(int position) {
			return app.companyLogos[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
	
	// decodes a raw logo resource at a quarter of its size
	public static Bitmap loadLogoBitmap(Context activity,int rawId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel and drops alpha. inSampleSize 4 scales each side by a
        // quarter, so a 1024×1024 resource decodes to 256×256, one sixteenth of the pixels.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
        options.inSampleSize = 4;
        InputStream inputStream = activity.getResources().openRawResource(rawId);
        return BitmapFactory.decodeStream(inputStream, null, options);
    }
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() so the exit is animated with the helper's enter transition.
		InvoiceHelper.getInstance().applyEnterTransition(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.designcustomlogo_back:
			finish();
			break;
		case R.id.designcustomlogo_next:
			if (!paused) {
				// Pressing next with nothing tapped selects the first logo.
				if (selectedPosition==-1) {
					app.setSelectedLogoIndex(0);
				}else{
					app.setSelectedLogoIndex(selectedPosition);
				}
				Intent intent=new Intent(activity,YourCompanyLogoActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused=true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused=false;
	}
	
}
