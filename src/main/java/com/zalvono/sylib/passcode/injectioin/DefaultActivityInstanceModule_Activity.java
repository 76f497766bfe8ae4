/*
 * Declares the Activity subcomponent and binds its builder into the AndroidInjector.Factory map
 * under the Activity.class key. DaggerDefaultApplicationComponent fills that same key with its
 * Activity provider.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.app.Activity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@Module(subcomponents = DefaultActivityInstanceModule_Activity.ActivitySubcomponent.class)
public abstract class DefaultActivityInstanceModule_Activity {
    /**
     * Private constructor: the class only carries bindings and is never instantiated.
     */
    private DefaultActivityInstanceModule_Activity() {}

    @Binds
    @IntoMap
    @ActivityKey(Activity.class)
    abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(ActivitySubcomponent.Builder builder);

    @Subcomponent
    public interface ActivitySubcomponent extends AndroidInjector<Activity> {

        /**
         * Abstract builder; AndroidInjector.Builder supplies create, which seeds the Activity and
         * then builds.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<Activity> {}
    }
}
