/*
 * Recycler adapter for rows showing a person's avatar and name, each backed by its own data-bound
 * view model, that reports a tap on a row to one outside listener with the row's ImageGroupItem.
 * The holder catches taps on the row layout and reads the current item from its view model. It
 * then calls the adapter-side callback, which logs the display name and forwards the item when a
 * listener is set.
 */
package com.zalvono.moments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ItemPersonNameBinding;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.mvvm.adapter.ItemViewHolder;
import com.zalvono.moments.mvvm.adapter.MvvmRecyclerViewAdapter;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.viewmodel.item.ImageGroupItemVM;

public class SetPersonNameAdapter extends MvvmRecyclerViewAdapter<ImageGroupItem, ImageGroupItemVM>
{
    private static final String LOG_TAG = "SetPersonNameAdapter";

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Null until setOnClickListener is called, and while it is null, taps are only logged.
     */
    private INameClick mClickListener;

    public SetPersonNameAdapter(Context context)
    {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ItemViewHolder<ImageGroupItem, ImageGroupItemVM> onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Each holder gets a new view model, shared by the binding and the holder, so a tap
        // reports whichever item is bound at that moment.
        ImageGroupItemVM viewmodel = new ImageGroupItemVM();
        View view = mLayoutInflater.inflate(R.layout.item_person_name, parent, false);
        ItemPersonNameBinding
                binding = ItemPersonNameBinding.bind(view);
        binding.setViewModel(viewmodel);
        PersonNameItemViewHolder entryViewHolder = new PersonNameItemViewHolder(view, binding, viewmodel);

        // Bridges the holder's two-argument callback to the adapter's one-argument INameClick and
        // drops the tapped view.
        entryViewHolder.setOnClickListener(new PersonNameItemViewHolder.INameClick() {
            @Override
            public void onNameClick(View view, ImageGroupItem imageGroupItem) {
                SynoLog.d(LOG_TAG, " onNameClick  " +  imageGroupItem.getDisplayName());
                if (mClickListener != null) {
                    mClickListener.onNameClick(imageGroupItem);
                }
            }
        });
        return entryViewHolder;
    }

    public void setOnClickListener(INameClick listener)
    {
        mClickListener = listener;
    }

    public interface INameClick
    {
        void onNameClick(ImageGroupItem nameItem);
    }

    /**
     * Its nested INameClick differs from the adapter's interface of the same name because it also
     * passes the tapped view.
     */
    static class PersonNameItemViewHolder extends ItemViewHolder<ImageGroupItem, ImageGroupItemVM> implements View.OnClickListener
    {
        @BindView(R.id.person_layout)
        View mPersonLayout;
        @BindView(R.id.person_avatar)
        SimpleDraweeView mPersonAvatar;
        @BindView(R.id.person_name)
        TextView mPersonName;

        private INameClick mClickListener;

        public PersonNameItemViewHolder(View itemView, ViewDataBinding bindingview, ImageGroupItemVM vm)
        {
            super(itemView, bindingview, vm);
            ButterKnife.bind(this, itemView);
            // This must follow ButterKnife.bind, which is what fills mPersonLayout.
            mPersonLayout.setOnClickListener(this);
        }

        public void setOnClickListener(INameClick listener)
        {
            mClickListener = listener;
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null)
                mClickListener.onNameClick(view, viewModel.getItem());
        }

        public interface INameClick
        {
            void onNameClick(View view, ImageGroupItem imageGroupItem);
        }
    }
}
