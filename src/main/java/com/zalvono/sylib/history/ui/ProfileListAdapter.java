/*
 * Backs a list of saved connection profiles that has three row kinds: section headers, history
 * entries and LAN entries. Each row's kind comes from its ProfileModel's type value. getView
 * inflates one of two layouts only when there is no row to recycle, caches its views in a
 * ViewHolder stored as the row's tag, then fills them by kind. History rows open a popup menu, and
 * its confirm dialog removes the entry from the list, refreshes the rows and reports the deletion
 * to the hosting ProfileActivity. The adapter keeps a reference to the list it is given rather
 * than a copy, so adds and removals here change that list.
 */
package com.zalvono.sylib.history.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.zalvono.sylib.history.R;

import java.util.List;
import java.util.Locale;

public class ProfileListAdapter extends ArrayAdapter<ProfileModel> {
    private static final String TAG = "ProfileListAdapter";

    /**
     * getView switches on ProfileType.getValue(), so these constants must equal the values that
     * method returns for each kind; TYPE_MAX_COUNT works out to three, one per row kind.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_HISTORY = 1;
    private static final int TYPE_DS_IN_LAN = 2;
    private static final int TYPE_MAX_COUNT = TYPE_DS_IN_LAN + 1;

    private final Context context;
    /**
     * Every accessor below reads this field, and addProfiles swaps in a different list wholesale.
     */
    private List<ProfileModel> profiles;

    public ProfileListAdapter(@NonNull Context context, @NonNull List<ProfileModel> profiles) {
        super(context, R.layout.item_history_profile, profiles);

        this.context = context;
        this.profiles = profiles;
    }

    /**
     * Appends a header row whose name holds the section title and returns its index; for example,
     * with two entries already present it returns 2.
     */
    public int addHeader(@NonNull String headerStr) {
        ProfileModel profile = new ProfileModel();
        profile.setType(ProfileActivity.ProfileType.PROFILE_HEADER);
        profile.setName(headerStr);
        profiles.add(profile);
        return profiles.size()-1;
    }

    public void addProfile(final ProfileActivity.ProfileType profileType, @NonNull ProfileModel profile) {
        profiles.add(profile);
    }

    /**
     * Replaces the list reference instead of copying entries, so later edits to newProfiles appear
     * here as well.
     */
    public void addProfiles(@NonNull List<ProfileModel> newProfiles) {
        profiles = newProfiles;
    }

    /**
     * A null entry counts as not a header.
     */
    public boolean isHeader(int position) {
        final ProfileModel profile = profiles.get(position);
        return (profile!=null) && (profile.getType() == ProfileActivity.ProfileType.PROFILE_HEADER);
    }


    @Override
    public int getItemViewType(int position) {
        // ListView pairs this value with getViewTypeCount so that getView only gets a recycled row
        // of the same kind.
        return profiles.get(position).getType().getValue();
    }


    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public ProfileModel getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when earlier rows are removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);

        final int nViewType = getItemViewType(position);
        // A recycled row already carries its ViewHolder as the tag, so inflating and findViewById
        // happen only for new rows.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (nViewType) {
                case TYPE_HEADER:
                    convertView = inflater.inflate(R.layout.item_history_profile_header, parent, false);
                    holder.title = convertView.findViewById(R.id.profile_header);
                    convertView.setTag(holder);
                    break;
                case TYPE_HISTORY:
                // History and LAN rows share one layout; the LAN branch below hides the shortcut
                // icon.
                case TYPE_DS_IN_LAN:
                    convertView = inflater.inflate(R.layout.item_history_profile, parent, false);
                    holder.title = convertView.findViewById(R.id.name);
                    holder.value = convertView.findViewById(R.id.value);
                    holder.shortCut = convertView.findViewById(R.id.shortcut);
                    convertView.setTag(holder);
                    break;
                default:
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ProfileModel profileModel = profiles.get(position);
        switch (nViewType) {
            case TYPE_HEADER:
                holder.title.setText(profileModel.getName());
                break;

            case TYPE_HISTORY:
                holder.title.setText(profileModel.getAddress());
                holder.shortCut.setVisibility(View.VISIBLE);
                // A new listener is attached on each bind so the click always acts on the
                // profileModel now at this position, not the one the row first showed.
                holder.shortCut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final PopupMenu popupMenu = new PopupMenu(context, v);
                        popupMenu.inflate(R.menu.menu_history_popup_delete);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                    // Any item picked from the popup menu opens this confirmation.
                                    final AlertDialog.Builder builder =
                                        new AlertDialog.Builder(context)
                                           .setTitle(R.string.str_login_address_ever_login)
                                           .setMessage(R.string.str_delete_selected_confirm)
                                           .setPositiveButton(context.getString(R.string.str_yes),
                                                new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Removes the item by equals from the list currently
                                                    // shown by this adapter.
                                                    profiles.remove(profileModel);
                                                    // ProfileModel.equals compares name, address and
                                                    // both ports, so the removal drops the first entry
                                                    // that matches on those. Refreshing redraws the list
                                                    // without that row. The cast after it requires the
                                                    // adapter's context to be a ProfileActivity.
                                                    notifyDataSetChanged();
                                                    ((ProfileActivity)context).onDeleteSelectedHistory(profileModel);
                                                }
                                            })
                                            .setNegativeButton(context.getString(R.string.str_no), null);
                                builder.show();
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                });
                // Shows the account and masks any stored password. For example, account admin with
                // a non-empty password gives "admin / ********". An empty account leaves the line
                // blank even when a password exists.
                String val = "";
                String account = profileModel.getAccount();
                if (!account.equalsIgnoreCase("")) {
                    val = profileModel.getAccount();
                    final String password = profileModel.getPassword();
                    if (!password.equalsIgnoreCase("")) {
                        val += " / ********";
                    }
                }
                holder.value.setText(val);
                break;

            case TYPE_DS_IN_LAN:
                holder.title.setText(profileModel.getName());
                holder.shortCut.setVisibility(View.GONE);
                final long port = profileModel.getAdminHttpPort();
                String address = profileModel.getAddress();
                // Append the port when it is not 5000 and the address carries none
                if (port != 5000 && address != null && address.split(":").length < 2) {
                    address = String.format(Locale.getDefault(), "%s:%d",
                            profileModel.getAddress(),
                            port);
                }
                // The result is written back into the model, so the next bind finds a colon and
                // does not append the port a second time.
                profileModel.setAddress(address);
                holder.value.setText(address);
                break;

            default:
                break;
        }
        return convertView;
    }

    /**
     * Caches the row's views for reuse on recycling; header rows fill only title, while value and
     * shortCut stay null.
     */
    private class ViewHolder {
        TextView title;
        TextView value;
        ImageView shortCut;
    }
}
