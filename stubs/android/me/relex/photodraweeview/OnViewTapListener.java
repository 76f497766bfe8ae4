// Stand-in for me.relex.photodraweeview.OnViewTapListener of the PhotoDraweeView library (not usable here).
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
