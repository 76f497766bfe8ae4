/*
 * Previews an image item with a suggested filter applied, lets the user press and hold the picture
 * to see the unfiltered version, and then apply or discard the suggestion. The item comes from the
 * intent extras into a ViewModel on first creation, so it survives configuration changes. One
 * Fresco controller stays bound to the view, and each touch change swaps the data source behind it
 * between the filtered URL and the original URL. Applying runs the filter and refetches the image
 * info off the main thread, updates the item, posts a sticky event and opens the lightbox.
 * Discarding posts a sticky event and closes the screen.
 */
package com.zalvono.moments.explorer

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.RetainingDataSourceSupplier
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.zalvono.moments.Common
import com.zalvono.moments.R
import com.zalvono.moments.model.ImageModel
import com.zalvono.moments.model.item.ImageInfoItem
import com.zalvono.moments.model.item.ImageItem
import com.zalvono.moments.network.ConnectionManager
import com.zalvono.moments.util.DialogHelper
import com.zalvono.moments.util.SchedulerProvider
import com.zalvono.moments.util.SimpleAlertDialog
import com.zalvono.moments.util.SnackbarHelper
import com.zalvono.moments.util.SupportProgressDialog
import com.zalvono.moments.util.Utils
import com.zalvono.moments.view.BaseActivity
import com.zalvono.moments.view.SinglePhotoActivity
import io.reactivex.Single
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.util.concurrent.Callable

class FilterPreviewActivity : BaseActivity(), SimpleAlertDialog.Listener {
  private lateinit var photoView: SimpleDraweeView
  private lateinit var discardBtn: TextView
  private lateinit var applyBtn: TextView
  private lateinit var backBtn: ImageView
  private lateinit var mSnackbarParent: View
  private lateinit var mProgressDialog: SupportProgressDialog
  private lateinit var mViewModel: FilterPreviewVM
  private lateinit var imageSourceSupplier: RetainingDataSourceSupplier<CloseableReference<CloseableImage>>
  private lateinit var tipToast: Toast
  private var isPhotoViewTouched = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_filter_preview)
    // Created once here because applyFilter and both of its callbacks show and dismiss this same
    // instance.
    mProgressDialog = SupportProgressDialog.createProgressDialog(0, getString(R.string.processing), false)
    bindView()
    // Must run before setupView, because setupView calls refreshImage, which reads the lateinit
    // mViewModel.item and throws if the item was never set.
    setupViewModel(savedInstanceState)
    setupView()

    tipToast = Toast(this)
    val tipLayout = LayoutInflater.from(this).inflate(R.layout.toast_filter_preview, null)
    val notice = tipLayout.findViewById<TextView>(R.id.toast_notice)
    notice.text = getText(R.string.tip_to_see_orig_image)
    tipToast.setView(tipLayout)
    tipToast.duration = Toast.LENGTH_LONG
    // Lifts the tip 50dp plus the toast's own height above the bottom edge.
    tipToast.setGravity(
            Gravity.BOTTOM, 0, Utils.dp2px(50f, this) + resources.getDimension(R.dimen.filter_preview_toast_height).toInt()
    )
    // Shown only on a fresh start, so the tip does not reappear after rotation or other
    // recreation.
    if (savedInstanceState == null) {
      tipToast.show()
    }
  }

  override fun onDestroy() {
    // Cancelled here so the long toast does not outlive the screen.
    tipToast.cancel()
    super.onDestroy()
  }

  private fun bindView() {
    photoView = findViewById(R.id.large_photo)
    discardBtn = findViewById(R.id.btn_discard)
    applyBtn = findViewById(R.id.btn_apply)
    backBtn = findViewById(R.id.back_button)
    mSnackbarParent = findViewById(R.id.snackbar_parent)
  }

  private fun setupViewModel(savedInstanceState: Bundle?) {
    mViewModel = ViewModelProvider(this).get(FilterPreviewVM::class.java)
    // On recreation the retained ViewModel already holds the item, so the extras are read only on
    // first creation.
    if (savedInstanceState == null) {
      val bundle = intent.extras
      if (bundle != null) {
        bundle.getParcelable<ImageItem>(KEY_ITEM)?.let { mViewModel.item = it }
      }
    }
  }

  private fun setupView() {
    // A retaining supplier lets refreshImage swap the image source later without building a new
    // controller.
    imageSourceSupplier = RetainingDataSourceSupplier()
    val controller = Fresco.newDraweeControllerBuilder()
            .setDataSourceSupplier(imageSourceSupplier)
            .setRetainImageOnFailure(true)
            .build()
    photoView.controller = controller
    // Returning true on ACTION_DOWN claims the gesture so that the matching ACTION_UP reaches this
    // listener; every other action returns false.
    photoView.setOnTouchListener { _, event ->
      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          isPhotoViewTouched = true
          refreshImage()
          true
        }
        MotionEvent.ACTION_UP -> {
          isPhotoViewTouched = false
          refreshImage()
          true
        }
        else -> false
      }
    }
    discardBtn.setOnClickListener {
      // Posted sticky, so a subscriber that registers after this screen finishes still receives
      // the event.
      EventBus.getDefault().postSticky(SuggestionItemEvent.discard(mViewModel.item))
      finish()
    }
    applyBtn.setOnClickListener {
      // type 5 is a live photo
      if (mViewModel.item.type == 5 && Common.isNeedShowEditLiveRemindMsg()) {
        DialogHelper.showEditLiveWarningDialog(this, DIALOG_ID_EDIT_LIVE)
      } else {
        applyFilter()
      }
    }
    backBtn.setOnClickListener { finish() }
    refreshImage()
  }

  private fun refreshImage() {
    // While the view is pressed the XL original is shown; otherwise the filter-enhanced URL is
    // shown.
    val url = if (isPhotoViewTouched) mViewModel.item.getXlPath(false)
    else mViewModel.item.getEnhancedImageUrl("filter")
    val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build()
    // FULL_FETCH allows the request to go to the network, not just the caches.
    imageSourceSupplier.replaceSupplier(Fresco.getImagePipeline().getDataSourceSupplier(request, null, ImageRequest.RequestLevel.FULL_FETCH))
  }

  private fun applyFilter() {
    mProgressDialog.showIfNotShowing(supportFragmentManager)
    Single.fromCallable(object : Callable<ImageInfoItem> {
      @Throws(IOException::class)
      override fun call(): ImageInfoItem {
        ImageModel.getInstance().applyFilterSuggestion(mViewModel.item.id)
        val imageFullInfo = ConnectionManager.getInstance().getImageFullInfo(mViewModel.item.id, null)
        return ImageInfoItem(imageFullInfo, null)
      }
    }).subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe({
              // Copies the server's cache key and enhancement flag into the item before it is
              // posted, so event consumers and the lightbox see the applied state.
              mViewModel.item.cacheKey = it.cacheKey
              mViewModel.item.setEnhancementApplied(it.isEnhancementApplied)
              mProgressDialog.dismissIfShowing(supportFragmentManager)
              EventBus.getDefault().postSticky(SuggestionItemEvent.apply(mViewModel.item))
              ImageModel.getInstance().setFilterLightboxList(mViewModel.item)
              // Skips navigation if the user has already left this screen while the request was
              // running.
              if (!isFinishing) {
                startActivity(SinglePhotoActivity.getFilterLightboxIntent(this))
                finish()
              }
            }, { exception ->
              mProgressDialog.dismissIfShowing(supportFragmentManager)
              if (!isFinishing) {
                SnackbarHelper.showError(this, exception)
              }
            })
  }

  override fun getSnackbarParent(): View {
    return mSnackbarParent
  }

  override fun onDialogResult(dialogID: Int, result: Int, extra: Bundle?) {
    if (dialogID == DIALOG_ID_EDIT_LIVE) {
      // Only a positive answer applies the filter, but the reminder flag is cleared for any
      // answer, so the warning appears at most once.
      if (result == DialogInterface.BUTTON_POSITIVE) applyFilter()
      Common.setNeedShowEditLiveRemindMsg(false)
    }
    super.onDialogResult(dialogID, result, extra)
  }

  companion object {
    private const val KEY_ITEM = "item"
    const val DIALOG_ID_EDIT_LIVE = 0

    @JvmStatic
    fun getActivityIntent(context: Context, item: ImageItem): Intent {
      val bundle = Bundle().apply {
        putParcelable(KEY_ITEM, item)
      }
      return Intent().also {
        it.putExtras(bundle)
        it.setClass(context, FilterPreviewActivity::class.java)
      }
    }
  }
}
