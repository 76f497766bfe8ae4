// Stand-in for com.cunoraz.tagview.Tag of the TagView library (not served by a Maven registry).
package com.cunoraz.tagview;

public class Tag {
    public String text;
    public int layoutColor;
    public float radius;

    public Tag(String text) {
        this.text = text;
    }
}
