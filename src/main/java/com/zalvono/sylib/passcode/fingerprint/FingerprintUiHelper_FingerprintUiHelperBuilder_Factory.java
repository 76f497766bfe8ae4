/*
 * Creates a new FingerprintUiHelperBuilder on every get, passing it the FingerprintManager read
 * from its provider at that moment.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class FingerprintUiHelper_FingerprintUiHelperBuilder_Factory
    implements Factory<FingerprintUiHelper.FingerprintUiHelperBuilder> {
  private final Provider<FingerprintManager> fingerprintManagerProvider;

  public FingerprintUiHelper_FingerprintUiHelperBuilder_Factory(
      Provider<FingerprintManager> fingerprintManagerProvider) {
    this.fingerprintManagerProvider = fingerprintManagerProvider;
  }

  @Override
  public FingerprintUiHelper.FingerprintUiHelperBuilder get() {
    return new FingerprintUiHelper.FingerprintUiHelperBuilder(fingerprintManagerProvider.get());
  }

  public static Factory<FingerprintUiHelper.FingerprintUiHelperBuilder> create(
      Provider<FingerprintManager> fingerprintManagerProvider) {
    return new FingerprintUiHelper_FingerprintUiHelperBuilder_Factory(fingerprintManagerProvider);
  }
}
