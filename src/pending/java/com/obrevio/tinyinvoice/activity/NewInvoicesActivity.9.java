package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.obrevio.tinyinvoice.R;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import app.util.AppUtils;

public class NewInvoicesActivity extends BaseActivity implements View.OnClickListener, Handler.Callback,
        AppBarLayout.OnOffsetChangedListener {

    private ArrayList<Uri> attachmentUris;
    private ArrayList<File> attachmentFileList;
    private TextView creditText;
    private TextView depositLabelView;
    private TextView actionView;
    private NewInvoicesActivity activity;
    private MyApplication app;
    private TextView currencyView;
    private ImageView footerImage;
    private SharedPreferences prefs;
    private String invoiceType="";
    private double adjustment=0.0;
    private final int requestCode;
    private double taxAmount2;
    private Runnable loadRunnable;

    @SuppressLint("DefaultLocale")
    protected void sendInvoiceEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice");
        emailIntent.setType("application/pdf");
        List<Intent> targetShareIntents = new ArrayList<Intent>();
        // Candidate apps are found by resolving a generic multi-send PDF intent; if none resolve,
        // nothing happens and no toast is shown.
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(emailIntent, 0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo info : resInfos) {
                Intent targeted = new Intent(Intent.ACTION_SEND_MULTIPLE);
                targeted.setType("application/pdf");

                // With no attachment files the subject falls back to a fixed text and no body is
                // set; otherwise the first file's name drives the subject.
                if (attachmentFileList.size() != 0) {
                    targeted.putExtra(Intent.EXTRA_SUBJECT, attachmentFileList.get(0).getName() + " from " + prefs.getString("currentCompany_Name", ""));
                    String greeting;
                    // A stored greeting of "None" means no greeting line; any other value, or the
                    // default "Hi", is used as is.
                    if (!prefs.getString("setting_defaultemail_greeting", "Hi").equals("None")) {
                        greeting = prefs.getString("setting_defaultemail_greeting", "Hi");
                    } else {
                        greeting = "";
                    }
                    String showtext = activity.getResources().getString(R.string.email_stye1_invoice);
                    String companyname;

                    // The company name is appended to the body only when adjustment is nonzero,
                    // taking it from creditText.
                    if (adjustment != 0.0) {
                        companyname =  creditText.getText().toString().trim();;
                    } else {
                        companyname = "";
                    }
                    String type="";
                    // The invoice type picks the body template and which label supplies the
                    // document text; an unmatched type keeps the invoice template with an empty
                    // type.
                    if ("Invoice".equals(invoiceType)) {
                        showtext = activity.getResources().getString(R.string.email_stye1_invoice);
                        if ((depositLabelView).getText().toString().trim()!= null) {
                            type = (depositLabelView).getText().toString().trim();
                        } else {
                            type = "";
                        }
                    } else if ("Estimates".equals(invoiceType)) {
                        showtext = activity.getResources().getString(R.string.email_stye1_estimate);
                        if ((actionView).getText().toString().trim()!= null) {
                            type = (actionView).getText().toString().trim();
                        } else {
                            type = "";
                        }
                    } else if ("Purchase Orders".equals(invoiceType)) {
                        showtext = activity.getResources().getString(R.string.email_stye1_po);
                        if ((actionView).getText().toString().trim()!= null) {
                            type = (actionView).getText().toString().trim();
                        } else {
                            type = "";
                        }
                    } else if ("Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)) {
                        showtext = activity.getResources().getString(R.string.email_stye1_cm);
                        if ((actionView).getText().toString().trim()!= null) {
                            type = (actionView).getText().toString().trim();
                        } else {
                            type = "";
                        }
                    }
                    showtext = showtext + type;
                    if (!"".equals(companyname)) {
                        showtext = showtext + activity.getResources().getString(R.string.email_stye2) + companyname;
                    }
                    String comment;
                    comment = prefs.getString("setting_defaultemail_comments", activity.getResources().getString(R.string.thankyou));
                    targeted.putExtra(Intent.EXTRA_TEXT,
                            AppUtils.buildEmailBody(greeting, showtext + ".", comment, prefs.getString("currentCompany_Name", "")));
                } else {
                    targeted.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
                }

                // Only mail apps are offered in the chooser
                if (info.activityInfo.packageName.toLowerCase().contains("mail") || info.activityInfo.name.toLowerCase().contains("mail") || info.activityInfo.packageName.toLowerCase().contains("inbox") || info.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") || info.activityInfo.packageName.toLowerCase().contains("outlook")) {

                    // EXTRA_EMAIL is set only when the first element of the array from
                    // getSelectedCurrency is non-null and non-empty; the whole array is passed as
                    // the recipient list.
                    if ((app.getEmailRecipients()[0] != null) && !(app.getEmailRecipients()[0].equals(""))) {
                        targeted.putExtra(Intent.EXTRA_EMAIL, app.getEmailRecipients());
                    }
                    // The CC and BCC preferences are read as single addresses and wrapped in
                    // one-element arrays, since these extras expect string arrays.
                    if (!prefs.getString("defualtEmailCc", "").equals("")) {
                        targeted.putExtra(Intent.EXTRA_CC, new String[]{prefs.getString("defualtEmailCc", "")});
                    }
                    if (!prefs.getString("defualtEmailBcc", "").equals("")) {
                        targeted.putExtra(Intent.EXTRA_BCC, new String[]{prefs.getString("defualtEmailBcc", "")});
                    }

                    // Every targeted intent carries the same attachment URI list, so each mail app
                    // receives all files of the export.
                    targeted.putExtra(Intent.EXTRA_STREAM, attachmentUris);
                    targeted.setPackage(info.activityInfo.packageName);
                    targetShareIntents.add(targeted);
                }
            }
            if (targetShareIntents.size() > 0) {
                // The chooser is built from the first targeted intent and the remaining ones
                // become EXTRA_INITIAL_INTENTS, so with three mail apps one is the base and two
                // are listed beside it; removing first keeps it from appearing twice.
                Intent chooserIntent = Intent.createChooser((Intent) targetShareIntents.remove(0), "Export");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                // Request code 3 identifies this chooser's result in the activity's result
                // handling.
                startActivityForResult(chooserIntent, 3);
                // Called right after the chooser starts, before the user picks an app or sends
                // anything.
                AppUtils.onEmailSent(app);

            } else {
                // Shown when apps resolved for the intent but none matched the mail name filters.
                Toast.makeText(activity, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Delegates to AppUtils with this activity's app and activity fields and the flag fixed to
     * true; search is passed through unchanged.
     */
    private boolean exportPdf(int search,String filename,String noteTxt){
        return AppUtils.exportPdf(app,activity,true,filename,noteTxt,search);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

}
