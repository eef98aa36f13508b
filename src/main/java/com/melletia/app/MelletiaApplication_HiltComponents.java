/*
 * Defines the app's Dagger component tree: SingletonC is the @Singleton root that lists the
 * app-wide modules, and each nested subcomponent serves a narrower Android scope beneath it.
 * Parent-child links come only from the small builder modules: the module's subcomponents
 * attribute makes the child a subcomponent of whichever component installs that module, and its
 * @Binds exposes the child's Builder under the matching Hilt builder type. The resulting chain
 * runs SingletonC to ActivityRetainedC and ServiceC, ActivityRetainedC to ActivityC and
 * ViewModelC, ActivityC to FragmentC and ViewC, and FragmentC to ViewWithFragmentC. Each abstract
 * class only declares its modules and the entry-point and injector interfaces it implements, and
 * Dagger supplies the implementations.
 */
package com.melletia.app;

import com.melletia.app.admin.AdminHiltModule;
import com.melletia.app.admin.AdminViewModel_HiltModules;
import com.melletia.app.admin.DeveloperViewModel_HiltModules;
import com.melletia.app.billing.BillingHiltModule;
import com.melletia.app.billing.BillingViewModel_HiltModules;
import com.melletia.app.billing.FeedbackViewModel_HiltModules;
import com.melletia.app.call.CallHiltModule;
import com.melletia.app.call.CallService_GeneratedInjector;
import com.melletia.app.call.CallViewModel_HiltModules;
import com.melletia.app.canary.CanaryHiltModule;
import com.melletia.app.canary.CanaryViewModel_HiltModules;
import com.melletia.app.conference.ConferenceApiModule;
import com.melletia.app.conference.ConferenceService_GeneratedInjector;
import com.melletia.app.conference.ConferenceViewModel_HiltModules;
import com.melletia.app.crypto.signal.PreKeyReplenishWorker;
import com.melletia.app.crypto.signal.SignalHiltModule;
import com.melletia.app.debug.SeedDataViewModel_HiltModules;
import com.melletia.app.di.DatabaseModule;
import com.melletia.app.di.DebugLogModule;
import com.melletia.app.di.NetworkModule;
import com.melletia.app.di.PreferencesModule;
import com.melletia.app.group.GroupApiModule;
import com.melletia.app.group.GroupMuteEntryPoint;
import com.melletia.app.group.GroupMuteRepositoryModule;
import com.melletia.app.group.GroupSenderKeyHookModule;
import com.melletia.app.group.GroupViewModel_HiltModules;
import com.melletia.app.location.LocationHiltModule;
import com.melletia.app.location.LocationViewModel_HiltModules;
import com.melletia.app.media.MediaHiltModule;
import com.melletia.app.media.MediaRepositoryModule;
import com.melletia.app.panic.PanicHiltModule;
import com.melletia.app.panic.PanicViewModel_HiltModules;
import com.melletia.app.panic.PinViewModel_HiltModules;
import com.melletia.app.paranoid.ParanoidHiltModule;
import com.melletia.app.paranoid.ParanoidViewModel_HiltModules;
import com.melletia.app.profile.ProfileHiltModule;
import com.melletia.app.profile.ProfileViewModel_HiltModules;
import com.melletia.app.push.MelletiaNtfyService_GeneratedInjector;
import com.melletia.app.push.NtfyHiltModule;
import com.melletia.app.queue.MessageQueueWorker;
import com.melletia.app.socket.SocketHiltModule;
import com.melletia.app.suggestions.SuggestionsHiltModule;
import com.melletia.app.suggestions.SuggestionsViewModel_HiltModules;
import com.melletia.app.ui.navigation.DeepLinkHandlerEntryPoint;
import com.melletia.app.ui.screens.contacts.SafetyNumberViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.AuthViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.BackupViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.CallsViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.ChatViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.ContactDiscoveryViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.ContactRequestsViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.ContactsViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.ConversationsViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.DebugLogsViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.GroupInviteViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.InviteAcceptViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.NewConversationViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.OAuthCallbackViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.OnboardingViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.PhoneLoginViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.SessionsViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.SettingsViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.TwoFactorSetupViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class MelletiaApplication_HiltComponents {
  /**
   * Private constructor: the class only groups nested types and is never instantiated.
   */
  private MelletiaApplication_HiltComponents() {
  }

  /**
   * Installed in SingletonC, which makes ServiceC a child of the singleton scope; SingletonC
   * implements ServiceComponentManager.ServiceComponentBuilderEntryPoint, which is how a
   * ServiceComponentBuilder gets requested.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed only in SingletonC, so ActivityRetainedC is a direct child of the root. SingletonC's
   * ActivityRetainedComponentBuilderEntryPoint wrapper is the accessor through which this bound
   * builder is reached.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Without this binding or the subcomponents entry, no retained component can be built, and
     * ViewModelC, which hangs below ActivityRetainedC, would become unreachable as well.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so every ActivityC is built from a retained component and can
   * see its bindings; ActivityRetainedC exposes the builder through
   * ActivityComponentManager.ActivityComponentBuilderEntryPoint.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in ActivityC rather than FragmentC, so ViewC hangs off the activity; the
   * fragment-level view component is ViewWithFragmentC, which is attached under FragmentC instead.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, which places ViewModelC beside ActivityC rather than under it,
   * so ViewModels can draw on retained and singleton bindings but not on activity ones.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC; ActivityC also implements
   * FragmentComponentManager.FragmentComponentBuilderEntryPoint, the accessor through which this
   * bound builder is fetched.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed only in FragmentC, so a ViewWithFragmentC can be built only where a fragment
   * component exists; FragmentC exposes the builder through
   * ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Component(
      modules = {
          AdminHiltModule.class,
          ApplicationContextModule.class,
          BillingHiltModule.class,
          CallHiltModule.class,
          CanaryHiltModule.class,
          ConferenceApiModule.class,
          DatabaseModule.class,
          DebugLogModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          GroupApiModule.class,
          GroupMuteRepositoryModule.class,
          GroupSenderKeyHookModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          LocationHiltModule.class,
          MediaHiltModule.class,
          MediaRepositoryModule.class,
          NetworkModule.class,
          NtfyHiltModule.class,
          PanicHiltModule.class,
          ParanoidHiltModule.class,
          PreferencesModule.class,
          ProfileHiltModule.class,
          SignalHiltModule.class,
          SocketHiltModule.class,
          SuggestionsHiltModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements AppEntryPoints.ParanoidWipeEntryPoint,
      AppEntryPoints.WiringEntryPoint,
      MelletiaApplication_GeneratedInjector,
      PreKeyReplenishWorker.WorkerEntryPoint,
      MessageQueueWorker.WorkerEntryPoint,
      DeepLinkHandlerEntryPoint,
      GroupMuteEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Retained-scope child of SingletonC that owns ActivityCBuilderModule and
   * ViewModelCBuilderModule, so both activity and ViewModel components are built from it. The
   * lifecycle and SavedStateHandle wrapper modules installed here are visible to ViewModelC as its
   * child. The same 34 ViewModels appear here as KeyModules and in ViewModelC as BindsModules, so
   * adding or removing a ViewModel means keeping both lists in step.
   */
  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          AdminViewModel_HiltModules.KeyModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          BackupViewModel_HiltModules.KeyModule.class,
          BillingViewModel_HiltModules.KeyModule.class,
          CallViewModel_HiltModules.KeyModule.class,
          CallsViewModel_HiltModules.KeyModule.class,
          CanaryViewModel_HiltModules.KeyModule.class,
          ChatViewModel_HiltModules.KeyModule.class,
          ConferenceViewModel_HiltModules.KeyModule.class,
          ContactDiscoveryViewModel_HiltModules.KeyModule.class,
          ContactRequestsViewModel_HiltModules.KeyModule.class,
          ContactsViewModel_HiltModules.KeyModule.class,
          ConversationsViewModel_HiltModules.KeyModule.class,
          DebugLogsViewModel_HiltModules.KeyModule.class,
          DeveloperViewModel_HiltModules.KeyModule.class,
          FeedbackViewModel_HiltModules.KeyModule.class,
          GroupInviteViewModel_HiltModules.KeyModule.class,
          GroupViewModel_HiltModules.KeyModule.class,
          InviteAcceptViewModel_HiltModules.KeyModule.class,
          LocationViewModel_HiltModules.KeyModule.class,
          NewConversationViewModel_HiltModules.KeyModule.class,
          OAuthCallbackViewModel_HiltModules.KeyModule.class,
          OnboardingViewModel_HiltModules.KeyModule.class,
          PanicViewModel_HiltModules.KeyModule.class,
          ParanoidViewModel_HiltModules.KeyModule.class,
          PhoneLoginViewModel_HiltModules.KeyModule.class,
          PinViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          SafetyNumberViewModel_HiltModules.KeyModule.class,
          SeedDataViewModel_HiltModules.KeyModule.class,
          SessionsViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          SuggestionsViewModel_HiltModules.KeyModule.class,
          TwoFactorSetupViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Empty builder: it inherits its methods from ActivityRetainedComponentBuilder and is exposed
    // under that type by the @Binds in ActivityRetainedCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Service-scoped child of SingletonC with no modules of its own, so services see only singleton
   * bindings. The three service injector interfaces it implements are the field-injection hooks
   * for CallService, ConferenceService and MelletiaNtfyService.
   */
  @Subcomponent
  public abstract static class ServiceC implements CallService_GeneratedInjector,
      ConferenceService_GeneratedInjector,
      MelletiaNtfyService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * Exposed as ServiceComponentBuilder through ServiceCBuilderModule; it adds no methods of its
     * own.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC that injects MainActivity through MainActivity_GeneratedInjector.
   * The DefaultViewModelFactories and HiltViewModelFactory entry points are the accessors
   * activities use to obtain ViewModel factories, and the two builder modules hang FragmentC and
   * ViewC below it.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Reached as an ActivityComponentBuilder through the binding in ActivityCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * ViewModel component, built under ActivityRetainedC. Its BindsModule list must name the same
   * ViewModels as the KeyModule list there. HiltViewModelFactory.ViewModelFactoriesEntryPoint is
   * the accessor through which the factory reads the ViewModels bound here.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          AdminViewModel_HiltModules.BindsModule.class,
          AuthViewModel_HiltModules.BindsModule.class,
          BackupViewModel_HiltModules.BindsModule.class,
          BillingViewModel_HiltModules.BindsModule.class,
          CallViewModel_HiltModules.BindsModule.class,
          CallsViewModel_HiltModules.BindsModule.class,
          CanaryViewModel_HiltModules.BindsModule.class,
          ChatViewModel_HiltModules.BindsModule.class,
          ConferenceViewModel_HiltModules.BindsModule.class,
          ContactDiscoveryViewModel_HiltModules.BindsModule.class,
          ContactRequestsViewModel_HiltModules.BindsModule.class,
          ContactsViewModel_HiltModules.BindsModule.class,
          ConversationsViewModel_HiltModules.BindsModule.class,
          DebugLogsViewModel_HiltModules.BindsModule.class,
          DeveloperViewModel_HiltModules.BindsModule.class,
          FeedbackViewModel_HiltModules.BindsModule.class,
          GroupInviteViewModel_HiltModules.BindsModule.class,
          GroupViewModel_HiltModules.BindsModule.class,
          InviteAcceptViewModel_HiltModules.BindsModule.class,
          LocationViewModel_HiltModules.BindsModule.class,
          NewConversationViewModel_HiltModules.BindsModule.class,
          OAuthCallbackViewModel_HiltModules.BindsModule.class,
          OnboardingViewModel_HiltModules.BindsModule.class,
          PanicViewModel_HiltModules.BindsModule.class,
          ParanoidViewModel_HiltModules.BindsModule.class,
          PhoneLoginViewModel_HiltModules.BindsModule.class,
          PinViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          SafetyNumberViewModel_HiltModules.BindsModule.class,
          SeedDataViewModel_HiltModules.BindsModule.class,
          SessionsViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SuggestionsViewModel_HiltModules.BindsModule.class,
          TwoFactorSetupViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Reached as a ViewModelComponentBuilder through ViewModelCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * No modules: a ViewC sees only what its ActivityC parent and the components above it provide.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Exposed as ViewComponentBuilder through ViewCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Child of ActivityC that adds no bindings beyond the builder module for ViewWithFragmentC.
   * DefaultViewModelFactories.FragmentEntryPoint is the accessor fragments use to obtain ViewModel
   * factories.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Exposed as FragmentComponentBuilder through FragmentCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Deepest component, below FragmentC, with no modules, so it reaches fragment, activity,
   * retained and singleton bindings only through its parent chain.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Exposed as ViewWithFragmentComponentBuilder through ViewWithFragmentCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
