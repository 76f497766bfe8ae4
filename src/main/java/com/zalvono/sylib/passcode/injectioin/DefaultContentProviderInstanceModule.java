package com.zalvono.sylib.passcode.injectioin;

import android.content.ContentProvider;

import dagger.Module;

/**
 * Listed in the component modules; the abstract method declares no binding annotation.
 */
@Module
public abstract class DefaultContentProviderInstanceModule {
    abstract ContentProvider contentProvider();
}
