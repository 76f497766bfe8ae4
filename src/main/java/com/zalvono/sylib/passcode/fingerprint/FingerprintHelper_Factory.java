/*
 * Builds a new FingerprintHelper on each get. It passes the provided Context to the constructor,
 * then runs the members injector, which sets mContext again along with six other fields.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class FingerprintHelper_Factory implements Factory<FingerprintHelper> {
  private final MembersInjector<FingerprintHelper> fingerprintHelperMembersInjector;
  private final Provider<Context> contextProvider;

  public FingerprintHelper_Factory(
      MembersInjector<FingerprintHelper> fingerprintHelperMembersInjector,
      Provider<Context> contextProvider) {
    this.fingerprintHelperMembersInjector = fingerprintHelperMembersInjector;
    this.contextProvider = contextProvider;
  }

  @Override
  public FingerprintHelper get() {
    // The constructor runs first, then injection. Each get reads contextProvider once for the
    // constructor, and the injector reads its own context provider separately.
    return MembersInjectors.injectMembers(
        fingerprintHelperMembersInjector, new FingerprintHelper(contextProvider.get()));
  }

  public static Factory<FingerprintHelper> create(
      MembersInjector<FingerprintHelper> fingerprintHelperMembersInjector,
      Provider<Context> contextProvider) {
    return new FingerprintHelper_Factory(fingerprintHelperMembersInjector, contextProvider);
  }
}
