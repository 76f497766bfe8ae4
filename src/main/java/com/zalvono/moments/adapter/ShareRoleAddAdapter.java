/*
 * Supplies the rows of a RecyclerView that lists ShareRoleItem entries, each with a check box. For
 * every new row the adapter inflates item_share_role, attaches a fresh ShareRoleItemVM through
 * data binding and wraps both in a ShareRoleItemViewHolder. The holder reads its current item from
 * that view model whenever it reacts to input. Tapping the row toggles the item and refreshes the
 * whole list, while using the check box writes the new state straight into the item.
 */
package com.zalvono.moments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ItemShareRoleBinding;
import com.zalvono.moments.model.item.ShareRoleItem;
import com.zalvono.moments.mvvm.adapter.ItemViewHolder;
import com.zalvono.moments.mvvm.adapter.MvvmRecyclerViewAdapter;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.viewmodel.item.ShareRoleItemVM;

public class ShareRoleAddAdapter extends MvvmRecyclerViewAdapter<ShareRoleItem, ShareRoleItemVM> {
    private static final String LOG_TAG = ShareRoleAddAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public ShareRoleAddAdapter(Context context){
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Called only when the RecyclerView needs a new row. Each holder therefore gets its own view
     * model and listener once and keeps them when the row is reused for other items.
     */
    @Override
    public ItemViewHolder<ShareRoleItem, ShareRoleItemVM> onCreateViewHolder(ViewGroup parent, int viewType) {
        ShareRoleItemVM vm = new ShareRoleItemVM();
        View itemView = mLayoutInflater.inflate(R.layout.item_share_role, parent, false);
        ItemShareRoleBinding binding = ItemShareRoleBinding.bind(itemView);
        binding.setViewModel(vm);
        ShareRoleItemViewHolder shareRoleItemViewHolder = new ShareRoleItemViewHolder(itemView, binding, vm);
        shareRoleItemViewHolder.setOnClickListener(new ShareRoleItemViewHolder.INameClick() {
            @Override
            public void onNameClick(View view, ShareRoleItem item) {
                SynoLog.d(LOG_TAG, " onNameClick  " +  item.getName());
                // The item is changed first; notifyDataSetChanged then rebinds every visible row
                // so the row reflects the change.
                item.toggle();
                notifyDataSetChanged();
            }
        });

        return shareRoleItemViewHolder;
    }

    static class ShareRoleItemViewHolder extends ItemViewHolder<ShareRoleItem, ShareRoleItemVM> implements View.OnClickListener{
        @BindView(R.id.share_role_layout)
        View mPersonLayout;
        @BindView(R.id.share_role_avatar)
        SimpleDraweeView mPersonAvatar;
        @BindView(R.id.share_role_name)
        TextView mPersonName;
        @BindView(R.id.share_role_checked)
        CheckBox mCheckBox;

        /**
         * Null until setOnClickListener is called; onClick does nothing while it is null.
         */
        private INameClick mClickListener;

        public ShareRoleItemViewHolder(View itemView, ViewDataBinding binding, ShareRoleItemVM vm) {
            super(itemView, binding, vm);
            // Fills the @BindView fields via
            // ShareRoleAddAdapter$ShareRoleItemViewHolder_ViewBinding. It must run before the
            // listeners below are set, since those fields are null until then.
            ButterKnife.bind(this, itemView);

            mPersonLayout.setOnClickListener(this);
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                     // The item is read from viewModel at the moment of the change, so a recycled
                     // row updates whatever item it currently shows.
                     SynoLog.d(LOG_TAG, viewModel.getItem().getName() + " onCheckedChanged  " +  isChecked );
                     viewModel.getItem().setChecked(isChecked);
                }
            });
        }

        public interface INameClick{
            void onNameClick(View view, ShareRoleItem item);
        }

        public void setOnClickListener(INameClick clickListener){
            mClickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            if(mClickListener != null){
                mClickListener.onNameClick(v,  viewModel.getItem());
            }
        }
    }
}
