/*
 * Wires one FingerprintModule's dependencies into FingerprintHelper objects. The Builder holds the
 * module, and build checks that it is set; the constructor then calls initialize once. initialize
 * creates a chain of providers, each factory receiving the providers it needs. The Context,
 * KeyguardManager, FingerprintManager, KeyGenerator, KeyStore and Cipher providers are wrapped in
 * DoubleCheck, so each object is made once per component and then shared. The UI helper builder
 * and the dialog fragment are made fresh on every request. inject hands a helper to the members
 * injector, which fills its fields.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class DaggerFingerprintComponent implements FingerprintComponent {
  private Provider<Context> providesContextProvider;
  private Provider<KeyguardManager> providesKeyguardManagerProvider;
  private Provider<FingerprintManager> providesFingerprintManagerProvider;
  private Provider<KeyGenerator> providesKeyGeneratorProvider;
  private Provider<FingerprintUiHelper.FingerprintUiHelperBuilder> fingerprintUiHelperBuilderProvider;
  private MembersInjector<FingerprintAuthenticationDialogFragment>
      fingerprintAuthenticationDialogFragmentMembersInjector;
  private Provider<FingerprintAuthenticationDialogFragment> fingerprintAuthenticationDialogFragmentProvider;
  private Provider<KeyStore> providesKeystoreProvider;
  private Provider<Cipher> providesCipherProvider;
  private MembersInjector<FingerprintHelper> fingerprintHelperMembersInjector;

  private DaggerFingerprintComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each create call captures provider fields assigned above it, so moving a line
   * above its dependency would pass null. For example, the keyguard factory takes
   * providesContextProvider, which must already be set.
   */
  private void initialize(final Builder builder) {
    // DoubleCheck.provider memoizes: the first get calls the module method, and later gets return
    // that same object.
    this.providesContextProvider =
        DoubleCheck.provider(FingerprintModule_ProvidesContextFactory.create(builder.fingerprintModule));

    this.providesKeyguardManagerProvider =
        DoubleCheck.provider(
            FingerprintModule_ProvidesKeyguardManagerFactory.create(
                builder.fingerprintModule, providesContextProvider));

    this.providesFingerprintManagerProvider =
        DoubleCheck.provider(
            FingerprintModule_ProvidesFingerprintManagerFactory.create(
                builder.fingerprintModule, providesContextProvider));

    this.providesKeyGeneratorProvider =
        DoubleCheck.provider(
            FingerprintModule_ProvidesKeyGeneratorFactory.create(builder.fingerprintModule));

    // This provider is not wrapped in DoubleCheck, so each fragment gets a new builder, while all
    // builders share the one cached FingerprintManager.
    this.fingerprintUiHelperBuilderProvider =
        FingerprintUiHelper_FingerprintUiHelperBuilder_Factory.create(
            providesFingerprintManagerProvider);

    this.fingerprintAuthenticationDialogFragmentMembersInjector =
        FingerprintAuthenticationDialogFragment_MembersInjector.create(
            fingerprintUiHelperBuilderProvider);

    // Each get builds a new fragment and sets its builder field before returning it.
    this.fingerprintAuthenticationDialogFragmentProvider =
        FingerprintAuthenticationDialogFragment_Factory.create(
            fingerprintAuthenticationDialogFragmentMembersInjector);

    this.providesKeystoreProvider =
        DoubleCheck.provider(FingerprintModule_ProvidesKeystoreFactory.create(builder.fingerprintModule));

    // The cipher factory reads the keystore provider, so the keystore line above must run first.
    this.providesCipherProvider =
        DoubleCheck.provider(
            FingerprintModule_ProvidesCipherFactory.create(
                builder.fingerprintModule, providesKeystoreProvider));

    // Arguments follow the injector's parameter order: context, keyguard, fingerprint manager, key
    // generator, fragment, cipher, keystore. The Provider types all differ, so a swap fails to
    // compile.
    this.fingerprintHelperMembersInjector =
        FingerprintHelper_MembersInjector.create(
            providesContextProvider,
            providesKeyguardManagerProvider,
            providesFingerprintManagerProvider,
            providesKeyGeneratorProvider,
            fingerprintAuthenticationDialogFragmentProvider,
            providesCipherProvider,
            providesKeystoreProvider);
  }

  @Override
  public void inject(FingerprintHelper fingerprintHelper) {
    fingerprintHelperMembersInjector.injectMembers(fingerprintHelper);
  }

  public static final class Builder {
    private FingerprintModule fingerprintModule;

    private Builder() {}

    /**
     * Throws IllegalStateException if no module was set. Each build makes a new component with its
     * own set of cached objects.
     */
    public FingerprintComponent build() {
      if (fingerprintModule == null) {
        throw new IllegalStateException(FingerprintModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerFingerprintComponent(this);
    }

    /**
     * checkNotNull throws NullPointerException here, so a null module fails at this call rather
     * than later at build.
     */
    public Builder fingerprintModule(FingerprintModule fingerprintModule) {
      this.fingerprintModule = Preconditions.checkNotNull(fingerprintModule);
      return this;
    }
  }
}
