/*
 * Supplies the KeyguardManager returned by module.providesKeyguardManager for the Context read
 * from its provider.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class FingerprintModule_ProvidesKeyguardManagerFactory implements Factory<KeyguardManager> {
  private final FingerprintModule module;
  private final Provider<Context> contextProvider;

  public FingerprintModule_ProvidesKeyguardManagerFactory(
      FingerprintModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public KeyguardManager get() {
    return Preconditions.checkNotNull(
        module.providesKeyguardManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KeyguardManager> create(
      FingerprintModule module, Provider<Context> contextProvider) {
    return new FingerprintModule_ProvidesKeyguardManagerFactory(module, contextProvider);
  }
}
