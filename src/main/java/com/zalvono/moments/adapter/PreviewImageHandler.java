/*
 * Lays out up to four SimpleDraweeView tiles in a percent-based frame to show a cover collage for
 * a list of items that expose a cover URL. setPreviewImage first filters the item list through
 * checkBroken. It then picks a layout from the remaining count, sizes and shows or hides the four
 * views, and passes the visible views to loadPreviewImage in order. loadPreviewImage pairs view i
 * with item i, so the views passed must not outnumber the filtered items. The filtered list
 * replaces the field set by the constructor, so hasPreview gives a different answer after
 * setPreviewImage has run.
 */
package com.zalvono.moments.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.percentlayout.widget.PercentFrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.model.ThumbCacheManager;
import com.zalvono.moments.model.item.IHaveCover;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PreviewImageHandler
{
    /**
     * Items whose covers are shown. checkBroken reassigns it to the filtered subset, so after
     * setPreviewImage it may hold fewer entries than the caller's list.
     */
    private List<IHaveCover> mPreviewItems;
    private Context mContext;
    /**
     * Edge length in pixels of the whole collage. Half-size tiles use integer division, e.g. 301
     * gives 150.
     */
    private int mSize;

    public PreviewImageHandler(Context context, List<IHaveCover> previewItems, int itemSize)
    {
        mContext = context;
        mPreviewItems = previewItems;
        mSize = itemSize;
    }

    /**
     * True only for a non-null list with at least one entry. Before setPreviewImage it reflects
     * the unfiltered list; afterwards it reflects the filtered one.
     */
    public boolean hasPreview()
    {
        return mPreviewItems != null && mPreviewItems.size() > 0;
    }

    /**
     * Returns false without touching any view when no item survives filtering, otherwise true.
     * Each view's LayoutParams must be PercentFrameLayout.LayoutParams or the casts throw. Counts
     * of four or more all take the default branch.
     */
    public boolean setPreviewImage(SimpleDraweeView image1, SimpleDraweeView image2, SimpleDraweeView image3, SimpleDraweeView image4)
    {
        // Filtering must come first because the switch and loadPreviewImage index into the
        // filtered list. For example, three items with one broken become two good ones and take
        // the two-tile branch.
        checkBroken();
        if (!hasPreview())
            return false;
        switch (mPreviewItems.size())
        {
            // A single item fills the whole frame, capped at mSize on both sides.
            case 1:
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.GONE);
                image3.setVisibility(View.GONE);
                image4.setVisibility(View.GONE);
                PercentFrameLayout.LayoutParams layoutParams0 = (PercentFrameLayout.LayoutParams) image1.getLayoutParams();
                layoutParams0.getPercentLayoutInfo().heightPercent = 1.0f;
                layoutParams0.getPercentLayoutInfo().widthPercent = 1.0f;
                image1.setLayoutParams(layoutParams0);
                image1.setMaxWidth(mSize);
                image1.setMaxHeight(mSize);
                loadPreviewImage(image1);
                break;
            // Two items are stacked as full-width halves. image2 stays hidden, so image3 carries
            // the second item, which is why loadPreviewImage receives image1 and image3 in that
            // order.
            case 2:
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.GONE);
                image3.setVisibility(View.VISIBLE);
                image4.setVisibility(View.GONE);
                PercentFrameLayout.LayoutParams layoutParams1 = (PercentFrameLayout.LayoutParams) image1.getLayoutParams();
                layoutParams1.getPercentLayoutInfo().heightPercent = 0.5f;
                layoutParams1.getPercentLayoutInfo().widthPercent = 1f;
                image1.setLayoutParams(layoutParams1);
                image1.setMaxWidth(mSize);
                image1.setMaxHeight(mSize / 2);

                PercentFrameLayout.LayoutParams layoutParams2 = (PercentFrameLayout.LayoutParams) image3.getLayoutParams();
                layoutParams2.getPercentLayoutInfo().heightPercent = 0.5f;
                layoutParams2.getPercentLayoutInfo().widthPercent = 1f;
                image3.setLayoutParams(layoutParams2);
                image3.setMaxWidth(mSize);
                image3.setMaxHeight(mSize / 2);
                loadPreviewImage(image1, image3);
                break;
            // For three items, image1 and image2 share the top half as quarters and image3 spans
            // the bottom half at full width.
            case 3:
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
                image4.setVisibility(View.GONE);
                PercentFrameLayout.LayoutParams layoutParams5 = (PercentFrameLayout.LayoutParams) image1.getLayoutParams();
                layoutParams5.getPercentLayoutInfo().heightPercent = 0.5f;
                layoutParams5.getPercentLayoutInfo().widthPercent = 0.5f;
                image1.setLayoutParams(layoutParams5);
                image1.setMaxWidth(mSize / 2);
                image1.setMaxHeight(mSize / 2);
                PercentFrameLayout.LayoutParams layoutParams6 = (PercentFrameLayout.LayoutParams) image2.getLayoutParams();
                layoutParams6.getPercentLayoutInfo().heightPercent = 0.5f;
                layoutParams6.getPercentLayoutInfo().widthPercent = 0.5f;
                image2.setLayoutParams(layoutParams6);
                image2.setMaxWidth(mSize / 2);
                image2.setMaxHeight(mSize / 2);
                PercentFrameLayout.LayoutParams layoutParams7 = (PercentFrameLayout.LayoutParams) image3.getLayoutParams();
                layoutParams7.getPercentLayoutInfo().heightPercent = 0.5f;
                layoutParams7.getPercentLayoutInfo().widthPercent = 1.0f;
                image3.setLayoutParams(layoutParams7);
                image3.setMaxWidth(mSize);
                image3.setMaxHeight(mSize / 2);
                loadPreviewImage(image1, image2, image3);
                break;
            // All four views become quarters, and items past index 3 are not shown.
            default:
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
                image4.setVisibility(View.VISIBLE);
                PercentFrameLayout.LayoutParams layoutParams8 = (PercentFrameLayout.LayoutParams) image1.getLayoutParams();
                layoutParams8.getPercentLayoutInfo().heightPercent = 0.5f;
                layoutParams8.getPercentLayoutInfo().widthPercent = 0.5f;
                image1.setLayoutParams(layoutParams8);
                image1.setMaxWidth(mSize / 2);
                image1.setMaxHeight(mSize / 2);
                PercentFrameLayout.LayoutParams layoutParams9 = (PercentFrameLayout.LayoutParams) image2.getLayoutParams();
                layoutParams9.getPercentLayoutInfo().heightPercent = 0.5f;
                layoutParams9.getPercentLayoutInfo().widthPercent = 0.5f;
                image2.setLayoutParams(layoutParams9);
                image2.setMaxWidth(mSize / 2);
                image2.setMaxHeight(mSize / 2);
                PercentFrameLayout.LayoutParams layoutParams10 = (PercentFrameLayout.LayoutParams) image3.getLayoutParams();
                layoutParams10.getPercentLayoutInfo().heightPercent = 0.5f;
                layoutParams10.getPercentLayoutInfo().widthPercent = 0.5f;
                image3.setLayoutParams(layoutParams10);
                image3.setMaxWidth(mSize / 2);
                image3.setMaxHeight(mSize / 2);
                PercentFrameLayout.LayoutParams layoutParams11 = (PercentFrameLayout.LayoutParams) image4.getLayoutParams();
                layoutParams11.getPercentLayoutInfo().heightPercent = 0.5f;
                layoutParams11.getPercentLayoutInfo().widthPercent = 0.5f;
                image4.setLayoutParams(layoutParams11);
                image4.setMaxWidth(mSize / 2);
                image4.setMaxHeight(mSize / 2);
                loadPreviewImage(image1, image2, image3, image4);
                break;
        }
        return true;
    }

    /**
     * Keeps every item with a usable cover URL, or failing that a single placeholder item, so the
     * collage shows one status tile instead of a grid of status icons. Any good URL wins, else the
     * first converting item, else the first broken item, else an empty list. Items with an empty
     * URL fall into no bucket and are dropped. A URL containing both markers counts as broken
     * because that test runs first.
     */
    private void checkBroken()
    {
        if (!hasPreview())
            return;
        List<IHaveCover> goodOnes = new ArrayList<>();
        List<IHaveCover> converting = new ArrayList<>();
        List<IHaveCover> brokenOnes = new ArrayList<>();
        try
        {
            for (int i = 0; i < mPreviewItems.size(); ++i)
            {
                IHaveCover previewImage = mPreviewItems.get(i);
                String imageUrl= previewImage.getCoverUrl();
                if (imageUrl.contains("broken"))
                {
                    brokenOnes.add(previewImage);
                }
                else if (imageUrl.contains("converting"))
                {
                    converting.add(previewImage);
                }
                else if (!TextUtils.isEmpty(imageUrl))
                {
                    goodOnes.add(previewImage);
                }
            }
        }
        catch (IOException e)
        {
        }
        // For example, covers [good, converting, good] keep the two good items, while [converting,
        // broken] keeps only the converting one.
        if (goodOnes.size() > 0)
            mPreviewItems = goodOnes;
        else if (converting.size() > 0)
            mPreviewItems = converting.subList(0, 1);
        else if (brokenOnes.size() > 0)
            mPreviewItems = brokenOnes.subList(0, 1);
        else
            mPreviewItems = new ArrayList<>();
    }

    /**
     * Pairs images[i] with mPreviewItems.get(i), so the order of the views passed decides which
     * item each one shows. Status URLs get an icon from Common.getThumbStatusResId over a
     * background. Other URLs are fetched through Fresco with the small cache and the
     * ThumbCacheManager listener, then center-cropped.
     */
    private void loadPreviewImage(SimpleDraweeView... images)
    {
        try
        {
            for (int i = 0; i < images.length; ++i)
            {
                SimpleDraweeView image = images[i];
                String imageUrl = mPreviewItems.get(i).getCoverUrl();
                if (imageUrl.contains("broken") || imageUrl.contains("converting"))
                {
                    // Broken or still converting: show a status icon
                    image.setBackgroundResource(R.drawable.album_item_background);
                    image.setImageResource(Common.getThumbStatusResId(imageUrl));
                    // CENTER keeps the status icon at its own size instead of scaling it to the
                    // tile.
                    image.setScaleType(ImageView.ScaleType.CENTER);
                }
                else
                {
                    // The SMALL cache choice sends this thumbnail to Fresco's small-image disk
                    // cache rather than the default one.
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                            .setRequestListener(ThumbCacheManager.getSmallThumbReqListener())
                            .build();
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .build();
                    image.setController(controller);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }
        catch (IOException e)
        {
        }
    }
}
