/*
 * Searches one kind of record in memory: invoices, estimates, purchase orders, credit memos,
 * clients, items, expenses or unbilled time, picked by the intent's "Search_Source_Type" value.
 * Each onResume starts a worker thread that loads every record of that kind into a list, then
 * posts message 1 to a main-looper Handler. The Handler installs the list adapter and re-sets the
 * search text, which re-runs the TextWatcher. The watcher filters the loaded list by
 * case-insensitive substring match into adapterList, which backs the RecyclerView. The
 * isRunQuaryDataThrend flag makes the watcher skip filtering while a load is running.
 */
package com.obrevio.tinyinvoice.activity

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.db.DatabaseAccess
import app.util.AppLog
import app.util.AppUtils
import app.util.InvoiceHelper
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.ClientDao
import com.obrevio.tinyinvoice.dao.ExpensesDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.dao.ItemsDao
import com.obrevio.tinyinvoice.dao.MyTimeDao
import com.drake.brv.BindingAdapter
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.drake.brv.utils.setup
import java.util.Locale

open class SearchActivity : BaseActivity(), View.OnClickListener, Handler.Callback {
    var mActivity: SearchActivity? = null
    private var db: DatabaseAccess? = null
    private var myApplication: MyApplication? = null
    var preferences1: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    private var cancel: TextView? = null
    private var search_edittext: EditText? = null
    private var mRecyclerView: RecyclerView? = null
    private var search_imageview: ImageView? = null
    private var search_delete_imageview: ImageView? = null
    private var hint_text: TextView? = null
    private var search_title: TextView? = null
    private var search_hint_textview: TextView? = null
    private var search_layout: ConstraintLayout? = null
    /**
     * True from the moment a load thread starts until handleMessage gets its result. While it is
     * true, queryData starts no second thread and onTextChanged ignores every keystroke, so the
     * lists are never read while the worker thread refills them.
     */
    private var isRunQuaryDataThrend = false
    /**
     * Built when the activity is constructed, so it takes the looper of the constructing thread
     * (the main thread) and runs handleMessage there, even for messages sent from the load thread.
     */
    private val mHandler = Handler(Looper.myLooper()!!, this)
    var bindingAdapter: BindingAdapter? = null
    var hoverLinearLayoutManager: HoverLinearLayoutManager? = null
    /**
     * Selects both the record kind loaded in queryAdapterData and the filter used in
     * onTextChanged: 0–3 are invoice kinds, 4 clients, 5 items, 6 expenses, 7 time.
     */
    var sourceType = 0
    var currency = "$"
    val locale: Locale = Locale.getDefault()
    var isPad = false
    /**
     * Start time of the current filter pass, used only to log how long it took.
     */
    var d: Long = 0
    /**
     * Full record lists filled by queryAdapterData. Only the list for the current sourceType is
     * ever filled.
     */
    private val invoiceList = ArrayList<InvoiceDao>()
    private val expenseList = ArrayList<ExpensesDao>()
    private val timeList = ArrayList<MyTimeDao>()
    private var itemsList = ArrayList<ItemsDao>()
    private var clientsList = ArrayList<ClientDao>()
    /**
     * Current search results, in the order they matched. Both onTextChanged and setAdapter hand
     * this same list to the adapter.
     */
    private val adapterList = ArrayList<Any>()
    override fun onCreate(savedInstanceState: Bundle?) {
        InvoiceHelper.getInstance().applyExitTransition(this)
        super.onCreate(savedInstanceState)
        mActivity = this
        myApplication = application as MyApplication
        db = myApplication!!.databaseAccess
        myApplication!!.currentActivity = mActivity
        preferences1 = mActivity!!.getSharedPreferences("tinyinvoice", MODE_PRIVATE)
        editor = preferences1!!.edit()
        val intent = intent

        // Falls back to -1 when the extra is missing. Then no data loads, no filter runs and
        // setText keeps the invoice title and hint.
        sourceType = intent.getIntExtra("Search_Source_Type", -1)
        // The stored "isPad" preference decides whether the screen is locked to portrait. Tablets
        // keep free rotation.
        if (!preferences1!!.getBoolean("isPad", false)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            isPad = false
        } else {
            isPad = true
        }
        setContentView(R.layout.activity_search)
        AppUtils.setStatusBarColor(mActivity!!, mActivity!!.getColor(R.color.color_ffEDEDED))
        // Currency symbol from the "setting_currency" preference, defaulting to "$".
        currency = preferences1!!.getString("setting_currency", "$")!!
        isRunQuaryDataThrend = false
        initView()
    }

    private fun initView() {
        search_layout = findViewById(R.id.search_layout)
        search_edittext = findViewById(R.id.search_edittext)
        search_imageview = findViewById(R.id.search_imageview)
        search_delete_imageview = findViewById(R.id.search_delete_imageview)
        cancel = findViewById(R.id.cancel)
        search_title = findViewById(R.id.search_title)
        hint_text = findViewById(R.id.hint_text)
        // Looks up the same R.id.hint_text view as hint_text, so both fields point at one widget.
        search_hint_textview = findViewById(R.id.hint_text)
        setRecyclerView()
        cancel!!.setOnClickListener(this)
        search_delete_imageview!!.setOnClickListener(this)
        // Filtering runs on the main thread on every edit. It rebuilds adapterList from scratch
        // each time, so results always reflect the whole current query and never the previous one.
        search_edittext!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            @SuppressLint("DefaultLocale")
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Edits made during a load are dropped here. handleMessage makes up for them by
                // re-setting the text once the load ends.
                if (!isRunQuaryDataThrend) {
                    // An empty query shows the hint and clears the results instead of matching
                    // everything.
                    if (TextUtils.isEmpty(s)) {
                        search_delete_imageview!!.visibility = View.GONE
                        hint_text!!.visibility = View.VISIBLE
                        search_title!!.visibility = View.GONE
                        adapterList.clear()
                        if (bindingAdapter != null) {
                            bindingAdapter!!.notifyDataSetChanged()
                        }
                    } else {
                        d = System.currentTimeMillis()
                        hint_text!!.visibility = View.GONE
                        search_delete_imageview!!.visibility = View.VISIBLE
                        adapterList.clear()
                        // Types 0–3 share one filter because invoiceList already holds only the
                        // invoice kind loaded for this sourceType. Unknown types leave the results
                        // empty.
                        when (sourceType) {
                            0 -> search_invoice(s)
                            1 -> search_invoice(s)
                            2 -> search_invoice(s)
                            3 -> search_invoice(s)
                            4 -> search_Client(s)
                            5 -> search_Item(s)
                            6 -> search_Expense(s)
                            7 -> search_Time(s)
                            else -> {}
                        }
                        // The list and its title are shown only when at least one record matched.
                        // For example, zero matches hides both and leaves only the search box.
                        if (adapterList.size > 0) {
                            mRecyclerView!!.visibility = View.VISIBLE
                            search_title!!.visibility = View.VISIBLE
                        } else {
                            mRecyclerView!!.visibility = View.GONE
                            search_title!!.visibility = View.GONE
                        }
                        // bindingAdapter stays null until the first load finishes, so edits before
                        // that only update adapterList.
                        if (bindingAdapter != null) {
                            AppLog.logDebug("search_invoice333")
                            bindingAdapter!!.setDifferModels(adapterList)
                            bindingAdapter!!.notifyDataSetChanged()
                        }
                        AppLog.logDebug("time:" + (System.currentTimeMillis() - d))
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        setText()
    }

    private fun setRecyclerView() {
        hoverLinearLayoutManager = HoverLinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        hoverLinearLayoutManager!!.K(true)
        hoverLinearLayoutManager!!.setStackFromEnd(false)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mRecyclerView!!.layoutManager = hoverLinearLayoutManager
        // Tracks whether the list has been scrolled to its last row. The flag is cleared again
        // once scrolling comes to rest.
        mRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var isLastRow1 = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (isLastRow1 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isLastRow1 = false
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val visibleItemCount = recyclerView.layoutManager!!.childCount
                val totalItemCount = recyclerView.layoutManager!!.itemCount
                val firstVisibleItem =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                // The flag is set when the first fully visible position plus the number of
                // attached children reaches the item count. For example, 20 items, first fully
                // visible 12 and 8 children gives 12 + 8 = 20.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow1 = true
                }

                if (firstVisibleItem == 0) {
                    val firstChildView = mRecyclerView!!.getChildAt(0)
                }
            }
        })
    }

    private fun setText() {
        var title = mActivity!!.getString(R.string.invoices)
        var hint = mActivity!!.getString(R.string.search_hint_invoice)
        // Title and hint follow the same type numbers as the filter. Any other value keeps the
        // invoice strings set above.
        when (sourceType) {
            0 -> {
                title = mActivity!!.getString(R.string.invoices)
                hint = mActivity!!.getString(R.string.search_hint_invoice)
            }

            1 -> {
                title = mActivity!!.getString(R.string.estimates)
                hint = mActivity!!.getString(R.string.search_hint_estimate)
            }

            2 -> {
                title = mActivity!!.getString(R.string.purchase_orders)
                hint = mActivity!!.getString(R.string.search_hint_po)
            }

            3 -> {
                title = mActivity!!.getString(R.string.creditmemos)
                hint = mActivity!!.getString(R.string.search_hint_cm)
            }

            4 -> {
                title = mActivity!!.getString(R.string.clients)
                hint = mActivity!!.getString(R.string.search_hint_client)
            }

            5 -> {
                title = mActivity!!.getString(R.string.items)
                hint = mActivity!!.getString(R.string.search_hint_item)
            }

            6 -> {
                title = mActivity!!.getString(R.string.expenses)
                hint = mActivity!!.getString(R.string.search_hint_expense)
            }

            7 -> {
                title = mActivity!!.getString(R.string.time)
                hint = mActivity!!.getString(R.string.search_hint_time)
            }

            else -> {}
        }
        search_title!!.text = title
        hint_text!!.text = hint
    }

    /**
     * The helper's enter transition runs right after super.finish, both for the cancel button and
     * for any other finish call.
     */
    override fun finish() {
        super.finish()
        InvoiceHelper.getInstance().applyEnterTransition(this)
    }

    /**
     * Message 0 starts a load through queryData. Message 1 arrives from the load thread once its
     * list is filled. Returning false lets the Handler's own handleMessage also see the message.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            0 -> queryData()
            1 -> {
                setAdapter()
                // The flag must be cleared before the setText below. Otherwise the watcher would
                // skip the re-triggered change and the loaded list would never be filtered.
                isRunQuaryDataThrend = false
                if (search_edittext!!.visibility == View.VISIBLE) {
                    // Setting the EditText to its own current text fires the TextWatcher again.
                    // Any query typed before or during the load is then filtered against the fresh
                    // data.
                    search_edittext!!.setText(search_edittext!!.text.toString())
                    // setText puts the cursor at the start, so it is moved back to the end of the
                    // text.
                    search_edittext!!.setSelection(search_edittext!!.text.toString().length)
                }
            }
        }
        return false
    }

    /**
     * Runs on a worker thread. It replaces the list for the current sourceType with a fresh copy
     * from the database, then reports back through mHandler, never by touching views directly.
     */
    val queryAdapterData = Runnable {
        val s = System.currentTimeMillis()
        when (sourceType) {
            0 -> {
                invoiceList.clear()
                invoiceList.addAll(myApplication!!.databaseAccess.getInvoicesByType("Invoice"))
            }

            1 -> {
                invoiceList.clear()
                invoiceList.addAll(myApplication!!.databaseAccess.getInvoicesByType("Estimates"))
            }

            2 -> {
                invoiceList.clear()
                invoiceList.addAll(myApplication!!.databaseAccess.getInvoicesByType("Purchase Orders"))
            }

            3 -> {
                invoiceList.clear()
                invoiceList.addAll(myApplication!!.databaseAccess.getInvoicesByType("CreditMemos"))
            }

            4 -> {
                clientsList.clear()
                clientsList.addAll(myApplication!!.databaseAccess.clients)
            }

            5 -> {
                itemsList.clear()
                itemsList.addAll(myApplication!!.databaseAccess.items)
            }

            6 -> {
                expenseList.clear()
                expenseList.addAll(myApplication!!.databaseAccess.expenses)
            }

            7 -> {
                timeList.clear()
                timeList.addAll(myApplication!!.databaseAccess.unbilledTimeMoney)
            }

            else -> {}
        }
        AppLog.logDebug("time111:" + (System.currentTimeMillis() - s))
        // Only message 1 is sent here, so the view work happens on the Handler's looper thread.
        val msg = Message()
        msg.what = 1
        mHandler.sendMessage(msg)
    }

    open fun queryData() {
        // Repeated calls, such as quick onResume cycles, do nothing while a load is already
        // running.
        if (!isRunQuaryDataThrend) {
            isRunQuaryDataThrend = true
            Thread(queryAdapterData).start()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so records changed while the activity was paused show up in
        // later searches.
        queryData()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.cancel -> finish()
            // Clearing the text goes through the watcher's empty-query branch, which hides the
            // delete icon and empties the results.
            R.id.search_delete_imageview -> search_edittext!!.setText("")
            else -> {}
        }
    }

    /**
     * Checks each invoice's fields in a fixed order: number, client company, original balance due,
     * billing area, city and country. It stops at the first match, so every invoice is added at
     * most once. For example, the query "acme" against company "ACME Ltd" fails on the number,
     * then matches "acme ltd".
     */
    fun search_invoice(s: CharSequence) {
        for (i in invoiceList!!.indices) {
            var isRuning = true
            // Both sides are lowercased with the locale taken at construction, so the match
            // ignores case. Null fields are skipped rather than treated as non-matching text.
            if (invoiceList != null && invoiceList!![i] != null && invoiceList!![i].invoiceNum != null) {
                if (invoiceList!![i].invoiceNum!!.lowercase(locale).contains(
                        s.toString().lowercase(
                            locale
                        )
                    )
                ) {
                    adapterList.add(invoiceList!![i])
                    isRuning = false
                }
            }
            if (isRuning) {
                if (invoiceList != null && invoiceList!![i] != null) {
                    if (invoiceList!![i].invoiceClientCompanyName != null) {
                        if (invoiceList!![i].invoiceClientCompanyName!!.lowercase(locale).contains(
                                s.toString().lowercase(
                                    locale
                                )
                            )
                        ) {
                            adapterList.add(invoiceList!![i])
                            isRuning = false
                            // Jumps straight to the next invoice. The later checks would already
                            // be skipped because isRuning is false.
                            continue
                        }
                    }
                }
            }
            // Each later field is checked only while isRuning is still true, i.e. no earlier field
            // has matched.
            if (isRuning) {
                if (invoiceList != null && invoiceList!![i] != null) {
                    if (invoiceList!![i].balanceDueOriginal != null) {
                        if (invoiceList!![i].balanceDueOriginal!!.lowercase(locale).contains(
                                s.toString().lowercase(
                                    locale
                                )
                            )
                        ) {
                            adapterList.add(invoiceList!![i])
                            isRuning = false
                        }
                    }
                }
            }

            if (isRuning) {
                if (invoiceList != null && invoiceList!![i] != null) {
                    if (invoiceList!![i].invoiceClientBillingAreaAddress != null) {
                        if (invoiceList!![i].invoiceClientBillingAreaAddress!!.lowercase(locale).contains(
                                s.toString().lowercase(
                                    locale
                                )
                            )
                        ) {
                            adapterList.add(invoiceList!![i])
                            isRuning = false
                        }
                    }
                }
            }

            if (isRuning) {
                if (invoiceList != null && invoiceList!![i] != null) {
                    if (invoiceList!![i].invoiceClientBillingCityAddress != null) {
                        if (invoiceList!![i].invoiceClientBillingCityAddress!!.lowercase(locale).contains(
                                s.toString().lowercase(
                                    locale
                                )
                            )
                        ) {
                            adapterList.add(invoiceList!![i])
                            isRuning = false
                        }
                    }
                }
            }
            if (isRuning) {
                if (invoiceList != null && invoiceList!![i] != null) {
                    if (invoiceList!![i].invoiceClientBillingCountryAddress != null) {
                        if (invoiceList!![i].invoiceClientBillingCountryAddress!!.lowercase(locale).contains(
                                s.toString().lowercase(
                                    locale
                                )
                            )
                        ) {
                            adapterList.add(invoiceList!![i])
                            isRuning = false
                        }
                    }
                }
            }

        }
    }

    fun search_PO(s: CharSequence) {

    }

    fun search_CM(s: CharSequence) {

    }

    fun search_Est(s: CharSequence) {
        adapterList.addAll(myApplication!!.databaseAccess.searchInvoices("Estimates",s))
    }

    /**
     * Matches a client on company, then email, then contact name, adding it once at the first
     * field that contains the query.
     */
    fun search_Client(s: CharSequence) {
        var isRunning = true
        for (i in clientsList.indices) {
            if (clientsList[i] != null) {
                // Reset for each client so that one client's match does not suppress the next
                // client's checks.
                isRunning = true
                if (clientsList[i].company != null) {
                    if (clientsList[i].company!!.lowercase(locale)
                            .contains(s.toString().lowercase(locale))
                    ) {
                        adapterList.add(clientsList[i])
                        isRunning = false
                    }
                }
                if (isRunning) {
                    if (clientsList[i].email != null) {
                        if (clientsList[i].email!!.lowercase(locale).contains(
                                s.toString().lowercase(locale)
                            )
                        ) {
                            adapterList.add(clientsList[i])
                            isRunning = false
                        }
                    }
                }
                if (isRunning) {
                    if (clientsList[i].contactName != null) {
                        if (clientsList[i].contactName!!.lowercase(locale).contains(
                                s.toString().lowercase(locale)
                            )
                        ) {
                            adapterList.add(clientsList[i])
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches an item on its name first and then its item code. An item matching both is added
     * only once.
     */
    fun search_Item(s: CharSequence) {
        var isRunning = true
        for (i in itemsList.indices) {
            if (itemsList[i] != null) {
                isRunning = true
                if (itemsList[i].itemName != null) {
                    if (itemsList[i].itemName!!.lowercase(Locale.getDefault())
                            .contains(s.toString().lowercase(Locale.getDefault()))
                    ) {
                        adapterList.add(itemsList[i])
                        isRunning = false
                    }
                }
                if (isRunning) {
                    if (itemsList[i].nowItemCode != null) {
                        if (itemsList[i].nowItemCode!!.lowercase(Locale.getDefault())
                                .contains(s.toString().lowercase(Locale.getDefault()))
                        ) {
                            adapterList.add(itemsList[i])
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches an expense on its category first and then its vendor name, adding each expense at
     * most once.
     */
    fun search_Expense(s: CharSequence) {
        var isRunning = true
        for (i in expenseList.indices) {
            isRunning = true
            if (expenseList[i] != null && expenseList[i].expenseCategroy != null) {
                if (expenseList[i].expenseCategroy!!.lowercase(Locale.getDefault())
                        .contains(s.toString().lowercase(Locale.getDefault()))
                ) {
                    adapterList.add(expenseList[i])
                    isRunning = false
                }
            }

            if (isRunning) {
                if (expenseList[i] != null && expenseList[i].expenseVondernName != null) {
                    if (expenseList[i].expenseVondernName!!.lowercase(Locale.getDefault())
                            .contains(s.toString().lowercase(Locale.getDefault()))
                    ) {
                        adapterList.add(expenseList[i])
                    }
                }
            }
        }
    }

    /**
     * Matches unbilled time entries on their description only.
     */
    fun search_Time(s: CharSequence) {
        for (i in timeList.indices) {
            if (timeList[i].timeDescription.lowercase(Locale.getDefault())
                    .contains(s.toString().lowercase(Locale.getDefault()))
            ) {
                adapterList.add(timeList[i])
            }
        }
    }

    /**
     * Builds a new BindingAdapter on every load. Each model class maps to its own row layout, and
     * setup picks the row layout by the model's runtime class.
     */
    fun setAdapter() {
        AppLog.logDebug("setAdapter111")
        bindingAdapter = mRecyclerView!!.setup {
            addType<InvoiceDao>(R.layout.item_main_trash_child)
            addType<ClientDao>(R.layout.item_main_client_child)
            addType<ItemsDao>(R.layout.item_main_item_child)
            addType<MyTimeDao>(R.layout.item_main_time_child)
            addType<ExpensesDao>(R.layout.item_main_expense_child)
            // Row binding and clicks on R.id.cl_layout are handed to closure objects that receive
            // this activity.
            onBind(SearchActivitySetAdapterClosure1x1(this@SearchActivity))
            onClick(R.id.cl_layout, block = SearchActivitySetAdapterClosure1x2(this@SearchActivity))
        }
        bindingAdapter!!.rv = mRecyclerView
        mRecyclerView!!.adapter = bindingAdapter
        // The adapter shares adapterList itself, so the filter's later clear-and-refill followed
        // by notifyDataSetChanged refreshes the rows.
        bindingAdapter!!.models = adapterList
    }

    /**
     * Formats the R.string.time_hour_min resource with the given strings as its arguments, in
     * order.
     */
    @SuppressLint("StringFormatMatches")
    fun getText(vararg text: String): String {
        return mActivity!!.getString(R.string.time_hour_min, *text)
    }
}
