/*
 * Declares the subcomponent for framework android.app.Fragment and binds its builder into the
 * AndroidInjector.Factory map under Fragment.class. DaggerDefaultApplicationComponent fills that
 * key with its DFIM_F provider.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.app.Fragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.FragmentKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = DefaultFragmentInstanceModule_Fragment.FragmentSubcomponent.class)
public abstract class DefaultFragmentInstanceModule_Fragment {
    /**
     * Private constructor: the class only carries bindings and is never instantiated.
     */
    private DefaultFragmentInstanceModule_Fragment() {}

    @Binds
    @IntoMap
    @FragmentKey(Fragment.class)
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(FragmentSubcomponent.Builder builder);

    @Subcomponent
    public interface FragmentSubcomponent extends AndroidInjector<Fragment> {

        /**
         * Abstract builder; AndroidInjector.Builder supplies create, which seeds the fragment and
         * then builds.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<Fragment> {

        }
    }
}
