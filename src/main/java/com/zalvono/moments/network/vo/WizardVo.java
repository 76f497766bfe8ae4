/*
 * Pairs a name with a show flag, mapped by Gson to "name" and "show" and also settable through the
 * constructor.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

public class WizardVo {
    @SerializedName("name")
    public String name;

    @SerializedName("show")
    public boolean show;

    public WizardVo(String name, boolean show) {
        this.name = name;
        this.show = show;
    }
}
