package com.obrevio.tinyinvoice.fragment

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.google.android.material.imageview.ShapeableImageView
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView

/**
 * The fragment itself is the single click listener for every view wired up in
 * initViewandOnlistener, and it also serves as the Handler callback and the pull-to-refresh
 * listener.
 */
class Main_InvoicesFragment : Fragment(), View.OnClickListener,
    Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {

    private var invoicesView: View? = null

    private var mActivity: FragmentActivity? = null

    private var invoice_top_bar_rl: RelativeLayout? = null
    private var invoice_main_business: ShapeableImageView? = null
    private var invoice_main_business_layout: RelativeLayout? = null
    private var business_warning_imageview: ImageView? = null
    private var invoices_titlelayout: LinearLayout? = null
    private var invoices_title: TextView? = null
    private var invoice_search: ImageView? = null
    private var invoice_main_notification: ImageView? = null

    private var main_special: ImageView? = null

    private var invoice_bar_rl: RelativeLayout? = null
    private var bar_ll: LinearLayout? = null
    private var all_layout: RelativeLayout? = null
    private var all_text: TextView? = null
    private var all_text_line: TextView? = null
    private var unpaid_layout: RelativeLayout? = null
    private var unpaid_text: TextView? = null
    private var unpaid_text_line: TextView? = null
    private var overdue_layout: RelativeLayout? = null
    private var overdue_text: TextView? = null
    private var overdue_text_line: TextView? = null
    private var unsent_layout: RelativeLayout? = null
    private var unsent_text: TextView? = null
    private var unsent_text_line: TextView? = null
    private var new_invoice_btn: LinearLayout? = null
    private var new_invoice: TextView? = null
    private var filter_layout: ConstraintLayout? = null
    private var Multiple_choice_btn: ImageView? = null
    private var sort_btn: ImageView? = null
    private var filter_text_rl: RelativeLayout? = null
    private var filter_text: TextView? = null
    private var filter_total_text: TextView? = null

    private var multiple_select_layout: RelativeLayout? = null
    private var select_all: TextView? = null
    private var selected_count_text: TextView? = null
    private var select_done: TextView? = null

    private var no_data_nested: NestedScrollView? = null
    private var no_data_ll: LinearLayout? = null
    private var list_empty: SwipeRecyclerView? = null
    private var create_invoice_layout: ConstraintLayout? = null
    private var create_invoice_textview: TextView? = null

    private var down_blue: Drawable? = null
    private var down_black: Drawable? = null
    private var new_add: Drawable? = null
    private var empty_add: Drawable? = null

    /**
     * Holds the selected tab index. It is read back from preferences under the key
     * "invoice_tab_filter_type", and 0 is used when that key has never been stored.
     */
    private var invoice_tab_filter_type: Int = 0

    private var first_invoice_rate_layout: ConstraintLayout? = null
    private var dialog_close: ImageView? = null


    private var preferences: SharedPreferences? = null


    /**
     * Requires invoicesView, mActivity and preferences to be set already. Every !! here throws a
     * NullPointerException if one of them is null, if a drawable resource cannot be loaded, or if
     * an id is missing from the inflated layout.
     */
    @SuppressLint("InlinedApi", "DefaultLocale")
    private fun initViewandOnlistener() {

        // ContextCompat.getDrawable needs a live Context, so this only works while the fragment
        // holds its activity.
        down_blue = ContextCompat.getDrawable(mActivity!!, R.mipmap.invoice_main_down_blue)
        down_black = ContextCompat.getDrawable(mActivity!!, R.mipmap.invoice_main_down_gray)
        new_add = ContextCompat.getDrawable(mActivity!!, R.mipmap.tran_add_white)
        empty_add = ContextCompat.getDrawable(mActivity!!, R.mipmap.create_invoice_add)
        // setCompoundDrawables draws nothing unless a drawable has bounds, so each one is sized
        // here to its minimum width and height before it is attached to a TextView.
        down_blue!!.setBounds(0, 0, down_blue!!.minimumWidth, down_blue!!.minimumHeight)
        down_black!!.setBounds(0, 0, down_black!!.minimumWidth, down_black!!.minimumHeight)
        new_add!!.setBounds(0, 0, new_add!!.minimumWidth, new_add!!.minimumHeight)
        empty_add!!.setBounds(0, 0, empty_add!!.minimumWidth, empty_add!!.minimumHeight)

        invoice_top_bar_rl =
            invoicesView!!.findViewById<View>(R.id.invoice_top_bar_rl) as RelativeLayout?
        invoice_main_business =
            invoicesView!!.findViewById<View>(R.id.invoice_main_business) as ShapeableImageView?
        invoice_main_business_layout =
            invoicesView!!.findViewById<View>(R.id.invoice_main_business_layout) as RelativeLayout?
        business_warning_imageview =
            invoicesView!!.findViewById<View>(R.id.business_warning_imageview) as ImageView?
        invoices_titlelayout =
            invoicesView!!.findViewById<View>(R.id.invoices_titlelayout) as LinearLayout?
        invoices_title = invoicesView!!.findViewById<View>(R.id.invoices_title) as TextView
        // This cast is to a non-null TextView, unlike the other casts. A missing invoices_title
        // view fails right here rather than at the !! on the next use.
        invoices_title!!.text = mActivity!!.resources.getString(R.string.invoices)
        // The gray arrow sits on the right side of the title, with no drawable on the left, top or
        // bottom.
        invoices_title!!.setCompoundDrawables(null, null, down_black, null)
        invoice_search =
            invoicesView!!.findViewById<View>(R.id.invoice_search) as ImageView?
        invoice_main_notification =
            invoicesView!!.findViewById<View>(R.id.invoice_main_notification) as ImageView?

        invoice_bar_rl =
            invoicesView!!.findViewById<View>(R.id.invoice_bar_rl) as RelativeLayout?
        bar_ll = invoicesView!!.findViewById<View>(R.id.bar_ll) as LinearLayout?
        all_layout = invoicesView!!.findViewById<View>(R.id.all_layout) as RelativeLayout?
        all_text = invoicesView!!.findViewById<View>(R.id.all_text) as TextView?
        all_text_line = invoicesView!!.findViewById<View>(R.id.all_text_line) as TextView?
        unpaid_layout = invoicesView!!.findViewById<View>(R.id.unpaid_layout) as RelativeLayout?
        unpaid_text = invoicesView!!.findViewById<View>(R.id.unpaid_text) as TextView?
        unpaid_text_line = invoicesView!!.findViewById<View>(R.id.unpaid_text_line) as TextView?
        overdue_layout = invoicesView!!.findViewById<View>(R.id.overdue_layout) as RelativeLayout?
        overdue_text = invoicesView!!.findViewById<View>(R.id.overdue_text) as TextView?
        overdue_text_line = invoicesView!!.findViewById<View>(R.id.overdue_text_line) as TextView?
        unsent_layout = invoicesView!!.findViewById<View>(R.id.unsent_layout) as RelativeLayout?
        unsent_text = invoicesView!!.findViewById<View>(R.id.unsent_text) as TextView?
        unsent_text_line = invoicesView!!.findViewById<View>(R.id.unsent_text_line) as TextView?
        new_invoice_btn = invoicesView!!.findViewById<View>(R.id.new_invoice_btn) as LinearLayout?
        new_invoice = invoicesView!!.findViewById<View>(R.id.new_invoice) as TextView?
        new_invoice!!.setCompoundDrawables(new_add, null, null, null)
        // These filter and sort controls are looked up before the refresh and list setup below, so
        // they are already assigned while that setup runs.
        filter_layout =
            invoicesView!!.findViewById<View>(R.id.filter_layout) as ConstraintLayout?
        Multiple_choice_btn =
            invoicesView!!.findViewById<View>(R.id.Multiple_choice_btn) as ImageView?
        sort_btn = invoicesView!!.findViewById<View>(R.id.sort_btn) as ImageView?
        filter_text_rl =
            invoicesView!!.findViewById<View>(R.id.filter_text_rl) as RelativeLayout?
        filter_text = invoicesView!!.findViewById<View>(R.id.filter_text) as TextView?
        filter_total_text =
            invoicesView!!.findViewById<View>(R.id.filter_total_text) as TextView?

        //下拉刷新
        setSwipeRefreshLayout(invoicesView!!)
        //设置SwipeRecyclerView
        setRecyclerView()

        multiple_select_layout =
            invoicesView!!.findViewById<View>(R.id.multiple_select_layout) as RelativeLayout?
        select_all = invoicesView!!.findViewById<View>(R.id.select_all) as TextView?
        selected_count_text =
            invoicesView!!.findViewById<View>(R.id.selected_count_text) as TextView?
        select_done = invoicesView!!.findViewById<View>(R.id.select_done) as TextView?

        no_data_nested =
            invoicesView!!.findViewById<View>(R.id.no_data_nested) as NestedScrollView?
        no_data_ll = invoicesView!!.findViewById<View>(R.id.no_data_ll) as LinearLayout?
        list_empty =
            invoicesView!!.findViewById<View>(R.id.list_empty) as SwipeRecyclerView?
        create_invoice_layout =
            invoicesView!!.findViewById<View>(R.id.create_invoice_layout) as ConstraintLayout?
        create_invoice_textview =
            invoicesView!!.findViewById<View>(R.id.create_invoice_textview) as TextView?
        create_invoice_textview!!.setCompoundDrawables(empty_add, null, null, null)

        // The rating prompt always starts hidden here. Its close button is still given a click
        // listener so it can be dismissed once the prompt is shown.
        first_invoice_rate_layout =
            invoicesView!!.findViewById<View>(R.id.first_invoice_rate_layout) as ConstraintLayout?
        dialog_close =
            invoicesView!!.findViewById<View>(R.id.dialog_close) as ImageView?
        first_invoice_rate_layout!!.visibility = View.GONE
        dialog_close!!.setOnClickListener(this)

        // This runs after every view above has been looked up, so the multiple-choice setup runs
        // only once those fields have been assigned.
        intiMultipleBtn(invoicesView!!)

        // All of these views share this fragment as their listener, so one onClick receives every
        // tap from this screen.
        invoice_main_business_layout!!.setOnClickListener(this)
        invoices_title!!.setOnClickListener(this)
        invoice_search!!.setOnClickListener(this)
        invoice_main_notification!!.setOnClickListener(this)
        all_layout!!.setOnClickListener(this)
        unpaid_layout!!.setOnClickListener(this)
        overdue_layout!!.setOnClickListener(this)
        unsent_layout!!.setOnClickListener(this)
        new_invoice!!.setOnClickListener(this)
        Multiple_choice_btn!!.setOnClickListener(this)
        sort_btn!!.setOnClickListener(this)
        filter_text_rl!!.setOnClickListener(this)
        create_invoice_layout!!.setOnClickListener(this)
        select_all!!.setOnClickListener(this)
        select_done!!.setOnClickListener(this)

        // The saved tab is applied only after all the tab views have been looked up and given
        // listeners, so the initial tab switch runs against assigned views.
        invoice_tab_filter_type = preferences!!
            .getInt("invoice_tab_filter_type", 0)
        SwitchTab(invoice_tab_filter_type)


        // The special icon is looked up after the tab is switched, and it is shown before its
        // listener is attached.
        main_special =
            invoicesView!!.findViewById<View>(R.id.main_special) as ImageView?
        showSpecialIcon()
        main_special!!.setOnClickListener(this)

    }

}
