/*
 * Builds the application injector graph by hand. Six providers each hand out a fresh subcomponent
 * builder, one per Android type: Activity, BroadcastReceiver, framework Fragment, Service,
 * ContentProvider and androidx Fragment. inject wraps each provider in a one-entry map, turns that
 * map into a DispatchingAndroidInjector and stores it on the DaggerApplication. When such an
 * injector dispatches an instance, it calls create on a builder, which seeds the builder with the
 * instance and builds a subcomponent whose inject then runs. Each builder keeps its seed between
 * those two steps, so a builder serves one instance.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.support.DaggerApplication;
import dagger.internal.Preconditions;

import java.util.Collections;

import javax.inject.Provider;

/**
 * Unchecked warnings are silenced because injectDaggerApplication passes each provider as a raw
 * Provider.
 */
@SuppressWarnings("unchecked")
public final class DaggerDefaultApplicationComponent implements DefaultApplicationComponent {
  /**
   * Supplies Activity subcomponent builders; each get() returns a new builder.
   */
  private Provider
          <DefaultActivityInstanceModule_Activity.ActivitySubcomponent.Builder>
          activitySubcomponentBuilderProvider;

  /**
   * Supplies builders for BroadcastReceiver instances.
   */
  private Provider
          <DefaultBroadcastReceiverInstanceModule_BroadcastReceiver.BroadcastReceiverSubcomponent
                  .Builder>
          broadcastReceiverSubcomponentBuilderProvider;

  /**
   * Supplies builders for framework android.app.Fragment; the androidx Fragment has its own
   * provider below.
   */
  private Provider
          <DefaultFragmentInstanceModule_Fragment.FragmentSubcomponent.Builder>
          fragmentSubcomponentBuilderProvider;

  /**
   * Supplies builders for Service instances.
   */
  private Provider
          <DeafultServiceInstanceModule_Service.ServiceSubcomponent.Builder>
          serviceSubcomponentBuilderProvider;

  /**
   * Supplies builders for ContentProvider instances.
   */
  private Provider
          <DefaultContentProviderInstanceModule_ContentProvider.ContentProviderSubcomponent
                  .Builder>
          contentProviderSubcomponentBuilderProvider;

  /**
   * Supplies builders for androidx.fragment.app.Fragment, which are stored under the support
   * fragment injector.
   */
  private Provider
          <DefaultSupportFragmentInstanceModule_SupportFragment.FragmentSubcomponent.Builder>
          fragmentSubcomponentBuilderProvider2;

  /**
   * Private, so instances come only from Builder.build or create.
   */
  private DaggerDefaultApplicationComponent(Builder builder) {

    initialize(builder);
  }

  /**
   * The Builder takes no modules, so build needs no earlier setup.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Shorthand for builder().build(); each call makes a new component with its own providers.
   */
  public static DefaultApplicationComponent create() {
    return new Builder().build();
  }

  /**
   * Called once, from the constructor. The builder classes are inner classes, so each anonymous
   * Provider creates them through its reference to the enclosing component.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.activitySubcomponentBuilderProvider =
        new Provider<DefaultActivityInstanceModule_Activity.ActivitySubcomponent.Builder>() {
          @Override
          public DefaultActivityInstanceModule_Activity.ActivitySubcomponent.Builder get() {
            // Returns a new builder on every call, because a builder holds the one seed it is
            // given until build.
            return new ActivitySubcomponentBuilder();
          }
        };
    this.broadcastReceiverSubcomponentBuilderProvider =
        new Provider<DefaultBroadcastReceiverInstanceModule_BroadcastReceiver
          .BroadcastReceiverSubcomponent.Builder>() {
          @Override
          public DefaultBroadcastReceiverInstanceModule_BroadcastReceiver
                  .BroadcastReceiverSubcomponent.Builder get() {
            return new BroadcastReceiverSubcomponentBuilder();
          }
        };
    this.fragmentSubcomponentBuilderProvider =
        new Provider<DefaultFragmentInstanceModule_Fragment.FragmentSubcomponent.Builder>() {
          @Override
          public DefaultFragmentInstanceModule_Fragment.FragmentSubcomponent.Builder get() {
            // The DFIM_F builder serves android.app.Fragment.
            return new DFIM_F_FragmentSubcomponentBuilder();
          }
        };
    this.serviceSubcomponentBuilderProvider =
        new Provider<DeafultServiceInstanceModule_Service.ServiceSubcomponent.Builder>() {
          @Override
          public DeafultServiceInstanceModule_Service.ServiceSubcomponent.Builder get() {
            return new ServiceSubcomponentBuilder();
          }
        };
    this.contentProviderSubcomponentBuilderProvider =
        new Provider<DefaultContentProviderInstanceModule_ContentProvider.ContentProviderSubcomponent
                .Builder>() {
          @Override
          public DefaultContentProviderInstanceModule_ContentProvider.ContentProviderSubcomponent
                  .Builder get() {
            return new ContentProviderSubcomponentBuilder();
          }
        };
    this.fragmentSubcomponentBuilderProvider2 =
        new Provider<DefaultSupportFragmentInstanceModule_SupportFragment.FragmentSubcomponent
                .Builder>() {
          @Override
          public DefaultSupportFragmentInstanceModule_SupportFragment.FragmentSubcomponent
                  .Builder get() {
            // The DSFIM_SF builder serves androidx.fragment.app.Fragment.
            return new DSFIM_SF_FragmentSubcomponentBuilder();
          }
        };
  }

  /**
   * Implements AndroidInjector<DaggerApplication>. The helper returns the same instance, and that
   * return value is not needed here.
   */
  @Override
  public void inject(DaggerApplication daggerApplication) {
    injectDaggerApplication(daggerApplication);
  }

  /**
   * Sets every injector field the application exposes. The parameter is the support
   * DaggerApplication, which extends the dagger.android one, so the MembersInjector classes of
   * both packages apply to it.
   */
  private DaggerApplication injectDaggerApplication(DaggerApplication instance) {
    // The map has a single entry, keyed by Activity.class itself. The builder is an
    // AndroidInjector.Builder and so an AndroidInjector.Factory, but generics would reject a
    // provider of the concrete builder as Provider<AndroidInjector.Factory<? extends Activity>>.
    // The raw Provider cast gets past that check.
    DaggerApplication_MembersInjector.injectActivityInjector(
        instance,
            DispatchingAndroidInjector_Factory.<Activity>newDispatchingAndroidInjector(
                Collections.
                        <Class<? extends Activity>, Provider<AndroidInjector.Factory
                                <? extends Activity>>>singletonMap(
                                Activity.class, (Provider) activitySubcomponentBuilderProvider)));
    // Same construction for BroadcastReceiver, using that type's provider.
    DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(
        instance,
            DispatchingAndroidInjector_Factory.<BroadcastReceiver>newDispatchingAndroidInjector(
                Collections.
                        <
                        Class<? extends BroadcastReceiver>,
                        Provider<AndroidInjector.Factory<? extends BroadcastReceiver>>
                        >singletonMap(
                                BroadcastReceiver.class,
                                (Provider) broadcastReceiverSubcomponentBuilderProvider)));
    // The framework Fragment injector uses the DFIM_F provider, not the androidx one.
    DaggerApplication_MembersInjector.injectFragmentInjector(
        instance,
            DispatchingAndroidInjector_Factory.<Fragment>newDispatchingAndroidInjector(
                Collections.
                        <Class<? extends Fragment>, Provider<AndroidInjector.Factory
                                <? extends Fragment>>>singletonMap(
                                Fragment.class, (Provider) fragmentSubcomponentBuilderProvider)));
    // Service injector, built from the Service provider.
    DaggerApplication_MembersInjector.injectServiceInjector(
        instance,
            DispatchingAndroidInjector_Factory.<Service>newDispatchingAndroidInjector(
                Collections.
                        <Class<? extends Service>, Provider<AndroidInjector.Factory
                                <? extends Service>>>singletonMap(
                                Service.class, (Provider) serviceSubcomponentBuilderProvider)));
    // ContentProvider injector, built from the ContentProvider provider.
    DaggerApplication_MembersInjector.injectContentProviderInjector(
        instance,
            DispatchingAndroidInjector_Factory.<ContentProvider>newDispatchingAndroidInjector(
                Collections.
                        <Class<? extends ContentProvider>, Provider<AndroidInjector.Factory
                                <? extends ContentProvider>>>singletonMap(
                                ContentProvider.class,
                                (Provider) contentProviderSubcomponentBuilderProvider)));
    // Records on the instance that members injection has run; DaggerApplication reads this flag
    // after it calls its application injector.
    DaggerApplication_MembersInjector.injectSetInjected(instance);
    // This class is fully qualified because the support package's MembersInjector has the same
    // simple name as the imported one. The androidx Fragment injector is set last, after the flag.
    dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(
        instance,
            DispatchingAndroidInjector_Factory.<androidx.fragment.app.Fragment>
                    newDispatchingAndroidInjector(
                Collections.
                        <Class<? extends androidx.fragment.app.Fragment>, Provider<AndroidInjector.Factory
                                <? extends androidx.fragment.app.Fragment>>>singletonMap(
                                        androidx.fragment.app.Fragment.class, (Provider)
                                                fragmentSubcomponentBuilderProvider2)));
    return instance;
  }

  /**
   * Has no setters, because the component depends on no modules that carry state.
   */
  public static final class Builder {
    private Builder() {}

    public DefaultApplicationComponent build() {
      return new DaggerDefaultApplicationComponent(this);
    }
  }

  /**
   * Stateful builder: seedInstance has to run before build. AndroidInjector.Builder's create calls
   * the two in that order.
   */
  private final class ActivitySubcomponentBuilder
      extends DefaultActivityInstanceModule_Activity.ActivitySubcomponent.Builder {
    private Activity seedInstance;

    @Override
    public void seedInstance(Activity seedInstance) {
      // A null seed throws NullPointerException here, before build is ever reached.
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public DefaultActivityInstanceModule_Activity.ActivitySubcomponent build() {
      // Building without a seed fails, for example with the message "android.app.Activity must be
      // set".
      if (seedInstance == null) {
        throw new IllegalStateException(Activity.class.getCanonicalName() + " must be set");
      }
      return new ActivitySubcomponentImpl(this);
    }
  }

  /**
   * Same seed-then-build contract for BroadcastReceiver; an unseeded build reports
   * "android.content.BroadcastReceiver must be set".
   */
  private final class BroadcastReceiverSubcomponentBuilder
      extends DefaultBroadcastReceiverInstanceModule_BroadcastReceiver.BroadcastReceiverSubcomponent.Builder {
    private BroadcastReceiver seedInstance;

    @Override
    public void seedInstance(BroadcastReceiver seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public DefaultBroadcastReceiverInstanceModule_BroadcastReceiver.BroadcastReceiverSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(BroadcastReceiver.class.getCanonicalName() + " must be set");
      }
      return new BroadcastReceiverSubcomponentImpl(this);
    }
  }

  /**
   * Builder for android.app.Fragment; an unseeded build reports "android.app.Fragment must be
   * set".
   */
  private final class DFIM_F_FragmentSubcomponentBuilder
      extends DefaultFragmentInstanceModule_Fragment.FragmentSubcomponent.Builder {
    private Fragment seedInstance;

    @Override
    public void seedInstance(Fragment seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public DefaultFragmentInstanceModule_Fragment.FragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(Fragment.class.getCanonicalName() + " must be set");
      }
      return new DFIM_F_FragmentSubcomponentImpl(this);
    }
  }

  /**
   * Builder for Service; an unseeded build reports "android.app.Service must be set".
   */
  private final class ServiceSubcomponentBuilder
      extends DeafultServiceInstanceModule_Service.ServiceSubcomponent.Builder {
    private Service seedInstance;

    @Override
    public void seedInstance(Service seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public DeafultServiceInstanceModule_Service.ServiceSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(Service.class.getCanonicalName() + " must be set");
      }
      return new ServiceSubcomponentImpl(this);
    }
  }

  /**
   * Builder for ContentProvider; an unseeded build reports "android.content.ContentProvider must
   * be set".
   */
  private final class ContentProviderSubcomponentBuilder
      extends DefaultContentProviderInstanceModule_ContentProvider.ContentProviderSubcomponent.Builder {
    private ContentProvider seedInstance;

    @Override
    public void seedInstance(ContentProvider seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public DefaultContentProviderInstanceModule_ContentProvider.ContentProviderSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(ContentProvider.class.getCanonicalName() + " must be set");
      }
      return new ContentProviderSubcomponentImpl(this);
    }
  }

  /**
   * Builder for androidx fragments; the seed type is androidx.fragment.app.Fragment, not the
   * framework class.
   */
  private final class DSFIM_SF_FragmentSubcomponentBuilder
      extends DefaultSupportFragmentInstanceModule_SupportFragment.FragmentSubcomponent.Builder {
    private androidx.fragment.app.Fragment seedInstance;

    @Override
    public void seedInstance(androidx.fragment.app.Fragment seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }

    @Override
    public DefaultSupportFragmentInstanceModule_SupportFragment.FragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(androidx.fragment.app.Fragment.class.getCanonicalName() + " must be set");
      }
      return new DSFIM_SF_FragmentSubcomponentImpl(this);
    }
  }

  /**
   * One subcomponent is built per dispatched Activity. It declares no bindings, and inject has an
   * empty body, so the activity is left as it was.
   */
  private final class ActivitySubcomponentImpl
      implements DefaultActivityInstanceModule_Activity.ActivitySubcomponent {
    private ActivitySubcomponentImpl(ActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(Activity activity) {
    }
  }

  /**
   * Built per BroadcastReceiver; its inject has an empty body.
   */
  private final class BroadcastReceiverSubcomponentImpl
      implements DefaultBroadcastReceiverInstanceModule_BroadcastReceiver.BroadcastReceiverSubcomponent {
    private BroadcastReceiverSubcomponentImpl(BroadcastReceiverSubcomponentBuilder builder) {}

    @Override
    public void inject(BroadcastReceiver receiver) {
    }
  }

  /**
   * Built per framework Fragment; its inject has an empty body.
   */
  private final class DFIM_F_FragmentSubcomponentImpl
      implements DefaultFragmentInstanceModule_Fragment.FragmentSubcomponent {
    private DFIM_F_FragmentSubcomponentImpl(DFIM_F_FragmentSubcomponentBuilder builder) {}

    @Override
    public void inject(Fragment fragment) {
    }
  }

  /**
   * Built per Service; its inject has an empty body.
   */
  private final class ServiceSubcomponentImpl
      implements DeafultServiceInstanceModule_Service.ServiceSubcomponent {
    private ServiceSubcomponentImpl(ServiceSubcomponentBuilder builder) {}

    @Override
    public void inject(Service service) {
    }
  }

  /**
   * Built per ContentProvider; its inject has an empty body.
   */
  private final class ContentProviderSubcomponentImpl
      implements DefaultContentProviderInstanceModule_ContentProvider.ContentProviderSubcomponent {
    private ContentProviderSubcomponentImpl(ContentProviderSubcomponentBuilder builder) {}

    @Override
    public void inject(ContentProvider provider) {
    }
  }

  /**
   * Built per androidx Fragment; its inject has an empty body.
   */
  private final class DSFIM_SF_FragmentSubcomponentImpl
      implements DefaultSupportFragmentInstanceModule_SupportFragment.FragmentSubcomponent {
    private DSFIM_SF_FragmentSubcomponentImpl(DSFIM_SF_FragmentSubcomponentBuilder builder) {}

    @Override
    public void inject(androidx.fragment.app.Fragment fragment) {
    }
  }
}
