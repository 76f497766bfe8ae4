/*
 * Binds rootLayout to the content_fragment view of an EditorActivity, and clears that field once
 * on unbind.
 */
package com.zalvono.moments.editor.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.moments.R;

public class EditorActivity_ViewBinding implements Unbinder {
    private EditorActivity target;

    public EditorActivity_ViewBinding(EditorActivity target) {
        // Searches from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public EditorActivity_ViewBinding(EditorActivity target, View source) {
        this.target = target;

        // findRequiredView throws if the id is absent, naming the field in its message.
        target.rootLayout = Utils.findRequiredView(source, R.id.content_fragment, "field 'rootLayout'");
    }

    @Override
    public void unbind() {
        EditorActivity target = this.target;
        // A second unbind throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootLayout = null;
    }
}
