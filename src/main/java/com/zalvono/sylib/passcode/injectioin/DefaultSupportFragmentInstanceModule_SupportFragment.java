/*
 * Declares the subcomponent for androidx.fragment.app.Fragment and binds its builder into the
 * AndroidInjector.Factory map for that type. DaggerDefaultApplicationComponent stores the matching
 * DSFIM_SF provider under the support fragment injector.
 */
package com.zalvono.sylib.passcode.injectioin;

import androidx.fragment.app.Fragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@Module(
        subcomponents = {DefaultSupportFragmentInstanceModule_SupportFragment.FragmentSubcomponent.class}
)
public abstract class DefaultSupportFragmentInstanceModule_SupportFragment {
    // Private constructor: the class only carries bindings and is never instantiated.
    private DefaultSupportFragmentInstanceModule_SupportFragment() {}

    @Binds
    @IntoMap
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(FragmentSubcomponent.Builder builder);

    @Subcomponent
    public interface FragmentSubcomponent extends AndroidInjector<Fragment>{
        /**
         * Abstract builder over the androidx Fragment; AndroidInjector.Builder supplies create,
         * which seeds the fragment and then builds.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<Fragment> {
        }
    }
}
