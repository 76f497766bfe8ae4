/*
 * Supplies the KeyStore from module.providesKeystore and throws NullPointerException if the module
 * returns null.
 */
package com.zalvono.sylib.passcode.fingerprint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.security.KeyStore;

@SuppressWarnings("unchecked")
public final class FingerprintModule_ProvidesKeystoreFactory implements Factory<KeyStore> {
  private final FingerprintModule module;

  public FingerprintModule_ProvidesKeystoreFactory(FingerprintModule module) {
    this.module = module;
  }

  @Override
  public KeyStore get() {
    return Preconditions.checkNotNull(
        module.providesKeystore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KeyStore> create(FingerprintModule module) {
    return new FingerprintModule_ProvidesKeystoreFactory(module);
  }
}
