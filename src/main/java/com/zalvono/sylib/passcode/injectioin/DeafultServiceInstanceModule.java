package com.zalvono.sylib.passcode.injectioin;

import android.app.Service;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * Listed in the component modules; Dagger generates the module that declares the subcomponent
 * from the method below and installs it with this one.
 */
@Module
public abstract class DeafultServiceInstanceModule {
    @ContributesAndroidInjector
    abstract Service service();
}
