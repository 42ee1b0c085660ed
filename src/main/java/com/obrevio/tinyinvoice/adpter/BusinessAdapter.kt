/*
 * Binds a list of CompanyDao records to business_list_item rows with the BRV BindingAdapter, and
 * the constructor's type picks how each row is drawn. Taps on the info text, the whole card and
 * the select icon go to one optional OnItemClickListener, along with the record and its layout
 * position. The setters for the pro, read-only and unavailable flags and the current company id
 * only store values. setBusiness reads them on every bind, so a change shows only on rows bound
 * after it. Type 2 draws a multi-select row driven by each record's isSelect; other types draw a
 * status badge and mark the current company.
 */
package com.obrevio.tinyinvoice.adpter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.dao.CompanyDao
import com.drake.brv.BindingAdapter
import app.util.AppLog
import app.util.AppUtils
import app.util.BitmapLoader
import app.util.InvoiceFiles
import java.io.File

/**
 * mContext supplies drawables, strings and dp conversion, and myApplication supplies the current
 * data root for logo paths. A type of 3 sends binding to setSettingBusiness, 2 gives the
 * selectable row, and any other value gives the status row.
 */
class BusinessAdapter(
    private val mContext: Context,
    private val myApplication: MyApplication,
    val type: Int
) :
    BindingAdapter() {
    private var ViewType = 0
    private var mOnItemClickListener: OnItemClickListener? = null

    /**
     * These three flags default to 0, and setBusiness treats 0 as off and tests isPro5 only
     * against 1.
     */
    private var isPro5 = 0
    private var isRead = 0
    private var isUnavailable = 0
    protected var index = 0
    /**
     * Compared with each record's companyDBID to mark the current company's row.
     */
    private var companyid = ""

    init {
        // Rows with a CompanyDao model use business_list_item, and onBind matches that same layout
        // id as the item view type.
        addType<CompanyDao>(R.layout.business_list_item)
        onBind {
            when (itemViewType) {
                R.layout.business_list_item -> {
                    val data = this.model as CompanyDao
                    if (type == 3) {
                        setSettingBusiness(this, data, this.layoutPosition)
                    } else {
                        setBusiness(this, data, this.layoutPosition)
                    }
                }
            }
        }
        // Each click handler casts the bound model back to CompanyDao and reports layoutPosition;
        // when no listener is set the tap is ignored.
        R.id.business_info_text.onClick {
            if (mOnItemClickListener != null) {
                val data = this.model as CompanyDao
                mOnItemClickListener!!.onItemInfoClick(data, this.layoutPosition)
            }
        }
        R.id.business_cl.onClick {
            if (mOnItemClickListener != null) {
                val data = this.model as CompanyDao
                mOnItemClickListener!!.onItemClick(data, this.layoutPosition)
            }
        }

        R.id.business_select.onClick {
            if (mOnItemClickListener != null) {
                val data = this.model as CompanyDao
                mOnItemClickListener!!.onItemSelectClick(data, this.layoutPosition)
            }
        }

    }

    /**
     * models also feeds the size checks in setBusiness that find the last row for its margin.
     */
    fun setData(modelList: ArrayList<Any>) {
        models = modelList
    }

    fun setData1(modelList: ArrayList<CompanyDao>) {
        // The unchecked cast works because generic types are erased at runtime, so the same list
        // object serves as the adapter's models.
        models = modelList as java.util.ArrayList<Any>
        AppLog.logDebug("models" + models!!.size)
    }

    interface OnItemClickListener {
        fun onItemInfoClick(dao: CompanyDao, position: Int)
        fun onItemLongClick(dao: CompanyDao, position: Int)
        fun onItemClick(dao: CompanyDao, position: Int)
        fun onItemSelectClick(dao: CompanyDao, position: Int)

    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener?) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    /**
     * Fills one row in three steps: logo, then name and default-hidden views, then the
     * type-specific status or selection state. The hidden state is set on every bind because row
     * views are reused, and each branch re-shows only what it needs.
     */
    internal fun setBusiness(h: BindingAdapter.BindingViewHolder, dao: CompanyDao, position: Int) {
        val business_cl = h.findView<ConstraintLayout>(R.id.business_cl)
        val active_type_text = h.findView<TextView>(R.id.active_type_text)

        val business_select = h.findView<ImageView>(R.id.business_select)
        val business_logo = h.findView<ImageView>(R.id.business_logo)
        val business_name_text = h.findView<TextView>(R.id.business_name_text)
        val business_info_text = h.findView<TextView>(R.id.business_info_text)
        val keep_select = h.findView<ImageView>(R.id.business_keep_select)
        if (dao.imageInLocalpath != null && dao.imageInLocalpath != "") {
            // Move the stored logo path from the old external root to the current one
            val mylogo: String? = dao.imageInLocalpath
            // Rewriting the path also updates the record itself, so the new path stays on dao
            // after this bind.
            val oldroot: String = InvoiceFiles.getExternalAppPath()
            val newroot: String = InvoiceFiles.getAppDataPath(myApplication)
            dao.imageInLocalpath = mylogo!!.replace(oldroot, newroot)
            // If no file exists at the rewritten path, the default logo is shown, as it is for a
            // null or empty path.
            if (File(dao.imageInLocalpath!!).exists()) {
                BitmapLoader().loadImageAsync(business_logo, null, dao.imageInLocalpath, 1)
            } else {
                business_logo.setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.ic_business_default_logo
                    )
                )
            }
        } else {
            business_logo.setImageDrawable(
                ContextCompat.getDrawable(
                    mContext,
                    R.drawable.ic_business_default_logo
                )
            )
        }
        business_name_text.text = dao.companyName
        active_type_text.visibility = View.GONE
        business_select.visibility = View.GONE
        keep_select.visibility = View.GONE
        business_info_text.visibility = View.GONE
        // The margins below change only these params and write them back to the item view.
        val layoutParams = h.itemView.layoutParams as RecyclerView.LayoutParams

        if (type != 2) {
            business_info_text.visibility = View.VISIBLE
            active_type_text.visibility = View.VISIBLE
            business_select.visibility = View.VISIBLE
            // When isUnavailable is non-zero, the row gets the lock icon and the unavailable text
            // whatever isRead, isPro5 or the current company say.
            if (isUnavailable == 0) {
                business_select.background =
                    ContextCompat.getDrawable(mContext, R.drawable.checkmarkcircleicon)
                // Precedence for the badge: non-zero isRead always means read only. Otherwise the
                // row is active when isActiveBusiness parses to 1 or isPro5 is 1. For example, "0"
                // with isPro5 1 gives active, while "0" with isPro5 0 gives read only.
                if (isRead == 0) {
                    val isActive = dao.isActiveBusiness
                    // parseInt reads the stored string, so isActiveBusiness is expected to hold an
                    // integer.
                    if (isActive != null && Integer.parseInt(isActive) == 1) {
                        active_type_text.text = mContext.getString(R.string.business_active)
                    } else {
                        if (isPro5 == 1) {
                            active_type_text.text = mContext.getString(R.string.business_active)
                        } else {
                            active_type_text.text = mContext.getString(R.string.read_only)
                        }

                    }
                } else {
                    active_type_text.text = mContext.getString(R.string.read_only)
                }
                // This overrides the plain check icon set above, so only the current company's row
                // shows the selected icon.
                if (companyid == dao.companyDBID) {
                    business_select.background =
                        ContextCompat.getDrawable(mContext, R.drawable.ic_designer_icon_selected)
                }
            } else {
                business_select.background =
                    ContextCompat.getDrawable(mContext, R.drawable.ic_more_lock_icon)
                active_type_text.text = mContext.getString(R.string.business_unavailable)
            }
            // The trailing margin is added only when there are more than five rows. With 6 rows,
            // only position 5 gets 16dp on the right.
            if (models!!.size > 5) {
                if (position == models!!.size - 1) {
                    layoutParams.rightMargin = AppUtils.dpToPx(mContext, 16f)
                    h.itemView.layoutParams = layoutParams
                }
            }
        } else {
            // In type 2 the first row gets a left margin and the last a right one. A single row
            // (position 0 of size 1) gets both.
            if (position == 0) {
                layoutParams.leftMargin = AppUtils.dpToPx(mContext, 16f)
                h.itemView.layoutParams = layoutParams
            }
            if (position == models!!.size - 1) {
                layoutParams.rightMargin = AppUtils.dpToPx(mContext, 16f)
                h.itemView.layoutParams = layoutParams
            }
            keep_select.visibility = View.VISIBLE
            // isSelect drives both the check icon and the card background, a stroked card when
            // selected and a plain white one when not.
            if (dao.isSelect) {
                keep_select.background =
                    ContextCompat.getDrawable(mContext, R.drawable.ic_designer_icon_selected)
                business_cl.background =
                    ContextCompat.getDrawable(mContext, R.drawable.stroke_222222_8_w4)
            } else {
                keep_select.background =
                    ContextCompat.getDrawable(mContext, R.drawable.checkmarkcircleicon)
                business_cl.background =
                    ContextCompat.getDrawable(mContext, R.drawable.solid_ffffff_8)
            }
        }
    }

    internal fun setSettingBusiness(
        h: BindingAdapter.BindingViewHolder,
        dao: CompanyDao,
        position: Int
    ) {
    }


    inner class SettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var business_cl: ConstraintLayout
        var active_type_text: TextView
        var business_select: ImageView
        var business_logo: ImageView
        var business_name_text: TextView
        var business_info_text: TextView

        init {
            business_cl = itemView.findViewById<ConstraintLayout>(R.id.business_cl)
            active_type_text = itemView.findViewById(R.id.active_type_text)
            business_select = itemView.findViewById(R.id.business_select)
            business_logo = itemView.findViewById(R.id.business_logo)
            business_name_text = itemView.findViewById(R.id.business_name_text)
            business_info_text = itemView.findViewById(R.id.business_info_text)
        }
    }

    inner class ContentViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var business_cl: ConstraintLayout
        var active_type_text: TextView
        var business_select: ImageView
        var business_logo: ImageView
        var business_name_text: TextView
        var business_info_text: TextView
        var business_keep_select: ImageView

        init {
            business_cl = itemView.findViewById<ConstraintLayout>(R.id.business_cl)
            active_type_text = itemView.findViewById(R.id.active_type_text)
            business_select = itemView.findViewById(R.id.business_select)
            business_logo = itemView.findViewById(R.id.business_logo)
            business_name_text = itemView.findViewById(R.id.business_name_text)
            business_info_text = itemView.findViewById(R.id.business_info_text)
            business_keep_select = itemView.findViewById(R.id.business_keep_select)
        }
    }

    /**
     * The setters below only store values, and nothing here refreshes the list after they run.
     */
    fun setPro(isPro5: Int) {
        this.isPro5 = isPro5
    }

    fun setRead(isRead: Int) {
        this.isRead = isRead
    }

    fun setUnavailable(isUnavailable: Int) {
        this.isUnavailable = isUnavailable
    }

    fun setindex(index: Int) {
        this.index = index
    }

    fun setCompanyid(companyid: String) {
        this.companyid = companyid
    }
}
