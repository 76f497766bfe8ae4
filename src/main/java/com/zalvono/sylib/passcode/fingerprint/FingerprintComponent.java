/*
 * Declares a singleton-scoped component built from FingerprintModule, whose only operation injects
 * the fields of an existing FingerprintHelper.
 */
package com.zalvono.sylib.passcode.fingerprint;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {FingerprintModule.class})
public interface FingerprintComponent {
  void inject(FingerprintHelper fingerprintHelper);
}
