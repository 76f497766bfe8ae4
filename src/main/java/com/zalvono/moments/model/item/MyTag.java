/*
 * Tag for the tagview library, drawn with the app's progress_bar_foreround color and a corner
 * radius of 10.
 */
package com.zalvono.moments.model.item;

import com.cunoraz.tagview.Tag;
import com.zalvono.moments.App;
import com.zalvono.moments.R;

public class MyTag extends Tag {
    public MyTag(String text) {
        super(text);
        this.layoutColor = App.getContext().getResources().getColor(R.color.progress_bar_foreround);
        this.radius = 10f;
    }
}
