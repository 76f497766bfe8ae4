/*
 * Shows a one-column list of photo filter suggestion cards and lets the user apply, discard (with
 * undo) or browse each card. Card lists come from ExplorerFragmentVM's LiveData. Each new list is
 * diffed against the adapter's current list and then handed to ExplorerCardsAdapter. User actions
 * run ImageModel or ConnectionManager calls on the io scheduler and update views on the ui
 * scheduler. EventBus events, received only between onResume and onPause, start the same actions
 * from other screens. A first-run wizard overlay and an empty view that can switch assessment on
 * share the content container with the card list.
 */
package com.zalvono.moments.explorer

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.zalvono.moments.Common
import com.zalvono.moments.R
import com.zalvono.moments.model.ImageModel
import com.zalvono.moments.model.item.ImageItem
import com.zalvono.moments.network.ConnectionManager
import com.zalvono.moments.util.EventBusHelper
import com.zalvono.moments.util.SchedulerProvider
import com.zalvono.moments.util.SnackbarHelper
import com.zalvono.moments.util.WizardHelper
import com.zalvono.moments.view.SearchActivity
import com.zalvono.moments.view.SinglePhotoActivity
import com.zalvono.moments.view.TimelineSelectionActivity
import com.zalvono.moments.viewmodel.event.JumpToItemEvent
import com.zalvono.moments.viewmodel.event.MainTabChangeEvent
import com.zalvono.moments.viewmodel.event.PhotoEditedEvent
import com.zalvono.moments.viewmodel.event.RefreshForYouTabEvent
import com.zalvono.moments.viewmodel.event.TimelineEvent

import io.reactivex.Completable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives card clicks, action buttons and discards from the adapter through
 * IExplorerItemActionListener.
 */
class ExplorerFragment : Fragment(), ExplorerCardsAdapter.IExplorerItemActionListener {

	private lateinit var mViewModel: ExplorerFragmentVM
	private lateinit var mAdapter: ExplorerCardsAdapter

	private lateinit var contentView: FrameLayout
	private lateinit var swipeRefreshLayout: SwipeRefreshLayout
	private lateinit var cardRecyclerView: RecyclerView
	/**
	 * Created in configureEmptyView only while assessment is disabled, and added to
	 * decoImageContainer; it is removed and set to null again once assessment is enabled.
	 */
	internal var enablingAssessmentAnim: LottieAnimationView? = null
	internal lateinit var emptyView: View
	private lateinit var decoImageContainer: FrameLayout
	private lateinit var decoImage: ImageView

	/**
	 * One Snackbar reused for every discard; only the most recent discard can be undone.
	 */
	private lateinit var undoToast: Snackbar
	/**
	 * Overwritten by each discard and never cleared, so undo always targets the latest discarded
	 * card and its old index.
	 */
	private var lastDiscardedItem: ImageItem? = null
	private var lastDiscardedItemPos: Int? = null

	/**
	 * Non-null only while the wizard overlay is attached to contentView.
	 */
	private var wizardView: View? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_explorer, container, false)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setHasOptionsMenu(true)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// bindView must run first because the later steps use its lateinit views. The observers
		// registered in setupViewModel touch mAdapter before setupViews assigns it. This works
		// because LiveData delivers values only once the view lifecycle has started, which is
		// after this method returns.
		bindView()
		setupViewModel()
		setupViews()
		init()
	}

	/**
	 * Also called again for RefreshForYouTabEvent mode 1. dismissWizard does nothing when no
	 * wizard is shown.
	 */
	private fun init() {
		mViewModel.init()
		if (WizardHelper.isNeedShowForYouWizard(context)) {
			showWizard()
		} else {
			dismissWizard()
		}
	}

	private fun bindView() {
		contentView = requireView().findViewById(R.id.content_view)
		swipeRefreshLayout = requireView().findViewById(R.id.refresh_layout)
		cardRecyclerView = requireView().findViewById(R.id.card_recycler_view)
		emptyView = requireView().findViewById(R.id.empty_view)
		decoImageContainer = requireView().findViewById(R.id.deco_image_container)
		decoImage = requireView().findViewById(R.id.iv_deco)
	}

	private fun setupViews() {
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light)
		swipeRefreshLayout.setOnRefreshListener { refresh(true) }

		mAdapter = ExplorerCardsAdapter(this)
		cardRecyclerView.adapter = mAdapter
		cardRecyclerView.layoutManager = GridLayoutManager(context, 1)
		// Lasts 3000 ms; its Undo action dismisses it and then restores the last discarded card.
		undoToast = Snackbar.make(requireView().findViewById<FrameLayout>(R.id.content_view), R.string.str_discards_one_item_toast, 3000)
				.setAction(R.string.str_undo) {
					undoToast.dismiss()
					undoDiscard()
				}

		emptyView.findViewById<TextView>(R.id.start_btn).setOnClickListener { enableAssessment() }
	}

	private fun setupViewModel() {
		mViewModel = ViewModelProvider(this).get(ExplorerFragmentVM::class.java)
		// Null values are ignored. The empty view's texts and buttons are rebuilt each time before
		// its visibility changes.
		mViewModel.isEmptyLiveData.observe(viewLifecycleOwner, Observer { b: Boolean? ->
			if (b != null) {
				configureEmptyView()
				if (b) {
					emptyView.visibility = VISIBLE
				} else {
					emptyView.visibility = GONE
				}
			}
		})

		mViewModel.isBusyLiveData.observe(viewLifecycleOwner, Observer { b: Boolean? ->
			if (b != null) {
				swipeRefreshLayout.isRefreshing = b
			}
		})
		// The diff must be calculated before setItems, because DiffCallBack reads the old list
		// from mAdapter.mItemList; the updates are dispatched once the new list is in place. For
		// example, old [A,B,C] and new [A,C] dispatch a single removal at position 1. The list is
		// copied, so the adapter never shares the LiveData's list.
		mViewModel.cardListLiveData.observe(viewLifecycleOwner, Observer {
			if (it != null) {
				val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(DiffCallBack(it.toMutableList()), false)
				mAdapter.setItems(it.toMutableList())
				mViewModel.isEmptyLiveData.value = it.size == 0
				diffResult.dispatchUpdatesTo(mAdapter)
			}
		})
	}

	override fun onResume() {
		super.onResume()
		// Sticky events posted while the fragment was paused are delivered on registration, which
		// is why their handlers remove them.
		EventBusHelper.register(this)
	}

	override fun onPause() {
		EventBusHelper.unregister(this)
		super.onPause()
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)
		inflater.inflate(R.menu.album_list, menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			R.id.menu_search -> {
				startActivity(Intent(context, SearchActivity::class.java))
				return true
			}
			R.id.create_album -> {
				startActivityForResult(TimelineSelectionActivity.getCreateAlbumIntent(context), 0)
				return true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	/**
	 * A swipe or a successful apply passes true to show the spinner; a tab switch passes false to
	 * reload quietly.
	 */
	private fun refresh(showIndicator: Boolean) {
		mViewModel.loadCards(true, showIndicator)
	}

	/**
	 * Does nothing when detached. Edited items open the lightbox after ImageModel is given the
	 * item; other items open the filter preview.
	 */
	override fun onItemClicked(item: ImageItem) {
		activity?.let {
			if (item.isEdited) {
				ImageModel.getInstance().setFilterLightboxList(item)
				startActivity(SinglePhotoActivity.getFilterLightboxIntent(context))
			} else {
				startActivity(FilterPreviewActivity.getActivityIntent(it, item))
			}
		}
	}

	/**
	 * Code 0 applies the suggestion and 1 browses the item; any other code is ignored.
	 */
	override fun onActionClicked(item: ImageItem, action: Int) {
		when (action) {
			0 -> applySuggestion(item)
			1 -> browseItem(item)
		}
	}

	override fun onItemDiscarded(item: ImageItem, position: Int) {
		// The undo Snackbar is offered only for items that are not yet edited.
		discardItem(item, !item.isEdited)
	}

	private fun discardItem(item: ImageItem, needToast: Boolean) {
		lastDiscardedItem = item
		// indexOf is taken before the model call so that undo can reinsert the card at its old
		// index.
		lastDiscardedItemPos = mAdapter.mItemList.indexOf(item)
		Completable.fromAction { ImageModel.getInstance().discardFilterSuggestion(item.id) }
				.subscribeOn(SchedulerProvider.io()).observeOn(SchedulerProvider.ui())
				.subscribe(
						{
							if (needToast) {
								undoToast.show()
							}
							// Uses the adapter's count, so an emptied list switches to the empty
							// view without waiting for a reload.
							if (mAdapter.itemCount == 0) {
								mViewModel.isEmptyLiveData.postValue(true)
							}
						},
						{
							// On failure, cards are reloaded with the spinner so the list again
							// matches the model.
							mViewModel.loadCards(false, true)
							SnackbarHelper.showError(context, it)
						})
	}

	@SuppressLint("CheckResult")
	private fun applySuggestion(item: ImageItem) {
		// type 5 is a live photo; warn once before editing it
		if (item.type == 5 && Common.isNeedShowEditLiveRemindMsg()) {
			// Both buttons clear the reminder flag, so the warning is shown at most once. Proceed
			// calls this method again, which now takes the apply branch. When there is no context,
			// nothing happens.
			context?.let {
				AlertDialog.Builder(it)
						.setTitle(R.string.edit_live_warning_title)
						.setMessage(R.string.edit_live_warning)
						.setPositiveButton(R.string.str_proceed) { _, _ ->
							Common.setNeedShowEditLiveRemindMsg(false)
							applySuggestion(item)
						}
						.setNegativeButton(R.string.str_cancel) { _, _ ->
							Common.setNeedShowEditLiveRemindMsg(false)
						}
						.show()
			}
		} else {
			// Turns on the refresh spinner through isBusyLiveData. Only the failure path turns it
			// off here; success hands over to refresh.
			mViewModel.setBusy(true)
			Completable.fromAction { ImageModel.getInstance().applyFilterSuggestion(item.id) }
					.subscribeOn(SchedulerProvider.io()).observeOn(SchedulerProvider.ui())
					.subscribe(
							{
								refresh(true)
								ImageModel.getInstance().updateDiff(ConnectionManager.DiffTarget.ITEM_ONLY, false, null)
							},
							{
								mViewModel.setBusy(false)
								SnackbarHelper.showError(context, it)
							})
		}
	}

	/**
	 * Returns silently when no discard has been recorded. The card is reinserted only after the
	 * model confirms the undo.
	 */
	private fun undoDiscard() {
		val undoItem = lastDiscardedItem ?: return
		val itemPos = lastDiscardedItemPos ?: return
		Completable.fromAction { ImageModel.getInstance().undoDiscardFilterSuggestion(undoItem.id) }
				.subscribeOn(SchedulerProvider.io()).observeOn(SchedulerProvider.ui())
				.subscribe(
						{
							mAdapter.mItemList.add(itemPos, undoItem)
							mAdapter.notifyItemInserted(itemPos)
							mViewModel.isEmptyLiveData.postValue(false)
						},
						{
							SnackbarHelper.showError(context, it)
						})
	}

	private fun browseItem(item: ImageItem) {
		EventBus.getDefault().post(TimelineEvent.jumpToItem(item))
	}

	/**
	 * The sticky event is removed first so it is not delivered again at the next registration.
	 * Action 0 applies the suggestion and 2 discards the matching card through the adapter; other
	 * actions are ignored.
	 */
	@Subscribe(sticky = true)
	fun onItemEvent(event: SuggestionItemEvent) {
		EventBus.getDefault().removeStickyEvent(event)
		when (event.action) {
			0 -> {
				applySuggestion(event.item)
			}
			2 -> {
				mAdapter.onItemDiscarded(mAdapter.mItemList.indexOf(event.item))
			}
		}
	}

	/**
	 * Mode 1 reloads and rechecks the wizard through init; mode 2 reloads with the spinner; other
	 * modes are ignored.
	 */
	@Subscribe(sticky = true)
	fun onRefresh(event: RefreshForYouTabEvent) {
		EventBus.getDefault().removeStickyEvent(event)
		when (event.mode) {
			1 -> {
				init()
			}
			2 -> {
				refresh(true)
			}
		}
	}

	/**
	 * Runs on the main thread and removes only jump events whose listSubjectId is 7; other jump
	 * events stay sticky for other subscribers.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	fun onJumpToItemEvent(event: JumpToItemEvent) {
		if (event.listSubjectId == 7) {
			EventBus.getDefault().removeStickyEvent(event)
		}
	}

	/**
	 * Fills six background images and starts the Lottie animation. The done button stores that the
	 * wizard need not show again and then removes it. The card list is hidden while the overlay
	 * sits in contentView.
	 */
	private fun showWizard() {
		wizardView = layoutInflater.inflate(R.layout.explore_wizard, null)
		wizardView?.apply {
			Glide.with(activity)
					.load(R.drawable.wizard_photo_01)
					.asBitmap()
					.centerCrop()
					.into(findViewById<ImageView>(R.id.wizard_bg_image_1))
			Glide.with(activity)
					.load(R.drawable.wizard_photo_02)
					.asBitmap()
					.centerCrop()
					.into(findViewById<ImageView>(R.id.wizard_bg_image_2))
			Glide.with(activity)
					.load(R.drawable.wizard_photo_03)
					.asBitmap()
					.centerCrop()
					.into(findViewById<ImageView>(R.id.wizard_bg_image_3))
			Glide.with(activity)
					.load(R.drawable.wizard_photo_04)
					.asBitmap()
					.centerCrop()
					.into(findViewById<ImageView>(R.id.wizard_bg_image_4))
			Glide.with(activity)
					.load(R.drawable.wizard_photo_05)
					.asBitmap()
					.centerCrop()
					.into(findViewById<ImageView>(R.id.wizard_bg_image_5))
			Glide.with(activity)
					.load(R.drawable.wizard_photo_06)
					.asBitmap()
					.centerCrop()
					.into(findViewById<ImageView>(R.id.wizard_bg_image_6))
			this.findViewById<LottieAnimationView>(R.id.wizard_animate_image)
					.setAnimation("explore_wizard.json")
			this.findViewById<LottieAnimationView>(R.id.wizard_animate_image)
					.playAnimation()

			this.findViewById<ImageView>(R.id.btn_done)
					.setOnClickListener {
						WizardHelper.setNeedShowForYouWizardNextTime(this@ExplorerFragment.context, false)
						dismissWizard()
					}
		}
		swipeRefreshLayout.visibility = GONE
		contentView.addView(wizardView)
	}

	/**
	 * Only detaches the overlay; the refresh layout's visibility is left as it is.
	 */
	private fun dismissWizard() {
		wizardView?.let {
			contentView.removeView(it)
			wizardView = null
		}
	}

	/**
	 * Not sticky and delivered on the posting thread. For index 2 it replays the wizard animation
	 * if one is shown, and reloads quietly only when assessment is enabled.
	 */
	@Subscribe
	fun onTabSelectionChanged(e: MainTabChangeEvent) {
		if (e.selectedIndex == 2) {
			wizardView?.findViewById<LottieAnimationView>(R.id.wizard_animate_image)?.playAnimation()
			if (Common.isAssessmentEnabled()) {
				refresh(false)
			}
		}
	}

	/**
	 * The description has three cases: enabled with getDiscoveredMaxIdUnit above 0 gives
	 * wait_new_select, enabled otherwise gives the empty-detail text, and disabled gives the
	 * confirm-index text. The enabled state shows the list and the deco image and drops the
	 * animation; the disabled state hides the list and creates the animation once.
	 */
	fun configureEmptyView() {
		val title = context?.resources?.getString(if (Common.isAssessmentEnabled()) R.string.str_empty_view_for_you_text_label
		else R.string.str_confirm_index_for_you_text_label)
		val desc = context?.resources?.getString(if (Common.isAssessmentEnabled() && Common.getDiscoveredMaxIdUnit() > 0) R.string.wait_new_select
		else if (Common.isAssessmentEnabled()) R.string.str_empty_view_for_you_detail_text_label
		else R.string.str_confirm_index_for_you_detail_text_label)
		if (Common.isAssessmentEnabled()) {
			swipeRefreshLayout.visibility = VISIBLE
			decoImage.visibility = View.VISIBLE
			enablingAssessmentAnim?.let {
				decoImageContainer.removeView(it)
				enablingAssessmentAnim = null
			}
		} else {
			swipeRefreshLayout.visibility = GONE
			decoImage.visibility = View.INVISIBLE
			if (enablingAssessmentAnim == null) {
				enablingAssessmentAnim = LottieAnimationView(context).apply {
					setAnimation("for_you_port.json")
					decoImageContainer.addView(this)
				}
			}
		}
		emptyView.findViewById<TextView>(R.id.tv_empty_title).text = title
		emptyView.findViewById<TextView>(R.id.tv_empty_desc).text = desc
		// Android's View.INVISIBLE is 4 and View.VISIBLE is 0, so the start button keeps its space
		// but is hidden once assessment is enabled.
		emptyView.findViewById<TextView>(R.id.start_btn).visibility = if (Common.isAssessmentEnabled()) 4 else 0
	}

	private fun enableAssessment() {
		emptyView.findViewById<TextView>(R.id.start_btn).visibility = 4
		emptyView.findViewById<ProgressBar>(R.id.enabling_progress_bar).visibility = VISIBLE
		// The local flag is set only after the ConnectionManager call returns; if that call
		// throws, the local flag keeps its old value.
		Completable.fromAction {
			ConnectionManager.getInstance().setAssessmentEnabled(true)
			Common.setAssessmentEnabled(true)
		}
				.subscribeOn(SchedulerProvider.io())
				.observeOn(SchedulerProvider.ui())
				.subscribe(
						{
							emptyView.findViewById<ProgressBar>(R.id.enabling_progress_bar).visibility = GONE
							// When the enabling animation finishes, configureEmptyView runs again,
							// sees assessment enabled and removes the animation view.
							enablingAssessmentAnim?.apply {
								addAnimatorListener(object : Animator.AnimatorListener {
									override fun onAnimationRepeat(animation: Animator?) {
									}

									override fun onAnimationEnd(animation: Animator?) {
										configureEmptyView()
									}

									override fun onAnimationCancel(animation: Animator?) {
									}

									override fun onAnimationStart(animation: Animator?) {
									}

								})
								playAnimation()
							}
						},
						{
							// On failure, the progress bar gives way to the start button so the
							// user can retry.
							emptyView.findViewById<ProgressBar>(R.id.enabling_progress_bar).visibility = GONE
							emptyView.findViewById<TextView>(R.id.start_btn).visibility = VISIBLE
							SnackbarHelper.showError(context, it)
						}
				)
	}

	@Subscribe(sticky = true)
	fun photoEdited(event: PhotoEditedEvent) {
		EventBus.getDefault().removeStickyEvent(event)
		// Action 0 finds the first card with the same id, copies its enhancement flag and redraws
		// only that position; the loop variable id holds the list index.
		when (event.action()) {
			0 -> {
				for ((id, item) in mAdapter.mItemList.withIndex()) {
					if (item.id == event.imageInfo.id) {
						item.isEnhancementApplied = event.imageInfo.isEnhancementApplied
						mAdapter.notifyItemChanged(id)
						break
					}
				}
			}
		}
	}

	/**
	 * Compares the adapter's current list (old) with newItems, so it has to be used before the
	 * adapter's list is replaced.
	 */
	inner class DiffCallBack(private val newItems: MutableList<ImageItem>) : DiffUtil.Callback() {
		override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
			return mAdapter.mItemList[oldItemPosition].id == newItems[newItemPosition].id
		}

		override fun getOldListSize(): Int {
			return mAdapter.itemCount
		}

		override fun getNewListSize(): Int {
			return newItems.size
		}

		/**
		 * A card whose id still matches is redrawn when its cacheKey, enhancement flag or discover
		 * flag differs.
		 */
		override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
			val old = mAdapter.mItemList[oldItemPosition]
			val new = newItems[newItemPosition]
			val sameKey = old.cacheKey == new.cacheKey
			val sameEnhancement = old.isEnhancementApplied == new.isEnhancementApplied
			val sameDiscover = old.isDiscoverApplied == new.isDiscoverApplied
			return sameKey && sameEnhancement && sameDiscover
		}
	}
}
