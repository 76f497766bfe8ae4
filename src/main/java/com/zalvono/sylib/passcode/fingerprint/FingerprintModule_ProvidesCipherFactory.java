/*
 * Supplies a Cipher by passing the KeyStore from its provider to module.providesCipher and
 * rejecting a null result.
 */
package com.zalvono.sylib.passcode.fingerprint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class FingerprintModule_ProvidesCipherFactory implements Factory<Cipher> {
  private final FingerprintModule module;
  private final Provider<KeyStore> keyStoreProvider;

  public FingerprintModule_ProvidesCipherFactory(
      FingerprintModule module, Provider<KeyStore> keyStoreProvider) {
    this.module = module;
    this.keyStoreProvider = keyStoreProvider;
  }

  @Override
  public Cipher get() {
    return Preconditions.checkNotNull(
        module.providesCipher(keyStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Cipher> create(
      FingerprintModule module, Provider<KeyStore> keyStoreProvider) {
    return new FingerprintModule_ProvidesCipherFactory(module, keyStoreProvider);
  }
}
