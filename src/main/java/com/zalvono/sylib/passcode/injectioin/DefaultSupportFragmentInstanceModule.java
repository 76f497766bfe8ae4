package com.zalvono.sylib.passcode.injectioin;

import androidx.fragment.app.Fragment;

import dagger.Module;

/**
 * Listed in the component modules; Fragment here is the androidx class.
 */
@Module
public abstract class DefaultSupportFragmentInstanceModule {
    abstract Fragment supportFragment();
}
