// Stand-in for com.drake.brv.BindingAdapter (BRV): a RecyclerView adapter over a list of models whose row layout is chosen by model class (addType); rows are bound in onBind, clicks on view ids reach onClick/onFastClick/onLongClick; groups (ItemExpand) expand and collapse their sublists; toggle mode and checked rows are tracked; headers and footers surround the models.
package com.drake.brv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.item.ItemExpand
import com.drake.brv.item.ItemHover
import com.drake.brv.item.ItemPosition

open class BindingAdapter : RecyclerView.Adapter<BindingAdapter.BindingViewHolder>() {
    /**
     * Nothing here sets rv on attach, unlike the library, so expand's scrollTop scrolls only once
     * a caller assigns it.
     */
    var rv: RecyclerView? = null
    val typePool = mutableMapOf<Class<*>, Any.(Int) -> Int>()
    private var onBind: (BindingViewHolder.() -> Unit)? = null
    private var onCreate: (BindingViewHolder.(Int) -> Unit)? = null
    private val clickPool = mutableMapOf<Int, Pair<BindingViewHolder.(Int) -> Unit, Boolean>>()
    private val longClickPool = mutableMapOf<Int, BindingViewHolder.(Int) -> Unit>()
    private var onToggle: ((Int, Boolean, Boolean) -> Unit)? = null
    private var onChecked: ((Int, Boolean, Boolean) -> Unit)? = null
    private val checkedPositions = mutableListOf<Int>()
    private var lastClickTime = 0L

    val headers = mutableListOf<Any?>()
    val footers = mutableListOf<Any?>()
    val headerCount get() = headers.size
    val footerCount get() = footers.size

    var toggleMode = false
        private set

    val checkedCount get() = checkedPositions.size

    inline fun <reified M> addType(@LayoutRes layout: Int) {
        typePool[M::class.java] = { layout }
    }

    fun onBind(block: BindingViewHolder.() -> Unit) {
        onBind = block
    }

    fun onCreate(block: BindingViewHolder.(viewType: Int) -> Unit) {
        onCreate = block
    }

    fun onClick(id: Int, block: BindingViewHolder.(viewId: Int) -> Unit) {
        clickPool[id] = block to false
    }

    /** As onClick, but a second click within half a second of the last is dropped. */
    fun onFastClick(id: Int, block: BindingViewHolder.(viewId: Int) -> Unit) {
        clickPool[id] = block to true
    }

    fun onLongClick(id: Int, block: BindingViewHolder.(viewId: Int) -> Unit) {
        longClickPool[id] = block
    }

    @JvmName("onClickOf")
    fun Int.onClick(block: BindingViewHolder.(viewId: Int) -> Unit) = onClick(this, block)

    @JvmName("onFastClickOf")
    fun Int.onFastClick(block: BindingViewHolder.(viewId: Int) -> Unit) = onFastClick(this, block)

    fun onToggle(block: (position: Int, toggleMode: Boolean, end: Boolean) -> Unit) {
        onToggle = block
    }

    fun onChecked(block: (position: Int, checked: Boolean, allChecked: Boolean) -> Unit) {
        onChecked = block
    }

    /** Switches toggle mode and tells onToggle about every row, the last one with end = true. */
    fun toggle(toggleMode: Boolean = !this.toggleMode) {
        this.toggleMode = toggleMode
        for (i in 0 until itemCount) onToggle?.invoke(i, toggleMode, i == itemCount - 1)
    }

    fun setChecked(position: Int, checked: Boolean) {
        if (checked == checkedPositions.contains(position)) return
        if (checked) checkedPositions.add(position) else checkedPositions.remove(position)
        onChecked?.invoke(position, checked, checkedPositions.size == modelCount)
    }

    /** Checks or unchecks every model row. */
    fun setChecked(checked: Boolean) {
        for (i in headerCount until headerCount + modelCount) setChecked(i, checked)
    }

    /** The models, with the sublists of expanded groups flattened in below their group. */
    var models: List<Any?>? = null
        set(value) {
            checkedPositions.clear()
            field = value?.let { flatten(it, true) }
            notifyDataSetChanged()
        }

    val mutable: MutableList<Any?>
        get() {
            if (models == null) models = mutableListOf()
            return models as MutableList<Any?>
        }

    val modelCount get() = models?.size ?: 0

    private fun flatten(list: List<Any?>, groups: Boolean): MutableList<Any?> {
        val out = mutableListOf<Any?>()
        list.forEachIndexed { index, item ->
            out.add(item)
            if (item is ItemExpand) {
                if (groups) item.itemGroupPosition = index
                if (item.itemExpand) item.itemSublist?.let { out.addAll(flatten(it, false)) }
            }
        }
        return out
    }

    fun addFooter(model: Any?, index: Int = -1, animation: Boolean = false) {
        val at = if (index == -1) footerCount else index
        footers.add(at, model)
        notifyItemInserted(headerCount + modelCount + at)
    }

    /** Removes the footer at index, the last one by default; nothing when there is none. */
    fun removeFooterAt(index: Int = -1, animation: Boolean = true) {
        val at = if (index == -1) footerCount - 1 else index
        if (at !in footers.indices) return
        footers.removeAt(at)
        notifyItemRemoved(headerCount + modelCount + at)
    }

    fun isHeader(position: Int) = position in 0 until headerCount

    fun isFooter(position: Int) = position >= headerCount + modelCount && position < itemCount

    /** Sets the models as the models setter does (the rows are redrawn, without move animations). */
    fun setDifferModels(newModels: List<Any?>?, detectMoves: Boolean = true) {
        models = newModels
    }

    /**
     * Appends models (a list adds each of its items; an expanded group its rows too). The whole
     * list is redrawn, as the models may have been changed through mutable before.
     */
    fun addData(data: Any?) {
        mutable.addAll(flatten(if (data is List<*>) data else listOf(data), false))
        notifyDataSetChanged()
    }

    override fun getItemCount() = headerCount + modelCount + footerCount

    fun <M> getModel(position: Int): M = getModelOrNull<M>(position) as M

    @Suppress("UNCHECKED_CAST")
    fun <M> getModelOrNull(position: Int): M? = when {
        position < headerCount -> headers.getOrNull(position)
        position < headerCount + modelCount -> models?.getOrNull(position - headerCount)
        else -> footers.getOrNull(position - headerCount - modelCount)
    } as? M

    fun isHover(position: Int) = (getModelOrNull<Any>(position) as? ItemHover)?.itemHover == true

    override fun getItemViewType(position: Int): Int {
        val model = getModel<Any>(position)
        val block = typePool[model.javaClass]
            ?: typePool.entries.firstOrNull { it.key.isInstance(model) }?.value
            ?: throw NoSuchElementException("no addType for ${model.javaClass.name}")
        return model.block(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val holder = BindingViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        for ((id, entry) in clickPool) holder.itemView.findViewById<View>(id)?.setOnClickListener {
            val now = System.currentTimeMillis()
            if (entry.second && now - lastClickTime < 500) return@setOnClickListener
            lastClickTime = now
            entry.first.invoke(holder, id)
        }
        for ((id, block) in longClickPool) holder.itemView.findViewById<View>(id)?.setOnLongClickListener {
            block.invoke(holder, id)
            true
        }
        onCreate?.invoke(holder, viewType)
        return holder
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val model = getModel<Any>(position)
        holder._data = model
        if (model is ItemPosition) model.itemPosition = position - headerCount
        onBind?.invoke(holder)
    }

    /** How many rows below position belong to its group while it is expanded. */
    private fun shownBelow(position: Int): Int {
        val group = getModelOrNull<Any>(position) as? ItemExpand ?: return 0
        if (!group.itemExpand) return 0
        var count = 0
        for (child in group.itemSublist ?: emptyList()) {
            count++
            if (child is ItemExpand) count += shownBelow(position + count)
        }
        return count
    }

    fun expand(position: Int, scrollTop: Boolean = false, depth: Int = 0): Int {
        val group = getModelOrNull<Any>(position) as? ItemExpand ?: return 0
        if (group.itemExpand) return 0
        group.itemExpand = true
        val rows = flatten(group.itemSublist ?: emptyList(), false)
        mutable.addAll(position - headerCount + 1, rows)
        notifyItemChanged(position)
        notifyItemRangeInserted(position + 1, rows.size)
        if (scrollTop) rv?.scrollToPosition(position)
        return rows.size
    }

    fun collapse(position: Int, depth: Int = 0): Int {
        val group = getModelOrNull<Any>(position) as? ItemExpand ?: return 0
        val count = shownBelow(position)
        if (!group.itemExpand) return 0
        group.itemExpand = false
        repeat(count) { mutable.removeAt(position - headerCount + 1) }
        notifyItemChanged(position)
        notifyItemRangeRemoved(position + 1, count)
        return count
    }

    /** Expands a collapsed group or collapses an expanded one; returns the rows shown (positive) or hidden (negative). */
    fun expandOrCollapse(position: Int, scrollTop: Boolean = false, depth: Int = 0): Int {
        val group = getModelOrNull<Any>(position) as? ItemExpand ?: return 0
        return if (group.itemExpand) -collapse(position, depth) else expand(position, scrollTop, depth)
    }

    inner class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val context: Context = itemView.context
        val adapter: BindingAdapter = this@BindingAdapter
        lateinit var _data: Any

        val modelPosition get() = layoutPosition - headerCount

        @Suppress("UNCHECKED_CAST")
        fun <V : View> findView(id: Int): V = itemView.findViewById<View>(id) as V

        @Suppress("UNCHECKED_CAST")
        fun <M> getModel(): M = _data as M

        /** The row's model, as the callers read it as a property. */
        @get:JvmName("modelOfRow")
        val model: Any get() = _data

        fun <M> getModelOrNull(): M? = _data as? M

        fun expandOrCollapse(scrollTop: Boolean = false, depth: Int = 0) = adapter.expandOrCollapse(layoutPosition, scrollTop, depth)

        fun expand(scrollTop: Boolean = false, depth: Int = 0) = adapter.expand(layoutPosition, scrollTop, depth)

        fun collapse(depth: Int = 0) = adapter.collapse(layoutPosition, depth)

        /** The position of the group whose sublist holds this row, or -1. */
        fun findParentPosition(): Int {
            for (i in layoutPosition - 1 downTo 0) {
                val group = adapter.getModelOrNull<Any>(i) as? ItemExpand ?: continue
                if (group.itemSublist?.contains(_data) == true) return i
            }
            return -1
        }
    }
}
