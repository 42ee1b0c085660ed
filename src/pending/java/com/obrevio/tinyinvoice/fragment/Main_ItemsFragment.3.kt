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
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.AppUtils
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.view.IndexSideBar
import com.google.android.material.imageview.ShapeableImageView
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView

// Sets up the multiple-selection layout, binds and styles the views and listeners, and
// decides whether a dialog applies.
class Main_ItemsFragment : Fragment(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, Handler.Callback{
    internal lateinit var mActivity: FragmentActivity
    private lateinit var itemsView: View

    internal lateinit var preferences: SharedPreferences
    internal lateinit var myApplication: MyApplication

    private var fragmentType:Int = 0

    private lateinit var down_blue:Drawable
    private lateinit var down_black:Drawable
    private lateinit var down_green:Drawable
    private lateinit var new_add:Drawable
    private lateinit var empty_add:Drawable


    private lateinit var top_bar_rl: RelativeLayout
    private lateinit var main_business_layout: RelativeLayout
    private lateinit var main_business: ShapeableImageView
    private lateinit var business_warning_imageview: ImageView

    private lateinit var title_layout: LinearLayout
    private lateinit var title: TextView
    private lateinit var search_imageview: ImageView
    private lateinit var new_item: TextView

    private lateinit var bar_ll: LinearLayout
    private lateinit var all_layout: RelativeLayout
    private lateinit var all_text: TextView
    private lateinit var all_text_line:TextView
    private lateinit var unbilled_layout: RelativeLayout
    private lateinit var unbilled_text: TextView
    private lateinit var unbilled_text_line:TextView
    private lateinit var filter_layout: ConstraintLayout
    private lateinit var filter_text_rl: RelativeLayout
    private lateinit var filter_text: TextView
    private lateinit var filter_total_text: TextView
    private lateinit var list_rl: RelativeLayout
    private lateinit var no_data_nested: NestedScrollView
    private lateinit var no_data_ll: LinearLayout
    private lateinit var list_empty: SwipeRecyclerView
    private lateinit var create_item_layout: ConstraintLayout
    private lateinit var create_item_textview: TextView
    private lateinit var main_special: ImageView
    internal lateinit var mIndexBar: IndexSideBar
    private lateinit var mTvSideBarHint: TextView


    private lateinit var multiple_choice_btn: ImageView
    private lateinit var multiple_select_layout: RelativeLayout
    private lateinit var select_all: TextView
    private lateinit var selected_count_text: TextView
    private lateinit var select_done: TextView
    private lateinit var multiple_btn_layout: ConstraintLayout
    private lateinit var multiple_email: RelativeLayout
    private lateinit var multiple_icon_email: ImageView
    private lateinit var multiple_email_text: AppCompatTextView
    private lateinit var multiple_delete: RelativeLayout


    /**
     * Builds the multiple-selection bar for this list: only email and delete apply here, so the
     * other batch actions and the limit warning are hidden.
     */
    private fun initMultipleLayout(){

        multiple_choice_btn = itemsView.findViewById(R.id.Multiple_choice_btn)
        multiple_choice_btn.setOnClickListener(this)
        multiple_select_layout = itemsView.findViewById(R.id.multiple_select_layout)
        select_all = itemsView.findViewById(R.id.select_all)
        selected_count_text = itemsView.findViewById(R.id.selected_count_text)
        select_done = itemsView.findViewById(R.id.select_done)
        select_all.setOnClickListener(this)
        select_done.setOnClickListener(this)

        multiple_btn_layout = itemsView.findViewById(R.id.multiple_btn_layout)
        multiple_email = itemsView.findViewById(R.id.multiple_email)
        multiple_icon_email = itemsView.findViewById(R.id.multiple_icon_email)
        multiple_email_text = itemsView.findViewById(R.id.multiple_email_text)
        multiple_delete = itemsView.findViewById(R.id.multiple_delete)


        multiple_email.visibility = View.VISIBLE
        multiple_delete.visibility = View.VISIBLE

        // These views are looked up once and hidden without being kept in fields, since this
        // fragment never shows them.
        itemsView.findViewById<RelativeLayout>(R.id.multiple_mark_paid).visibility = View.GONE
        itemsView.findViewById<RelativeLayout>(R.id.multiple_move).visibility = View.GONE
        itemsView.findViewById<RelativeLayout>(R.id.multiple_remove).visibility = View.GONE
        itemsView.findViewById<RelativeLayout>(R.id.multiple_put_back).visibility = View.GONE
        itemsView.findViewById<TextView>(R.id.max_wring).visibility = View.GONE

        // The action buttons stay hidden until selection mode is entered, even though email and
        // delete were just made visible inside them.
        multiple_btn_layout.visibility = View.GONE

        multiple_email.setOnClickListener(this)
        multiple_delete.setOnClickListener(this)
    }

    @SuppressLint("InlinedApi")
    private fun initVIewAndListener() {
        // The !! turns a missing drawable resource into a crash at setup rather than a null icon
        // later.
        down_blue = ContextCompat.getDrawable(mActivity, R.drawable.down_blue)!!
        down_black = ContextCompat.getDrawable(mActivity, R.drawable.down_black)!!
        down_green = ContextCompat.getDrawable(mActivity, R.drawable.down_green)!!
        new_add = ContextCompat.getDrawable(mActivity, R.drawable.new_add)!!
        empty_add = ContextCompat.getDrawable(mActivity, R.drawable.empty_add)!!

        // setCompoundDrawables uses the drawable's own bounds, so each icon needs bounds set first
        // or it draws with zero size; setCompoundDrawablesWithIntrinsicBounds would not need this
        // step.
        down_blue.setBounds(0, 0, down_blue.minimumWidth, down_blue.minimumHeight)
        down_black.setBounds(0, 0, down_black.minimumWidth, down_black.minimumHeight)
        down_green.setBounds(0, 0, down_green.minimumWidth, down_green.minimumHeight)
        new_add.setBounds(0, 0, new_add.minimumWidth, new_add.minimumHeight)
        empty_add.setBounds(0, 0, empty_add.minimumWidth, empty_add.minimumHeight)

        top_bar_rl = itemsView.findViewById(R.id.top_bar_rl)
        main_business_layout = itemsView.findViewById(R.id.main_business_layout)
        main_business = itemsView.findViewById(R.id.main_business)
        business_warning_imageview = itemsView.findViewById(R.id.business_warning_imageview)
        title_layout = itemsView.findViewById(R.id.title_layout)
        title = itemsView.findViewById(R.id.title)
        search_imageview = itemsView.findViewById(R.id.search_imageview)
        new_item = itemsView.findViewById(R.id.new_item)
        new_item.setCompoundDrawables(new_add, null, null, null)
        bar_ll = itemsView.findViewById(R.id.bar_ll)
        all_layout = itemsView.findViewById(R.id.all_layout)
        all_text = itemsView.findViewById(R.id.all_text)
        all_text_line = itemsView.findViewById(R.id.all_text_line)
        unbilled_layout = itemsView.findViewById(R.id.unbilled_layout)
        unbilled_text = itemsView.findViewById(R.id.unbilled_text)
        unbilled_text_line = itemsView.findViewById(R.id.unbilled_text_line)
        filter_layout = itemsView.findViewById(R.id.filter_layout)
        filter_text_rl = itemsView.findViewById(R.id.filter_text_rl)
        filter_text = itemsView.findViewById(R.id.filter_text)
        filter_total_text = itemsView.findViewById(R.id.filter_total_text)
        list_rl = itemsView.findViewById(R.id.list_rl)
        // The swipe-refresh and recycler setup run before the empty-state views below are looked
        // up, so they must not touch those lateinit fields or they throw
        // UninitializedPropertyAccessException.
        setSwipeRefreshLayout()
        setRecyclerView()
        no_data_nested = itemsView.findViewById(R.id.no_data_nested)
        no_data_ll = itemsView.findViewById(R.id.no_data_ll)
        list_empty = itemsView.findViewById(R.id.list_empty)
        create_item_layout = itemsView.findViewById(R.id.create_item_layout)
        create_item_textview = itemsView.findViewById(R.id.create_item_textview)
        mIndexBar = itemsView.findViewById<View>(R.id.indexBar) as IndexSideBar
        mTvSideBarHint = itemsView.findViewById(R.id.tvSideBarHint)
        main_business_layout.setOnClickListener(this)
        title_layout.setOnClickListener(this)
        search_imageview.setOnClickListener(this)

        new_item.setOnClickListener(this)
        all_layout.setOnClickListener(this)
        unbilled_layout.setOnClickListener(this)
        filter_text_rl.setOnClickListener(this)
        create_item_layout.setOnClickListener(this)
        main_special = itemsView.findViewById(R.id.main_special)
        // The special icon is shown or hidden before its click listener is attached; the listener
        // is added either way.
        showSpecialIcon()
        main_special.setOnClickListener(this)
        // Multiple selection is set up last so its listeners join those of the main views;
        // fragmentType is still 0 at this point.
        initMultipleLayout()

        // The saved type picks which of the three list modes is shown: 0 items, 1 expenses, 2
        // time. Any other stored value matches no branch, so no mode setter runs and fragmentType
        // keeps that value.
        fragmentType = preferences.getInt("item_fragment_type", 0)
        when(fragmentType) {
            0->{setShowItem()}
            1->{setShowExpense()}
            2->{setShowTime()}
        }
        // This runs after the mode setter, so the title always ends up with the black arrow
        // whatever the mode chose.
        title.setCompoundDrawables(null, null, down_black, null)
        create_item_textview.setCompoundDrawables(empty_add, null, null, null)
        // The warning flag defaults to false when it was never stored.
        setBusiness(preferences.getBoolean("is_business_warning", false))

    }

    /**
     * Maps the current mode to the keys passed to AppUtils.checkShowDialog, together with the
     * stored invoice count, which defaults to 0 when absent. For example, mode 1 sends "PAY61_S"
     * and "_1ST_EXPENSE".
     */
    private fun isDialog():Boolean{
        val invoiceSize = preferences.getInt("InvoiceSize", 0)
        val Spec:String
        val Amount:String
        when(fragmentType){
            0->{
                Spec = "PAY61_Q"
                Amount = "_1ST_ITEM"
            }
            1->{
                Spec = "PAY61_S"
                Amount = "_1ST_EXPENSE"
            }
            2->{
                Spec = "PAY61_R"
                Amount = "_1ST_TIME"
            }
            else->{
                Spec=""
                Amount=""
            }
        }
        // The third argument is always true here.
        return AppUtils.checkShowDialog(myApplication, mActivity, true, Spec, Amount, invoiceSize)
    }

}
