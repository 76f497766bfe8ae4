/*
 * Declares the ContentProvider subcomponent and binds its builder into the AndroidInjector.Factory
 * map under the ContentProvider.class key. That matches the entry
 * DaggerDefaultApplicationComponent puts in the provider injector's map.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.content.ContentProvider;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.ContentProviderKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = DefaultContentProviderInstanceModule_ContentProvider.ContentProviderSubcomponent.class)
public abstract class DefaultContentProviderInstanceModule_ContentProvider {
    /**
     * Private constructor: the class only carries bindings and is never instantiated.
     */
    private DefaultContentProviderInstanceModule_ContentProvider() {}

    @Binds
    @IntoMap
    @ContentProviderKey(ContentProvider.class)
    abstract AndroidInjector.Factory<? extends ContentProvider> bindAndroidInjectorFactory(ContentProviderSubcomponent.Builder builder);

    @Subcomponent
    public interface ContentProviderSubcomponent extends AndroidInjector<ContentProvider> {

        /**
         * Abstract builder; AndroidInjector.Builder supplies create, which seeds the provider and
         * then builds.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ContentProvider> {}
    }
}
