package com.zalvono.sylib.passcode.injectioin;

import android.app.Activity;

import dagger.Module;

/**
 * Listed in the component modules; the abstract method declares no binding annotation.
 */
@Module
public abstract class DefaultActivityInstanceModule {
    abstract Activity activity();
}
