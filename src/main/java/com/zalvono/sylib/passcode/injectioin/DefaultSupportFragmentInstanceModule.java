package com.zalvono.sylib.passcode.injectioin;

import androidx.fragment.app.Fragment;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * Listed in the component modules; Fragment here is the androidx class. Dagger generates the
 * module that declares the subcomponent from the method below and installs it with this one.
 */
@Module
public abstract class DefaultSupportFragmentInstanceModule {
    @ContributesAndroidInjector
    abstract Fragment supportFragment();
}
