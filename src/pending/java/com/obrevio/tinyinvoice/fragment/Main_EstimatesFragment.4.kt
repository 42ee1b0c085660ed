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

class Main_EstimatesFragment : Fragment(), View.OnClickListener ,Handler.Callback, SwipeRefreshLayout.OnRefreshListener{
    private var invoicesView:View?=null
    var mActivity: FragmentActivity?=null
    private var  business_warning_imageview: ImageView?=null
    private var  search_imageview: ImageView?=null
    private var  main_notification: ImageView?=null
    private var main_special:ImageView?=null
    private var fragmentType:Int=0   //0是Estimate ;1是Purchase Order;2是Credit memos
    private var TabType:Int=0
    private var Old_TabType:Int=0
    private var Old_fragmentType: Int=0

    private var  estimate_main_business_layout: RelativeLayout?=null
    private var estimate_main_business:ShapeableImageView?=null
    private var  estimate_title:TextView?=null
    private var  estimate_titlelayout:LinearLayout?=null
    private var  down_blue:Drawable?=null
    private var  down_black:Drawable?=null

    private var  estimate_bar_rl:RelativeLayout?=null

    private var  bar_ll:LinearLayout?=null
    private var  all_layout:RelativeLayout?=null
    private var  all_text_line:TextView?=null
    private var  all_text:TextView?=null

    private var  issued_layout:RelativeLayout?=null
    private var  issued_text_line:TextView?=null
    private var  issued_text:TextView?=null

    private var  approved_layout:RelativeLayout?=null
    private var  approved_text_line:TextView?=null
    private var  approved_text:TextView?=null

    private var  unsent_layout:RelativeLayout?=null
    private var  unsent_text_line:TextView?=null
    private var  unsent_text:TextView?=null



    private var  new_estimate:TextView?=null
    private var  new_estimate_btn:LinearLayout?=null
    private var  new_add:Drawable?=null
    private var  filter_layout: ConstraintLayout?=null
    private var  Multiple_choice_btn:ImageView?=null
    private var  sort_btn: ImageView?=null
    private var  filter_text_rl:RelativeLayout?=null
    private var  filter_text:TextView?=null
    private var  filter_total_text:TextView?=null

    private var  no_data_nested:NestedScrollView?=null
    private var  no_data_ll:LinearLayout?=null
    private var  list_empty: SwipeRecyclerView?=null
    private var  create_estimate_layout: ConstraintLayout?=null

    private var  create_estimate_textview:TextView?=null
    private var  empty_add:Drawable?=null
    private var  estimate_top_bar_rl:RelativeLayout?=null
    private var  multiple_select_layout:RelativeLayout?=null
    private var  select_all:TextView?=null
    private var  selected_count_text:TextView?=null
    private var  select_done:TextView?=null
    var  preferences: SharedPreferences?=null


    @SuppressLint("InlinedApi", "DefaultLocale")
    private fun initViewandOnlistener() {

        down_blue= ContextCompat.getDrawable(mActivity!!, R.drawable.icon_arrow_down_blue)
        down_black= ContextCompat.getDrawable(mActivity!!, R.drawable.icon_arrow_down)

        new_add= ContextCompat.getDrawable(mActivity!!, R.drawable.invoice_new_add)
        empty_add= ContextCompat.getDrawable(mActivity!!, R.drawable.add_empty_large)
        // Every drawable here is fetched with mActivity!!, so this method must run only after
        // mActivity is set, or it throws.
        down_blue!!.setBounds(
            0,
            0,
            down_blue!!.minimumWidth,
            down_blue!!.minimumHeight
        )
        down_black!!.setBounds(
            0,
            0,
            down_black!!.minimumWidth,
            down_black!!.minimumHeight
        )

        new_add!!.setBounds(
            0,
            0,
            new_add!!.minimumWidth,
            new_add!!.minimumHeight
        )
        empty_add!!.setBounds(
            0,
            0,
            empty_add!!.minimumWidth,
            empty_add!!.minimumHeight
        )

        // All lookups go through invoicesView!!, so the fragment's root view must already be
        // inflated and assigned before this runs.
        estimate_top_bar_rl= invoicesView!!.findViewById(R.id.estimate_top_bar_rl)
        estimate_main_business=invoicesView!!.findViewById(R.id.estimate_main_business)
        estimate_main_business_layout=invoicesView!!.findViewById(R.id.estimate_main_business_layout)
        business_warning_imageview=invoicesView!!.findViewById(R.id.business_warning_imageview)

        estimate_titlelayout=invoicesView!!.findViewById(R.id.estimate_titlelayout)
        estimate_title=invoicesView!!.findViewById<View>(R.id.estimate_title) as TextView
        estimate_title!!.text = mActivity!!.resources.getString(R.string.estimates)
        // The title starts with the black down arrow; down_blue is loaded alongside so the arrow
        // can be swapped later without fetching the drawable again.
        estimate_title!!.setCompoundDrawables(null, null, down_black, null)
        search_imageview=invoicesView!!.findViewById(R.id.search_imageview)
        main_notification=invoicesView!!.findViewById(R.id.main_notification)

        estimate_bar_rl=invoicesView!!.findViewById(R.id.estimate_bar_rl)
        bar_ll=invoicesView!!.findViewById(R.id.bar_ll)
        all_layout=invoicesView!!.findViewById(R.id.all_layout)
        all_text=invoicesView!!.findViewById(R.id.all_text)
        all_text_line=invoicesView!!.findViewById(R.id.all_text_line)
        issued_layout=invoicesView!!.findViewById(R.id.issued_layout)
        issued_text=invoicesView!!.findViewById(R.id.issued_text)
        issued_text_line=invoicesView!!.findViewById(R.id.issued_text_line)
        approved_layout=invoicesView!!.findViewById(R.id.approved_layout)
        approved_text=invoicesView!!.findViewById(R.id.approved_text)
        approved_text_line=invoicesView!!.findViewById(R.id.approved_text_line)
        unsent_layout=invoicesView!!.findViewById(R.id.unsent_layout)
        unsent_text=invoicesView!!.findViewById(R.id.unsent_text)
        unsent_text_line=invoicesView!!.findViewById(R.id.unsent_text_line)
        new_estimate_btn=invoicesView!!.findViewById(R.id.new_estimate_btn)
        new_estimate=invoicesView!!.findViewById(R.id.new_estimate)
        new_estimate!!.setCompoundDrawables(new_add, null, null, null)

        filter_layout=invoicesView!!.findViewById(R.id.filter_layout)
        Multiple_choice_btn=invoicesView!!.findViewById(R.id.Multiple_choice_btn)

        sort_btn=invoicesView!!.findViewById(R.id.sort_btn)
        filter_text_rl=invoicesView!!.findViewById(R.id.filter_text_rl)
        filter_text=invoicesView!!.findViewById(R.id.filter_text)
        filter_total_text=invoicesView!!.findViewById(R.id.filter_total_text)
        // setSwipeRefreshLayout and setRecyclerView run before the multi-select and empty-state
        // views are looked up, so they cannot rely on those fields yet.
        setSwipeRefreshLayout(invoicesView!!)
        setRecyclerView()
        multiple_select_layout=invoicesView!!.findViewById(R.id.multiple_select_layout)
        select_all=invoicesView!!.findViewById(R.id.select_all)
        selected_count_text=invoicesView!!.findViewById(R.id.selected_count_text)
        select_done=invoicesView!!.findViewById(R.id.select_done)


        no_data_nested=invoicesView!!.findViewById(R.id.no_data_nested)
        no_data_ll=invoicesView!!.findViewById(R.id.no_data_ll)
        list_empty=invoicesView!!.findViewById(R.id.list_empty)
        create_estimate_layout=invoicesView!!.findViewById(R.id.create_estimate_layout)

        create_estimate_textview=invoicesView!!.findViewById(R.id.create_estimate_textview)

        create_estimate_textview!!.setCompoundDrawables(empty_add, null, null, null)
        // intiMultipleBtn receives the root view directly rather than reading the fields assigned
        // above.
        intiMultipleBtn(invoicesView!!)

        // Every clickable view shares this fragment as its listener, so onClick must tell them
        // apart by view; each field is dereferenced with !!, so a missing id in the layout throws
        // here.
        estimate_main_business_layout!!.setOnClickListener(this)
        estimate_title!!.setOnClickListener(this)
        search_imageview!!.setOnClickListener(this)
        main_notification!!.setOnClickListener(this)
        all_layout!!.setOnClickListener(this)
        issued_layout!!.setOnClickListener(this)
        approved_layout!!.setOnClickListener(this)
        unsent_layout!!.setOnClickListener(this)
        new_estimate!!.setOnClickListener(this)
        Multiple_choice_btn!!.setOnClickListener(this)
        sort_btn!!.setOnClickListener(this)
        filter_text_rl!!.setOnClickListener(this)
        create_estimate_layout!!.setOnClickListener(this)
        select_all!!.setOnClickListener(this)
        select_done!!.setOnClickListener(this)

        // The saved type picks which document kind this screen shows: 0 is Estimate, 1 is Purchase
        // Order, 2 is Credit memos, defaulting to 0 when nothing is saved. Any other stored value
        // matches no branch and leaves the header as set above.
        fragmentType=preferences!!.getInt("estimate_fragment_type",0)
        when(fragmentType){
            0->{
                setShowEstimate()
            }
            1->{
                setShowPurchaseOrder()
            }
            2->{
                setShowCreditMemos()
            }
        }
        // The Old_ values record the state just applied, so later comparisons can detect a change
        // of type or tab.
        Old_fragmentType=fragmentType
        Old_TabType=TabType
        // TabType still holds whatever value it had at this point, 0 on a fresh instance, so the
        // tab bar is always redrawn to match it here.
        SwitchTab(Old_TabType)
        // The business warning icon is driven by a stored flag and stays hidden when the flag was
        // never saved.
        setBusiness(preferences!!.getBoolean("is_business_warning",false))
        // main_special is looked up last, and showSpecialIcon must run only after this assignment,
        // since it is the only place the field is set in this method.
        main_special=invoicesView!!.findViewById(R.id.main_special)
        showSpecialIcon()
        // The listener is attached after showSpecialIcon so the icon's visibility is settled
        // before it can be clicked.
        main_special!!.setOnClickListener(this)
    }
}
