package com.obrevio.tinyinvoice.fragment;

import app.util.AppUtils;
import app.util.DialogUtils2;
import app.util.InvoiceFiles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.print.PrintManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.BaseActivity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.EstimatesAdapter_pad1;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.adpter.InvoicePrintAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.flurry.android.a_2;
import com.github.barteksc.pdfviewer.PDFView;
import java.io.File;
import java.util.ArrayList;

/**
 * Fragment for the tablet purchase-order screen. UI work triggered by background tasks is routed
 * through handleMessage on the fragment's own Handler, so view updates happen on the thread that
 * created that Handler.
 */
public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback ,SwipeRefreshLayout.OnRefreshListener {
    private static MyApplication app;
    public static boolean isAttachmentEditing;
    private static FragmentActivity activity;
    public static File exportFile;
    public static String defaultText = "";
    private static File cacheDir;
    private BaseActivity baseActivity;
    private DrawerLayout drawerLayout;
    private SharedPreferences prefs;

    private View rootView;

    private TextView previewTitleText;
    private PDFView pdfView;
    private ProgressBar progressBar;
    private ImageView imageView;
    private LinearLayout contentLayout2;

    public SwipeRefreshLayout refreshLayout;

    private TextView hintTextView;
    private ArrayList<InvoiceDao> invoices = new ArrayList<InvoiceDao>();
    private ArrayList<InvoiceDao> invoices2 = new ArrayList<InvoiceDao>();
    private Handler handler = new Handler(this);
    private EstimatesAdapter_pad1 estimateAdapter;
    private InvoiceListAdapter invoiceListAdapter;
    public boolean initPending = false;
    private String keyword = "";
    private String clientCompanyName2 = "";
    private String clientAddress1 = "";
    private LinearLayout bottomLayout3;
    private DialogUtils2 attachmentPresenter;
    private ArrayList<String> attachmentNames = new ArrayList<>();

    public ArrayList<AttachmentDao> attachments = new ArrayList<>();
    private boolean hasLogs2 = false;
    private int pageIndex = 1;
    private int pageIndex2 = 1;
    private ArrayList<ClientDao> clients = new ArrayList<>();
    private ArrayList<ItemsDao> itemList = new ArrayList<>();
    private ArrayList<Uri> attachmentUris;
    private ArrayList<File> attachmentFiles;

    @Override
    @SuppressLint("NewApi")
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                updateFolderViews();
                break;
            case 1:
                showFolder();
                // With results present, the progress dialog stays up for another 500 ms after
                // showFolder; with an empty list it is dismissed at once.
                if (invoices2.size() > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    }, 500);

                } else {
                    dismissProgressDialog();
                }
                // Ends any pull-to-refresh animation whether or not results were found.
                refreshLayout.setRefreshing(false);
                break;
            case 100:

                // Both lists are rebuilt for every share or print request, so attachments from an
                // earlier request are never carried over.
                attachmentFiles = new ArrayList<>();
                attachmentFiles.clear();
                attachmentUris = new ArrayList<>();
                attachmentUris.clear();
                // With no stored path, this File is built from an empty string. It is added below
                // only if exists() reports true.
                File preFile = new File(prefs.getString("preview_pdf_path", ""));
                if (preFile.exists()) {
                    attachmentFiles.add(preFile);
                }
                // Each attachment file gets a matching Uri at the same index, so attachmentUris
                // starts in step with attachmentFiles.
                for (int i = 0; i < attachmentFiles.size(); i++) {
                    Uri uri = AppUtils.getFileUri(activity, attachmentFiles.get(i));
                    attachmentUris.add(uri);
                }
                // pageIndex2 selects the action: 1 is email, 2 is print, 3 is generic share and 4
                // is share as images. Any other value dismisses nothing and does nothing.
                switch (pageIndex2) {
                    case 1:
                        // Photo attachments are included by default when the preference has never
                        // been set. They are appended after the PDF, so the PDF Uri stays first.
                        if (prefs.getBoolean("isemail_photos", true)) {
                            for (int i = 0; i < attachments.size(); i++) {
                                Uri auri = AppUtils.getFileUri(activity, new File(attachments.get(i).getImagePath()));
                                attachmentUris.add(auri);
                            }
                        }
                        dismissProgressDialog();
                        shareWithEmailApps();
                        break;
                    case 2:
                        dismissProgressDialog();
                        a_2.b("3_print");
                        try {
                            // A failure while getting the print service or starting the print job
                            // is reported to the user as a toast instead of propagating.
                            PrintManager printManager = (PrintManager) baseActivity.context.getSystemService(Context.PRINT_SERVICE);
                            printManager.print(prefs.getString("invoiceType_and_Number", ""), new InvoicePrintAdapter(prefs), null);
                        } catch (Exception e) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.printingerror), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        dismissProgressDialog();
                        AppUtils.shareFiles(activity, app, attachmentUris, attachmentFiles, 444);
                        break;
                    case 4:
                        // Converts the PDF to images off the main thread before sending them
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // This runs on the worker thread. It discards the PDF Uri built
                                // above and replaces it with one Uri per rendered page image.
                                attachmentUris.clear();
                                // get(0) needs the preview PDF to have been found and added above.
                                // If attachmentFiles is empty, this call throws on the worker
                                // thread.
                                ArrayList<String> imageStringList = AppUtils.pdfToImages(attachmentFiles.get(0), activity, InvoiceFiles.getStorageRoot(app) + "/" + "TinyInvoice" + "/" + "invoicesPhoto" + "/" + "InvoiceOriginalImage" + "/" + "message", "message.png");
                                for (int i = 0; i < imageStringList.size(); i++) {
                                    Uri uri = AppUtils.getFileUri(activity, new File(imageStringList.get(i)));
                                    attachmentUris.add(uri);
                                }
                                dismissProgressDialog();
                                AppUtils.shareImages(activity, attachmentUris, 555);
                            }
                        }).start();
                        break;
                }
                break;
            case 101:
                refreshLayout.setRefreshing(false);
                break;
            case 102:
                a_2.b("7_PDF_Failed");
                dismissProgressDialog();
                break;
            case 103:
                // The flag is set before the refresh so that updateFolderViews can see that this
                // update came from message 103.
                initPending = true;
                updateFolderViews();
                break;
            case 104:
                a_2.b("7_PDF_Success");
                previewTitleText.setText(prefs.getString("invoiceType_and_Number", ""));
                // An empty stored path is treated the same as a missing file: a toast is shown,
                // then 105 hides the spinner.
                if (!prefs.getString("preview_pdf_path", "").equals("")) {
                    File modelFile = new File(prefs.getString("preview_pdf_path", ""));
                    if (modelFile.exists()) {
                        PDFView.b_2 builder = pdfView.v(modelFile);
                        builder.f(new com.github.barteksc.pdfviewer.j.b_2() {
                            @Override
                            @SuppressLint("NewApi")
                            public void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                            }
                        }).g(new com.github.barteksc.pdfviewer.j.d_2() {
                            @Override
                            public void a(int page) {
                                // When the viewer finishes loading, message 105 hides the progress
                                // bar. The load callback runs later, so the bar stays visible
                                // until the PDF is ready.
                                Message msg3 = new Message();
                                msg3.what = 105;
                                handler.sendMessage(msg3);
                            }
                        }).h(new com.github.barteksc.pdfviewer.j.f_2() {
                            @Override
                            public void a(int page, int pageCount) {

                            }
                        });
                        builder.a(0).c(true).j(false).b(true).e();
                    } else {
                        // Both failure paths still send 105, so the progress bar never stays
                        // visible after a failed open.
                        Toast.makeText(activity, activity.getResources().getString(R.string.openthefileerror), Toast.LENGTH_SHORT).show();
                        Message msg2 = new Message();
                        msg2.what = 105;
                        handler.sendMessage(msg2);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.openthefileerror), Toast.LENGTH_SHORT).show();
                    Message msg2 = new Message();
                    msg2.what = 105;
                    handler.sendMessage(msg2);
                }
                break;
            case 105:
                progressBar.setVisibility(View.GONE);
                break;
            case 106:
                // The text comes from app, so whoever sends 106 must set the message there first.
                Toast.makeText(activity, app.getToastMessage(), Toast.LENGTH_SHORT).show();
                break;
            case 1001:
                loadPage(3);
                break;
            case 1002:
                loadPage(1);
                break;
            case 1003:
                createPurchaseOrder();
                break;
            case 1004:
                createDocumentCopy((String) msg.obj);
                break;
        }
        // Returning false tells Handler that this callback did not fully handle the message, so
        // the Handler's own handleMessage is also called. That method does nothing in a plain
        // Handler.
        return false;
    }
}
