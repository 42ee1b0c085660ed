/*
 * Shows a swipeable guide of three images, with a title and a text line below that change with the
 * page, and a continue button that closes the screen. onCreate loads the "tinyinvoice" preferences
 * and the layout, then init wires the button and the banner and posts message 0 to this activity's
 * own handler. handleMessage then calls setAdapter, which hands the banner a fresh ImageAdapter
 * built from DataBean.getTestData. Each page selection calls setImageBackground to swap the text
 * pair. Continue saves the guide as seen and opens either password login or the main screen,
 * depending on the stored password.
 */
package com.obrevio.tinyinvoice.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.obrevio.tinyinvoice.R
import com.bumptech.glide.Glide
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener

import app.db.DatabaseAccess

import app.util.AppLog
import app.util.AppUtils

import java.util.Locale
import java.util.Random

class WhatNewActivity : BaseActivity(), Handler.Callback,View.OnClickListener {
    private var tips: Array<ImageView>? = null
    /**
     * Bound to the looper of the thread that constructs the activity, with this activity as the
     * callback, so posted messages come back through handleMessage on that thread.
     */
    private val mHandler = Handler(Looper.myLooper()!!,this)
    var viewpager_rl: RelativeLayout? = null
    var height = 0
    private var myApplication: MyApplication? = null
    private var mActivity: WhatNewActivity? = null
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var db: DatabaseAccess? = null
    var tv_title: TextView? = null
    var tv_title_text: TextView? = null
    private var what_new_cl: ConstraintLayout? = null
    private var what_new_title: TextView? = null
    private var text1: TextView? = null
    private var continue_btn: TextView? = null
    var banner: Banner<DataBean, ImageAdapter>? = null
    var bannerAdapter: ImageAdapter? = null

    private fun init() {
        tv_title = findViewById(R.id.tv_title)
        tv_title_text = findViewById(R.id.tv_title_text)
        what_new_cl = findViewById(R.id.what_new_cl)
        what_new_title = findViewById(R.id.what_new_title)
        text1 = findViewById(R.id.text1)
        continue_btn = findViewById(R.id.continue_btn)
        // When AppLog.verboseEnabled is true, the click skips the flag write and all navigation
        // and only finishes the activity.
        continue_btn!!.setOnClickListener{
            view ->
            if (!AppLog.verboseEnabled){
                // commit writes synchronously, so the flag is stored before the next screen
                // starts.
                editor!!.putBoolean("First_invoice_guide", true).commit()
                val OldPassword = preferences!!.getString("PASSWORD", "")
                // A null or missing password falls back to the empty default, so it goes to the
                // main screen; only a stored value of exactly four characters routes to password
                // login.
                if (OldPassword != null && OldPassword.length == 4) {
                    mapp.setOnline(true)
                    val intent = Intent(
                        mActivity,
                        PasswordLoginActivity::class.java
                    )
                    startActivity(intent)
                }else{
                    val invoice = Intent(mActivity, Main_Activity::class.java)
                    // The main screen receives the boolean extra "logo" set to true.
                    invoice.putExtra("logo", true)
                    startActivity(invoice)
                }
            }
            // Runs on both branches, so this screen is removed from the back stack whichever
            // screen follows.
            mActivity!!.finish()
        }
        banner = findViewById<Banner<DataBean, ImageAdapter>>(R.id.banner)

        banner!!.addBannerLifecycleObserver(this)//添加生命周期观察者
            .setIndicator(CircleIndicator(this))
            .setIndicatorNormalColor(getColor(R.color.color_ffb8b8b8))
            .setIndicatorSelectedColor(getColor(R.color.color_ff008cd8))
            .setBannerGalleryEffect(5,10,1.0f)
            .addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // Keeps the text under the banner in step with the page the user settles on.
                override fun onPageSelected(position: Int) {
                    setImageBackground(position)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        // The adapter is not set here. It is set when this message is handled, after the current
        // main-thread work ends and onCreate has returned.
        mHandler.sendEmptyMessage(0)
    }

    private fun setImageBackground(position: Int) {
        // These defaults also cover any position outside 0 to 2, which then shows the first page's
        // text. For example, position 1 shows the what_new_2 pair and position 5 shows the
        // what_new_1 pair.
        var text = R.string.what_new_1_text
        var log = R.string.what_new_1_text1
        when (position) {
            0 -> {
                text = R.string.what_new_1_text
                log = R.string.what_new_1_text1
            }
             1 -> {
                 text = R.string.what_new_2_text
                 log = R.string.what_new_2_text1
            }
            2 -> {
                text = R.string.what_new_3_text
                log = R.string.what_new_3_text1
            }
        }
        what_new_title!!.text = mActivity!!.getString(text)
        text1!!.text = mActivity!!.getString(log)
    }

    /**
     * Returns the banner's laid-out height, which is 0 until the first layout pass. It also logs
     * the layout-param height, which can be a MATCH_PARENT or WRAP_CONTENT constant rather than
     * pixels.
     */
    fun calculateBannerHeight(): Int {
        val params = banner!!.layoutParams
        val height = params.height
        val measuredHeight = banner!!.height
        AppLog.logDebug("calculateBannerHeight:$height,height1:$measuredHeight")
        return measuredHeight
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            0 -> {
                setAdapter()
            }
            else -> {}
        }
        // Returning false tells Handler that the message was not consumed, so Handler's own
        // handleMessage still runs after this one.
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Builds a new adapter from a new list, so every page is bound again after the change.
        setAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // Registers this activity in the application-wide activity stack.
        MyApplication.activityStack.add(this)
        mActivity = this
        myApplication = application as MyApplication
        db = myApplication!!.databaseAccess
        preferences = getSharedPreferences("tinyinvoice", MODE_PRIVATE)
        editor = preferences!!.edit()

        //非平板设置成竖屏
        val isPad = preferences!!.getBoolean("isPad", false)
        // Phones get locked to portrait. The orientation stays free only when "isPad" was saved as
        // true.
        if (!isPad) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_what_new)
        AppUtils.setStatusBarColor(mActivity!!, ContextCompat.getColor(mActivity!!, R.color.color_ffEDEDED))
        init()
    }

    fun setAdapter() {
        // Always the same three bundled guide images, in fixed order, so positions 0 to 2 match
        // the text pairs in setImageBackground.
        val list = DataBean.getTestData()
        bannerAdapter = ImageAdapter(mActivity!!, list)
        banner!!.setAdapter(bannerAdapter)
    }

    class HomeBannerAdapter(list: List<DataBean>? = null) : BannerAdapter<DataBean, HomeBannerAdapter.BannerViewHolder>(list) {

        override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
            // Each page is a bare ImageView that fills the banner and is center-cropped.
            val imageView = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            return BannerViewHolder(imageView)
        }

        override fun onBindView(holder: BannerViewHolder, data: DataBean, position: Int, size: Int) {
            // Sets the resource right away, then Glide loads the same resource into the same view.
            data.imageRes?.let { res ->
                holder.imageView.setImageResource(res)
            }
            
            Glide.with(holder.itemView)
                .load(data.imageRes)
                .into(holder.imageView)
        }

        class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var imageView: ImageView = view.findViewById(R.id.iv_image)
        }
    }

    override fun onClick(v: View?) {
        TODO("Not yet implemented")
    }

    class ImageAdapter(val mContext: Context, list: List<DataBean?>?) : BannerAdapter<DataBean?, ImageAdapter.ImageHolder>(list) {
        /**
         * Replaces the adapter's items in place and refreshes every page. A null list throws at
         * the !! below.
         */
        fun updateData(list: List<DataBean?>?) {
            //对mDatas进行更改，之后调用notifyDataSetChanged()方法进行刷新
            mDatas.clear()
            mDatas.addAll(list!!)
            notifyDataSetChanged()
        }

        class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imageView: ImageView = itemView.findViewById(R.id.iv_image)
        }

        override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
            val inflater = LayoutInflater.from(mContext)
            // Passing false attaches the layout params from parent without adding the view,
            // because the adapter adds it.
            val view = inflater.inflate(R.layout.item_whatnew, parent, false)
            val holder = ImageHolder(view)
            return holder
        }

        /**
         * data must be non-null. When imageRes is null, the holder keeps whatever image it last
         * showed.
         */
        override fun onBindView(holder: ImageHolder?, data: DataBean?, position: Int, size: Int) {
            data!!.imageRes?.let { res ->
                holder!!.imageView.setImageResource(res)
            }
            AppLog.logDebug("onBindView")
        }


    }
    class DataBean(
        var imageRes: Int?,  // 本地资源ID
        var title: String?,
        var viewType: Int
    ) {
        companion object {
            fun getTestData(): MutableList<DataBean> {
                val list = mutableListOf<DataBean>()
                // Every test item uses viewType 1, and the order here sets the page order.
                list.add(DataBean(imageRes = R.drawable.guide_1, title = "听风.赏雨",viewType = 1))
                list.add(DataBean(imageRes = R.drawable.guide_2, title = "迪丽热巴.迪力木拉提",viewType = 1))
                list.add(DataBean(imageRes = R.drawable.guide_3, title = "爱美.人间有之",viewType = 1))
                return list
            }

            // 批量生成随机颜色
            fun getColors(count: Int): List<String> {
                // A count of 0 or less gives an empty list, because 1..count is then empty.
                return (1..count).map { getRandColor() }
            }

            // 生成随机颜色方法
            fun getRandColor(): String {
                // Each component is 0 to 255 in upper-case hex, padded to two digits. For example,
                // 10 becomes "A" and then "0A", so the result is always "#" plus six hex digits.
                val random = Random()
                val sb = StringBuilder("#")
                // 生成RGB三个颜色分量
                repeat(3) {
                    val component = Integer.toHexString(random.nextInt(256)).uppercase(Locale.getDefault())
                    sb.append(if (component.length == 1) "0$component" else component)
                }
                return sb.toString()
            }
        }
    }
}
