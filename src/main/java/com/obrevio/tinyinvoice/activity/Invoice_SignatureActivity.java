/*
 * Lets the user draw a signature on a landscape canvas, optionally starting from an existing
 * signature image whose path arrives in the launch intent, and returns the resulting path and the
 * unchanged source code to the caller. onCreate reads the extras, bindViews decodes any existing
 * image, and onWindowFocusChanged builds the DrawView once the frame has a size. DrawView strokes
 * into an off-screen bitmap and marks the signature non-empty when a stroke ends. Save writes that
 * bitmap as a PNG and records its path in shared preferences under a key that depends on whether
 * the current invoice is a copy. Delete only clears the canvas and flags the old signature; its
 * file and preference are removed on save.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;

public class Invoice_SignatureActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout signLayout;
	private TextView saveButton;
	private TextView cancelButton;
	private TextView deleteButton;
	private TextView hintText;
	private FrameLayout contentFrame;
	private Bitmap signBitmap;
	private Invoice_SignatureActivity activity;
	private MyApplication app;
	
	//存儲信息
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	private String invoiceType="";
	private String invoiceNumber ="";
	private String invoiceId ="";
	private String invoiceSign="";
	/**
	 * True while the canvas still shows an image loaded from the caller; the first touch on the
	 * canvas wipes it through DrawView.clearIfPending.
	 */
	private boolean hasExistingSign =true;
	/**
	 * Save writes a file only when this is false; it turns false when an existing image is loaded
	 * or a stroke is finished, and true again on delete.
	 */
	private boolean signEmpty =true;
	/**
	 * Set by the delete button so that save first removes the old file and preference before
	 * writing anything new.
	 */
	private boolean signDeleted = false;
	/**
	 * Passed back to the caller unchanged in the result.
	 */
	private int signSource =0;
	private DrawView drawView;
	
	/**
	 * Width and height handed to BitmapUtils.decodeBitmap when the existing signature is loaded.
	 */
	private static int SIGN_SIZE = 800; 
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 退出
	 */
	private void exit(){
		Intent intent = new Intent();
		// Normalised so the caller always receives a string; an empty string means no signature.
		if(invoiceSign==null){
			invoiceSign = "";
		}
		intent.putExtra("sign_invoiceSign", invoiceSign);
		intent.putExtra("sign_source", signSource);
		// -1 is Activity.RESULT_OK, so cancel and save both return a result with the current path.
		setResult(-1, intent);
		finish();
	}
	/**
	 * 显示或隐藏内容区
	 * 
	 * @param reset
	 */
	private void resetHint(boolean reset) {
		AppLog.logDebug("ResetHint:"+reset);
		// true shows the hint text; false hides it and makes the drawing frame visible if it was
		// invisible.
		if (reset) {
			if (hintText.getVisibility() == View.GONE) {
				hintText.setVisibility(View.VISIBLE);
			}
			if (contentFrame.getVisibility() == View.VISIBLE) {
			}
		} else {
			if (hintText.getVisibility() == View.VISIBLE) {
				hintText.setVisibility(View.GONE);
			}
			if (contentFrame.getVisibility() == View.INVISIBLE) {
				contentFrame.setVisibility(View.VISIBLE);
			}
		}
	}
	private void bindViews() {
		signLayout = (RelativeLayout)findViewById(R.id.relativeLayout3);
		contentFrame = (FrameLayout) findViewById(R.id.contents);
		hintText = (TextView) findViewById(R.id.sign_text);
		saveButton = (TextView) findViewById(R.id.sign_save);
		deleteButton = (TextView) findViewById(R.id.sign_delete);
		cancelButton = (TextView) findViewById(R.id.sign_cancel);
		
		hintText.setText(activity.getResources().getString(R.string.sign_text));
		
		cancelButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		hintText.setOnClickListener(this);
		contentFrame.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		signEmpty = true;
		// With a stored path the hint is hidden and the decoded image becomes the starting canvas;
		// otherwise the canvas starts blank with the hint shown.
		if(invoiceSign!=null&&!invoiceSign.equals("")){
			signBitmap = BitmapUtils.decodeBitmap(invoiceSign, SIGN_SIZE, SIGN_SIZE);
			hintText.setVisibility(View.GONE);
			contentFrame.setVisibility(View.VISIBLE);
			hasExistingSign = true;
			signEmpty = false;
		}else{
			signBitmap= null;
			hasExistingSign = false;
			hintText.setVisibility(View.VISIBLE);
			contentFrame.setVisibility(View.VISIBLE);
		}
		
		
		hintText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
					if(drawView.getBitmap()!=null){
						resetHint(false);
					}else{
						resetHint(true);
					}
				}
				// Returning false leaves the touch unconsumed so the click listeners still receive
				// it.
				return false;
			}
		});
	}
	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyExitTransition(this);
	}
	public void clearSignature(){
		try{
			
			String prefsType = prefs.getString("invoiceType_and_Number", "");
			File	file;
			// Deletes the file at the known path or, without one, at the path built from the
			// invoice fields; for type "INV", number "7" and id "abc" that is
			// <root>/TinyInvoice/invoicesPhoto/INV_7/abc_sign.png.
			if(invoiceSign != null && !"".equals(invoiceSign)){
				file = new File(invoiceSign);
			}else{
				String fileUrl = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto/"+
						invoiceType+"_"+invoiceNumber+"/";
				String picFileName = invoiceId+"_sign.png";
				file = new File(fileUrl+picFileName);
			}
			
			if(file.exists()){
				file.delete();
			}
			// The preference key depends on whether the current invoice is a copy; the same choice
			// is made in saveSignature.
			if(prefs.getBoolean("current_invoice_isCopy", false)){
				prefsEditor.putString("copyinvoiceSgin", null);
				prefsEditor.commit();
			}else{
				prefsEditor.putString("invoiceSgin", null);
				prefsEditor.commit();
			}
			invoiceSign="";
			app.getDrawViewDataDao().setInvoiceSign(null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_save:
			// Clearing runs before saving so that, if nothing was drawn after the delete,
			// signEmpty stays true, saveSignature writes nothing and the caller receives an empty
			// path.
			if(signDeleted){
				clearSignature();
			}
			saveSignature();
			exit();
			break;
		case R.id.sign_cancel:
			exit();
			break;
		// Files are not touched here, so cancelling after a delete keeps the stored signature.
		case R.id.sign_delete:
			drawView.clearCanvas();
			signDeleted = true;
			resetHint(true);
			signEmpty = true;
			hasExistingSign = false;
			break;

		default:
			break;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The enter transition is applied before super.onCreate.
		InvoiceHelper.getInstance().applyEnterTransition(Invoice_SignatureActivity.this);
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if(b==null){
			this.finish();
		}
		activity = this;
		invoiceType = getIntent().getExtras().getString("sign_invoiceType","");
		invoiceSign =  getIntent().getExtras().getString("sign_invoiceSign","");
		invoiceNumber =  getIntent().getExtras().getString("sign_invoiceNumber","");
		invoiceId = getIntent().getExtras().getString("sign_invoiceID","");
		// The extras are read before bindViews, which depends on invoiceSign.
		signSource = getIntent().getExtras().getInt("sign_source", 0);
		MyApplication.activityStack.add(activity);
		app = (MyApplication) this.getApplication();
		prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_invoice_sign);
		AppUtils.setStatusBarStyle(this, getColor(R.color.color_ffEDEDED), true);
		signDeleted = false;
		bindViews();
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		AppLog.logSecondary(""+hasFocus+"111111");
		// The frame has its measured size only once the window has focus, which is why the canvas
		// is built here. It is built only once, so later focus changes keep the current drawing.
		if(drawView == null){
			drawView = new DrawView(activity,contentFrame.getWidth(),contentFrame.getHeight(),signBitmap);
			contentFrame.addView(drawView);
		}
	}
	/**
	 * 保存签名
	 */
	public void saveSignature(){
		try{
			
			if(!signEmpty){
				// The download directory is the default; an existing path outside it, or no
				// logged-in Parse user, switches to invoicesPhoto. For example, with invoiceSign
				// "<root>/TinyInvoice/invoicesPhoto/x.png" the new file goes to
				// invoicesPhoto/<id>_sign.png.
				String fileUrl = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/download/";
				String picFileName = invoiceId+"_sign.png";
				if(invoiceSign!=null&&!invoiceSign.equals("")&&!invoiceSign.contains(fileUrl)){
					fileUrl = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto/";
				}
				if (ParseUser.getCurrentUser() == null) {
					fileUrl = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto/";
				}
				//判断文件是否存在存在则删除
				File file = new File(fileUrl+picFileName);
				// Any earlier file is removed and recreated so the new PNG fully replaces it.
				if(file.exists()){
					file.delete();
				}
				file = new File(fileUrl+picFileName);
		        file.createNewFile();
                boolean compress = false;
                
                if(drawView.getBitmap()!=null){
                	// 将数据写入文件
                    FileOutputStream ostream = new FileOutputStream(file);
                    compress= drawView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, ostream);
                    ostream.close();
                }
                // The path is stored and returned only when the bitmap existed and the PNG write
                // reported success.
                if(compress){
                	if(prefs.getBoolean("current_invoice_isCopy", false)){
        				prefsEditor.putString("copyinvoiceSgin", fileUrl+picFileName);
        				prefsEditor.commit();
        			}else{
        				prefsEditor.putString("invoiceSgin", fileUrl+picFileName);
        				prefsEditor.commit();
        			}
                	invoiceSign = fileUrl+picFileName;
                }
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	
	}
	
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Every requested orientation is replaced by landscape, so the canvas size stays fixed.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	/**
	 * 自定义VIEW
	 *
	 */
	public class DrawView extends View {
		private int viewWidth;
		private int viewHeight;
		private Canvas canvas;
		private Paint paint;

		private float lastX;
		private float lastY;

		private int paintColor = Color.BLACK;
		private int canvasColor = Color.WHITE;
		private Bitmap bitmap;
		private int bitmapWidth; 
		private int bitmapHeight;

		private Path path;

		private boolean drawing = false;

		public DrawView(Context context, int width, int height,Bitmap bitmap) {
			super(context);
			viewWidth = width;
			viewHeight = height;
			this.bitmap = bitmap;
			init();
		}

		/**
		 * 设置画笔颜色
		 * 
		 * @param color
		 *            显示颜色值
		 */
		public void setPaintColor(int color) {
			paintColor = color;
		}

		/**
		 * 设置画板颜色
		 * 
		 * @param color
		 *            显示颜色值
		 */
		public void setCanvasColor(int color) {
			canvasColor = color;
		}

		/**
		 * 初始化画笔
		 */
		private void init() {
			try{
				paint = new Paint(Paint.DITHER_FLAG);
				paint.setAntiAlias(true);// 设置画笔抗锯齿
				paint.setStrokeWidth(8);// 设置画笔的线宽
				paint.setDither(true);
				paint.setStyle(Paint.Style.STROKE);// 设置在描画路径时的样式
				paint.setStrokeJoin(Paint.Join.ROUND);// 设置画笔拐点处为圆角
				paint.setStrokeCap(Paint.Cap.ROUND);// 设置线尾为圆角
				paint.setColor(paintColor);
				path = new Path();
				
				if(bitmap == null){
					bitmap = Bitmap.createBitmap(viewWidth, viewHeight,Bitmap.Config.ARGB_8888);//创建一张画布
				}else{
					// A mutable copy is needed because a Canvas can only draw into a mutable
					// bitmap.
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
				// Cached for onDraw, which centres the bitmap inside the view.
				bitmapHeight = bitmap.getHeight();
				bitmapWidth = bitmap.getWidth();
				
			
				canvas = new Canvas(bitmap);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		/**
		 * 清空画布
		 */
		public void clearCanvas() {
			// The old bitmap is recycled, then init builds a fresh blank one at the view size.
			if(!bitmap.isRecycled()){
				bitmap.recycle();
				System.gc();
			}
			bitmap=null;
			path.reset();
			path.reset();
			init();
			invalidate();
		}
		public void clearIfPending() {
			// Runs only once for a loaded image: the first touch swaps it for a blank canvas and
			// clears the flag.
			if(hasExistingSign){
				
				if(!bitmap.isRecycled()){
					bitmap.recycle();
					System.gc();
				}
				bitmap=null;
				path.reset();
				path.reset();
				init();
				invalidate();
				hasExistingSign = false;
			}
		}
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			canvas.drawColor(canvasColor);
			// Integer offsets centre the bitmap; a 1000 px wide view with an 800 px bitmap draws
			// it at x = 100.
			canvas.drawBitmap(bitmap, (viewWidth-bitmapWidth)/2, (viewHeight-bitmapHeight)/2, paint);
			canvas.drawPath(path, paint);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);

		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			float eventX = event.getX();
			float eventY = event.getY();
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				AppLog.logSecondary("ACTION_DOWN");
				// A loaded signature is discarded before the new stroke begins.
				clearIfPending();
				path.reset();// 重置清除Path对象
				path.moveTo(eventX, eventY);
				lastX = eventX;
				lastY = eventY;
				drawing = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// 绘制贝塞尔曲线
				path.quadTo(lastX, lastY, eventX, eventY);
				lastX = eventX;
				lastY = eventY;
				drawing = true;
				AppLog.logSecondary("ACTION_MOVE");
				break;
			case MotionEvent.ACTION_UP:

				AppLog.logSecondary("ACTION_UP");
				path.lineTo(lastX, lastY);
				// Committing the path into the bitmap makes the stroke permanent and part of what
				// saveSignature writes.
				canvas.drawPath(path, paint);
				
				path.reset();
				drawing = false;
				signEmpty = false;
				break;
			}

			invalidate();
			// Consuming every event, ACTION_DOWN included, keeps the move and up events coming to
			// this view.
			return true;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public boolean getDrawState() {
			return drawing;
		}
	}
}
