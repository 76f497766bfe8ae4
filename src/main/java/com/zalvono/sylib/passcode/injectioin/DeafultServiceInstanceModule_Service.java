/*
 * Declares the Service subcomponent and binds its builder into the AndroidInjector.Factory map
 * under the Service.class key. That is the same key DaggerDefaultApplicationComponent uses for its
 * Service provider.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.app.Service;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.ServiceKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = DeafultServiceInstanceModule_Service.ServiceSubcomponent.class)
public abstract class DeafultServiceInstanceModule_Service {
    /**
     * Private constructor: the class only carries bindings and is never instantiated.
     */
    private DeafultServiceInstanceModule_Service() {}

    @Binds
    @IntoMap
    @ServiceKey(Service.class)
    abstract AndroidInjector.Factory<? extends Service> bindAndroidInjectorFactory(ServiceSubcomponent.Builder builder);

    @Subcomponent
    public interface ServiceSubcomponent extends AndroidInjector<Service> {

        /**
         * Abstract builder; AndroidInjector.Builder supplies create, which seeds the Service and
         * then builds.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<Service> {}
    }
}
