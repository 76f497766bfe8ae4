/*
 * Supplies the KeyGenerator from module.providesKeyGenerator, which needs no other dependency, and
 * throws NullPointerException if the module returns null.
 */
package com.zalvono.sylib.passcode.fingerprint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.crypto.KeyGenerator;

@SuppressWarnings("unchecked")
public final class FingerprintModule_ProvidesKeyGeneratorFactory implements Factory<KeyGenerator> {
  private final FingerprintModule module;

  public FingerprintModule_ProvidesKeyGeneratorFactory(FingerprintModule module) {
    this.module = module;
  }

  @Override
  public KeyGenerator get() {
    return Preconditions.checkNotNull(
        module.providesKeyGenerator(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KeyGenerator> create(FingerprintModule module) {
    return new FingerprintModule_ProvidesKeyGeneratorFactory(module);
  }
}
