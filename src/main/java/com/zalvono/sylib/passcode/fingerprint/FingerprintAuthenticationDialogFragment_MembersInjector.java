/*
 * Sets a dialog fragment's mFingerprintUiHelperBuilder field from a provider. injectMembers is the
 * path the factory uses, and the static method sets the same field on a given instance.
 */
package com.zalvono.sylib.passcode.fingerprint;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class FingerprintAuthenticationDialogFragment_MembersInjector
    implements MembersInjector<FingerprintAuthenticationDialogFragment> {
  private final Provider<FingerprintUiHelper.FingerprintUiHelperBuilder> mFingerprintUiHelperBuilderProvider;

  public FingerprintAuthenticationDialogFragment_MembersInjector(
      Provider<FingerprintUiHelper.FingerprintUiHelperBuilder> mFingerprintUiHelperBuilderProvider) {
    this.mFingerprintUiHelperBuilderProvider = mFingerprintUiHelperBuilderProvider;
  }

  public static MembersInjector<FingerprintAuthenticationDialogFragment> create(
      Provider<FingerprintUiHelper.FingerprintUiHelperBuilder> mFingerprintUiHelperBuilderProvider) {
    return new FingerprintAuthenticationDialogFragment_MembersInjector(
      mFingerprintUiHelperBuilderProvider);
  }

  @Override
  public void injectMembers(FingerprintAuthenticationDialogFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mFingerprintUiHelperBuilder = mFingerprintUiHelperBuilderProvider.get();
  }

  /**
   * This method has no null check: a null instance throws NullPointerException at the assignment.
   * The provider is still read first.
   */
  public static void injectMFingerprintUiHelperBuilder(
      FingerprintAuthenticationDialogFragment instance,
      Provider<FingerprintUiHelper.FingerprintUiHelperBuilder> mFingerprintUiHelperBuilderProvider) {
    instance.mFingerprintUiHelperBuilder = mFingerprintUiHelperBuilderProvider.get();
  }
}
