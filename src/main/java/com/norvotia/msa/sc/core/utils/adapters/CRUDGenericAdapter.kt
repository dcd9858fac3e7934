/*
 * Keeps items in listItems and leaves holders, binding, layout choice and list diffing to
 * subclasses. getItemViewType returns the layout id from getLayoutId, and onCreateViewHolder
 * inflates that id directly, so every view type must be a layout resource id. Changes to listItems
 * are not announced here; the caller or subclass must notify the adapter.
 */
package com.norvotia.msa.sc.core.utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over [listItems]. Each item's view type is its layout id (getLayoutId), which
 * onCreateViewHolder inflates and hands to getViewHolder.
 */
abstract class CRUDGenericAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Kinds of change passed to smartRefresh.
     */
    enum class LoadingCases {
        ADD, REMOVE, UPDATE, REFRESH
    }

    /**
     * Public and mutable; after changing it, notify the adapter before the next layout, or
     * positions and counts go stale.
     */
    val listItems: ArrayList<T> = ArrayList()

    /**
     * Adds to the end of the list; the caller notifies the adapter.
     */
    fun addItem(item: T) {
        listItems.add(item)
    }

    abstract fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBind(holder: RecyclerView.ViewHolder, position: Int)

    abstract fun updateCRUD(newListNnull: ArrayList<T>)

    abstract fun smartRefresh(loadingCases: LoadingCases, position: Int, rangeArray: Array<Int>)

    abstract fun getLayoutId(position: Int, obj: T): Int

    abstract fun ArrayList<T>.isTitleExists(item: String): Boolean

    abstract fun ArrayList<Triple<T, LoadingCases, Int>>.isContentEqual(item: T): Int

    abstract fun ArrayList<Triple<T, LoadingCases, Int>>.titleExists(item: String): Int

    /**
     * Whatever getLayoutId returns is inflated later, so a value that is not a layout id makes
     * onCreateViewHolder throw.
     */
    override fun getItemViewType(position: Int): Int = getLayoutId(position, listItems[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself; the parent only
        // supplies layout params.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return getViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBind(holder, position)
    }

    override fun getItemCount(): Int = listItems.size
}
