// Stand-in for the support library's android.support.v4.app.FragmentActivity, named by Glide 3's with(FragmentActivity) overload; nothing here uses it.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
