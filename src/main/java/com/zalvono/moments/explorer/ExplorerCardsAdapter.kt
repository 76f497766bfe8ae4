/*
 * Shows ImageItem cards in a RecyclerView, loading each card's image with Fresco and passing taps
 * and button presses to an IExplorerItemActionListener. When the adapter is attached to a
 * RecyclerView it installs an ItemTouchHelper whose callback allows only left swipes. During a
 * swipe only the card's content view slides and a swipe description is revealed; clearView puts
 * both back. A finished swipe calls onItemDiscarded, which tells the listener, then removes the
 * entry from mItemList and notifies the removal, so mItemList stays the only source for positions
 * and counts.
 */
package com.zalvono.moments.explorer

import android.graphics.Canvas
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.zalvono.moments.App
import com.zalvono.moments.R
import com.zalvono.moments.model.item.ImageItem

class ExplorerCardsAdapter(private val actionListener: IExplorerItemActionListener) :
    RecyclerView.Adapter<ExplorerCardsAdapter.ViewHolder>() {
    /**
     * Backs every position and the item count; setItems stores the caller's own list object, so
     * removals made on swipe also change that list.
     */
    var mItemList: MutableList<ImageItem> = ArrayList()

    /**
     * The action code given to onActionClicked is ACTION_APPLY (0) or ACTION_BROWSE (1), chosen in
     * onBindViewHolder from item.isEdited.
     */
    interface IExplorerItemActionListener {
        fun onActionClicked(item: ImageItem, action: Int)
        fun onItemDiscarded(item: ImageItem, position: Int)
        fun onItemClicked(item: ImageItem)
    }

    /**
     * Views are looked up once per inflated layout; contentView is the part that slides on swipe,
     * and swipeDesc sits behind it.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contentView: View
        var cardImage: SimpleDraweeView
        var actionBtn: TextView
        var swipeDesc: TextView
        var filterIcon: ImageView

        init {
            contentView = itemView.findViewById<ConstraintLayout>(R.id.content_view)
            cardImage = itemView.findViewById(R.id.card_image)
            actionBtn = itemView.findViewById(R.id.action_button)
            swipeDesc = itemView.findViewById(R.id.swipe_desc)
            filterIcon = itemView.findViewById(R.id.filter_icon)
        }
    }

    /**
     * Each attach creates and attaches a new ItemTouchHelper to the given RecyclerView.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        val itemTouchHelper = ItemTouchHelper(ItemTouchHelperCallback())
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    inner class ItemTouchHelperCallback : ItemTouchHelper.Callback() {
        /**
         * The drag argument is ACTION_STATE_IDLE, which is zero, so no drag directions are
         * allowed; swiping is allowed only to the left.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return makeMovementFlags(
                ItemTouchHelper.ACTION_STATE_IDLE,
                ItemTouchHelper.LEFT
            )
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return true
        }

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        /**
         * No reordering is supported, so no move is ever accepted.
         */
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // Uses the holder's current adapter position, so a swipe removes the entry now bound
            // there.
            onItemDiscarded(viewHolder.adapterPosition)
        }

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            // Swipes get custom drawing; any other state uses the default drawing for the whole
            // item view.
            when (actionState) {
                ItemTouchHelper.ACTION_STATE_SWIPE -> {
                    val item = viewHolder as ViewHolder
                    // dX is zero while the card rests at its origin, so the description appears
                    // only once the card has moved.
                    if (dX != 0f) {
                        item.swipeDesc.visibility = View.VISIBLE
                    }
                    // Moves only contentView rather than the whole item view, so swipeDesc stays
                    // in place and is uncovered as the content slides left.
                    getDefaultUIUtil().onDraw(
                        c,
                        recyclerView,
                        item.contentView,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive
                    )
                }
                else -> super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            // Return default swipe layout to the origin position.
            val item = viewHolder as ViewHolder
            // Undoes the translation applied to contentView in onChildDraw.
            getDefaultUIUtil().clearView(item.contentView)
            // Hides the description again so a reused holder does not show it at rest.
            item.swipeDesc.visibility = View.GONE
        }
    }

    /**
     * No notify method is called here, so the RecyclerView redraws only once the caller notifies
     * it.
     */
    fun setItems(items: MutableList<ImageItem>) {
        mItemList = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder = inflater.inflate(R.layout.item_explorer_card, parent, false)
        return ViewHolder(holder)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mItemList[position]
        // The image address comes from getEnhancedImageUrl("filter"), with progressive and local
        // thumbnail previews turned on.
        val imageRequest = ImageRequestBuilder
            .newBuilderWithSource(Uri.parse(item.getEnhancedImageUrl("filter")))
            .setProgressiveRenderingEnabled(true)
            .setLocalThumbnailPreviewsEnabled(true)
            .build()

        // Passing the recycled view's old controller lets Fresco reuse it instead of building a
        // fresh one for every bind.
        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(imageRequest)
            .setOldController(holder.cardImage.controller)
            .setAutoPlayAnimations(true)
            .build()

        // Configure the photo DraweeController
        holder.cardImage.controller = controller

        // The item is captured at bind time; a later bind replaces this listener.
        holder.cardImage.setOnClickListener {
            actionListener.onItemClicked(item)
        }

        holder.filterIcon.visibility = if (item.isEnhancementApplied) View.VISIBLE else View.GONE

        // Example: isEdited true shows str_browse and reports ACTION_BROWSE (1); false shows
        // str_apply and reports ACTION_APPLY (0).
        holder.actionBtn.text = App.getContext().getText(if (item.isEdited) R.string.str_browse else R.string.str_apply)
        holder.actionBtn.setOnClickListener {
            actionListener.onActionClicked(item, if (item.isEdited) ACTION_BROWSE else ACTION_APPLY)
        }
    }

    override fun getItemCount(): Int {
        return mItemList.size
    }

    fun onItemDiscarded(position: Int) {
        // The listener is called before removal, so it gets the item and its original position;
        // the list is then shrunk, and notifyItemRemoved keeps the RecyclerView's positions in
        // step with it.
        actionListener.onItemDiscarded(mItemList[position], position)
        mItemList.removeAt(position)
        notifyItemRemoved(position)
    }

    companion object {
        const val ACTION_APPLY = 0
        const val ACTION_BROWSE = 1
        const val ACTION_DISCARD = 2
    }
}
