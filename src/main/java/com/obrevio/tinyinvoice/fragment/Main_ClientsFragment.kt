/*
 * Shows the client list grouped under index letters taken from each client's company name, with a
 * letter side bar, per-group collapse state stored in the database, pull-to-refresh sync and an
 * empty-state list. A load starts in queryData, which runs queryAdapterData on a worker thread.
 * That thread reads clients and stored groups, then calls setClientData to build the header rows
 * and letter positions. It posts message 1 to mHandler, and handleMessage applies the result on
 * the handler's thread through setAdapter and shows either the list or the empty view. The worker
 * and the handler share the lists and maps without locks. The isRunQuaryDataThrend flag is what
 * keeps one load from starting while another is still unapplied.
 */
package com.obrevio.tinyinvoice.fragment

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.BaseActivity
import com.obrevio.tinyinvoice.activity.Main_Activity
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.activity.NewClientsActivity
import com.obrevio.tinyinvoice.activity.SearchActivity
import com.obrevio.tinyinvoice.adpter.ClientsAdapter2
import com.obrevio.tinyinvoice.adpter.EmptyListAdapter
import com.obrevio.tinyinvoice.dao.ClientDao
import com.obrevio.tinyinvoice.dao.Group1Model_C
import com.obrevio.tinyinvoice.dao.Group2Model_C
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.dao.LogsDao
import com.obrevio.tinyinvoice.view.IndexSideBar
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager
import com.drake.brv.BindingAdapter
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.drake.brv.utils.setup
import com.google.android.material.imageview.ShapeableImageView
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView
import com.yanzhenjie.recyclerview.swipe.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenu
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem

import app.db.DatabaseAccess

import me.yokeyword.indexablerv.h_2

import app.util.AccessCallback
import app.util.AppLog
import app.util.AppUtils
import app.util.BitmapLoader
import app.util.InvoiceFiles
import app.util.InvoiceHelper
import app.util.SyncManager

import java.io.File
import java.util.Collections
import java.util.Date
import java.util.Locale

import kotlin.jvm.JvmField

/**
 * Serves as its own Handler.Callback: mHandler below routes every message to handleMessage here.
 * It also registers that handler with the application in onCreate, so messages 0, 1 and 103 can
 * arrive from elsewhere.
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
class Main_ClientsFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {
    private var clientsView: View? = null
    private var db: DatabaseAccess? = null
    private var preferences: SharedPreferences? = null
    internal var mActivity: FragmentActivity? = null
    internal var myApplication: MyApplication? = null
    private var adapter: ClientsAdapter2<*>? = null
    private var new_client: TextView? = null
    private var clients_imageback: ImageView? = null
    private var clients_title: TextView? = null
    private var clients_imagesearch: ImageView? = null
    private var clients_edittextsearch: EditText? = null
    private var clients_cancel: ImageView? = null
    private var top_bar_rl: RelativeLayout? = null
    private var client_rl: RelativeLayout? = null
    private var title: TextView? = null
    private var search_imageview: ImageView? = null
    private var list_rl: RelativeLayout? = null
    private var no_data_nested: NestedScrollView? = null
    private var main_business_layout: RelativeLayout? = null
    private var no_data_ll: LinearLayout? = null
    private var list_empty: SwipeRecyclerView? = null
    private var main_business: ShapeableImageView? = null
    private var main_special: ImageView? = null
    private var mRecyclerView: RecyclerView? = null
    internal var mIndexBar: IndexSideBar? = null
    private var mTvSideBarHint: TextView? = null
    private var mDecoration: SuspensionDecoration? = null
    private var editor: SharedPreferences.Editor? = null
    private var create_layout: ConstraintLayout? = null
    private var create_textview: TextView? = null
    private var business_warning_imageview: ImageView? = null
    var emptyListAdapter: EmptyListAdapter? = null
    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null
    var hoverLinearLayoutManager: HoverLinearLayoutManager? = null
    var bindingAdapter: BindingAdapter? = null
    private var isRefresh: Boolean = false
    var isPad: Boolean = false
    private val invoiceList = ArrayList<InvoiceDao>()
    private val logsList = ArrayList<LogsDao>()
    /**
     * Every client from the database, filled by the load thread and sorted in place by
     * setClientData.
     */
    private val clientsList = ArrayList<ClientDao>()
    /**
     * The swipe-menu listener indexes into this list by the swiped row's position and removes the
     * entry it deletes.
     */
    private val clientsList_adapterList = ArrayList<ClientDao>()
    private val clientsList1 = ArrayList<ClientDao>()
    /**
     * Bound to the looper of the thread constructing the fragment; the !! throws if that thread
     * has no looper.
     */
    internal val mHandler: Handler = Handler(Looper.myLooper()!!, this)
    /**
     * When true, the load thread deletes this fragment's stored groups instead of reading them, so
     * every group is recreated with default state.
     */
    private var IsClearGroups = false

    // Loads clients and stored groups off the main thread, then posts message 1
    private val queryAdapterData: Runnable = Runnable {
        isPad = preferences!!.getBoolean("isPad", false)
        clientsList.clear()
        clientsList.addAll(myApplication!!.getDatabaseAccess().getClients())
        // Stored groups are reloaded on every pass. When none match a letter, setClientData
        // creates a record for it through setNewGroup.
        GroupDaoMap.clear()
        if (IsClearGroups) {
            db!!.deleteGroups(FragmentTypeString, "")
        } else {
            GroupDaoMap.putAll(db!!.getGroups(FragmentTypeString, ""))
        }
        // GroupMap is rebuilt from scratch each pass. GroupModes is not cleared here: setAdapter
        // empties it after copying, which is why a second load must not start before message 1 is
        // handled.
        GroupMap.clear()
        setClientData()
        // The result is applied on mHandler's thread rather than here, since views are only
        // touched in handleMessage.
        val message = Message()
        message.what = 1
        mHandler.sendMessage(message)
    }

    @JvmField
    var isSwitchClients = false
    var progressDialog: ProgressDialog? = null
    /**
     * Builds one right-side delete item, as wide as R.dimen.dp_70 and labelled with the delete
     * string, for every row.
     */
    private val mSwipeMenuCreator: SwipeMenuCreator = object : SwipeMenuCreator {
        override fun onCreateMenu(swipeLeftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, position: Int) {
            val width: Int =
                resources.getDimensionPixelSize(R.dimen.dp_70)
            val deleteItem: SwipeMenuItem = SwipeMenuItem(mActivity)
                .k(R.color.red)
                .setText(
                    resources
                        .getString(R.string.delete)
                )
                .q(-0x1)
                .r(width)
                .m(-0x1)
            swipeRightMenu.a(deleteItem)
        }
    }

    /**
     * Deletes by flagging rather than removing the database row. It sets isDelete, the access
     * stamps, syncStatus and updataTag before the write and the upload, so both carry the deleted
     * state. Only then is the entry dropped from the in-memory list and the whole adapter redrawn.
     */
    private val mMenuItemClickListener: OnItemMenuClickListener = OnItemMenuClickListener { menuBridge: SwipeMenuBridge, position: Int ->
        menuBridge.a()
        menuBridge.b()
        menuBridge.c()
        clientsList_adapterList[position].isDelete = 1
        clientsList_adapterList[position].accessDate = AppUtils.formatDate(Date())
        clientsList_adapterList[position].accessDatetime = System.currentTimeMillis()
        clientsList_adapterList[position].syncStatus = 1
        clientsList_adapterList[position].updataTag = 1
        myApplication!!.getDatabaseAccess().updateClient(clientsList_adapterList[position])
        SyncManager.uploadClient(clientsList_adapterList[position], myApplication)
        // remove(element) drops the first entry equal to the swiped client, not necessarily the
        // one at that index if duplicates exist.
        clientsList_adapterList.remove(clientsList_adapterList[position])
        adapter!!.notifyDataSetChanged()
    }
    /**
     * Stored as whichModel on every group record and used to query and delete them, keeping client
     * groups apart from other lists' groups.
     */
    var FragmentTypeString = "Client"
    /**
     * Stored group records keyed by group name, the index letter or "#". Each record carries the
     * persisted open state.
     */
    var GroupDaoMap: LinkedHashMap<String, GroupDao> = LinkedHashMap()
    /**
     * Index letter to client rows, in first-seen order of the sorted clients, so letters appear in
     * sort order.
     */
    val GroupMap: LinkedHashMap<String, ArrayList<Group2Model_C>> =
        LinkedHashMap<String, ArrayList<Group2Model_C>>()
    /**
     * Index letter to the adapter position of that letter's header row, read by the side bar to
     * scroll.
     */
    val Groupindex: LinkedHashMap<String, Int> = LinkedHashMap<String, Int>()
    // Filled by the load thread; setAdapter copies it into Groupindex, which the UI reads
    private val Groupindex_query: LinkedHashMap<String, Int> = LinkedHashMap<String, Int>()
    /**
     * Header rows built by the load thread. setAdapter moves them into GroupModes_adapter and
     * clears this list.
     */
    private val GroupModes = ArrayList<Group1Model_C>()
    /**
     * The list handed to the binding adapter as its models.
     */
    private val GroupModes_adapter = mutableListOf<Any>()
    var empty_add: Drawable? = null
    var new_add: Drawable? = null
    var down_black: Drawable? = null
    private var search_rl: RelativeLayout? = null
    var class_header: ClassicsHeader? = null

    /**
     * Needs clientsView already inflated and preferences already set by onCreate.
     * setSwipeRefreshLayout and setRecyclerView also read views from clientsView, so they run
     * after inflation too.
     */
    private fun initViewAndListener(){
        down_black = ContextCompat.getDrawable(mActivity!!, R.drawable.down_black)
        new_add = ContextCompat.getDrawable(mActivity!!, R.drawable.white_add)
        empty_add = ContextCompat.getDrawable(mActivity!!, R.drawable.ic_empty_add)
        // setCompoundDrawables draws nothing for a drawable without bounds, so each one gets its
        // intrinsic minimum size first.
        down_black!!.setBounds(
            0,
            0,
            down_black!!.getMinimumWidth(),
            down_black!!.getMinimumHeight()
        )
        new_add!!.setBounds(0, 0, new_add!!.getMinimumWidth(), new_add!!.getMinimumHeight())
        empty_add!!.setBounds(0, 0, empty_add!!.getMinimumWidth(), empty_add!!.getMinimumHeight())
        top_bar_rl = clientsView!!.findViewById(R.id.top_bar_rl)
        main_business_layout = clientsView!!.findViewById(R.id.main_business_layout)
        main_business = clientsView!!.findViewById(R.id.main_business)
        business_warning_imageview = clientsView!!.findViewById(R.id.business_warning_imageview)
        title = clientsView!!.findViewById(R.id.title)
        search_imageview = clientsView!!.findViewById(R.id.search_imageview)
        new_client = clientsView!!.findViewById(R.id.new_client)

        new_client!!.setCompoundDrawables(new_add, null, null, null)
        list_rl = clientsView!!.findViewById(R.id.list_rl)
        setSwipeRefreshLayout()
        setRecyclerView()
        no_data_nested = clientsView!!.findViewById(R.id.no_data_nested)
        no_data_ll = clientsView!!.findViewById(R.id.no_data_ll)
        list_empty = clientsView!!.findViewById(R.id.list_empty)
        create_layout = clientsView!!.findViewById(R.id.create_layout)
        create_textview = clientsView!!.findViewById(R.id.create_textview)
        create_layout!!.setBackgroundResource(R.drawable.solid_222222_13)
        create_textview!!.text = mActivity!!.getString(R.string.create_a_new_client)
        mIndexBar = clientsView!!.findViewById<View>(R.id.indexBar) as IndexSideBar
        mTvSideBarHint = clientsView!!.findViewById(R.id.tvSideBarHint)


        main_business_layout!!.setOnClickListener(this)
        search_imageview!!.setOnClickListener(this)
        new_client!!.setOnClickListener(this)
        create_layout!!.setOnClickListener(this)

        // The badge state comes from preferences on every view creation, so it survives the view
        // being rebuilt.
        val is_business_warning: Boolean = preferences!!.getBoolean("is_business_warning", false)
        setBusiness(is_business_warning)

        main_special = clientsView!!.findViewById(R.id.main_special)
        showSpecialIcon()
        main_special!!.setOnClickListener(this)
    }

    /**
     * Skips silently until main_special is bound, since queryData can call this. The cast assumes
     * the view's background is an AnimationDrawable.
     */
    private fun showSpecialIcon() {
        if(main_special != null){
            if (preferences!!.getBoolean("show_special_icon", false)) {
                main_special!!.visibility = View.VISIBLE
                val animationDrawable = main_special!!.getBackground() as AnimationDrawable
                animationDrawable.start()
            } else {
                main_special!!.visibility = View.GONE
            }
        }
    }


    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the root's layout params from XML are not applied against
        // a container; mActivity comes from onCreate.
        clientsView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_main_client, null)
        initViewAndListener()
        // A clickable root consumes touches, so taps on empty areas do not fall through to views
        // beneath the fragment.
        clientsView!!.isClickable = true
        return clientsView
    }


    @SuppressLint("RtlHardcoded")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.create_layout,
            R.id.new_client -> {
                // Rapid repeat taps are dropped before any access check runs.
                if (!AppUtils.isClickAllowed()) return
                // The new-client screen opens only when isDialong returns true; a false result
                // ends the click here.
                if (!isDialong(clientsList.size, 0, object : AccessCallback { override fun onAction() {
                        startActivity(Intent(mActivity, NewClientsActivity::class.java))
                    }})) return
                val clients_activity_intent = Intent(mActivity, NewClientsActivity::class.java)
                startActivity(clients_activity_intent)
            }
            R.id.main_business_layout -> {
                val activity = activity as Main_Activity?
                if (activity != null) {
                    // Navigation is skipped while the host activity is finishing.
                    if (!activity.isFinishing) {
                        activity.openBusinessList()
                    }
                }
            }
            R.id.search_imageview -> {
                // Sets the shared companion flag and ends any running pull-to-refresh as
                // unsuccessful before leaving for search.
                isOpen = true
                swipeRefreshLayout!!.finishRefresh(false)
                val search_clients_intent: Intent = Intent(mActivity,SearchActivity::class.java)
                // Source type 4 tells SearchActivity which list started the search.
                search_clients_intent.putExtra("Search_Source_Type", 4)
                startActivity(search_clients_intent)
            }

            R.id.main_special -> {
                (activity as Main_Activity?)?.takeIf { !it.isFinishing }?.requestSubscriptionDialog()
            }

            else -> {

            }

        }
    }

    private fun getFooterView(context: Context, view: RecyclerView): View {
        val footerView: View = LayoutInflater.from(context)
            .inflate(R.layout.food_null, view, false)
        return footerView
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        preferences!!.getBoolean("isPad", false)
    }

    /**
     * Caches the activity, application and database for later calls, which use them with !!. It
     * registers mHandler with the application and sets isSwitchClients so the first load shows the
     * loading dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity
        myApplication = mActivity!!.application as MyApplication
        db = myApplication!!.getDatabaseAccess()
        myApplication!!.setClientsTabHandler(mHandler)
        myApplication!!.setCurrentActivity(mActivity)
        preferences = mActivity!!.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE)
        editor = preferences!!.edit()
        isSwitchClients = true
    }

    /**
     * Reads transactionsType with a default of 3. A value of 0 allows the action with no check.
     * Any other value passes the current client count to AppUtils.checkAccess and returns its
     * answer.
     */
    private fun isDialong(num: Int, type: Int, osf: AccessCallback): Boolean {
        val transactionsType: Int = preferences!!.getInt("transactionsType", 3)
        AppLog.logDebug("isDialong:$transactionsType")
        if (transactionsType == 0) {
            return true
        } else {
            if (!AppUtils.checkAccess(
                    myApplication,
                    mActivity, true, "PAY61_E",
                    "_1ST_ADD_CLIENTS", num
                )
            ) return false
            return true
        }
    }

    /**
     * The first call creates the dialog, indeterminate and not cancelable. Later calls update the
     * text only while it is showing. A hidden existing dialog is shown again with its previous
     * title and message.
     */
    fun showProgressDialog(title: String?, message: String?) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(mActivity, title, message, true, false)
        } else if (progressDialog!!.isShowing) {
            progressDialog!!.setTitle(title)
            progressDialog!!.setMessage(message)
        }
        progressDialog!!.show()
    }

    /**
     * Dismisses but keeps the instance, so the next showProgressDialog reuses it.
     */
    fun hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * Every resume triggers a reload, which queryData limits to when this tab is current.
     */
    override fun onResume() {
        super.onResume()
        if (preferences == null) {
            preferences = mActivity!!.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE)
        }
        queryData()
    }

    override fun onDestroy() {
        hideProgressDialog()
        // The application stops holding this fragment's handler once the fragment is destroyed.
        myApplication!!.setClientsTabHandler(null)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Dismisses the dialog before the view goes away, so no dialog is left showing over a
        // removed view.
        hideProgressDialog()
        super.onDestroyView()
    }

    fun closeMenu() {

    }


    /**
     * Message 0 reloads. Message 1 applies a finished load. Message 103 reloads with the loading
     * dialog forced on. Returning false lets the Handler's own handleMessage run afterwards.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            0 -> {
                queryData()
            }

            1 -> {
                // Read before setAdapter, from the list the load thread just filled.
                val clientsNum = clientsList.size
                setAdapter()
                if (clientsNum == 0) {
                    mIndexBar!!.visibility = View.GONE
                    no_data_nested!!.visibility = View.VISIBLE
                    list_rl!!.visibility = View.GONE
                    showEmptyList()
                    hideProgressDialog()
                } else {
                    mIndexBar!!.visibility = View.VISIBLE
                    list_rl!!.visibility = View.VISIBLE
                    no_data_nested!!.visibility = View.GONE
                    // The no-argument Handler uses this thread's looper. The dialog stays up for
                    // half a second while the list draws.
                    val handler = Handler()
                    handler.postDelayed({ hideProgressDialog() }, 500)
                }
                AppLog.logDebug("hideProgressDialog2222:" + AppUtils.formatTime(System.currentTimeMillis()))
                // Lets the next queryData start a new load thread.
                isRunQuaryDataThrend = false
                // Ends any pull-to-refresh, since a refresh-triggered load finishes here.
                swipeRefreshLayout!!.finishRefresh()
            }
            103 -> {
                isSwitchClients = true
                queryData()
            }

        }
        return false
    }

    /**
     * Loads only while the stored currentFragmentIndex is 4, and never starts a second thread
     * while one is unapplied. The loading dialog shows only once per isSwitchClients set.
     */
    fun queryData() {
        if (preferences!!.getInt("currentFragmentIndex", 0) == 4) {
            if (isRunQuaryDataThrend) return
            isRunQuaryDataThrend = true
            if (isSwitchClients) {
                isSwitchClients = false
                showProgressDialog("", mActivity!!.resources.getString(R.string.textview_loading))
            }

            showSpecialIcon()
            Thread(queryAdapterData).start()
        }
    }

    var isRunQuaryDataThrend = false

    /**
     * Runs on the load thread. It sorts clients by company through InvoiceHelper, assigns each one
     * an index letter, buckets them in GroupMap and builds one header per bucket. It also records
     * each header's adapter position in Groupindex_query, with "#" placed last.
     */
    fun setClientData() {
        clientsList.let {
            it.sortWith { listA, listB ->
                val invoiceHelper: InvoiceHelper = InvoiceHelper.getInstance()
                val acount: String? = listA.company
                val bcount: String? = listB.company
                invoiceHelper.compareIndexTitles(acount, bcount)
            }
        }
        // A client without a company keeps the index letter of the previous client
        var sortTitle = ""
        for (i in clientsList.indices) {
            val clientDao = clientsList.get(i)
            if (clientDao.company != null) {
                val temporaryTitle = clientDao.company
                if ("" != temporaryTitle) {
                    // The company name is mapped through h_2.getPingYi1 and uppercased, and its
                    // first character is the candidate letter. A character absent from
                    // mIndexBar.Letters becomes "#", so "3M" lands in "#" unless "3" is a side-bar
                    // letter.
                    val titleChars = h_2.getPingYi1(temporaryTitle)
                        .uppercase(Locale.getDefault())
                        .toCharArray()
                    if (titleChars.isNotEmpty()) {
                        sortTitle = titleChars[0].toString()
                        val letters = mIndexBar!!.Letters
                        if (!letters.contains(sortTitle)) {
                            sortTitle = "#"
                        }
                    }
                }
            }
            val group2Model = Group2Model_C()
            group2Model.clientDao = clientsList[i]
            if (GroupMap.containsKey(sortTitle)) {
                GroupMap[sortTitle]!!.add(group2Model)
                GroupMap[sortTitle] = GroupMap[sortTitle]!!
            } else {
                val id: MutableList<Group2Model_C> =  ArrayList()
                id.clear()
                id.add(group2Model)
                GroupMap[sortTitle] = id as ArrayList<Group2Model_C>
            }
        }
        // Position counter starting at -1, so the first header gets 0. Each header takes the next
        // slot and an expanded group also reserves its child rows. Example: A expanded with 3
        // clients gets 0, B collapsed with 2 gets 4, C gets 5.
        var size = -1
        Groupindex_query.clear()
        //转换
        for ((key, value) in GroupMap) {
            var openid = 1
            if ("#" == key) {
                // "#" is skipped here without using a position and appended after the loop, so it
                // is always the last group whatever the sort put first.
                continue
            }
            // The header id is the first client's access time, falling back to parsing accessDate
            // when the millisecond field is 0.
            var accessDatetime = value[0].clientDao!!.accessDatetime
            if (accessDatetime == 0L){
                accessDatetime =  AppUtils.parseDateToMillis(value[0].clientDao!!.accessDate)
            }
            val group1Model = Group1Model_C()
            group1Model.name = key
            group1Model.id = accessDatetime
            group1Model.itemExpand = true
            group1Model.idname = key
            group1Model.itemlist = value as ArrayList<Group2Model_C>
            if (GroupDaoMap.size > 0&&GroupDaoMap.containsKey(group1Model.idname)) {
                val data = GroupDaoMap[group1Model.idname]!!
                val isOpen = data.isOpen
                // A stored isOpen of 0 means expanded; null or any other value collapses the
                // group. A letter with no stored record stays expanded and gets a new record saved
                // with 0.
                openid = if (isOpen!=null&&isOpen ==0) 0 else 1
                group1Model.itemExpand = openid == 0
            }else{
                setNewGroup(group1Model.idname!!,0)
            }
            GroupModes.add(group1Model)
            size++
            Groupindex_query[key] = size
            if (group1Model.itemExpand) {
                size += value.size
            }
        }

        // Same rules as the loop above, applied to the "#" bucket alone so it takes the final
        // header position.
        if (GroupMap.containsKey("#")) {
            val value = GroupMap["#"]
            var accessDatetime = value!![0].clientDao!!.accessDatetime
            if (accessDatetime == 0L){
                accessDatetime =  AppUtils.parseDateToMillis(value[0].clientDao!!.accessDate)
            }
            val group1Model = Group1Model_C()
            group1Model.name = "#"
            group1Model.id = accessDatetime
            group1Model.itemExpand = true
            group1Model.idname = "#"
            group1Model.itemlist = value as ArrayList<Group2Model_C>
            if (GroupDaoMap.size > 0&&GroupDaoMap.containsKey(group1Model.idname)) {
                val data = GroupDaoMap[group1Model.idname]!!
                val isOpen = data.isOpen
                group1Model.itemExpand = isOpen!=null&&isOpen ==0
            }else{
                setNewGroup(group1Model.idname!!,0)
            }
            GroupModes.add(group1Model)
            size++
            Groupindex_query["#"] = size
            if (group1Model.itemExpand) {
                size += value.size
            }
        }

    }

    /**
     * Orders newest first. A negative difference means date1 is older and returns 1, so date1
     * sorts after date2; equal times keep their relative order.
     */
    private fun sortClientAccessDate(list: ArrayList<ClientDao>) {
        val dateComparator = Comparator { date1: ClientDao, date2: ClientDao ->
            val date1AccessDate = date1.accessDate
            val date2AccessDate = date2.accessDate
            val date1Date: Date = AppUtils.parseDate(date1AccessDate)
            val date2Date: Date = AppUtils.parseDate(date2AccessDate)
            val diffTime = date1Date.time - date2Date.time
            if (diffTime < 0) {
                return@Comparator 1
            } else if (diffTime == 0L) {
                return@Comparator 0
            } else {
                return@Comparator -1
            }
        }
        list.sortWith(dateComparator)
    }

    private fun sortDueDate(list: ArrayList<InvoiceDao>) {
        // The ordering comes entirely from MainClientsFragmentSortDueDateClosure.
        val function = MainClientsFragmentSortDueDateClosure
        Collections.sort(list) { o: InvoiceDao, o1: InvoiceDao -> function.invoke(o, o1) }
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Configures the SmartRefreshLayout found in the view; the scroll boundary rule comes from
     * MainClientsFragmentSetSwipeRefreshLayoutClosure.
     */
    private fun setSwipeRefreshLayout() {
        swipeRefreshLayout = clientsView!!.findViewById(R.id.refreshLayout)
        class_header = clientsView!!.findViewById(R.id.class_header)
        swipeRefreshLayout!!.setEnableNestedScroll(true)
        swipeRefreshLayout!!.setDisableContentWhenRefresh(true)
        swipeRefreshLayout!!.setEnableOverScrollDrag(true)
        swipeRefreshLayout!!.setScrollBoundaryDecider(MainClientsFragmentSetSwipeRefreshLayoutClosure())
        swipeRefreshLayout!!.setOnRefreshListener {
            // Sync starts only when the previous upload is complete and the layout is really
            // refreshing. Otherwise the indicator closes at once, so it never spins without a sync
            // behind it.
            if (myApplication!!.isUploadComplete() && swipeRefreshLayout!!.isRefreshing) {
                BaseActivity.count = 3
                AppLog.logDebug("onRefresh")
                // mHandler is passed to the sync. The indicator is closed later by finishRefresh
                // when message 1 is handled.
                SyncManager.startSyncWithHandler(
                    mHandler,
                    0,
                    preferences,
                    myApplication
                )
            } else {
                AppLog.logDebug("onRefresh1111:${swipeRefreshLayout!!.isRefreshing}")
                swipeRefreshLayout!!.finishRefresh()
            }
        }
    }

    /**
     * Required by SwipeRefreshLayout.OnRefreshListener; pulls are handled by the listener set in
     * setSwipeRefreshLayout.
     */
    override fun onRefresh() {

    }

    /**
     * Builds a fresh layout manager and EmptyListAdapter each time the client list is empty, with
     * drag and swipe turned off.
     */
    private fun showEmptyList() {
        val layoutManager =
            RecyclerViewNoBugLinearLayoutManager(mActivity)
        list_empty!!.setLayoutManager(layoutManager)
        list_empty!!.setLongPressDragEnabled(false)
        list_empty!!.setItemViewSwipeEnabled(false)
        list_empty!!.setMeasureEnabled(true)
        emptyListAdapter = EmptyListAdapter(mActivity,5,4)
        list_empty!!.setAdapter(emptyListAdapter)
    }

    /**
     * Shows or hides the warning badge, then sets the business logo. The image is loaded only when
     * a company exists, has a local path, and the file exists after rewriting the path. In every
     * other case the default drawable is shown.
     */
    fun setBusiness(warning: Boolean) {
        if (warning) {
            business_warning_imageview!!.visibility = View.VISIBLE
        } else {
            business_warning_imageview!!.visibility = View.GONE
        }
        val b = myApplication!!.getCompanyDao() != null
        if (b) {
            if (myApplication!!.getCompanyDao().imageInLocalpath != null) {
                val file_name: String? = myApplication!!.getCompanyDao().imageInLocalpath
                val toString: String = InvoiceFiles.getExternalAppPath()
                val toString1: String = InvoiceFiles.getAppDataPath(myApplication)
                // Every occurrence of the external app path in the stored path is replaced by the
                // app data path before checking the file.
                val replaceAll = file_name!!.replace(toString, toString1)
                val file = File(replaceAll)
                if (file.exists()) {
                    try {
                        BitmapLoader()
                            .loadImageAsync(main_business, null, replaceAll, 1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    main_business!!.setImageDrawable(
                        ContextCompat.getDrawable(
                            mActivity!!,
                            R.drawable.main_business
                        )
                    )
                }
            } else {
                main_business!!.setImageDrawable(
                    ContextCompat.getDrawable(
                       mActivity!!,
                        R.drawable.main_business
                    )
                )
            }
        } else {
            main_business!!.setImageDrawable(
                ContextCompat.getDrawable(
                    mActivity!!,
                    R.drawable.main_business
                )
            )
        }
    }

    /**
     * A vertical HoverLinearLayoutManager lays out the client list; scroll handling comes from
     * MainClientsFragmentSetRecyclerViewClosure.
     */
    private fun setRecyclerView() {
        hoverLinearLayoutManager = HoverLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        hoverLinearLayoutManager!!.K(true)
        hoverLinearLayoutManager!!.setStackFromEnd(false)
        mRecyclerView = clientsView!!.findViewById(R.id.mRecyclerView)
        mRecyclerView!!.setLayoutManager(hoverLinearLayoutManager)

        mRecyclerView!!.addOnScrollListener(MainClientsFragmentSetRecyclerViewClosure())
    }


    /**
     * Runs on the handler thread. It moves the freshly built headers into the adapter's model list
     * and clears GroupModes for the next load. It also replaces Groupindex with the positions
     * computed alongside them.
     */
    private fun setAdapter() {
        GroupModes_adapter.clear()
        GroupModes_adapter.addAll(GroupModes)
        GroupModes.clear()
        Groupindex.clear()
        Groupindex.putAll(Groupindex_query)
        // The binding adapter is set up only once. Headers and client rows get separate layouts,
        // and binding and clicks are handled by the closure classes. Later loads only swap the
        // models and the side-bar letters.
        if (bindingAdapter == null) {
            bindingAdapter = mRecyclerView!!.setup {
                addType<Group1Model_C>(R.layout.item_main_title_parent)
                addType<Group2Model_C>(R.layout.item_main_client_child)
                onBind(MainClientsFragmentSetAdapterClosure1x1(this@Main_ClientsFragment, this))
                onFastClick(
                    R.id.layout_parent,
                    MainClientsFragmentSetAdapterClosure1x2(this@Main_ClientsFragment, this)
                )
                onClick(
                    R.id.cl_layout,
                    MainClientsFragmentSetAdapterClosure1x3(this, this@Main_ClientsFragment)
                )
                onFastClick(
                    R.id.btnDelete,
                    MainClientsFragmentSetAdapterClosure1x4(this@Main_ClientsFragment, this)
                )
            }
            bindingAdapter!!.rv = mRecyclerView
            mRecyclerView!!.adapter = bindingAdapter
            bindingAdapter!!.models = GroupModes_adapter

            mIndexBar!!.setLetterss(Groupindex)
            // A letter missing from Groupindex maps to -1 and is ignored. A found position is
            // scrolled to with offset 0, putting that header at the top.
            mIndexBar!!.setOnTouchingLetterChangeListener { letter ->
                var indexOf = Groupindex[letter] ?: -1
                if (indexOf != -1) {
                    (bindingAdapter!!.rv!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(indexOf, 0)
                }
            }
        } else {
            mIndexBar!!.setLetterss(Groupindex)
            bindingAdapter!!.models = GroupModes_adapter
        }

    }


    /**
     * Updates the open state in memory and in the database with a fresh timestamp. A group with no
     * record gets a new one saved with the given state.
     */
    internal fun updateGroup(idname: String, isOpen: Int) {
        if (GroupDaoMap.containsKey(idname)) {
            GroupDaoMap[idname]!!.isOpen = isOpen
            db!!.updateGroupOpenState(GroupDaoMap[idname]!!.groupID, isOpen,System.currentTimeMillis())
            GroupDaoMap.put(idname,GroupDaoMap[idname]!!)
        } else {
            setNewGroup(idname,isOpen)
        }
    }
    /**
     * Deletes the database record and the cached entry; an unknown name changes nothing.
     */
    internal fun removeGroup(idname: String){
        if (GroupDaoMap.containsKey(idname)) {
            db!!.deleteGroup(GroupDaoMap[idname]!!.groupID)
            GroupDaoMap.remove(idname)
        }
    }
    /**
     * Each new record gets a generated id and the current time as both creation and access date.
     * It is tied to this fragment's model type, an empty folder id and the current business id
     * from preferences. It is saved before being cached.
     */
    private fun setNewGroup(idname: String,isOpen: Int) {
        val data2 = GroupDao()
        data2.groupID = myApplication!!.generateUuid()
        data2.createDate = System.currentTimeMillis()
        data2.accessDate = System.currentTimeMillis()
        data2.whichModel = FragmentTypeString
        data2.whichFolderID = ""
        data2.name = idname
        data2.whichBusinessID = preferences!!.getString("currentCompany_DBID", "")
        data2.isOpen = isOpen
        db!!.saveGroup(data2)
        GroupDaoMap.put(idname, data2)
    }
    /**
     * Shifts the header position of every group after strs by size, leaving strs itself unchanged.
     * Example: with A=0, B=4, C=5, collapsing A's three rows via updateGroupindex("A", -3) gives
     * B=1, C=2. An unknown strs changes nothing.
     */
    fun updateGroupindex(strs: String, size: Int) {
        //更新组定位
        var f = false
        for ((key, value) in Groupindex) {
            if (f) {
                Groupindex[key] = value + size
            }
            if (key == strs && !f) {
                f = true
            }
        }
    }

    companion object {
        /**
         * Shared by all instances; set to true when the search screen is opened from this list.
         */
        var isOpen: Boolean = false
    }
}
