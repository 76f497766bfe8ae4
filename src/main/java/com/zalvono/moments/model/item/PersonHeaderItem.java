/*
 * Header row for a FlexibleAdapter list that shows a person's name and avatar and reports clicks
 * on the row. The item keeps only a person id and looks up the current person in PersonModel on
 * every bind, so it shows the latest name and thumbnail. The avatar is loaded through Fresco with
 * the small cache and ThumbCacheManager's small-thumbnail listener.
 */
package com.zalvono.moments.model.item;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zalvono.moments.R;
import com.zalvono.moments.model.PersonModel;
import com.zalvono.moments.model.ThumbCacheManager;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class PersonHeaderItem extends AbstractFlexibleItem<PersonHeaderItem.PersonHeaderViewHolder> {

    private static final String LOG_TAG = PersonHeaderItem.class.getSimpleName();
    private int id;
    private PersonHeaderCallBack mPersonHeaderCallBack;

    public interface PersonHeaderCallBack {
        void onPersonNameClick();
    }

    public PersonHeaderItem(int id, PersonHeaderCallBack callBack) {
        this.id = id;
        mPersonHeaderCallBack = callBack;
    }

    /**
     * Two headers are equal when their ids match, whatever their callbacks.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PersonHeaderItem) {
            PersonHeaderItem inItem = (PersonHeaderItem) o;
            return this.id == inItem.id;
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_person_header;
    }

    @Override
    public PersonHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new PersonHeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, PersonHeaderViewHolder holder, int position, List payloads) {
        holder.personAvatar.getContext();
        // When PersonModel has no person for this id, the holder's views are left as they were.
        ImageGroupItem person = PersonModel.getInstance().getPerson(id);
        if (person != null) {
            String personName = person.getDisplayName();
            holder.personName.setText(personName);
            // The listener is set again on every bind, replacing one from an earlier binding of
            // the recycled holder.
            holder.personLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPersonHeaderCallBack.onPersonNameClick();
                }
            });

            // 3 selects the small thumbnail size
            String thumbUri = person.getThumbPath(3);
            // The SMALL cache choice and listener keep this avatar with the other small thumbnails
            // managed by ThumbCacheManager.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbUri))
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setRequestListener(ThumbCacheManager.getSmallThumbReqListener())
                    .build();
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .build();
            holder.personAvatar.setController(draweeController);
        }
    }

    /**
     * The three fields are filled by ButterKnife.bind in the constructor, so they are usable once
     * construction returns.
     */
    static class PersonHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.person_avatar)
        SimpleDraweeView personAvatar;
        @BindView(R.id.person_name)
        TextView personName;
        @BindView(R.id.person_layout)
        View personLayout;

        public PersonHeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
