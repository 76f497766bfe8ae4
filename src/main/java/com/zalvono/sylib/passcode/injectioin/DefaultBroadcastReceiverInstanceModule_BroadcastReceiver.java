/*
 * Declares the BroadcastReceiver subcomponent and binds its builder as an AndroidInjector.Factory
 * for receivers. DaggerDefaultApplicationComponent builds the receiver injector from a one-entry
 * map with the same BroadcastReceiver.class key.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.content.BroadcastReceiver;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.BroadcastReceiverKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = DefaultBroadcastReceiverInstanceModule_BroadcastReceiver.BroadcastReceiverSubcomponent.class)
public abstract class DefaultBroadcastReceiverInstanceModule_BroadcastReceiver {
    /**
     * Private constructor: the class only carries bindings and is never instantiated.
     */
    private DefaultBroadcastReceiverInstanceModule_BroadcastReceiver() {}

    /**
     * Puts the receiver subcomponent builder into the map, keyed by the receiver class
     * given on this method.
     */
    @Binds
    @IntoMap
    @BroadcastReceiverKey(BroadcastReceiver.class)
    abstract AndroidInjector.Factory<? extends BroadcastReceiver> bindAndroidInjectorFactory(BroadcastReceiverSubcomponent.Builder builder);

    /**
     * Subcomponent created per receiver; it adds no bindings of its own.
     */
    @Subcomponent
    public interface BroadcastReceiverSubcomponent extends AndroidInjector<BroadcastReceiver> {

        /**
         * Abstract builder; AndroidInjector.Builder supplies create, which seeds the receiver and
         * then builds.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<BroadcastReceiver> {}
    }
}
