package com.obrevio.tinyinvoice.fragment

import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.view.ClassicStylePreview
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator2
import com.obrevio.tinyinvoice.view.InvoicePdfWriter
import com.obrevio.tinyinvoice.view.InvoicePdfWriter2
import app.util.InvoiceHelper
import app.util.AppUtils
import java.io.File
import java.util.Collections

class Main_InvoicesFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {

    private var mActivity: FragmentActivity? = null
    private var myApplication: MyApplication? = null
    private var preferences: SharedPreferences? = null


    private val invoiceListCopy = ArrayList<InvoiceDao>()

    private val invoiceListCopy11 = ArrayList<InvoiceDao>()

    /**
     * Bound to the main looper, so messages sent from generatePdfPreview are handled on the UI
     * thread whatever thread sends them.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper(), this)

    private val currentList = ArrayList<Group2Model>()

    private var CreditString: String = ""
    private var totalString: String = ""
    private var Emailtitletring: String = ""


    private var fileUris : ArrayList<Uri>? = null
    private var export_file : ArrayList<File>? = null


    /**
     * Sorts the given list in place, then rebuilds invoiceListCopy11 as a copy of invoiceListCopy
     * in its current order.
     */
    private fun createDateSort(datelist: ArrayList<InvoiceDao>) {
        Collections.sort(datelist, MainInvoicesFragmentCreateDateSortClosure())
        invoiceListCopy11.clear()
        for (i in invoiceListCopy.indices) {
            invoiceListCopy11.add(invoiceListCopy[i])
        }
    }


    // Renders a PDF for every listed invoice in the chosen style and collects the files and URIs to share.
    private fun generatePdfPreview(invoiceActivityMain: Main_InvoicesFragment) {
        try {
            invoiceActivityMain.export_file = ArrayList(invoiceActivityMain.currentList.size)
            invoiceActivityMain.export_file!!.clear()
            invoiceActivityMain.fileUris = ArrayList(invoiceActivityMain.currentList.size)
            invoiceActivityMain.fileUris!!.clear()

            var total = 0.0
            var Credit = 0.0
            // Both values are reset before the loop. The check at the end then sends message 11
            // only when the current currency is non-empty after all invoices are drawn.
            invoiceActivityMain.myApplication!!.setPdfMessage("")
            invoiceActivityMain.myApplication!!.setClientEmail("")
            val currency = invoiceActivityMain.myApplication!!.appPreferences.getString(
                "setting_currency",
                "$"
            )

            for (i in invoiceActivityMain.currentList.indices) {
                if (invoiceActivityMain.myApplication!!.emailRecipients.isNotEmpty()) {
                    if (invoiceActivityMain.currentList[i].invoiceDao!!.invoiceClientEmailStr != null
                        && invoiceActivityMain.currentList[i].invoiceDao!!.invoiceClientEmailStr
                            .isNotEmpty()
                    ) {
                        // Each invoice with a client email overwrites the selected symbol, so the
                        // last such invoice in currentList wins.
                        invoiceActivityMain.myApplication!!.setClientEmail(
                            invoiceActivityMain.currentList[i].invoiceDao!!.invoiceClientEmailStr
                        )
                    }
                }

                // Builds a comma-joined list of invoice numbers, for example "INV1,INV2,INV3".
                if (i == 0) {
                    invoiceActivityMain.Emailtitletring =
                        invoiceActivityMain.currentList[i].invoiceDao!!.invoiceNum
                } else {
                    invoiceActivityMain.Emailtitletring =
                        invoiceActivityMain.Emailtitletring + "," + invoiceActivityMain.currentList[i].invoiceDao!!.invoiceNum
                }
                Credit += AppUtils.parseAmount(invoiceActivityMain.currentList[i].invoiceDao!!.creditMoney)
                // Without a stored original, the original balance is rebuilt as the current
                // balance plus the paid amount. For example, 40 still due plus 60 paid gives 100.
                val balanceDueValue =
                    if (invoiceActivityMain.currentList[i].invoiceDao!!.balanceDueOriginal != null) {
                        AppUtils.parseAmount(invoiceActivityMain.currentList[i].invoiceDao!!.balanceDueOriginal)
                    } else {
                        val rawdueBalance =
                            AppUtils.parseAmount(invoiceActivityMain.currentList[i].invoiceDao!!.balanceDue)
                        val paidNum =
                            AppUtils.parseAmount(invoiceActivityMain.currentList[i].invoiceDao!!.paidNum)
                        rawdueBalance + paidNum
                    }
                total += balanceDueValue
                InvoiceHelper.getInstance().fillInvoiceDrawData(
                    invoiceActivityMain.currentList[i].invoiceDao!!,
                    invoiceActivityMain.myApplication,
                    currency
                )
                // The style falls back to "CLASSIC" when none is saved.
                when (invoiceActivityMain.preferences!!.getString("setting_defaultstyle", "CLASSIC")) {
                    "CLASSIC" -> {
                        ClassicStylePreview(
                            invoiceActivityMain.mActivity,
                            invoiceActivityMain.myApplication!!.getDrawViewDataDao(),
                            invoiceActivityMain.myApplication
                        ).generatePdf(invoiceActivityMain.mActivity)
                    }

                    "SQUARES" -> {
                        InvoicePdfWriter2(
                            invoiceActivityMain.mActivity,
                            invoiceActivityMain.myApplication!!.getDrawViewDataDao(),
                            invoiceActivityMain.myApplication
                        ).generatePdf(invoiceActivityMain.mActivity)
                    }

                    "LINES" -> {
                        InvoicePdfWriter(
                            invoiceActivityMain.mActivity,
                            invoiceActivityMain.myApplication!!.getDrawViewDataDao(),
                            invoiceActivityMain.myApplication
                        ).generatePdf(invoiceActivityMain.mActivity)
                    }

                    "TYPEWRITER" -> {
                        InvoicePdfGenerator(
                            invoiceActivityMain.mActivity,
                            invoiceActivityMain.myApplication!!.getDrawViewDataDao(),
                            invoiceActivityMain.myApplication
                        ).generatePdf(invoiceActivityMain.mActivity)
                    }

                    "SIMPLE" -> {
                        InvoicePdfGenerator2(
                            invoiceActivityMain.mActivity,
                            invoiceActivityMain.myApplication!!.getDrawViewDataDao(),
                            invoiceActivityMain.myApplication
                        ).generatePdf(invoiceActivityMain.mActivity)
                    }

                    else -> {}
                }


                // Each generator leaves its output path in "preview_pdf_path", so this must be
                // read after generatePdf and before the next invoice overwrites it. For an
                // unmatched style nothing is generated, and whatever path is already stored is
                // read instead.
                val pdfPath: String? = invoiceActivityMain.preferences!!.getString("preview_pdf_path", "")
                val pdfFile = File(pdfPath)
                if (pdfFile.exists()) {
                    invoiceActivityMain.export_file!!.add(pdfFile)
                }
                // The URI is added even when the file does not exist, so fileUris can hold more
                // entries than export_file.
                invoiceActivityMain.fileUris!!.add(AppUtils.getFileUri(invoiceActivityMain.mActivity, pdfFile))
                if (invoiceActivityMain.preferences!!.getBoolean("isemail_photos", true)) {
                    // The full deletedAttachmentDaos list is appended once per invoice. With 3
                    // invoices and 2 attachments, that adds 6 URIs on top of the PDFs.
                    for (j in 0 until invoiceActivityMain.myApplication!!.deletedAttachmentDaos.size) {
                        invoiceActivityMain.fileUris!!.add(
                            AppUtils.getFileUri(
                                invoiceActivityMain.mActivity,
                                File(
                                    invoiceActivityMain.myApplication!!.deletedAttachmentDaos[j]
                                        .imagePath
                                )
                            )
                        )
                    }
                }
            }
            // CreditString and totalString are set only for positive sums. Otherwise they keep
            // their earlier values.
            if (Credit > 0.0) {
                invoiceActivityMain.CreditString =
                    AppUtils.isAmount(currency, AppUtils.getMoneyType(Credit))

            }
            if (total > 0.0) {
                invoiceActivityMain.totalString =
                    AppUtils.isAmount(currency, AppUtils.getMoneyType(total))
            }
            if ("" != invoiceActivityMain.myApplication!!.getPdfMessage()) {
                val handlerMessage = Message()
                handlerMessage.what = 11
                invoiceActivityMain.mHandler.sendMessage(handlerMessage)
            }
            // Message 10 is sent after message 11, so the handler sees them in that order.
            val handlerMessage = Message()
            handlerMessage.what = 10
            invoiceActivityMain.mHandler.sendMessage(handlerMessage)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            val handlerMessage = Message()
            handlerMessage.what = 12
            invoiceActivityMain.mHandler.sendMessage(handlerMessage)
        }
    }

}
