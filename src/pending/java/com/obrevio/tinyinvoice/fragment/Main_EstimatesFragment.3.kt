package com.obrevio.tinyinvoice.fragment

import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.view.ClassicStylePreview
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator2
import com.obrevio.tinyinvoice.view.InvoicePdfWriter
import com.obrevio.tinyinvoice.view.InvoicePdfWriter2
import app.util.AppUtils
import app.util.InvoiceHelper
import java.io.File
import java.util.Collections

class Main_EstimatesFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {
    private lateinit var mHandler: Handler
    var mActivity: FragmentActivity? = null
    private var export_file: ArrayList<File>? = null
    private var fileUris: ArrayList<Uri>? = null
    var myApplication: MyApplication? = null
    private lateinit var currentList: ArrayList<Group2Model>

    private lateinit var CreditString: String
    private lateinit var totalString: String

    private lateinit var Emailtitletring: String

    private var all_text: TextView? = null
    private var issued_text: TextView? = null
    private var approved_text: TextView? = null
    private var unsent_text: TextView? = null

    private var all_text_line: TextView? = null
    private var issued_text_line: TextView? = null
    private var approved_text_line: TextView? = null
    private var unsent_text_line: TextView? = null

    /**
     * Resets all four tabs to the plain style, then highlights only the tab given by which (1 all,
     * 2 issued, 3 approved, 4 unsent); any other value leaves every tab plain.
     */
    private fun SwitchTab(which: Int) {
        all_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
        all_text!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        all_text_line!!.visibility = View.INVISIBLE
        issued_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
        issued_text!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        issued_text_line!!.visibility = View.INVISIBLE
        approved_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
        approved_text!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        approved_text_line!!.visibility = View.INVISIBLE
        unsent_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
        unsent_text!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        unsent_text_line!!.visibility = View.INVISIBLE

        when (which) {
            1 -> {
                all_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
                all_text!!.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                all_text_line!!.visibility = View.VISIBLE
            }

            2 -> {
                issued_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
                issued_text!!.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                issued_text_line!!.visibility = View.VISIBLE
            }

            3 -> {
                approved_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
                approved_text!!.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                approved_text_line!!.visibility = View.VISIBLE
            }

            4 -> {
                unsent_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
                unsent_text!!.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                unsent_text_line!!.visibility = View.VISIBLE
            }
        }

    }

    private val invoiceListCopy = ArrayList<InvoiceDao>()

    private val invoiceListCopy11 = ArrayList<InvoiceDao>()

    private fun createDateSort(list: ArrayList<InvoiceDao>) {
        val function = MainEstimatesFragmentCreateDateSortClosure
        // Only the list passed in is sorted; invoiceListCopy11 is then refilled from
        // invoiceListCopy in its own order, so the two lists match only when the caller passes
        // invoiceListCopy.
        Collections.sort(list) { o, o1 -> function(o, o1) }
        invoiceListCopy11.clear()
        for (i in invoiceListCopy.indices) {
            invoiceListCopy11.add(invoiceListCopy[i])
        }
    }

    var preferences: SharedPreferences? = null

    private companion object {
        /**
         * Renders a preview PDF for every estimate in currentList, collects the files and share
         * URIs, builds the joined estimate numbers and totals, then reports to mHandler: 11 when
         * currentCurrency was set during rendering, then 10 on completion, or 12 if any step
         * throws.
         */
        private fun buildPreviewPdfs(Main_EstimatesFragment: Main_EstimatesFragment) {
            try {
                // The capacity hint is not a size, so clear() leaves the lists empty; each run
                // starts from fresh lists rather than adding to the previous run's results.
                Main_EstimatesFragment.export_file = ArrayList(Main_EstimatesFragment.currentList.size)
                Main_EstimatesFragment.export_file!!.clear()
                Main_EstimatesFragment.fileUris = ArrayList(Main_EstimatesFragment.currentList.size)
                Main_EstimatesFragment.fileUris!!.clear()
                var total = 0.0
                var credit = 0.0
                // Both are reset before the loop so a value left from an earlier run cannot leak
                // in; message 11 is sent only if rendering sets currentCurrency again.
                Main_EstimatesFragment.myApplication!!.pdfMessage = ""
                Main_EstimatesFragment.myApplication!!.clientEmail = ""
                val currency = Main_EstimatesFragment.myApplication!!.appPreferences.getString("setting_currency", "$")
                for (i in Main_EstimatesFragment.currentList!!.indices) {
                    // The symbol is overwritten on every match, so the last estimate with a
                    // non-empty value wins.
                    if (Main_EstimatesFragment.myApplication!!.emailRecipients.isNotEmpty() && Main_EstimatesFragment.currentList!![i].invoiceDao!!.invoiceClientEmailStr.isNotEmpty()) {
                        Main_EstimatesFragment.myApplication!!.clientEmail = Main_EstimatesFragment.currentList!![i].invoiceDao!!.invoiceClientEmailStr
                    }
                    // Numbers are joined with commas in list order, for example "E1,E2,E3"; with
                    // an empty list the title is never assigned.
                    if (i == 0) {
                        Main_EstimatesFragment.Emailtitletring = Main_EstimatesFragment.currentList!![i].invoiceDao!!.invoiceNum
                    } else {
                        Main_EstimatesFragment.Emailtitletring = Main_EstimatesFragment.Emailtitletring + "," + Main_EstimatesFragment.currentList!![i].invoiceDao!!.invoiceNum
                    }

                    credit += AppUtils.parseDouble(Main_EstimatesFragment.currentList!![i].invoiceDao!!.creditMoney)
                    // The stored original balance is preferred; otherwise the original amount is
                    // rebuilt as balance due plus amount paid, for example 40 due plus 60 paid
                    // gives 100.
                    if (Main_EstimatesFragment.currentList!![i].invoiceDao!!.balanceDueOriginal != null) {
                        total += AppUtils.parseDouble(Main_EstimatesFragment.currentList!![i].invoiceDao!!.balanceDueOriginal)
                    } else {
                        total += AppUtils.parseDouble(Main_EstimatesFragment.currentList!![i].invoiceDao!!.balanceDue) + AppUtils.parseDouble(Main_EstimatesFragment.currentList!![i].invoiceDao!!.paidNum)
                    }
                    val instance = InvoiceHelper.getInstance()
                    // This fills myApplication.drawViewDataDao, which the selected generator reads
                    // next, so it must run before the style switch.
                    instance.fillInvoiceDrawData(
                        Main_EstimatesFragment.currentList!![i].invoiceDao!!,
                        Main_EstimatesFragment.myApplication,
                        currency
                    )
                    val setting_defaultstyle =
                        Main_EstimatesFragment.preferences!!.getString("setting_defaultstyle", "CLASSIC")
                    // Unknown style names match no branch, so nothing is rendered and the path
                    // below points at whatever preview was written last.
                    when (setting_defaultstyle) {
                        "CLASSIC" -> {
                            val stylePreview = ClassicStylePreview(
                                Main_EstimatesFragment.mActivity,
                                Main_EstimatesFragment.myApplication!!.drawViewDataDao,
                                Main_EstimatesFragment.myApplication
                            )
                            stylePreview.generatePdf(Main_EstimatesFragment.mActivity)
                        }

                        "TYPEWRITER" -> {
                            val simpleInvoicePdf = InvoicePdfGenerator(
                                Main_EstimatesFragment.mActivity,
                                Main_EstimatesFragment.myApplication!!.drawViewDataDao,
                                Main_EstimatesFragment.myApplication
                            )
                            simpleInvoicePdf.generatePdf(Main_EstimatesFragment.mActivity)
                        }

                        "SQUARES" -> {
                            val drawPdf = InvoicePdfWriter2(
                                Main_EstimatesFragment.mActivity,
                                Main_EstimatesFragment.myApplication!!.drawViewDataDao,
                                Main_EstimatesFragment.myApplication
                            )
                            drawPdf.generatePdf(Main_EstimatesFragment.mActivity)
                        }

                        "SIMPLE" -> {
                            val simpleInvoicePdf = InvoicePdfGenerator2(
                                Main_EstimatesFragment.mActivity,
                                Main_EstimatesFragment.myApplication!!.drawViewDataDao,
                                Main_EstimatesFragment.myApplication
                            )
                            simpleInvoicePdf.generatePdf(Main_EstimatesFragment.mActivity)
                        }

                        "LINES" -> {
                            val drawPdf = InvoicePdfWriter(
                                Main_EstimatesFragment.mActivity,
                                Main_EstimatesFragment.myApplication!!.drawViewDataDao,
                                Main_EstimatesFragment.myApplication
                            )
                            // This writer is called through generate rather than generatePdf.
                            drawPdf.generate(Main_EstimatesFragment.mActivity)
                        }
                    }
                    val pdf_file =
                        Main_EstimatesFragment.preferences!!.getString("preview_pdf_path", "")
                    val file = File(pdf_file!!)
                    if (file.exists()) {
                        Main_EstimatesFragment.export_file!!.add(file)
                    }
                    val uri: Uri = AppUtils.getFileUri(
                        Main_EstimatesFragment.mActivity,
                        file
                    )
                    Main_EstimatesFragment.fileUris!!.add(uri)
                    val isemail_photos =
                        Main_EstimatesFragment.preferences!!.getBoolean("isemail_photos", true)
                    if (isemail_photos) {
                        // Every attachment in deletedAttachmentDaos is appended once per estimate,
                        // so with three estimates and two attachments the same two URIs appear
                        // three times in fileUris.
                        for (k in 0 until Main_EstimatesFragment.myApplication!!.deletedAttachmentDaos.size) {
                            val ssss: Uri = AppUtils.getFileUri(
                                Main_EstimatesFragment.mActivity, File(
                                    Main_EstimatesFragment.myApplication!!.deletedAttachmentDaos.get(
                                        k
                                    ).imagePath
                                )
                            )
                            Main_EstimatesFragment.fileUris!!.add(ssss)
                        }
                    }
                }
                // CreditString and totalString are lateinit and are set only when the sums are
                // positive; with all-zero amounts they stay unset and reading them would throw.
                if (credit > 0) {
                    Main_EstimatesFragment.CreditString =
                        AppUtils.isAmount(currency, AppUtils.getMoneyType(credit))
                }
                if (total > 0) {
                    Main_EstimatesFragment.totalString = AppUtils.isAmount(currency, AppUtils.getMoneyType(total))
                }

                if ("" != Main_EstimatesFragment.myApplication!!.pdfMessage) {
                    val msg2 = Message()
                    msg2.what = 11
                    Main_EstimatesFragment.mHandler.sendMessage(msg2)
                }
                // Message 10 is sent after 11, so the handler sees the currency notice before the
                // completion message.
                val msg2 = Message()
                msg2.what = 10
                Main_EstimatesFragment.mHandler.sendMessage(msg2)
            } catch (ex: java.lang.Exception) {
                // Any failure abandons the remaining estimates, and the lists keep whatever was
                // added so far.
                ex.printStackTrace()
                val msg2 = Message()
                msg2.what = 12
                Main_EstimatesFragment.mHandler.sendMessage(msg2)
            }
        }
    }
}
