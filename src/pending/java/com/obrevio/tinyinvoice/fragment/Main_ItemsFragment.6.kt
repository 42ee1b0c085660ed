package com.obrevio.tinyinvoice.fragment

import android.app.ProgressDialog
import android.content.SharedPreferences
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.BaseActivity
import com.obrevio.tinyinvoice.activity.Main_Activity
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.adpter.EmptyListAdapter
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.view.IndexSideBar
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager
import com.binioter.guideview.GuideBuilder
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView
import app.util.BitmapUtils
import app.db.DatabaseAccess
import app.util.AppLog
import app.util.AppUtils
import app.util.InvoiceHelper
import app.util.SyncManager
import java.io.File

/**
 * Item list screen; every UI change, including sync and email results, comes back through mHandler
 * on the main thread and is dispatched by message id in handleMessage.
 */
class Main_ItemsFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {
    private var new_item: TextView? = null
    /**
     * The fragment itself is the Handler.Callback, so background work such as sync reports
     * completion by sending numbered messages here instead of touching views directly.
     */
    internal val mHandler = Handler(this)

    private var TabType = 0
    private var title: TextView? = null
    private var list_empty: SwipeRecyclerView? = null
    internal var mIndexBar: IndexSideBar? = null
    private var mTvSideBarHint: TextView? = null
    internal var preferences: SharedPreferences? = null
    internal var myApplication: MyApplication? = null
    private var fragmentType = 0
    private var ItemsSize = 0
    private var bar_ll: LinearLayout? = null
    private var all_text: TextView? = null
    private var unbilled_text: TextView? = null
    private var all_text_line: TextView? = null
    private var unbilled_text_line: TextView? = null
    private var filter_layout: ConstraintLayout? = null
    private var isAllSelected = false
    private var multiple_choice_btn: ImageView? = null

    /**
     * Set back to false when message 1 arrives, marking that the query has finished.
     */
    private var isRunQuaryDataThrend = false
    @JvmField
    var isSwitchItem = false
    private var checkedCount = 0
    private var multiple_btn_layout: ConstraintLayout? = null
    private var class_header: ClassicsHeader? = null
    private var ExpenseCont = 0
    private var selected_count_text: TextView? = null
    private var select_all: TextView? = null
    private var multiple_email_text: AppCompatTextView? = null
    private var multiple_icon_email: ImageView? = null
    private var multiple_email: RelativeLayout? = null
    private var progressDialog: ProgressDialog? = null
    private var main_special: ImageView? = null
    private var create_item_layout: ConstraintLayout? = null
    private var create_item_textview: TextView? = null
    private var db: DatabaseAccess? = null
    private var emptyListAdapter: EmptyListAdapter? = null
    private var GroupDaoMap: LinkedHashMap<String, GroupDao> = LinkedHashMap()
    private var itemsView: View? = null
    internal var mActivity: FragmentActivity? = null
    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null
    private var isshowGuide = false
    private var editor: SharedPreferences.Editor? = null
    private var isShowMultiSelect = false
    private var fileUris: ArrayList<Uri> = ArrayList()

    private fun setShowTime() {
       // A missing key reads as 1, so the "all" tab is shown the first time the time view opens.
       TabType = preferences!!.getInt("time_tab_filter_type", 1)
        title!!.text = mActivity!!.resources.getString(R.string.time)
        bar_ll!!.visibility = View.VISIBLE
        filter_layout!!.visibility =View.VISIBLE
        multiple_choice_btn!!.visibility = View.GONE

        // Both underlines get the selected color; only their visibility below decides which tab
        // looks active.
        all_text_line!!.setBackgroundResource(R.color.color_ff008cd8) //选中颜色
        unbilled_text_line!!.setBackgroundResource(R.color.color_ff008cd8)

        // Any value other than 1 is treated as the second tab.
        if (TabType == 1){
            unbilled_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
            all_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
            all_text_line!!.visibility = View.VISIBLE
            unbilled_text_line!!.visibility = View.INVISIBLE
        }else{
            unbilled_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
            all_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
            all_text_line!!.visibility = View.INVISIBLE
            unbilled_text_line!!.visibility = View.VISIBLE
        }
        mIndexBar!!.visibility = View.GONE
        mTvSideBarHint!!.visibility = View.GONE
        create_item_layout!!.setBackgroundResource(R.drawable.solid_008cd8_12)
        create_item_textview!!.text = mActivity!!.getString(R.string.create_a_new_time)
        // Skipped when the fragment is detached or the activity is finishing, so the title is not
        // set on a closing screen.
        val activity = getActivity() as Main_Activity?
        if (activity != null) {
            if (!activity.isFinishing) {
                activity.setItemTitle(mActivity!!.getString(R.string.time))
            }
        }
    }

    private fun setSwipeRefreshLayout() {
        swipeRefreshLayout = itemsView!!.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout
        class_header = itemsView!!.findViewById(R.id.class_header)
        swipeRefreshLayout!!.setEnableNestedScroll(true)
        swipeRefreshLayout!!.setDisableContentWhenRefresh(true)
        swipeRefreshLayout!!.setEnableOverScrollDrag(true)
        swipeRefreshLayout!!.setScrollBoundaryDecider(MainItemsFragmentSetSwipeRefreshLayoutClosure())
        // A sync is started only when sync is enabled and the layout is actually refreshing;
        // otherwise the refresh indicator stays until message 101 or 1 finishes it.
        swipeRefreshLayout!!.setOnRefreshListener {
            if (myApplication!!.isUploadComplete()){
                if (swipeRefreshLayout!!.isRefreshing){
                    AppLog.logDebug("onRefresh")
                    BaseActivity.count = 3
                    // The sync reports back through mHandler, where messages 101 and 1 end the
                    // refresh animation.
                    SyncManager.startSyncWithHandler(mHandler, 0, preferences, myApplication)
                }
            }
        }


    }


    private fun showEmptyList(pos : Int) {
        val layoutManager = RecyclerViewNoBugLinearLayoutManager(mActivity)
        list_empty!!.setLayoutManager(layoutManager)
        list_empty!!.isLongPressDragEnabled = false
        list_empty!!.isItemViewSwipeEnabled = false
        list_empty!!.setMeasureEnabled(true)
        // The adapter is rebuilt on every call, so pos takes effect each time the empty list is
        // shown.
        emptyListAdapter = EmptyListAdapter(mActivity, 5, pos)
        list_empty!!.setAdapter(emptyListAdapter)
    }


    private fun showMultiGuideView(){
        var text =
            mActivity!!.resources.getString(R.string.expense_multi_selected)
        val builder = InvoiceHelper.getInstance().applyBoldSpans(text)
        val span = StyleSpan(Typeface.BOLD)
        val len = text.length
        // The whole text is made bold on top of the bold spans applied by the helper.
        builder.setSpan(span, 0, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        val builderOutSide = GuideBuilder()
        builderOutSide.setTargetView(multiple_choice_btn)
            .setAlpha(76)
            .setHighTargetCorner(50)
        // The guide closes only through the component click below, because auto dismiss and
        // outside touches are both turned off.
        builderOutSide.setAutoDismiss(false)
        builderOutSide.setOutsideTouchable(false)
        builderOutSide.setOnVisibilityChangedListener(object: GuideBuilder.OnVisibilityChangedListener{
            override fun onShown() {

            }

            override fun onDismiss() {
                // Dismissing the guide turns on multi-select and clears the flag, so the guide
                // shows only once.
                setShowMultiSelect(true)
                editor!!.putBoolean("multi_select_guide", false).commit()
            }

        })
        val componentOutSide = BitmapUtils(R.layout.view_guide_item_1,builder)
        // Tablets use a larger offset of 15 dp instead of 10 dp.
        if (!preferences!!.getBoolean("isPad", false)){
            componentOutSide.setOffset(-AppUtils.dpToPx(mActivity, 10f))
        }else{
            componentOutSide.setOffset(-AppUtils.dpToPx(mActivity, 15f))
        }
        builderOutSide.addComponent(componentOutSide)
        builderOutSide.setOnSlideListener { state: GuideBuilder.SlideState? -> }
        val guide = builderOutSide.createGuide()
        // The guide is created before this listener is set, because the listener needs the guide
        // in order to dismiss it.
        componentOutSide.setOnClickListener {
            guide.dismiss()
        }
        guide.show(mActivity)
    }

    private fun showSelect(){
        if (checkedCount >0){
            multiple_btn_layout!!.visibility = View.VISIBLE
            // Deselect all is offered only when every counted entry is checked, for example 4 of
            // 4; 3 of 4 shows select all.
            if (checkedCount == ExpenseCont){
                isAllSelected = true
                select_all!!.text = mActivity!!.getString(R.string.deselect_all)
            }else{
                isAllSelected = false
                select_all!!.text = mActivity!!.getString(R.string.select_all)
            }
            multiple_icon_email!!.alpha = 1f
            multiple_email_text!!.alpha = 1f
            multiple_email!!.isEnabled = true
        }else{
            isAllSelected = false
            select_all!!.text = mActivity!!.getString(R.string.select_all)
            multiple_btn_layout!!.visibility = View.GONE
        }
        selected_count_text!!.text =
            mActivity!!.getString(R.string.multiple_selected,checkedCount.toString())
    }


    private fun showSpecialIcon() {
        if (main_special != null) {
            if (preferences!!.getBoolean("show_special_icon", false)) {
                main_special!!.visibility = View.VISIBLE
                val animationDrawable: AnimationDrawable =
                    main_special!!.getBackground() as AnimationDrawable
                animationDrawable.start()
            } else {
                main_special!!.visibility = View.GONE
            }
        }
    }

    /**
     * A known key updates the cached group and its stored open state; an unknown key creates a new
     * group.
     */
    internal fun updateGroup(key: String, isOpen: Int) {
        if (GroupDaoMap.containsKey(key)) {
            GroupDaoMap.get(key)!!.setIsOpen(isOpen)
            // The current time is saved with the state as the time of the change.
            db!!.updateGroupOpenState(GroupDaoMap.get(key)!!.groupID, isOpen, System.currentTimeMillis())
            GroupDaoMap.put(key, GroupDaoMap.get(key)!!)
        } else {
            setNewGroup(key, isOpen)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // Sync finished: only the refresh indicator is stopped.
            101 -> swipeRefreshLayout!!.finishRefresh()

            // Query result: the adapter is rebuilt, then guides are shown and the refresh
            // indicator is stopped.
            1 -> {
                AppLog.logDebug("new_item:" + new_item!!.width)
                setAdapter()
                AppLog.logDebug("fragmentType2222:" + fragmentType + ",size:" + ItemsSize)
                // An empty result closes the progress dialog at once; otherwise it closes after
                // 500 ms.
                if (ItemsSize == 0) {
                    hideProgressDialog()
                } else {
                    mHandler.postDelayed(Runnable {
                        hideProgressDialog()
                    }, 500)
                }
                if (preferences!!.getBoolean("First_Item_guide", true)) {
                    // isshowGuide is cleared before the guide is shown, so a later message 1
                    // cannot show it again.
                    if (isshowGuide) {
                        isshowGuide = false
                        showGuideView()
                    }
                }
                // The multi-select guide needs the flag, a pending request, fragmentType 1 and at
                // least one item.
                if (preferences!!.getBoolean("multi_select_guide", false) && isShowMultiSelect && fragmentType == 1 && ItemsSize!= 0) {
                    isShowMultiSelect = false
                    // The guide waits for layout so the target button has its size and position;
                    // the listener then removes itself so the guide shows only once.
                    multiple_choice_btn!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                        override fun onGlobalLayout() {
                            showMultiGuideView()
                            multiple_choice_btn!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }

                    })
                }
                isRunQuaryDataThrend = false // 查询结束
                swipeRefreshLayout!!.finishRefresh()
            }

            // Same as message 0, but isSwitchItem is set first.
            103 -> {
                isSwitchItem = true
                queryData()
            }

            0 -> queryData()

            // A file URI is added only if the preview PDF exists, so sendEmail may receive an
            // empty list.
            10 -> {
                fileUris.clear()
                val preview_pdf_path = preferences!!.getString("preview_pdf_path", "")
                val filePDF = File(preview_pdf_path)
                if (filePDF.exists()) {
                    fileUris.add(
                        AppUtils.getUriForFile(
                            mActivity,
                            filePDF
                        )
                    )
                }
                hideProgressDialog()
                sendEmail()
            }

            11 -> {
                hideProgressDialog()
                Toast.makeText(
                    mActivity,
                    mActivity!!.resources.getString(R.string.dataerror_toast),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Returning false lets the Handler also run its own handleMessage.
        return false
    }

    fun hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

}
