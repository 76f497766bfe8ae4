// Stand-in for the support library's android.support.v4.app.Fragment, named by Glide 3's with(Fragment) overload; nothing here uses it.
package android.support.v4.app;

public class Fragment {
}
