package com.obrevio.tinyinvoice.fragment;

import app.util.AppUtils;
import app.util.DialogUtils2;
import app.util.AppLog;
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
import com.github.barteksc.pdfviewer.PDFView;
import java.io.File;
import java.util.ArrayList;

/**
 * Fragment that reacts to Handler messages by their what code: list loading and refresh, building
 * and delivering a PDF, showing its preview, and status and sync actions. All work runs on the
 * thread whose Looper this handler was created on.
 */
public class EstimatesFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener {

    public boolean dataRequested = false;
    public boolean firstLoad = false;
    public SwipeRefreshLayout refreshLayout2;
    public ArrayList<AttachmentDao> attachments = new ArrayList<>();
    public static String attachmentName = "";
    public static File tempFile;
    public static boolean isActionLocked;

    private View rootView;
    private static FragmentActivity activity;

    private TextView titleText;
    private ImageView imageView;

    /**
     * Passing this as the callback sends every message to handleMessage. Returning false from
     * there lets the Handler run its own handleMessage afterwards.
     */
    private Handler handler = new Handler(this);

    private DrawerLayout drawerLayout;
    private ArrayList<InvoiceDao> invoices2 = new ArrayList<>();
    private ArrayList<InvoiceDao> invoices3 = new ArrayList<>();

    private InvoiceListAdapter listAdapter;
    private EstimatesAdapter_pad1 estimatesAdapter2;

    private int currentPage = 1;
    private static MyApplication app;
    private DialogUtils2 actionHelper;
    private LinearLayout contentLayout;

    private static File cacheFile;
    private boolean flodercanupload = false;

    private TextView emailstatus_text;
    private ProgressBar progressBar;
    private LinearLayout bottomLayout;

    private SharedPreferences prefs;

    private int editState = 1;

    private ArrayList<String> selectedIds = new ArrayList<>();

    private PDFView pdfView;
    private ArrayList<ClientDao> clients = new ArrayList<>();
    private ArrayList<ItemsDao> items = new ArrayList<>();
    private BaseActivity baseActivity;
    private String billingArea = "";
    private String clientEmail = "";
    private String clientCompanyName = "";

    private ArrayList<File> pdfFiles;
    private ArrayList<Uri> attachmentUris;

    @SuppressLint("NewApi")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                AppLog.logDebug("handleMessage1111");
                loadData();
                break;
            case 1:
                refreshList();
                if (invoices3.size() > 0) {
                    // Closing the dialog is delayed half a second when the list has rows and done
                    // at once when it is empty.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    }, 500);
                } else {
                    dismissProgressDialog();
                }
                // Clearing the flag allows the next data request. Refreshing is stopped whatever
                // the result.
                dataRequested = false;
                refreshLayout2.setRefreshing(false);
                break;
            case 100: {
                // Both lists are replaced on every delivery, so a share or email gets only this
                // run's files. With no PDF on disk, pdfFiles stays empty.
                pdfFiles = new ArrayList<>();
                pdfFiles.clear();

                attachmentUris = new ArrayList<>();
                attachmentUris.clear();

                // The PDF path is read from preferences and not passed in the message. If the key
                // is missing, the empty path fails exists() and no file is added.
                File file = new File(prefs.getString("preview_pdf_path", ""));
                if(file.exists()){
                    pdfFiles.add(file);
                }

                // Each PDF URI is added before any photo URI, so the PDF is always the first
                // attachment when it exists.
                for (int i = 0; i < pdfFiles.size(); i++) {
                    attachmentUris.add(AppUtils.getUriForFile(activity,pdfFiles.get(i)));
                }

                // currentPage selects how the generated PDF is delivered
                switch (currentPage){
                    case 1:
                        // Attached photos go only with email, and only while this preference is
                        // true. It defaults to true when unset.
                        if (prefs.getBoolean("isemail_photos", true)) {
                            for (int i = 0; i < attachments.size(); i++) {
                                attachmentUris.add(AppUtils.getUriForFile(activity,new File(attachments.get(i)
                                        .getImagePath())));
                            }
                        }

                        dismissProgressDialog();
                        sendEmail();
                        break;
                    case 2:
                        dismissProgressDialog();
                        com.flurry.android.FlurryAgent
                                .logEvent("3_print");
                        try {
                            // The print adapter gets the preferences and no file, and any
                            // exception while starting the job becomes a toast.
                            PrintManager printManager = (PrintManager)
                                    baseActivity.context.getSystemService(Context.PRINT_SERVICE);
                            String jobName = prefs.getString("invoiceType_and_Number", "");
                            printManager.print(jobName, new InvoicePrintAdapter(prefs), null);
                        } catch (Exception e) {
                            Toast.makeText(
                                    activity,
                                    activity.getResources().getString(R.string.printingerror),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        dismissProgressDialog();
                        AppUtils.shareFiles(activity,app,attachmentUris,pdfFiles,444);
                        break;
                    case 4:
                        // Turning the PDF into images runs off the main thread. pdfFiles.get(0)
                        // throws here if no PDF file existed. The dismiss and share calls inside
                        // also run on this worker thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The PDF URI is cleared so that only the page images are shared.
                                attachmentUris.clear();
                                ArrayList<String> arrayList = AppUtils.convertPdfToImages(pdfFiles.get(0),
                                        activity, InvoiceFiles.getStorageRoot(app)
                                                + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage/"
                                                + "message", "message" + ".png");
                                for (int j = 0; j < arrayList.size(); j++) {
                                    attachmentUris.add(AppUtils.getUriForFile(activity,new File(
                                            arrayList.get(j))));
                                }
                                dismissProgressDialog();
                                AppUtils.shareImages(activity,attachmentUris,555);
                            }
                        }).start();
                        break;
                }
                break;
            }
            case 101:
                refreshLayout2.setRefreshing(false);
                break;
            case 102:
                com.flurry.android.FlurryAgent.logEvent("7_PDF_Failed");
                dismissProgressDialog();
                break;
            case 103:
                // firstLoad is set before loadData so that loadData can see this load is the first
                // one.
                firstLoad = true;
                loadData();
                break;
            case 104:
                com.flurry.android.FlurryAgent.logEvent("7_PDF_Success");
                emailstatus_text.setText(prefs.getString(
                        "invoiceType_and_Number", ""));
                // Path empty, file missing and file loaded all end in message 105, so the progress
                // bar is hidden on every branch.
                if (!prefs.getString("preview_pdf_path", "").equals("")) {
                    File file = new File(prefs.getString("preview_pdf_path",
                            ""));
                    if (file.exists()) {
                        PDFView.Configurator configurator = pdfView.fromFile(file);
                        configurator.f(new com.github.barteksc.pdfviewer.listener.OnDrawListener() {
                            @Override
                            @SuppressLint("NewApi")
                            public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight,
                                           int displayedPage) {
                            }

                        }).onLoad(new com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener() {

                            // 105 is sent once the document has loaded, not before, so the
                            // progress bar stays visible while the PDF loads.
                            @Override
                            public void loadComplete(int onePageCount) {
                                Message msg = new Message();
                                msg.what = 105;
                                handler.sendMessage(msg);
                            }
                        }).onPageChange(new com.github.barteksc.pdfviewer.listener.OnPageChangeListener() {

                            @Override
                            public void onPageChanged(int page, int pagecount) {
                            }
                        });
                        configurator.a(0).c(true).j(false).b(true)
                                .load();
                    } else {
                        Toast.makeText(
                                activity,
                                activity.getResources().getString(
                                        R.string.openthefileerror),
                                Toast.LENGTH_SHORT).show();
                        Message msg1 = new Message();
                        msg1.what = 105;
                        handler.sendMessage(msg1);
                    }
                } else {
                    Toast.makeText(
                            activity,
                            activity.getResources().getString(
                                    R.string.openthefileerror),
                            Toast.LENGTH_SHORT).show();
                    Message msg1 = new Message();
                    msg1.what = 105;
                    handler.sendMessage(msg1);
                }
                break;
            case 105:
                progressBar.setVisibility(View.GONE);
                break;
            case 106:
                // The toast text is read from the application object when the message arrives, not
                // when it was sent.
                Toast.makeText(activity, app.getToastMessage(), Toast.LENGTH_SHORT).show();
                break;
            // 1001 and 1002 call updateStatus with 3 and 1.
            case 1001:
                updateStatus(3);
                break;
            case 1002:
                updateStatus(1);
                break;
            case 1003:
                syncData();
                break;
            case 1004:
                // obj must be a String, or this cast throws ClassCastException.
                openFile((String) msg.obj);
                break;
        }
        // Always false, so the Handler's own handleMessage also runs for every message.
        return false;
    }


}
