// Stand-in for com.rengwuxian.materialedittext.MaterialEditText: the served library is built on the old
// support library, which this AndroidX build lacks. A plain EditText with the members the app calls.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
