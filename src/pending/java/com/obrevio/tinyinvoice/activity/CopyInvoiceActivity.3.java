package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.InvocieAttachmentAdapter;
import com.obrevio.tinyinvoice.adpter.InvoiceAddClientsAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.google.android.material.appbar.AppBarLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;
import java.util.ArrayList;
import app.util.AppLog;

public class CopyInvoiceActivity extends BaseActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, Handler.Callback {

    private String belongClientId;
    private ArrayList<AttachmentDao> attachments;
    RotateAnimation loadingAnimation;
    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;
    private InvoiceDao invoice;
    private ClientDao client;
    private ImageView attachmentImage;
    private SwipeRecyclerView attachmentList;
    private InvocieAttachmentAdapter attachmentAdapter;
    private CopyInvoiceActivity activity;
    private TextView attachmentLine;
    private MyApplication app;
    private TextView addAttachmentText;
    private ConstraintLayout clientLayout;
    private SwipeRecyclerView clientList;
    private InvoiceAddClientsAdapter clientAdapter;
    private String whoHas;
    private String clientCompanyName;
    private boolean clientSelected = false;
    private String clientCompany = "";
    private String clientAddress1 = "";
    private String clientAddress2 = "";
    private String clientAddress3 = "";
    private String clientShippingTo = "";
    private String clientShippingAreaAddress = "";
    private String clientShippingCityAddress = "";
    private String clientShippingCountryAddress = "";
    private int pageIndex = 1;
    private String statusFlag = "NO";
    private double amount = 0.0;
    private String bankTransferInfo = "";
    boolean dataChanged = false;
    private String bankName = "";
    private String beneficiaryName = "";
    private String paymentInstruction = "";
    private ArrayList<ClientDao> clientItems;
    private Runnable loadTask;


    /**
     * A null client only clears the client field and leaves every view and cached string as it
     * was. Otherwise the list shows exactly this one client, the empty client layout is hidden and
     * the cached billing and shipping strings are overwritten.
     */
    private void bindClient(ClientDao currentClient){
        client = currentClient;
        if (client != null) {
            clientList.setVisibility(View.VISIBLE);
            clientLayout.setVisibility(View.GONE);
            whoHas = client.getClientDBID();



            clientSelected = true;

            clientCompany = client.getCompany();
            clientAddress1 = client.getBillingAreaAddress();
            clientAddress2 = client.getBillingCityAddress();
            clientAddress3 = client.getBillingCountryAddress();
            // Only shipping name keeps its earlier value, defaulting to an empty string, when the
            // client has none; the other fields take whatever the client returns, null included.
            if (client.getShippingTo() != null) {
                clientShippingTo = client.getShippingTo();
            }
            clientShippingAreaAddress = client.getShippingAreaAddress();
            clientShippingCityAddress = client.getShippingCityAddress();
            clientShippingCountryAddress = client.getShippingCounrtyAddress();


            // Stores the client's email through setSelectedSymbol on the shared application
            // object, so later readers of that value see this client's email.
            app.setClientEmail(client.getEmail());
            // The list is cleared before adding, so it never holds more than one entry and
            // repeated calls do not pile up duplicates.
            clientItems.clear();
            clientItems.add(currentClient);
            clientList.g();
            // The adapter is made once on first use and only refreshed after that, because it is
            // built over the same clientItems list that was just changed.
            if (clientAdapter != null) {
                clientAdapter.notifyDataSetChanged();
            } else {
                clientAdapter = new InvoiceAddClientsAdapter(activity, clientItems);
                clientList.setAdapter(clientAdapter);
            }
        }
    }
    /**
     * Saves the page index for loadTask to read, shows a progress dialog, then runs loadTask on a
     * new thread, so the work stays off the UI thread. Each call starts a separate thread, and
     * nothing here stops two loads from overlapping.
     */
    private void startLoading(int pageIndex) {
        this.pageIndex = pageIndex;
        showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
        new Thread(loadTask).start();
    }

    /**
     * Builds a new ClientDao for display and leaves the passed client untouched. Id and company
     * come from the client when it is non-null, else from belongClientId and clientCompanyName,
     * and stay unset if those are null too. Reads invoice, so invoice must be non-null here.
     */
    private ClientDao mergeClient(ClientDao currentClient) {
        ClientDao temp = new ClientDao();
        boolean directExist = currentClient != null;
        if (directExist) {
            temp.setClientDBID(currentClient.getClientDBID());
            temp.setCompany(currentClient.getCompany());
        } else {
            if (belongClientId != null) {
                temp.setClientDBID(belongClientId);
            }
            if (clientCompanyName != null) {
                temp.setCompany(clientCompanyName);
            }
        }
        // Each field follows one rule: when a client object exists and the invoice has no stored
        // value, take the client's value; otherwise take the invoice's own value, even if that is
        // null. With no client object, every field comes from the invoice.
        if (directExist && invoice.getInvoiceClientContactName() == null) {
            temp.setContactName(currentClient.getContactName());
        } else {
            temp.setContactName(invoice.getInvoiceClientContactName());
        }
        if (directExist && invoice.getInvoiceClientPhoneStr() == null) {
            temp.setNowPhone(currentClient.getNowPhone());
        } else {
            temp.setNowPhone(invoice.getInvoiceClientPhoneStr());
        }
        if (directExist && invoice.getInvoiceClientMobileStr() == null) {
            temp.setNowMobile(currentClient.getNowMobile());
        } else {
            temp.setNowMobile(invoice.getInvoiceClientMobileStr());
        }
        if (directExist && invoice.getInvoiceClientFaxStr() == null) {
            temp.setFax(currentClient.getFax());
        } else {
            temp.setFax(invoice.getInvoiceClientFaxStr());
        }
        if (directExist && invoice.getInvoiceClientWebsiteStr() == null) {
            temp.setWebsite(currentClient.getWebsite());
        } else {
            temp.setWebsite(invoice.getInvoiceClientWebsiteStr());
        }
        if (directExist && invoice.getInvoiceClientNoteStr() == null) {
            temp.setNote(currentClient.getNote());
        } else {
            temp.setNote(invoice.getInvoiceClientNoteStr());
        }
        if (directExist && invoice.getInvoiceClientDefaultTerms() == null) {
            temp.setTerms(currentClient.getTerms());
        } else {
            temp.setTerms(invoice.getInvoiceClientDefaultTerms());
        }
        if (directExist && invoice.getInvoiceClientEmailStr() == null) {
            temp.setEmail(currentClient.getEmail());
        } else {
            temp.setEmail(invoice.getInvoiceClientEmailStr());
        }
        if (directExist && invoice.getInvoiceClientBillingAreaAddress() == null) {
            temp.setBillingAreaAddress(currentClient.getBillingAreaAddress());
        } else {
            temp.setBillingAreaAddress(invoice.getInvoiceClientBillingAreaAddress());
        }

        // Repeats the billing-area merge just above with the same condition and sources, so it
        // leaves the same value; removing either copy changes nothing.
        if (directExist && invoice.getInvoiceClientBillingAreaAddress() == null) {
            temp.setBillingAreaAddress(currentClient.getBillingAreaAddress());
        } else {
            temp.setBillingAreaAddress(invoice.getInvoiceClientBillingAreaAddress());
        }
        if (directExist && invoice.getInvoiceClientBillingCityAddress() == null) {
            temp.setBillingCityAddress(currentClient.getBillingCityAddress());
        } else {
            temp.setBillingCityAddress(invoice.getInvoiceClientBillingCityAddress());
        }
        if (directExist && invoice.getInvoiceClientBillingCountryAddress() == null) {
            temp.setBillingCountryAddress(currentClient.getBillingCountryAddress());
        } else {
            temp.setBillingCountryAddress(invoice.getInvoiceClientBillingCountryAddress());
        }
        if (directExist && invoice.getInvoiceClientShippingName() == null) {
            temp.setShippingTo(currentClient.getShippingTo());
        } else {
            temp.setShippingTo(invoice.getInvoiceClientShippingName());
        }
        if (directExist && invoice.getInvoiceClientShippingAreaAddress() == null) {
            temp.setShippingAreaAddress(currentClient.getShippingAreaAddress());
        } else {
            temp.setShippingAreaAddress(invoice.getInvoiceClientShippingAreaAddress());
        }
        if (directExist && invoice.getInvoiceClientShippingCityAddress() == null) {
            temp.setShippingCityAddress(currentClient.getShippingCityAddress());
        } else {
            temp.setShippingCityAddress(invoice.getInvoiceClientShippingCityAddress());
        }
        if (directExist && invoice.getInvoiceClientShippingCounrtyAddress() == null) {
            temp.setShippingCounrtyAddress(currentClient.getShippingCounrtyAddress());
        } else {
            temp.setShippingCounrtyAddress(invoice.getInvoiceClientShippingCounrtyAddress());
        }
        return temp;
    }

    /**
     * The animation is built once and reused; the loading layout is made visible only on that
     * first build, so a later call after hiding it will not show it again. The rotation turns
     * about the icon's centre (0.5 of its own size) once per 1000 ms and repeats without end until
     * cleared.
     */
    private void startLoadingAnimation() {
        if (loadingAnimation == null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            //设置动画时间（一次旋转的时间）
            loadingAnimation.setDuration(1000);
            //表示循环
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            //设置动画结束后保持当前的状态
            loadingAnimation.setFillAfter(true);
            //匀速转动
            loadingAnimation.setInterpolator(new LinearInterpolator());
        }
        loadingIcon.startAnimation(loadingAnimation);
    }

    @SuppressLint("InflateParams")
    private void refreshAttachments() {
        if (attachmentAdapter == null) {
            attachmentAdapter = new InvocieAttachmentAdapter(activity, attachments);
            attachmentList.setAdapter(attachmentAdapter);
        } else {
            AppLog.logDebug("adapterattachment:111111");
            attachmentAdapter.notifyDataSetChanged();
        }

        // With one or more attachments the list and divider show and the placeholder image hides.
        // The add text shows only while the count is below 8, so it is hidden from 8 attachments
        // on. With no attachments only the placeholder image shows.
        if (attachments.size() > 0) {
            if (attachments.size() < 8) {
                addAttachmentText.setVisibility(View.VISIBLE);
            } else {
                addAttachmentText.setVisibility(View.GONE);
            }

            attachmentLine.setVisibility(View.VISIBLE);
            attachmentList.setVisibility(View.VISIBLE);
            attachmentImage.setVisibility(View.GONE);
        } else {
            addAttachmentText.setVisibility(View.GONE);
            attachmentList.setVisibility(View.GONE);
            attachmentLine.setVisibility(View.GONE);
            attachmentImage.setVisibility(View.VISIBLE);
        }
    }
}
