/*
 * Supplies a FingerprintAuthenticationDialogFragment. Each get calls the no-argument constructor
 * and passes the new fragment through the members injector, so its fields are set before it is
 * returned.
 */
package com.zalvono.sylib.passcode.fingerprint;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

@SuppressWarnings("unchecked")
public final class FingerprintAuthenticationDialogFragment_Factory
    implements Factory<FingerprintAuthenticationDialogFragment> {
  private final MembersInjector<FingerprintAuthenticationDialogFragment>
      fingerprintAuthenticationDialogFragmentMembersInjector;

  public FingerprintAuthenticationDialogFragment_Factory(
      MembersInjector<FingerprintAuthenticationDialogFragment>
          fingerprintAuthenticationDialogFragmentMembersInjector) {
    this.fingerprintAuthenticationDialogFragmentMembersInjector =
        fingerprintAuthenticationDialogFragmentMembersInjector;
  }

  @Override
  public FingerprintAuthenticationDialogFragment get() {
    return MembersInjectors.injectMembers(
        fingerprintAuthenticationDialogFragmentMembersInjector,
        new FingerprintAuthenticationDialogFragment());
  }

  public static Factory<FingerprintAuthenticationDialogFragment> create(
      MembersInjector<FingerprintAuthenticationDialogFragment>
          fingerprintAuthenticationDialogFragmentMembersInjector) {
    return new FingerprintAuthenticationDialogFragment_Factory(
        fingerprintAuthenticationDialogFragmentMembersInjector);
  }
}
