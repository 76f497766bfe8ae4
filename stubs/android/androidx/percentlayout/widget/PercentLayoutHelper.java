// Stand-in for androidx.percentlayout.widget.PercentLayoutHelper of androidx.percentlayout (not served
// by a Maven registry): only the per-child percent sizes.
package androidx.percentlayout.widget;

public class PercentLayoutHelper {
    public static class PercentLayoutInfo {
        // A negative value leaves the child's own size in place.
        public float widthPercent = -1f;
        public float heightPercent = -1f;
    }
}
