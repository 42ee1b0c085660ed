package com.obrevio.tinyinvoice.fragment

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.adpter.EmptyListAdapter
import com.obrevio.tinyinvoice.dao.ExpensesDao
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.ItemsDao
import com.obrevio.tinyinvoice.dao.MyTimeDao
import com.obrevio.tinyinvoice.view.FilterDialog
import com.obrevio.tinyinvoice.view.SwitchFragmentDialog
import com.binioter.guideview.GuideBuilder
import com.drake.brv.BindingAdapter
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.scwang.smart.refresh.header.ClassicsHeader
import app.util.InvoiceHelper
import guide.GuideViewComponent
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.LinkedHashMap

class Main_ItemsFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Message 1 hides the progress dialog on the UI thread, so it may be sent from a worker
     * thread; returning false leaves the message unhandled for the Handler's own handleMessage.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1 -> {
                mActivity?.runOnUiThread { hideProgressDialog() }
            }
        }
        return false
    }

    fun hideProgressDialog() {
        // Throws if called before showProgressDialog has created the dialog, since progressDialog
        // is still null then.
        if (progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }
}
