/*
 * Fills seven fields of a FingerprintHelper from seven providers. The constructor and create take
 * the providers in one fixed order. injectMembers reads each provider once per call, in the same
 * order, so caching providers give every helper the same object while others give new ones. Each
 * static method sets just one field from a given provider.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import dagger.MembersInjector;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class FingerprintHelper_MembersInjector implements MembersInjector<FingerprintHelper> {
  /**
   * Only providers are held, so building the injector creates no context, manager or crypto
   * object; creation waits until injection.
   */
  private final Provider<Context> mContextProvider;
  private final Provider<KeyguardManager> mKeyguardManagerProvider;
  private final Provider<FingerprintManager> mFingerprintManagerProvider;
  private final Provider<KeyGenerator> mKeyGeneratorProvider;
  private final Provider<FingerprintAuthenticationDialogFragment> mFingerprintFragmentProvider;
  private final Provider<Cipher> mCipherProvider;
  private final Provider<KeyStore> mKeyStoreProvider;

  public FingerprintHelper_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<KeyguardManager> mKeyguardManagerProvider,
      Provider<FingerprintManager> mFingerprintManagerProvider,
      Provider<KeyGenerator> mKeyGeneratorProvider,
      Provider<FingerprintAuthenticationDialogFragment> mFingerprintFragmentProvider,
      Provider<Cipher> mCipherProvider,
      Provider<KeyStore> mKeyStoreProvider) {
    this.mContextProvider = mContextProvider;
    this.mKeyguardManagerProvider = mKeyguardManagerProvider;
    this.mFingerprintManagerProvider = mFingerprintManagerProvider;
    this.mKeyGeneratorProvider = mKeyGeneratorProvider;
    this.mFingerprintFragmentProvider = mFingerprintFragmentProvider;
    this.mCipherProvider = mCipherProvider;
    this.mKeyStoreProvider = mKeyStoreProvider;
  }

  public static MembersInjector<FingerprintHelper> create(
      Provider<Context> mContextProvider,
      Provider<KeyguardManager> mKeyguardManagerProvider,
      Provider<FingerprintManager> mFingerprintManagerProvider,
      Provider<KeyGenerator> mKeyGeneratorProvider,
      Provider<FingerprintAuthenticationDialogFragment> mFingerprintFragmentProvider,
      Provider<Cipher> mCipherProvider,
      Provider<KeyStore> mKeyStoreProvider) {
    return new FingerprintHelper_MembersInjector(
      mContextProvider,
      mKeyguardManagerProvider,
      mFingerprintManagerProvider,
      mKeyGeneratorProvider,
      mFingerprintFragmentProvider,
      mCipherProvider,
      mKeyStoreProvider);
  }

  @Override
  public void injectMembers(FingerprintHelper instance) {
    // A null instance throws NullPointerException before any provider is read, so a failed call
    // creates no dependency.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments run in sequence. If a provider throws, for example when cipher creation fails,
    // the fields set before it stay set and the later ones stay unset.
    instance.mContext = mContextProvider.get();
    instance.mKeyguardManager = mKeyguardManagerProvider.get();
    instance.mFingerprintManager = mFingerprintManagerProvider.get();
    instance.mKeyGenerator = mKeyGeneratorProvider.get();
    // In the component's wiring, each injected helper gets its own new fragment.
    instance.mFingerprintFragment = mFingerprintFragmentProvider.get();
    // In the component, the cipher provider reads the keystore provider first. The keystore is
    // therefore created during this step, and the next assignment receives the same cached
    // instance.
    instance.mCipher = mCipherProvider.get();
    instance.mKeyStore = mKeyStoreProvider.get();
  }

  /**
   * These static setters have no null check: a null instance throws NullPointerException after the
   * provider has been read.
   */
  public static void injectMContext(FingerprintHelper instance,
      Provider<Context> mContextProvider) {
    instance.mContext = mContextProvider.get();
  }

  public static void injectMKeyguardManager(FingerprintHelper instance,
      Provider<KeyguardManager> mKeyguardManagerProvider) {
    instance.mKeyguardManager = mKeyguardManagerProvider.get();
  }

  public static void injectMFingerprintManager(FingerprintHelper instance,
      Provider<FingerprintManager> mFingerprintManagerProvider) {
    instance.mFingerprintManager = mFingerprintManagerProvider.get();
  }

  public static void injectMKeyGenerator(FingerprintHelper instance,
      Provider<KeyGenerator> mKeyGeneratorProvider) {
    instance.mKeyGenerator = mKeyGeneratorProvider.get();
  }

  public static void injectMFingerprintFragment(FingerprintHelper instance,
      Provider<FingerprintAuthenticationDialogFragment> mFingerprintFragmentProvider) {
    instance.mFingerprintFragment = mFingerprintFragmentProvider.get();
  }

  public static void injectMCipher(FingerprintHelper instance, Provider<Cipher> mCipherProvider) {
    instance.mCipher = mCipherProvider.get();
  }

  public static void injectMKeyStore(FingerprintHelper instance,
      Provider<KeyStore> mKeyStoreProvider) {
    instance.mKeyStore = mKeyStoreProvider.get();
  }
}
