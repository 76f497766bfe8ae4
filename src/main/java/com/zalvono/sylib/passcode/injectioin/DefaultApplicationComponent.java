/*
 * Application-level component over six injector modules, one per Android type, including androidx
 * Fragment. Its inject method takes the support DaggerApplication, and
 * DaggerDefaultApplicationComponent implements it.
 */
package com.zalvono.sylib.passcode.injectioin;

import dagger.Component;
import dagger.android.AndroidInjector;
import dagger.android.support.DaggerApplication;

@Component(
        modules = {
                DefaultActivityInstanceModule.class,
                DefaultBroadcastReceiverInstanceModule.class,
                DefaultContentProviderInstanceModule.class,
                DeafultServiceInstanceModule.class,
                DefaultFragmentInstanceModule.class,
                DefaultSupportFragmentInstanceModule.class
                }
)
public interface DefaultApplicationComponent extends AndroidInjector<DaggerApplication>{
}
