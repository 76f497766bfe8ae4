package com.zalvono.sylib.passcode.injectioin;

import android.content.BroadcastReceiver;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@Module(subcomponents = DefaultBroadcastReceiverInstanceModule_BroadcastReceiver.BroadcastReceiverSubcomponent.class)
public abstract class DefaultBroadcastReceiverInstanceModule_BroadcastReceiver {
    private DefaultBroadcastReceiverInstanceModule_BroadcastReceiver() {}

    /**
     * Puts the receiver subcomponent builder into the map; the key comes from the map
     * multibinding, not from this method.
     */
    @Binds
    @IntoMap
    abstract AndroidInjector.Factory<? extends BroadcastReceiver> bindAndroidInjectorFactory(BroadcastReceiverSubcomponent.Builder builder);

    @Subcomponent
    public interface BroadcastReceiverSubcomponent extends AndroidInjector<BroadcastReceiver> {

        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<BroadcastReceiver> {}
    }
}
