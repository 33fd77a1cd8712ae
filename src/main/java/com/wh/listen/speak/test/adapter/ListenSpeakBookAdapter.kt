/*
 * Binds a list of BookData to rows inflated from item_listen_speak_booklist. Each row shows the
 * book name and description, loads the cover through Glide when coverImage is non-empty, and sends
 * clicks on the row container to onRecyclerClickListener. The base adapter calls
 * onCreateItemViewHolder and onBindItemViewHolder, which hand off to inflateViewHolder and
 * bindViewHolder. The cast in onBindItemViewHolder therefore needs every holder to come from
 * inflateViewHolder. release empties items and drops the listener, so the adapter should not be
 * bound again after it.
 */
package com.wh.listen.speak.test.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.gardavio.eng100.base.app.App
import com.gardavio.eng100.base.constant.ApiUrls
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter.BaseViewHolder
import com.gardavio.eng100.base.ui.event.ItemClickListener
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.glide.GlideApp
import com.gardavio.eng100.base.view.RoundedImageView
import com.gardavio.eng100.base.view.dialog.tip.TipDialogBuilder
import com.wh.listen.speak.test.R
import com.wh.listen.speak.test.bean.BookData

/**
 * 描述:课本题套适配器
 */
class ListenSpeakBookAdapter(activity: AppCompatActivity, dataList: List<BookData>) : BaseRecyclerAdapter<BookData, BaseViewHolder>(activity, dataList) {
    var onRecyclerClickListener: ItemClickListener? = null
    var keyword: String? = null

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun onBindItemViewHolder(holder: BaseViewHolder, position: Int) {
        // The cast only succeeds for holders built by inflateViewHolder; any other BaseViewHolder
        // would throw ClassCastException here.
        bindViewHolder(holder as ViewHolder, position)
    }

    override fun initialize() {

    }

    fun bindViewHolder(holder: ViewHolder, position: Int) {
        val data = items[position]
        val bookImg = data.coverImage
        holder.titleView.text = data.bookName
        holder.hintView.tag = position
        holder.titleView?.let { it.text = data.bookName }
        holder.hintView?.let {
            it.text = data.descript
        }
        // isEmpty is true for both null and "", so either value leads to the clear branch instead
        // of a load.
        if (!TextUtils.isEmpty(bookImg)) {
            // The cover is sized to the x75 by x98 dimensions, fades in over 300 ms, and is cached
            // on disk in all forms. Its path is made absolute with the API base URL.
            GlideApp.with(App.getInstance()).asDrawable()
                .diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .override(
                    AndroidUtils.getDimensionPixelSize(R.dimen.x75),
                    AndroidUtils.getDimensionPixelSize(R.dimen.x98)
                )
                .load(ApiUrls.prependBaseUrl(bookImg!!))
                .into(holder.bookImage)
        } else {
            // Rows are recycled, so the pending load is cancelled and the old drawable removed.
            // Without this, a book with no cover would show the previous row's image.
            GlideApp.with(App.getInstance()).clear(holder.bookImage)
            holder.bookImage.setImageDrawable(null)
        }

        // The position is captured when the row is bound, so the click reports the index the row
        // had at that time.
        holder.container.setOnClickListener { v -> notifyItemClick(v, position) }
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val parentView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_listen_speak_booklist, parent, false)
        return ViewHolder(parentView)
    }
    override fun hasFooter() = false
    override fun getFooterText(): String = "没有更多"

    fun showMessage(msg: String?) {
        TipDialogBuilder(activity).setMessage(msg).show()
    }

    /**
     * Does nothing when no listener is set, including after release.
     */
    fun notifyItemClick(view: View?, position: Int) {
        if (onRecyclerClickListener != null) {
            onRecyclerClickListener!!.onItemClick(view, position)
        }
    }

    /**
     * After this, items is empty and clicks are ignored because the listener is null.
     */
    override fun release() {
        super.release()

        items?.clear()
        onRecyclerClickListener = null
    }

    /**
     * Each child view is looked up once when the holder is created and reused on every bind.
     */
    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        var bookImage: RoundedImageView = itemView.findViewById(R.id.itemBookImage)
        var titleView: TextView = itemView.findViewById(R.id.item_book_title)
        var hintView: TextView = itemView.findViewById(R.id.item_book_hint)
        var intoImage: ImageView = itemView.findViewById(R.id.imageInto)
        var container: ConstraintLayout =
            itemView.findViewById(R.id.consContainer)
        var payLayout: RelativeLayout = itemView.findViewById(R.id.rlPay)

    }
}
