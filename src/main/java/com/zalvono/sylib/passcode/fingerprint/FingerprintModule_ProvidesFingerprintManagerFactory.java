/*
 * Supplies the FingerprintManager returned by module.providesFingerprintManager for the Context
 * read from its provider.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class FingerprintModule_ProvidesFingerprintManagerFactory
    implements Factory<FingerprintManager> {
  private final FingerprintModule module;
  private final Provider<Context> contextProvider;

  public FingerprintModule_ProvidesFingerprintManagerFactory(
      FingerprintModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FingerprintManager get() {
    return Preconditions.checkNotNull(
        module.providesFingerprintManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FingerprintManager> create(
      FingerprintModule module, Provider<Context> contextProvider) {
    return new FingerprintModule_ProvidesFingerprintManagerFactory(module, contextProvider);
  }
}
