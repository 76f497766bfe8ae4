package com.zalvono.moments.model.item;

import com.zalvono.moments.network.vo.ShareRoleVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A user or group an album can be shared with, plus its pick state and avatar colour in the list.
 * Two items are equal when type and name match.
 */
public class ShareRoleItem implements Serializable {
    private String type;
    private String name;
    /**
     * The pick state and colour are not part of equals or hashCode, so toggling an item does not
     * change its equality or hash.
     */
    private boolean checked;
    private int colorResId;

    public ShareRoleItem(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public static List<ShareRoleItem> fromVoList(List<ShareRoleVo> voList) {
        List<ShareRoleItem> items = new ArrayList<>();
        if (voList != null) {
            for (ShareRoleVo vo : voList) {
                // A new item starts unchecked with colour resource 0.
                items.add(new ShareRoleItem(vo.getType(), vo.getName()));
            }
        }
        return items;
    }

    /**
     * The role as the Sharing API takes it: "type:name".
     */
    public String toApiRoleString() {
        // For example, type "group" and name "staff" give "group:staff". A null part prints as
        // "null".
        return type + ":" + name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggle() {
        checked = !checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getColorResId() {
        return colorResId;
    }

    public void setColorResId(int colorResId) {
        this.colorResId = colorResId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ShareRoleItem)) {
            return false;
        }
        ShareRoleItem other = (ShareRoleItem) obj;
        return Objects.equals(type, other.type) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals.
        return Objects.hash(type, name);
    }
}
