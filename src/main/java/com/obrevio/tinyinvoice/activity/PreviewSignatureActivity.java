/*
 * Lets the user draw, clear and save a signature image for the invoice held in
 * app.getDrawViewDataDao(). onCreate loads that data and initViews either shows the stored
 * signature or a prompt, then onWindowFocusChanged creates one DrawView sized to the measured
 * container. Touch strokes are drawn into DrawView's bitmap; saveSignature writes it as PNG and
 * records the path, while deleteSignature removes the file and clears those records. The activity
 * fields hasSignature and signatureEmpty are shared: DrawView changes them on touch and the
 * activity reads them when saving and resets them on delete.
 */
package com.obrevio.tinyinvoice.activity;

import app.util.BitmapUtils;
import app.util.InvoiceFiles;
import app.util.AppLog;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.DrawViewDataDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Signature editor for one invoice. Invoice data comes from app.getDrawViewDataDao(). The drawn
 * bitmap is saved as "<invoiceId>_sign.png", and its path is stored in preferences and, in some
 * cases, in the database.
 */
public class PreviewSignatureActivity extends BaseActivity implements View.OnClickListener {

    private PreviewSignatureActivity activity;
    private MyApplication app;
    private SharedPreferences.Editor editor;
    private TextView signText, saveText;
    private ImageView deleteButton, backButton;
    private FrameLayout contentLayout;
    private DrawView signatureView;
    private Bitmap signBitmap;
    private String invoiceType = "", invoiceSign, invoiceNumber = "",invoiceId = "";
    private DrawViewDataDao drawData;
    /**
     * Passed to BitmapUtils.decodeFile as both size bounds when loading a stored signature.
     */
    private static int signatureSize = 800;
    /**
     * hasSignature is true while a stored signature is shown and not yet replaced; signatureEmpty
     * keeps saveSignature from writing until a stroke ends or a stored signature is loaded.
     */
    private boolean hasSignature = true, signatureEmpty = true;

    private void initViews() {
        // finish only schedules closing, so with null drawData the rest of this method still runs
        // with the empty field defaults.
        if (drawData != null) {
            invoiceType = drawData.getInvoiceType();
            invoiceSign = drawData.getInvoiceSign();
            invoiceNumber = drawData.getInvoiceNumber();
            invoiceId = drawData.getInvoiceID();
        } else {
            finish();
        }

        contentLayout = (FrameLayout) this.findViewById(R.id.contents);
        signText = (TextView) this.findViewById(R.id.sign_text);
        saveText = (TextView) this.findViewById(R.id.sign_save);
        deleteButton = (ImageView) this.findViewById(R.id.sign_delete);
        backButton = (ImageView) this.findViewById(R.id.sign_back);

        signText.setText(activity.getResources().getString(
                R.string.sign_text));
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        signText.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        signatureEmpty = true;
        // A non-empty stored path shows the drawing area with that image; otherwise the prompt
        // text stays and the area is hidden until sign_text is tapped.
        if (invoiceSign != null && !invoiceSign.equals("")) {
            signBitmap = BitmapUtils.decodeFile(invoiceSign, signatureSize,
                    signatureSize);
            signText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            hasSignature = true;
            signatureEmpty = false;
        } else {
            signBitmap = null;
            hasSignature = false;
            signText.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Keeps finished strokes in an off-screen bitmap and the stroke in progress in a Path, and
     * draws both on every repaint.
     */
    public class DrawView extends View {

        private Path path;
        private Paint paint;
        private Bitmap bitmap;
        private Canvas canvas;
        private float lastX;
        private float lastY;
        private boolean drawing = false;
        private int viewWidth, viewHeight;
        private int paintColor = Color.BLACK;
        private int canvasColor = Color.WHITE;
        private int bitmapWidth, bitmapHeight;

        public DrawView(Context context, final int width, final int height,
                        Bitmap b) {
            super(context);
            viewWidth = width;
            viewHeight = height;
            bitmap = b;
            initPaint();
        }

        /**
         * Any exception is printed and swallowed, so fields set before the failure keep their
         * values.
         */
        private void initPaint() {
            try {
                paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(10);
                paint.setDither(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(paintColor);

                path = new Path();
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                            Bitmap.Config.ARGB_8888);
                } else {
                    // Canvas can only draw into a mutable bitmap, so a decoded signature is copied
                    // as a mutable ARGB_8888 bitmap.
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);// 让bitmap重新设为可编辑
                }

                bitmapHeight = bitmap.getHeight();
                bitmapWidth = bitmap.getWidth();

                canvas = new Canvas(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void clear() {
            // Nulling the bitmap first makes initPaint allocate a fresh blank bitmap instead of
            // copying the old strokes.
            bitmap = null;
            path.reset();
            path.reset();
            initPaint();
            invalidate();
        }

        public void clearOnFirstTouch() {
            // Acts only while hasSignature is true, so the first touch on a loaded signature wipes
            // it and later touches add strokes.
            if (hasSignature) {
                bitmap = null;
                path.reset();
                path.reset();
                initPaint();
                invalidate();
                hasSignature = false;
            }
        }

        public Bitmap getBitmap() {

            return bitmap;
        }

        public boolean getDrawState() {
            return drawing;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(canvasColor);
            // Centres the bitmap in the view; a new bitmap has the view's size so left and top are
            // 0, while a 600 px wide signature in a 1000 px view gets left 200.
            int left = (viewWidth - bitmapWidth) / 2;
            int top = (viewHeight - bitmapHeight) / 2;
            canvas.drawBitmap(bitmap, left, top, paint);
            canvas.drawPath(path, paint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // DOWN starts a path at the touch point, MOVE adds a quadratic segment that uses the
            // previous point as control point, and UP draws the path into the bitmap, resets it
            // and marks the signature as not empty.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    path.quadTo(lastX, lastY, x, y);
                    lastX = x;
                    lastY = y;
                    drawing = true;
                    AppLog.logDebug("ACTION_MOVE");
                }
                break;
                case MotionEvent.ACTION_DOWN:
                    AppLog.logDebug("ACTION_DOWN");
                    clearOnFirstTouch();
                    path.reset();
                    path.moveTo(x, y);
                    lastX = x;
                    lastY = y;
                    drawing = true;
                    break;
                case MotionEvent.ACTION_UP: {
                    AppLog.logDebug("ACTION_UP");
                    path.lineTo(lastX, lastY);
                    canvas.drawPath(path, paint);
                    path.reset();
                    drawing = false;
                    signatureEmpty = false;
                }
                break;
                default:
                    break;
            }
            // Schedule a repaint.
            invalidate();
            // Returning true keeps this view receiving the MOVE and UP events of the same gesture.
            return true;
        }

        public void setCanvasColor(int canvasColor) {
            // Read in onDraw, so the new background appears on the next repaint.
            this.canvasColor = canvasColor;
        }

        public void setPaintColor(int paintColor) {
            // Read only in initPaint, so a new colour takes effect after the next clear or
            // first-touch reset.
            this.paintColor = paintColor;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_back:
                finish();
                break;
            case R.id.sign_save:
                // The screen closes after saving whether or not the file was written.
                saveSignature();
                finish();
                break;
            case R.id.sign_text:
                signText.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.sign_delete:
                // Clears the view, shows the prompt again and removes the stored file and path
                // references; the two flags then match a screen with no signature.
                signatureView.clear();
                signText.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.INVISIBLE);
                deleteSignature();
                signatureEmpty = true;
                hasSignature = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = PreviewSignatureActivity.this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        preferences = activity
                .getSharedPreferences("tinyinvoice", 0);
        editor = preferences.edit();
        // Signature data comes from the application object; a null value closes the screen, and
        // initViews checks it again.
        drawData = app.getDrawViewDataDao();
        if (drawData == null) {
            finish();
        }

        if (!preferences.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_previewsign);
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        AppLog.logDebug(hasFocus + "111111");

        // The DrawView is added once, on the first focus change, and kept afterwards.
        // Its size comes from the layout, which is measured only by the time focus arrives.
        if (signatureView == null) {
            signatureView = new DrawView(activity, contentLayout.getWidth(),
                    contentLayout.getHeight(), signBitmap);
            contentLayout.addView(signatureView);
        }
    }

    public void deleteSignature() {
        try {
            String fileNameString = preferences.getString(
                    "invoiceType_and_Number", "");
            File signatureDir;
            // The stored path is used when present; otherwise the file name is built from invoice
            // type, number and id under invoicesPhoto.
            if ((invoiceSign != null && !"".equals(invoiceSign))) {
                signatureDir = new File(invoiceSign);
            } else {
                signatureDir = new File(
                        InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/"
                                + invoiceType + "_" + invoiceNumber + "/"
                                + invoiceId + "_sign.png");
            }

            if (signatureDir.exists()) {
                signatureDir.delete();
            }

            // The preference key depends on current_invoice_isCopy, the same split saveSignature
            // uses when storing the path.
            if (preferences.getBoolean("current_invoice_isCopy",
                    false)) {
                editor.putString("copyinvoiceSgin", null);
                editor.commit();
            } else {
                editor.putString("invoiceSgin", null);
                editor.commit();
            }
            app.getDrawViewDataDao().setInvoiceSign(null);

            // The database row is updated only when previewPDF is 1, through an InvoiceDao that
            // carries just the id, a null signature and update tag 1.
            if (preferences.getInt("previewPDF", 0) == 1) {
                InvoiceDao invoice = new InvoiceDao();
                invoice.setInvoiceID(invoiceId);
                invoice.setInvoiceSign(null);
                invoice.setUpdataTag(1);
                app.getDatabaseAccess().updateInvoice(invoice);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    public void saveSignature() {
        try {
            if (!signatureEmpty) {
                // Saves into download by default and into invoicesPhoto when the stored path is
                // not under download or no ParseUser is logged in; for example a stored
                // ".../invoicesPhoto/x_sign.png" path selects invoicesPhoto.
                String pathString = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download/";
                if (invoiceSign != null && !invoiceSign.equals("")
                        && !invoiceSign.contains(pathString)) {
                    pathString = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/";
                }
                if (ParseUser.getCurrentUser() == null) {
                    pathString = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/";
                }

                String picName = invoiceId + "_sign.png";
                boolean flagcomp = false;
                File signatureDir = new File(pathString + picName);
                // Deleting and recreating the file means a new save always replaces an older
                // signature of the same invoice id.
                if (signatureDir.exists()) {
                    signatureDir.delete();
                }
                signatureDir = new File(pathString + picName);
                signatureDir.createNewFile();

                // flagcomp becomes true only when PNG compression succeeds, and the path is
                // recorded in preferences and data only in that case.
                if (signatureView.getBitmap() != null) {
                    FileOutputStream output = new FileOutputStream(signatureDir);
                    flagcomp = signatureView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, output);
                    output.close();
                }

                if (flagcomp) {
                    if (preferences.getBoolean("current_invoice_isCopy",
                            false)) {
                        editor.putString("copyinvoiceSgin", pathString
                                + picName);
                        editor.commit();
                    } else {
                        editor.putString("invoiceSgin", pathString
                                + picName);
                        editor.commit();
                    }

                    app.getDrawViewDataDao().setInvoiceSign(
                            pathString + picName);

                    // The database row is updated only on tablets with previewPDF set to 1.
                    if (preferences.getBoolean("isPad", false) && preferences.getInt("previewPDF", 0) == 1) {
                        InvoiceDao invoice = new InvoiceDao();
                        invoice.setInvoiceID(invoiceId);
                        invoice.setInvoiceSign(pathString
                                + picName);
                        invoice.setUpdataTag(1);
                        app.getDatabaseAccess().updateInvoice(invoice);
                    }
                }
            }
            // Shown after any run without an exception, including runs where signatureEmpty
            // skipped writing.
            Toast.makeText(getApplicationContext(), "Save successfully", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

            AppLog.logWarning("Exception:" + e.toString());
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Save failed", Toast.LENGTH_SHORT).show();

        }

    }

}
