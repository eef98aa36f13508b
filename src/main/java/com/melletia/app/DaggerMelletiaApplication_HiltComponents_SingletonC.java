/*
 * Builds the app's object graph for Hilt. A static builder takes the ApplicationContextModule and
 * creates SingletonCImpl, which holds one lazily built, cached instance of each app-wide object,
 * from the database and HTTP stack to repositories, Signal helpers and socket classes. Scoped
 * components form a chain below it: the retained, activity, fragment and view components, plus
 * ViewModel and service components. Each of them keeps references to its parents and takes shared
 * objects from SingletonCImpl. SwitchingProvider classes build objects on demand by switching on
 * an integer id: the singleton ones are wrapped in DoubleCheck and build once, while the ViewModel
 * ones build a new object on each get().
 */
package com.melletia.app;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.melletia.app.admin.AdminApi;
import com.melletia.app.admin.AdminHiltModule_ProvideAdminApiFactory;
import com.melletia.app.admin.AdminHiltModule_ProvideAnalyticsApiFactory;
import com.melletia.app.admin.AdminHiltModule_ProvideAuditApiFactory;
import com.melletia.app.admin.AdminHiltModule_ProvideDeveloperApiFactory;
import com.melletia.app.admin.AnalyticsApi;
import com.melletia.app.admin.AnalyticsRepository;
import com.melletia.app.admin.AnalyticsViewModel;
import com.melletia.app.admin.AnalyticsViewModel_HiltModules;
import com.melletia.app.admin.AnalyticsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.admin.AnalyticsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.admin.AuditApi;
import com.melletia.app.admin.AuditRepository;
import com.melletia.app.admin.AuditViewModel;
import com.melletia.app.admin.AuditViewModel_HiltModules;
import com.melletia.app.admin.AuditViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.admin.AuditViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.admin.AdminRepository;
import com.melletia.app.admin.AdminViewModel;
import com.melletia.app.admin.AdminViewModel_HiltModules;
import com.melletia.app.admin.AdminViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.admin.AdminViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.admin.DeveloperApi;
import com.melletia.app.admin.DeveloperRepository;
import com.melletia.app.admin.DeveloperViewModel;
import com.melletia.app.admin.DeveloperViewModel_HiltModules;
import com.melletia.app.admin.DeveloperViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.admin.DeveloperViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.auth.DeepLinkHandler;
import com.melletia.app.auth.OAuthCallbackHandler;
import com.melletia.app.backup.BackupManager;
import com.melletia.app.backup.SignalKeyBackup;
import com.melletia.app.billing.BillingApi;
import com.melletia.app.billing.BillingHiltModule_ProvideBillingApiFactory;
import com.melletia.app.billing.BillingRepository;
import com.melletia.app.billing.BillingViewModel;
import com.melletia.app.billing.BillingViewModel_HiltModules;
import com.melletia.app.billing.BillingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.billing.BillingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.billing.FeedbackViewModel;
import com.melletia.app.billing.FeedbackViewModel_HiltModules;
import com.melletia.app.billing.FeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.billing.FeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.call.AudioDeviceRouter;
import com.melletia.app.call.CallApi;
import com.melletia.app.call.CallHiltModule_Companion_ProvideCallApiFactory;
import com.melletia.app.call.CallRepository;
import com.melletia.app.call.CallService;
import com.melletia.app.call.CallService_MembersInjector;
import com.melletia.app.call.CallViewModel;
import com.melletia.app.call.CallViewModel_HiltModules;
import com.melletia.app.call.CallViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.call.CallViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.call.DefaultTickerProvider;
import com.melletia.app.call.QualityMonitor;
import com.melletia.app.call.SignalingClient;
import com.melletia.app.call.WebRTCManager;
import com.melletia.app.canary.CanaryApi;
import com.melletia.app.canary.CanaryHiltModule_ProvideCanaryApiFactory;
import com.melletia.app.canary.CanaryViewModel;
import com.melletia.app.canary.CanaryViewModel_HiltModules;
import com.melletia.app.canary.CanaryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.canary.CanaryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.conference.ConferenceApi;
import com.melletia.app.conference.ConferenceApiModule_ProvideConferenceApiFactory;
import com.melletia.app.conference.ConferenceApiModule_ProvideConferenceSocketEventBusFactory;
import com.melletia.app.conference.ConferenceRepository;
import com.melletia.app.conference.ConferenceService;
import com.melletia.app.conference.ConferenceSocketEventBusStub;
import com.melletia.app.conference.ConferenceViewModel;
import com.melletia.app.conference.ConferenceViewModel_HiltModules;
import com.melletia.app.conference.ConferenceViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.conference.ConferenceViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.conference.LiveKitManager;
import com.melletia.app.contacts.PhonebookSyncService;
import com.melletia.app.crypto.signal.GroupAesGcmHelper;
import com.melletia.app.crypto.signal.GroupSignalHelper;
import com.melletia.app.crypto.signal.PreKeyReplenisher;
import com.melletia.app.crypto.signal.SignalApi;
import com.melletia.app.crypto.signal.SignalHiltModule_ProvideSignalApiFactory;
import com.melletia.app.crypto.signal.SignalInitializer;
import com.melletia.app.crypto.signal.SignalKeyStore;
import com.melletia.app.crypto.signal.SignalSessionManager;
import com.melletia.app.crypto.signal.SignalTrustEventBus;
import com.melletia.app.data.local.SecurePreferences;
import com.melletia.app.data.preferences.UserPreferencesRepository;
import com.melletia.app.data.remote.SessionExpiredBus;
import com.melletia.app.data.remote.SessionExpiredWatcher;
import com.melletia.app.data.remote.api.AuthApi;
import com.melletia.app.data.remote.api.MelletiaApi;
import com.melletia.app.data.remote.api.UserPreferencesApi;
import com.melletia.app.data.repository.AuthRepository;
import com.melletia.app.data.repository.MelletiaRepository;
import com.melletia.app.db.MelletiaDatabase;
import com.melletia.app.db.dao.ContactDao;
import com.melletia.app.db.dao.ConversationDao;
import com.melletia.app.db.dao.DecryptedMessageCacheDao;
import com.melletia.app.db.dao.DraftDao;
import com.melletia.app.db.dao.MessageDao;
import com.melletia.app.db.dao.PendingMessageDao;
import com.melletia.app.debug.LogCollector;
import com.melletia.app.debug.SeedDataHelper;
import com.melletia.app.debug.SeedDataViewModel;
import com.melletia.app.debug.SeedDataViewModel_HiltModules;
import com.melletia.app.debug.SeedDataViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.debug.SeedDataViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.di.DatabaseModule_ProvideContactDaoFactory;
import com.melletia.app.di.DatabaseModule_ProvideConversationDaoFactory;
import com.melletia.app.di.DatabaseModule_ProvideDecryptedMessageCacheDaoFactory;
import com.melletia.app.di.DatabaseModule_ProvideDraftDaoFactory;
import com.melletia.app.di.DatabaseModule_ProvideMelletiaDatabaseFactory;
import com.melletia.app.di.DatabaseModule_ProvideMessageDaoFactory;
import com.melletia.app.di.DatabaseModule_ProvidePendingMessageDaoFactory;
import com.melletia.app.di.DebugLogModule_ProvideLogCollectorFactory;
import com.melletia.app.di.NetworkModule_ProvideAuthApiFactory;
import com.melletia.app.di.NetworkModule_ProvideCookieJarFactory;
import com.melletia.app.di.NetworkModule_ProvideMelletiaApiFactory;
import com.melletia.app.di.NetworkModule_ProvideGsonFactory;
import com.melletia.app.di.NetworkModule_ProvideOkHttpClientFactory;
import com.melletia.app.di.NetworkModule_ProvideRetrofitFactory;
import com.melletia.app.di.NetworkModule_ProvideSecurePreferencesFactory;
import com.melletia.app.di.NetworkModule_ProvideUserPreferencesApiFactory;
import com.melletia.app.di.PreferencesModule_ProvideUserPreferencesRepositoryFactory;
import com.melletia.app.group.GroupApi;
import com.melletia.app.group.GroupApiModule_ProvideGroupApiFactory;
import com.melletia.app.group.GroupMuteRepository;
import com.melletia.app.group.GroupMuteRepositoryModule_ProvideGroupMuteRepositoryFactory;
import com.melletia.app.group.GroupRepository;
import com.melletia.app.group.GroupViewModel;
import com.melletia.app.group.GroupViewModel_HiltModules;
import com.melletia.app.group.GroupViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.group.GroupViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.group.SignalGroupSenderKeyHook;
import com.melletia.app.location.LocationApi;
import com.melletia.app.location.LocationHiltModule_ProvideLocationApiFactory;
import com.melletia.app.location.LocationRepository;
import com.melletia.app.location.LocationSource;
import com.melletia.app.location.LocationViewModel;
import com.melletia.app.location.LocationViewModel_HiltModules;
import com.melletia.app.location.LocationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.location.LocationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.media.MediaApi;
import com.melletia.app.media.MediaCipher;
import com.melletia.app.media.MediaHiltModule_ProvideMediaApiFactory;
import com.melletia.app.media.MediaHiltModule_ProvideMediaCipherFactory;
import com.melletia.app.media.MediaRepository;
import com.melletia.app.media.MediaRepositoryModule_ProvideMediaRepositoryFactory;
import com.melletia.app.panic.PanicApi;
import com.melletia.app.panic.PanicHiltModule_ProvidePanicApiFactory;
import com.melletia.app.panic.PanicRepository;
import com.melletia.app.panic.PanicViewModel;
import com.melletia.app.panic.PanicViewModel_HiltModules;
import com.melletia.app.panic.PanicViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.panic.PanicViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.panic.ParanoidWipe;
import com.melletia.app.panic.PinViewModel;
import com.melletia.app.panic.PinViewModel_HiltModules;
import com.melletia.app.panic.PinViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.panic.PinViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.paranoid.ParanoidApi;
import com.melletia.app.paranoid.ParanoidHiltModule_ProvideParanoidApiFactory;
import com.melletia.app.paranoid.ParanoidRepository;
import com.melletia.app.paranoid.ParanoidStateObserver;
import com.melletia.app.paranoid.ParanoidViewModel;
import com.melletia.app.paranoid.ParanoidViewModel_HiltModules;
import com.melletia.app.paranoid.ParanoidViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.paranoid.ParanoidViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.profile.ProfileApi;
import com.melletia.app.profile.ProfileHiltModule_ProvideProfileApiFactory;
import com.melletia.app.profile.ProfileRepository;
import com.melletia.app.profile.ProfileViewModel;
import com.melletia.app.profile.ProfileViewModel_HiltModules;
import com.melletia.app.profile.ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.profile.ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.push.MelletiaNtfyService;
import com.melletia.app.push.MelletiaNtfyService_MembersInjector;
import com.melletia.app.push.NtfyHiltModule_ProvideNtfyOkHttpClientFactory;
import com.melletia.app.push.NtfyHiltModule_ProvideNtfyRepositoryFactory;
import com.melletia.app.push.NtfyRepository;
import com.melletia.app.socket.MelletiaSocket;
import com.melletia.app.socket.SocketConnectionManager;
import com.melletia.app.socket.SocketDbBridge;
import com.melletia.app.socket.SocketEventBus;
import com.melletia.app.socket.SocketEventParser;
import com.melletia.app.socket.SocketOutboundRelay;
import com.melletia.app.suggestions.SuggestionsApi;
import com.melletia.app.suggestions.SuggestionsHiltModule_ProvideSuggestionsApiFactory;
import com.melletia.app.suggestions.SuggestionsRepository;
import com.melletia.app.suggestions.SuggestionsViewModel;
import com.melletia.app.suggestions.SuggestionsViewModel_HiltModules;
import com.melletia.app.suggestions.SuggestionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.suggestions.SuggestionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.screens.contacts.InviteLinkDispatcher;
import com.melletia.app.ui.screens.contacts.SafetyNumberViewModel;
import com.melletia.app.ui.screens.contacts.SafetyNumberViewModel_HiltModules;
import com.melletia.app.ui.screens.contacts.SafetyNumberViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.screens.contacts.SafetyNumberViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.AuthViewModel;
import com.melletia.app.ui.viewmodel.AuthViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.BackupViewModel;
import com.melletia.app.ui.viewmodel.BackupViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.BackupViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.BackupViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.CallsViewModel;
import com.melletia.app.ui.viewmodel.CallsViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.CallsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.CallsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.ChatViewModel;
import com.melletia.app.ui.viewmodel.ChatViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.ContactDiscoveryViewModel;
import com.melletia.app.ui.viewmodel.ContactDiscoveryViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.ContactDiscoveryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.ContactDiscoveryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.ContactRequestsViewModel;
import com.melletia.app.ui.viewmodel.ContactRequestsViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.ContactRequestsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.ContactRequestsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.ContactsViewModel;
import com.melletia.app.ui.viewmodel.ContactsViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.ContactsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.ContactsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.ConversationsViewModel;
import com.melletia.app.ui.viewmodel.ConversationsViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.ConversationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.ConversationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.DebugLogsViewModel;
import com.melletia.app.ui.viewmodel.DebugLogsViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.DebugLogsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.DebugLogsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.GroupInviteViewModel;
import com.melletia.app.ui.viewmodel.GroupInviteViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.GroupInviteViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.GroupInviteViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.InviteAcceptViewModel;
import com.melletia.app.ui.viewmodel.InviteAcceptViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.InviteAcceptViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.InviteAcceptViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.NewConversationViewModel;
import com.melletia.app.ui.viewmodel.NewConversationViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.NewConversationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.NewConversationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.OAuthCallbackViewModel;
import com.melletia.app.ui.viewmodel.OAuthCallbackViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.OAuthCallbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.OAuthCallbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.OnboardingViewModel;
import com.melletia.app.ui.viewmodel.OnboardingViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.OnboardingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.PhoneLoginViewModel;
import com.melletia.app.ui.viewmodel.PhoneLoginViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.PhoneLoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.PhoneLoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.SessionsViewModel;
import com.melletia.app.ui.viewmodel.SessionsViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.SessionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.SessionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.SettingsViewModel;
import com.melletia.app.ui.viewmodel.SettingsViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.melletia.app.ui.viewmodel.TwoFactorSetupViewModel;
import com.melletia.app.ui.viewmodel.TwoFactorSetupViewModel_HiltModules;
import com.melletia.app.ui.viewmodel.TwoFactorSetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.melletia.app.ui.viewmodel.TwoFactorSetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class DaggerMelletiaApplication_HiltComponents_SingletonC {
  // The constructor is private, so the only way in is builder(). The class itself holds no state.
  // Every graph lives in the SingletonCImpl that Builder.build() returns.
  private DaggerMelletiaApplication_HiltComponents_SingletonC() {
  }

  // This is the entry point for creating the singleton component. Callers must set the
  // ApplicationContextModule before build(), because every binding that needs a Context reads it
  // from that module, starting with the database and SecurePreferences.
  public static Builder builder() {
    return new Builder();
  }

  // Collects the one required input of the singleton component. The graph does not reuse the
  // builder, and each build() call creates a separate SingletonCImpl with its own cached
  // providers. Two builds therefore give two MelletiaDatabase instances, two OkHttpClients and so
  // on, with nothing shared between them.
  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called. build() checks it rather than
     * assuming it.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Passing null fails here with a NullPointerException from Preconditions.checkNotNull, not
     * later at build(). Calling the method again replaces the module set earlier, and the builder
     * is returned for chaining.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Throws IllegalStateException if no module was set. Otherwise it returns a fresh
     * SingletonCImpl. That constructor only creates provider objects, so no database, preference
     * or network object exists until something calls get() on a provider or one of the component's
     * accessors.
     */
    public MelletiaApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  // Builder for the activity-retained component, handed out by
  // SingletonCImpl.retainedComponentBuilder(). The parent SingletonCImpl is fixed when the builder
  // is created, so every retained component built from one singleton component draws on the same
  // cached singletons.
  private static final class ActivityRetainedCBuilder implements MelletiaApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    /**
     * Required input. It stays null until the setter runs, and build() rejects a builder where it
     * is still null.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    /**
     * Rejects null at once, so build() only has to check that this setter was called at all.
     */
    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    /**
     * Throws IllegalStateException when savedStateHandleHolder(...) was never called. Each
     * successful build() makes a new ActivityRetainedCImpl with its own ActivityRetainedLifecycle
     * provider, while the SingletonCImpl reference is shared.
     */
    @Override
    public MelletiaApplication_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  // Builder for one activity's component, created by
  // ActivityRetainedCImpl.activityComponentBuilder(). It carries both parents, so the activity
  // component can reach singleton and retained bindings, and so can the fragment, view and
  // ViewModel builders it creates later.
  private static final class ActivityCBuilder implements MelletiaApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Null is rejected here with a NullPointerException, before build() is reached.
     */
    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    /**
     * Throws IllegalStateException when activity(...) was never called. Otherwise it wires a new
     * ActivityCImpl under the singleton and retained components this builder was created with.
     */
    @Override
    public MelletiaApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Builder for a fragment's component, created by ActivityCImpl.fragmentComponentBuilder(). It
  // holds all three ancestors, which lets FragmentCImpl pass ViewModel factory lookups to its
  // activity and hand the ancestors on to view-with-fragment builders.
  private static final class FragmentCBuilder implements MelletiaApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    /**
     * Requires fragment(...) to have been called. The resulting FragmentCImpl is tied to the
     * activity component this builder came from, so ViewModel lookups from the fragment go through
     * that activity.
     */
    @Override
    public MelletiaApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Builder for a view that lives inside a fragment, created by
  // FragmentCImpl.viewWithFragmentComponentBuilder(). It carries the full chain of four ancestor
  // components, so the view component sits below the fragment rather than directly below the
  // activity.
  private static final class ViewWithFragmentCBuilder implements MelletiaApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    /**
     * Throws IllegalStateException when no View was set. Otherwise it creates the component with
     * the four ancestors captured in the constructor.
     */
    @Override
    public MelletiaApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Builder for a view attached directly to an activity, created by
  // ActivityCImpl.viewComponentBuilder(). Unlike ViewWithFragmentCBuilder it has no fragment
  // ancestor, only the singleton, retained and activity components.
  private static final class ViewCBuilder implements MelletiaApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MelletiaApplication_HiltComponents.ViewC build() {
      // A missing View is reported as an IllegalStateException naming View, before any component
      // is created.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Builder for the per-ViewModel component. ActivityCImpl creates one for the Hilt ViewModel
  // factory and another from getViewModelComponentBuilder(), and both start with the same
  // singleton and retained parents. Both setters must be called before build().
  private static final class ViewModelCBuilder implements MelletiaApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * The handle set here is stored on ViewModelCImpl and passed to ChatViewModel, the only
     * ViewModel in this graph that takes a SavedStateHandle.
     */
    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    /**
     * Checks the handle first and then the lifecycle, so a builder missing both reports
     * SavedStateHandle. Each build gives a new ViewModelCImpl whose ViewModel providers are new
     * and uncached.
     */
    @Override
    public MelletiaApplication_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // Builder for a service component, created by SingletonCImpl.serviceComponentBuilder(). Services
  // sit directly under the singleton component, with no activity or retained parent, so they can
  // only draw on singleton bindings.
  private static final class ServiceCBuilder implements MelletiaApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public MelletiaApplication_HiltComponents.ServiceC build() {
      // Throws IllegalStateException when service(...) was never called, then creates a component
      // whose only parent is the singleton component.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Component for a view inside a fragment. It keeps references to each ancestor component and
  // defines no bindings of its own, so anything it supplies comes from those ancestors.
  private static final class ViewWithFragmentCImpl extends MelletiaApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }
  }

  // Component for one fragment. It holds its ancestors and a self reference, which it passes on as
  // the direct parent when it creates view builders.
  private static final class FragmentCImpl extends MelletiaApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    /**
     * Passes the call to the activity component, so ViewModels requested from a fragment are
     * checked against the same set of ViewModel classes as those of its activity. Each call still
     * builds a new factory, because the activity's method creates a new one every time.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Creates the builder for views hosted in this fragment, with this fragment component as their
     * direct parent.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  // Component for a view attached to an activity. It holds its ancestor components and has no
  // bindings of its own.
  private static final class ViewCImpl extends MelletiaApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  // Component for one activity. It supplies the inputs for the Hilt ViewModel factory, hands out
  // fragment, view and ViewModel builders, and injects MainActivity's fields from singleton
  // bindings.
  private static final class ActivityCImpl extends MelletiaApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Pairs the ViewModel key map with a new ViewModelCBuilder. Hilt's factory uses the keys to
     * decide whether a requested ViewModel class is one it must build, and uses the builder to
     * create a fresh ViewModelCImpl for that creation. A new factory, key map and builder are made
     * on every call.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Lists the 36 ViewModel classes this graph can build, keyed by class name, so the classes are
     * only resolved when a key is looked up. The list must match getHiltViewModelMap() in
     * ViewModelCImpl: a class accepted here as a Hilt ViewModel needs a provider there.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(34).put(AdminViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AdminViewModel_HiltModules.KeyModule.provide()).put(AnalyticsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AnalyticsViewModel_HiltModules.KeyModule.provide()).put(AuditViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AuditViewModel_HiltModules.KeyModule.provide()).put(AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AuthViewModel_HiltModules.KeyModule.provide()).put(BackupViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BackupViewModel_HiltModules.KeyModule.provide()).put(BillingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BillingViewModel_HiltModules.KeyModule.provide()).put(CallViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CallViewModel_HiltModules.KeyModule.provide()).put(CallsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CallsViewModel_HiltModules.KeyModule.provide()).put(CanaryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CanaryViewModel_HiltModules.KeyModule.provide()).put(ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChatViewModel_HiltModules.KeyModule.provide()).put(ConferenceViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ConferenceViewModel_HiltModules.KeyModule.provide()).put(ContactDiscoveryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ContactDiscoveryViewModel_HiltModules.KeyModule.provide()).put(ContactRequestsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ContactRequestsViewModel_HiltModules.KeyModule.provide()).put(ContactsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ContactsViewModel_HiltModules.KeyModule.provide()).put(ConversationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ConversationsViewModel_HiltModules.KeyModule.provide()).put(DebugLogsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DebugLogsViewModel_HiltModules.KeyModule.provide()).put(DeveloperViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DeveloperViewModel_HiltModules.KeyModule.provide()).put(FeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FeedbackViewModel_HiltModules.KeyModule.provide()).put(GroupInviteViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, GroupInviteViewModel_HiltModules.KeyModule.provide()).put(GroupViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, GroupViewModel_HiltModules.KeyModule.provide()).put(InviteAcceptViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, InviteAcceptViewModel_HiltModules.KeyModule.provide()).put(LocationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LocationViewModel_HiltModules.KeyModule.provide()).put(NewConversationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NewConversationViewModel_HiltModules.KeyModule.provide()).put(OAuthCallbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OAuthCallbackViewModel_HiltModules.KeyModule.provide()).put(OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OnboardingViewModel_HiltModules.KeyModule.provide()).put(PanicViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PanicViewModel_HiltModules.KeyModule.provide()).put(ParanoidViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ParanoidViewModel_HiltModules.KeyModule.provide()).put(PhoneLoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PhoneLoginViewModel_HiltModules.KeyModule.provide()).put(PinViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PinViewModel_HiltModules.KeyModule.provide()).put(ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileViewModel_HiltModules.KeyModule.provide()).put(SafetyNumberViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SafetyNumberViewModel_HiltModules.KeyModule.provide()).put(SeedDataViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SeedDataViewModel_HiltModules.KeyModule.provide()).put(SessionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SessionsViewModel_HiltModules.KeyModule.provide()).put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SettingsViewModel_HiltModules.KeyModule.provide()).put(SuggestionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SuggestionsViewModel_HiltModules.KeyModule.provide()).put(TwoFactorSetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TwoFactorSetupViewModel_HiltModules.KeyModule.provide()).build());
    }

    /**
     * Returns a new builder with nothing set yet. Callers must still set the SavedStateHandle and
     * the ViewModelLifecycle before build(), or build() throws.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Each call creates a builder tied to this activity, and the fragment component it builds gets
     * this component as its direct parent.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // Each call creates a builder for a view attached straight to this activity, with no
      // fragment between them.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Field injection for MainActivity. It receives the cached DeepLinkHandler, the same instance
     * that CallViewModel receives and SingletonCImpl.deepLinkHandler() returns. If nothing has
     * built the handler yet, this call builds OAuthCallbackHandler and InviteLinkDispatcher first.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * Returns the instance for chaining, although the public method does not use the return value.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectDeepLinkHandler(instance, singletonCImpl.deepLinkHandlerProvider.get());
      return instance;
    }
  }

  // Component for one ViewModel creation. Its constructor creates one SwitchingProvider per
  // ViewModel class, and getHiltViewModelMap() exposes them by class so Hilt can call the matching
  // get(). It keeps the SavedStateHandle from its builder for the ViewModels that need it.
  private static final class ViewModelCImpl extends MelletiaApplication_HiltComponents.ViewModelC {
    /**
     * Kept from the builder. Only the ChatViewModel case reads it.
     */
    private final SavedStateHandle savedStateHandle;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * These providers are not wrapped in DoubleCheck, so each get() constructs a new ViewModel.
     * Keeping one instance per screen is left to the androidx ViewModelStore that holds the
     * result. The arguments passed in are mostly cached singletons, so different ViewModels share
     * the same repositories.
     */
    private Provider<AdminViewModel> adminViewModelProvider;

    private Provider<AuthViewModel> authViewModelProvider;

    private Provider<BackupViewModel> backupViewModelProvider;

    private Provider<BillingViewModel> billingViewModelProvider;

    private Provider<CallViewModel> callViewModelProvider;

    private Provider<CallsViewModel> callsViewModelProvider;

    private Provider<CanaryViewModel> canaryViewModelProvider;

    private Provider<ChatViewModel> chatViewModelProvider;

    private Provider<ConferenceViewModel> conferenceViewModelProvider;

    private Provider<ContactDiscoveryViewModel> contactDiscoveryViewModelProvider;

    private Provider<ContactRequestsViewModel> contactRequestsViewModelProvider;

    private Provider<ContactsViewModel> contactsViewModelProvider;

    private Provider<ConversationsViewModel> conversationsViewModelProvider;

    private Provider<DebugLogsViewModel> debugLogsViewModelProvider;

    private Provider<DeveloperViewModel> developerViewModelProvider;

    private Provider<AnalyticsViewModel> analyticsViewModelProvider;

    private Provider<AuditViewModel> auditViewModelProvider;

    private Provider<FeedbackViewModel> feedbackViewModelProvider;

    private Provider<GroupInviteViewModel> groupInviteViewModelProvider;

    private Provider<GroupViewModel> groupViewModelProvider;

    private Provider<InviteAcceptViewModel> inviteAcceptViewModelProvider;

    private Provider<LocationViewModel> locationViewModelProvider;

    private Provider<NewConversationViewModel> newConversationViewModelProvider;

    private Provider<OAuthCallbackViewModel> oAuthCallbackViewModelProvider;

    private Provider<OnboardingViewModel> onboardingViewModelProvider;

    private Provider<PanicViewModel> panicViewModelProvider;

    private Provider<ParanoidViewModel> paranoidViewModelProvider;

    private Provider<PhoneLoginViewModel> phoneLoginViewModelProvider;

    private Provider<PinViewModel> pinViewModelProvider;

    private Provider<ProfileViewModel> profileViewModelProvider;

    private Provider<SafetyNumberViewModel> safetyNumberViewModelProvider;

    private Provider<SeedDataViewModel> seedDataViewModelProvider;

    private Provider<SessionsViewModel> sessionsViewModelProvider;

    private Provider<SettingsViewModel> settingsViewModelProvider;

    private Provider<SuggestionsViewModel> suggestionsViewModelProvider;

    private Provider<TwoFactorSetupViewModel> twoFactorSetupViewModelProvider;

    /**
     * Neither initialize method builds a ViewModel; they only assign provider objects. Splitting
     * the work in two and the order of the calls therefore do not change behaviour, and all fields
     * are set before the component is returned.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);
      initialize2(savedStateHandleParam, viewModelLifecycleParam);
    }

    /**
     * The ids set here (0 to 24) and in initialize2 (25 to 33, then 40 and 41) must match case
     * labels in SwitchingProvider.get(). An id with no case is not caught here; it fails with an
     * AssertionError only when get() is called.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.adminViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.authViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.backupViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.billingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.callViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.callsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.canaryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.chatViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.conferenceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.contactDiscoveryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.contactRequestsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.contactsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.conversationsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.debugLogsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.developerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.feedbackViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.groupInviteViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.groupViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.inviteAcceptViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.locationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.newConversationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.oAuthCallbackViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.onboardingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.panicViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.paranoidViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.phoneLoginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.pinViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.profileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.safetyNumberViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
      this.seedDataViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
      this.sessionsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 31);
      this.suggestionsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 32);
      this.twoFactorSetupViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 33);
      // AnalyticsViewModel and AuditViewModel use ids 40 and 41 rather than 34 and 35. The ids are
      // only case labels, so gaps are allowed as long as each provider's id has its own case.
      this.analyticsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 40);
      this.auditViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 41);
    }

    /**
     * Maps each ViewModel class name to its provider, with a raw cast from the Dagger Provider to
     * the javax.inject one. The field types already ensure each provider returns the ViewModel its
     * key names. The map is rebuilt on each call, but the providers are the same fields.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(34).put(AdminViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) adminViewModelProvider)).put(AnalyticsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) analyticsViewModelProvider)).put(AuditViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) auditViewModelProvider)).put(AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) authViewModelProvider)).put(BackupViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) backupViewModelProvider)).put(BillingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) billingViewModelProvider)).put(CallViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) callViewModelProvider)).put(CallsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) callsViewModelProvider)).put(CanaryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) canaryViewModelProvider)).put(ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) chatViewModelProvider)).put(ConferenceViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) conferenceViewModelProvider)).put(ContactDiscoveryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) contactDiscoveryViewModelProvider)).put(ContactRequestsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) contactRequestsViewModelProvider)).put(ContactsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) contactsViewModelProvider)).put(ConversationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) conversationsViewModelProvider)).put(DebugLogsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) debugLogsViewModelProvider)).put(DeveloperViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) developerViewModelProvider)).put(FeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) feedbackViewModelProvider)).put(GroupInviteViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) groupInviteViewModelProvider)).put(GroupViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) groupViewModelProvider)).put(InviteAcceptViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) inviteAcceptViewModelProvider)).put(LocationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) locationViewModelProvider)).put(NewConversationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) newConversationViewModelProvider)).put(OAuthCallbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) oAuthCallbackViewModelProvider)).put(OnboardingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) onboardingViewModelProvider)).put(PanicViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) panicViewModelProvider)).put(ParanoidViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) paranoidViewModelProvider)).put(PhoneLoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) phoneLoginViewModelProvider)).put(PinViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) pinViewModelProvider)).put(ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) profileViewModelProvider)).put(SafetyNumberViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) safetyNumberViewModelProvider)).put(SeedDataViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) seedDataViewModelProvider)).put(SessionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) sessionsViewModelProvider)).put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) settingsViewModelProvider)).put(SuggestionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) suggestionsViewModelProvider)).put(TwoFactorSetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) twoFactorSetupViewModelProvider)).build());
    }

    /**
     * Returns an empty map, so no ViewModel in this graph is registered for assisted creation.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Builds a ViewModel from its id. It holds the singleton component for shared dependencies and
     * the ViewModel component for per-creation values such as the SavedStateHandle. The retained
     * component is passed in as well but is not read by any case.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Set when the provider is created in initialize or initialize2 and never changed
       * afterwards. It selects exactly one case in get().
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case reads its dependencies from SingletonCImpl when get() runs, building any that
        // do not exist yet, so the first ViewModel of a kind can trigger a long chain of singleton
        // builds. Arguments are evaluated left to right, which fixes the order in which those
        // chains are built.
        switch (id) {
          case 0: // com.melletia.app.admin.AdminViewModel
          // The first creation builds AdminApi on the shared Retrofit and then AdminRepository.
          // Later creations reuse both.
          return (T) new AdminViewModel(singletonCImpl.adminRepositoryProvider.get());

          case 1: // com.melletia.app.ui.viewmodel.AuthViewModel
          // AuthRepository is shared with InviteAcceptViewModel, PhoneLoginViewModel,
          // SafetyNumberViewModel and TwoFactorSetupViewModel, so all of them call into one
          // object. On a cold graph its first build creates the eleven objects traced in
          // SingletonCImpl's SwitchingProvider.
          return (T) new AuthViewModel(singletonCImpl.authRepositoryProvider.get());

          case 2: // com.melletia.app.ui.viewmodel.BackupViewModel
          // BackupManager brings three DAOs fetched fresh from the database and SignalKeyBackup,
          // which wraps the shared Signal key store.
          return (T) new BackupViewModel(singletonCImpl.backupManagerProvider.get());

          case 3: // com.melletia.app.billing.BillingViewModel
          // This BillingRepository is the same instance FeedbackViewModel receives in case 15.
          return (T) new BillingViewModel(singletonCImpl.billingRepositoryProvider.get());

          case 4: // com.melletia.app.call.CallViewModel
          // Built in argument order: the CallRepository chain first, then WebRTCManager, then
          // SignalingClient, then QualityMonitor, which reuses those two. AudioDeviceRouter,
          // DefaultTickerProvider and DeepLinkHandler follow, and the MelletiaRepository chain
          // comes last. The WebRTCManager is the one CallService gets injected, and the
          // AudioDeviceRouter is the one ConferenceViewModel gets.
          return (T) new CallViewModel(singletonCImpl.callRepositoryProvider.get(), singletonCImpl.webRTCManagerProvider.get(), singletonCImpl.signalingClientProvider.get(), singletonCImpl.qualityMonitorProvider.get(), singletonCImpl.audioDeviceRouterProvider.get(), singletonCImpl.defaultTickerProvider.get(), singletonCImpl.deepLinkHandlerProvider.get(), singletonCImpl.melletiaRepositoryProvider.get());

          case 5: // com.melletia.app.ui.viewmodel.CallsViewModel
          // Takes only the shared MelletiaRepository. If that repository is not built yet, this
          // creation builds its full chain of nineteen singletons, traced at its case in
          // SingletonCImpl.
          return (T) new CallsViewModel(singletonCImpl.melletiaRepositoryProvider.get());

          case 6: // com.melletia.app.canary.CanaryViewModel
          // Receives the CanaryApi directly, with no repository between the API and the ViewModel.
          return (T) new CanaryViewModel(singletonCImpl.provideCanaryApiProvider.get());

          case 7: // com.melletia.app.ui.viewmodel.ChatViewModel
          // ChatViewModel is the only ViewModel here that takes the SavedStateHandle, read from
          // the enclosing ViewModelCImpl. Its four DAOs are fetched fresh from the shared database
          // on each creation, while the repository, bus, media repository, preferences and Gson
          // are cached singletons. It gets the application Context, not an Activity.
          return (T) new ChatViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.melletiaRepositoryProvider.get(), singletonCImpl.socketEventBusProvider.get(), singletonCImpl.provideMediaRepositoryProvider.get(), singletonCImpl.messageDao(), singletonCImpl.conversationDao(), singletonCImpl.draftDao(), singletonCImpl.pendingMessageDao(), singletonCImpl.provideSecurePreferencesProvider.get(), singletonCImpl.provideGsonProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Its first creation builds ConferenceRepository with ConferenceApi, then the conference
          // bus from the shared SocketEventBus and MelletiaSocket, then LiveKitManager. If
          // MelletiaRepository does not exist yet, its chain is built here too.
          case 8: // com.melletia.app.conference.ConferenceViewModel
          // ConferenceViewModel gets the same AudioDeviceRouter and MelletiaSocket instances as the
          // call and socket classes.
          return (T) new ConferenceViewModel(singletonCImpl.conferenceRepositoryProvider.get(), singletonCImpl.provideConferenceSocketEventBusProvider.get(), singletonCImpl.liveKitManagerProvider.get(), singletonCImpl.melletiaSocketProvider.get(), singletonCImpl.melletiaRepositoryProvider.get(), singletonCImpl.audioDeviceRouterProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 9: // com.melletia.app.ui.viewmodel.ContactDiscoveryViewModel
          // PhonebookSyncService already holds the shared MelletiaRepository, so this ViewModel
          // and the service refer to one repository. Building the service first means the
          // repository chain is built inside the service's case.
          return (T) new ContactDiscoveryViewModel(singletonCImpl.phonebookSyncServiceProvider.get(), singletonCImpl.melletiaRepositoryProvider.get());

          case 10: // com.melletia.app.ui.viewmodel.ContactRequestsViewModel
          // Takes only the shared MelletiaRepository.
          return (T) new ContactRequestsViewModel(singletonCImpl.melletiaRepositoryProvider.get());

          case 11: // com.melletia.app.ui.viewmodel.ContactsViewModel
          // ContactsViewModel takes the shared SocketEventBus and the InviteLinkDispatcher that
          // DeepLinkHandler also holds. It also gets the same LocationRepository and
          // LocationSource as LocationViewModel in case 19.
          return (T) new ContactsViewModel(singletonCImpl.melletiaRepositoryProvider.get(), singletonCImpl.socketEventBusProvider.get(), singletonCImpl.inviteLinkDispatcherProvider.get(), singletonCImpl.locationRepositoryProvider.get(), singletonCImpl.locationSourceProvider.get());

          case 12: // com.melletia.app.ui.viewmodel.ConversationsViewModel
          // Takes MelletiaRepository and a fresh DraftDao from the shared database. The DAO is
          // fetched again for each new ViewModel.
          return (T) new ConversationsViewModel(singletonCImpl.melletiaRepositoryProvider.get(), singletonCImpl.draftDao());

          case 13: // com.melletia.app.ui.viewmodel.DebugLogsViewModel
          // The LogCollector is the singleton that SingletonCImpl.logCollector() also returns.
          return (T) new DebugLogsViewModel(singletonCImpl.provideLogCollectorProvider.get());

          case 14: // com.melletia.app.admin.DeveloperViewModel
          // DeveloperRepository is built on first use, with its DeveloperApi on the shared
          // Retrofit.
          return (T) new DeveloperViewModel(singletonCImpl.developerRepositoryProvider.get());

          case 15: // com.melletia.app.billing.FeedbackViewModel
          return (T) new FeedbackViewModel(singletonCImpl.billingRepositoryProvider.get());

          case 16: // com.melletia.app.ui.viewmodel.GroupInviteViewModel
          // GroupInviteViewModel and GroupViewModel (case 17) share one GroupRepository. The
          // repository's first build also builds SignalGroupSenderKeyHook and, through it, the
          // SignalSessionManager chain.
          return (T) new GroupInviteViewModel(singletonCImpl.groupRepositoryProvider.get());

          case 17: // com.melletia.app.group.GroupViewModel
          // Besides the shared group repository, GroupViewModel gets the shared SecurePreferences
          // and MediaRepository.
          return (T) new GroupViewModel(singletonCImpl.groupRepositoryProvider.get(), singletonCImpl.provideSecurePreferencesProvider.get(), singletonCImpl.provideMediaRepositoryProvider.get());

          case 18: // com.melletia.app.ui.viewmodel.InviteAcceptViewModel
          // Shares AuthRepository with the other sign-in and account ViewModels.
          return (T) new InviteAcceptViewModel(singletonCImpl.authRepositoryProvider.get());

          case 19: // com.melletia.app.location.LocationViewModel
          // LocationRepository and LocationSource are the same instances ContactsViewModel
          // receives. SecurePreferences is the one shared across the graph.
          return (T) new LocationViewModel(singletonCImpl.locationRepositoryProvider.get(), singletonCImpl.locationSourceProvider.get(), singletonCImpl.provideSecurePreferencesProvider.get());

          case 20: // com.melletia.app.ui.viewmodel.NewConversationViewModel
          // Takes only the shared MelletiaRepository.
          return (T) new NewConversationViewModel(singletonCImpl.melletiaRepositoryProvider.get());

          case 21: // com.melletia.app.ui.viewmodel.OAuthCallbackViewModel
          // OAuthCallbackHandler is the instance DeepLinkHandler also holds, so this ViewModel and
          // the deep link path refer to one handler.
          return (T) new OAuthCallbackViewModel(singletonCImpl.oAuthCallbackHandlerProvider.get());

          case 22: // com.melletia.app.ui.viewmodel.OnboardingViewModel
          // OnboardingViewModel and SettingsViewModel (case 31) share one
          // UserPreferencesRepository.
          return (T) new OnboardingViewModel(singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 23: // com.melletia.app.panic.PanicViewModel
          // PanicViewModel and PinViewModel (case 26) share one PanicRepository.
          return (T) new PanicViewModel(singletonCImpl.panicRepositoryProvider.get());

          case 24: // com.melletia.app.paranoid.ParanoidViewModel
          // ParanoidRepository is also held by ParanoidStateObserver, so this ViewModel and the
          // observer work with the same repository.
          return (T) new ParanoidViewModel(singletonCImpl.paranoidRepositoryProvider.get());

          case 25: // com.melletia.app.ui.viewmodel.PhoneLoginViewModel
          // Another ViewModel on the shared AuthRepository.
          return (T) new PhoneLoginViewModel(singletonCImpl.authRepositoryProvider.get());

          case 26: // com.melletia.app.panic.PinViewModel
          // Gets the same PanicRepository as PanicViewModel, plus the shared SecurePreferences.
          return (T) new PinViewModel(singletonCImpl.panicRepositoryProvider.get(), singletonCImpl.provideSecurePreferencesProvider.get());

          case 27: // com.melletia.app.profile.ProfileViewModel
          // ProfileRepository is shared with SessionsViewModel (case 30). MediaRepository and
          // SecurePreferences are the graph-wide instances.
          return (T) new ProfileViewModel(singletonCImpl.profileRepositoryProvider.get(), singletonCImpl.provideMediaRepositoryProvider.get(), singletonCImpl.provideSecurePreferencesProvider.get());

          case 28: // com.melletia.app.ui.screens.contacts.SafetyNumberViewModel
          // Takes the same SignalKeyStore and SignalTrustEventBus that the key store itself was
          // built with, plus AuthRepository. Building AuthRepository reuses that key store rather
          // than making another.
          return (T) new SafetyNumberViewModel(singletonCImpl.signalKeyStoreProvider.get(), singletonCImpl.signalTrustEventBusProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 29: // com.melletia.app.debug.SeedDataViewModel
          // SeedDataHelper holds the shared MelletiaRepository, the one ChatViewModel and the
          // other conversation ViewModels also use.
          return (T) new SeedDataViewModel(singletonCImpl.seedDataHelperProvider.get());

          case 30: // com.melletia.app.ui.viewmodel.SessionsViewModel
          // Same ProfileRepository as ProfileViewModel.
          return (T) new SessionsViewModel(singletonCImpl.profileRepositoryProvider.get());

          case 31: // com.melletia.app.ui.viewmodel.SettingsViewModel
          // Same UserPreferencesRepository as OnboardingViewModel.
          return (T) new SettingsViewModel(singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 32: // com.melletia.app.suggestions.SuggestionsViewModel
          // SuggestionsRepository is built on first use, with its API on the shared Retrofit.
          return (T) new SuggestionsViewModel(singletonCImpl.suggestionsRepositoryProvider.get());

          case 33: // com.melletia.app.ui.viewmodel.TwoFactorSetupViewModel
          // Another ViewModel on the shared AuthRepository.
          return (T) new TwoFactorSetupViewModel(singletonCImpl.authRepositoryProvider.get());

          case 40: // com.melletia.app.admin.AnalyticsViewModel
          // Ids 40 and 41 match the two providers assigned at the end of initialize2.
          return (T) new AnalyticsViewModel(singletonCImpl.analyticsRepositoryProvider.get());

          case 41: // com.melletia.app.admin.AuditViewModel
          return (T) new AuditViewModel(singletonCImpl.auditRepositoryProvider.get());

          // Reached only by a provider created with an id that has no case. The error carries that
          // id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Component for one Android Service, directly under the singleton component. It performs field
  // injection for the service classes it supports, and every value it injects is a cached
  // singleton.
  private static final class ServiceCImpl extends MelletiaApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;
    }

    /**
     * Sets the NtfyRepository and GroupMuteRepository fields. The GroupMuteRepository is the same
     * one that SingletonCImpl.groupMuteRepository() returns.
     */
    @Override
    public void injectMelletiaNtfyService(MelletiaNtfyService melletiaNtfyService) {
      injectMelletiaNtfyService2(melletiaNtfyService);
    }

    /**
     * Gives CallService the singleton WebRTCManager, the same object CallViewModel and
     * QualityMonitor use, so the service and the call screen refer to one manager.
     */
    @Override
    public void injectCallService(CallService callService) {
      injectCallService2(callService);
    }

    @Override
    public void injectConferenceService(ConferenceService conferenceService) {
    }

    private CallService injectCallService2(CallService instance) {
      CallService_MembersInjector.injectWebRTCManager(instance, singletonCImpl.webRTCManagerProvider.get());
      return instance;
    }

    /**
     * The first injection builds NtfyRepository. That pulls in the ntfy OkHttpClient, which is
     * built from the main OkHttpClient, and Gson. GroupMuteRepository is then built from the
     * application Context.
     */
    private MelletiaNtfyService injectMelletiaNtfyService2(MelletiaNtfyService instance) {
      MelletiaNtfyService_MembersInjector.injectNtfyRepository(instance, singletonCImpl.provideNtfyRepositoryProvider.get());
      MelletiaNtfyService_MembersInjector.injectGroupMuteRepository(instance, singletonCImpl.provideGroupMuteRepositoryProvider.get());
      return instance;
    }
  }

  // Root component. Its fields are DoubleCheck-wrapped providers, one per app-wide binding, each
  // built on its first get() and reused afterwards. DAOs are the exception and are fetched from
  // the database on every request. Its public accessors let code outside injection reach selected
  // singletons, and it creates the retained and service component builders.
  private static final class SingletonCImpl extends MelletiaApplication_HiltComponents.SingletonC {
    /**
     * Source of the application Context. Every binding that takes a Context reads it through
     * ApplicationContextModule_ProvideContextFactory.provideContext.
     */
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * Every DAO accessor calls get() on this provider, so the first DAO request of any kind builds
     * the database.
     */
    private Provider<MelletiaDatabase> provideMelletiaDatabaseProvider;

    private Provider<SecurePreferences> provideSecurePreferencesProvider;

    private Provider<CookieJar> provideCookieJarProvider;

    private Provider<SessionExpiredBus> sessionExpiredBusProvider;

    /**
     * Main HTTP client, built from SecurePreferences, the cookie jar and SessionExpiredBus.
     * Retrofit uses this one client, so every API interface here does too, and the ntfy client is
     * derived from it.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<Gson> provideGsonProvider;

    private Provider<Retrofit> provideRetrofitProvider;

    private Provider<AuthApi> provideAuthApiProvider;

    /**
     * Read by ParanoidWipe, SessionExpiredWatcher and PostAuthLauncher, and by five ViewModels.
     */
    private Provider<AuthRepository> authRepositoryProvider;

    private Provider<ParanoidWipe> paranoidWipeProvider;

    /**
     * One bus shared by ParanoidStateObserver, the socket connection manager, relay and DB bridge,
     * the conference bus, ChatViewModel and ContactsViewModel.
     */
    private Provider<SocketEventBus> socketEventBusProvider;

    private Provider<ParanoidApi> provideParanoidApiProvider;

    private Provider<ParanoidRepository> paranoidRepositoryProvider;

    private Provider<ParanoidStateObserver> paranoidStateObserverProvider;

    private Provider<SignalTrustEventBus> signalTrustEventBusProvider;

    private Provider<SignalKeyStore> signalKeyStoreProvider;

    private Provider<SignalApi> provideSignalApiProvider;

    private Provider<PreKeyReplenisher> preKeyReplenisherProvider;

    private Provider<SignalInitializer> signalInitializerProvider;

    /**
     * One socket object, used by PostAuthLauncher, SocketConnectionManager, SocketOutboundRelay,
     * the conference bus and ConferenceViewModel.
     */
    private Provider<MelletiaSocket> melletiaSocketProvider;

    private Provider<SignalingClient> signalingClientProvider;

    private Provider<PostAuthLauncher> postAuthLauncherProvider;

    private Provider<SocketEventParser> socketEventParserProvider;

    private Provider<SocketConnectionManager> socketConnectionManagerProvider;

    private Provider<SocketOutboundRelay> socketOutboundRelayProvider;

    private Provider<GroupSignalHelper> groupSignalHelperProvider;

    private Provider<GroupAesGcmHelper> groupAesGcmHelperProvider;

    private Provider<GroupApi> provideGroupApiProvider;

    private Provider<SignalSessionManager> signalSessionManagerProvider;

    private Provider<SocketDbBridge> socketDbBridgeProvider;

    private Provider<LogCollector> provideLogCollectorProvider;

    private Provider<SessionExpiredWatcher> sessionExpiredWatcherProvider;

    private Provider<MelletiaApi> provideMelletiaApiProvider;

    /**
     * The most widely shared repository. SocketDbBridge, PhonebookSyncService, SeedDataHelper and
     * nine ViewModels read it.
     */
    private Provider<MelletiaRepository> melletiaRepositoryProvider;

    private Provider<OAuthCallbackHandler> oAuthCallbackHandlerProvider;

    private Provider<InviteLinkDispatcher> inviteLinkDispatcherProvider;

    private Provider<DeepLinkHandler> deepLinkHandlerProvider;

    private Provider<AdminApi> provideAdminApiProvider;

    private Provider<AdminRepository> adminRepositoryProvider;

    private Provider<SignalKeyBackup> signalKeyBackupProvider;

    private Provider<BackupManager> backupManagerProvider;

    private Provider<BillingApi> provideBillingApiProvider;

    private Provider<BillingRepository> billingRepositoryProvider;

    private Provider<CallApi> provideCallApiProvider;

    private Provider<CallRepository> callRepositoryProvider;

    private Provider<WebRTCManager> webRTCManagerProvider;

    private Provider<QualityMonitor> qualityMonitorProvider;

    private Provider<AudioDeviceRouter> audioDeviceRouterProvider;

    private Provider<DefaultTickerProvider> defaultTickerProvider;

    private Provider<CanaryApi> provideCanaryApiProvider;

    private Provider<MediaApi> provideMediaApiProvider;

    private Provider<MediaCipher> provideMediaCipherProvider;

    private Provider<MediaRepository> provideMediaRepositoryProvider;

    private Provider<ConferenceApi> provideConferenceApiProvider;

    private Provider<ConferenceRepository> conferenceRepositoryProvider;

    private Provider<ConferenceSocketEventBusStub> provideConferenceSocketEventBusProvider;

    private Provider<LiveKitManager> liveKitManagerProvider;

    private Provider<PhonebookSyncService> phonebookSyncServiceProvider;

    private Provider<LocationApi> provideLocationApiProvider;

    private Provider<LocationRepository> locationRepositoryProvider;

    private Provider<LocationSource> locationSourceProvider;

    private Provider<DeveloperApi> provideDeveloperApiProvider;

    private Provider<DeveloperRepository> developerRepositoryProvider;

    private Provider<AnalyticsApi> provideAnalyticsApiProvider;

    private Provider<AnalyticsRepository> analyticsRepositoryProvider;

    private Provider<AuditApi> provideAuditApiProvider;

    private Provider<AuditRepository> auditRepositoryProvider;

    private Provider<SignalGroupSenderKeyHook> signalGroupSenderKeyHookProvider;

    private Provider<GroupRepository> groupRepositoryProvider;

    private Provider<UserPreferencesApi> provideUserPreferencesApiProvider;

    private Provider<UserPreferencesRepository> provideUserPreferencesRepositoryProvider;

    private Provider<PanicApi> providePanicApiProvider;

    private Provider<PanicRepository> panicRepositoryProvider;

    private Provider<ProfileApi> provideProfileApiProvider;

    private Provider<ProfileRepository> profileRepositoryProvider;

    private Provider<SeedDataHelper> seedDataHelperProvider;

    private Provider<SuggestionsApi> provideSuggestionsApiProvider;

    private Provider<SuggestionsRepository> suggestionsRepositoryProvider;

    /**
     * A second OkHttpClient binding. It is told apart from the main client only by this field and
     * its id 75, not by type, and only NtfyRepository reads it.
     */
    private Provider<OkHttpClient> provideNtfyOkHttpClientProvider;

    private Provider<NtfyRepository> provideNtfyRepositoryProvider;

    private Provider<GroupMuteRepository> provideGroupMuteRepositoryProvider;

    /**
     * Runs the four initialize steps, which only create providers. Each SwitchingProvider reads
     * sibling fields when get() runs, not when it is built, so the assignments need not follow
     * dependency order. What matters is that all four finish before the first get(), and the
     * constructor ensures that.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);
      initialize3(applicationContextModuleParam);
      initialize4(applicationContextModuleParam);
    }

    /**
     * This is not cached. Each call fetches the DAO again from the single MelletiaDatabase, and only
     * the database is held once. Callers that need a DAO several times, such as ParanoidWipe and
     * SocketDbBridge, each get their own call.
     */
    private ConversationDao conversationDao() {
      return DatabaseModule_ProvideConversationDaoFactory.provideConversationDao(provideMelletiaDatabaseProvider.get());
    }

    /**
     * Not cached, like conversationDao(). ParanoidWipe, SocketDbBridge and MelletiaRepository each
     * take one when they are built.
     */
    private DecryptedMessageCacheDao decryptedMessageCacheDao() {
      return DatabaseModule_ProvideDecryptedMessageCacheDaoFactory.provideDecryptedMessageCacheDao(provideMelletiaDatabaseProvider.get());
    }

    /**
     * Fetched fresh on each call. MelletiaRepository and BackupManager each take one.
     */
    private ContactDao contactDao() {
      return DatabaseModule_ProvideContactDaoFactory.provideContactDao(provideMelletiaDatabaseProvider.get());
    }

    /**
     * Fetched fresh on each call. ChatViewModel and ConversationsViewModel each get their own
     * handle.
     */
    private DraftDao draftDao() {
      return DatabaseModule_ProvideDraftDaoFactory.provideDraftDao(provideMelletiaDatabaseProvider.get());
    }

    /**
     * Ids here are not in field order. For example, paranoidWipeProvider gets id 0 but is assigned
     * tenth, after the providers it depends on. That is harmless, because DoubleCheck.provider
     * only wraps the provider and nothing is built until get().
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // DoubleCheck caches the first result and uses locking, so concurrent first calls still end
      // with a single database instance.
      this.provideMelletiaDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<MelletiaDatabase>(singletonCImpl, 1));
      this.provideSecurePreferencesProvider = DoubleCheck.provider(new SwitchingProvider<SecurePreferences>(singletonCImpl, 2));
      this.provideCookieJarProvider = DoubleCheck.provider(new SwitchingProvider<CookieJar>(singletonCImpl, 7));
      this.sessionExpiredBusProvider = DoubleCheck.provider(new SwitchingProvider<SessionExpiredBus>(singletonCImpl, 8));
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 6));
      this.provideGsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(singletonCImpl, 9));
      this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 5));
      this.provideAuthApiProvider = DoubleCheck.provider(new SwitchingProvider<AuthApi>(singletonCImpl, 4));
      this.authRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthRepository>(singletonCImpl, 3));
      this.paranoidWipeProvider = DoubleCheck.provider(new SwitchingProvider<ParanoidWipe>(singletonCImpl, 0));
      this.socketEventBusProvider = DoubleCheck.provider(new SwitchingProvider<SocketEventBus>(singletonCImpl, 11));
      this.provideParanoidApiProvider = DoubleCheck.provider(new SwitchingProvider<ParanoidApi>(singletonCImpl, 13));
      this.paranoidRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ParanoidRepository>(singletonCImpl, 12));
      this.paranoidStateObserverProvider = DoubleCheck.provider(new SwitchingProvider<ParanoidStateObserver>(singletonCImpl, 10));
      this.signalTrustEventBusProvider = DoubleCheck.provider(new SwitchingProvider<SignalTrustEventBus>(singletonCImpl, 17));
      this.signalKeyStoreProvider = DoubleCheck.provider(new SwitchingProvider<SignalKeyStore>(singletonCImpl, 16));
      this.provideSignalApiProvider = DoubleCheck.provider(new SwitchingProvider<SignalApi>(singletonCImpl, 18));
      this.preKeyReplenisherProvider = DoubleCheck.provider(new SwitchingProvider<PreKeyReplenisher>(singletonCImpl, 19));
      this.signalInitializerProvider = DoubleCheck.provider(new SwitchingProvider<SignalInitializer>(singletonCImpl, 15));
      this.melletiaSocketProvider = DoubleCheck.provider(new SwitchingProvider<MelletiaSocket>(singletonCImpl, 20));
      this.signalingClientProvider = DoubleCheck.provider(new SwitchingProvider<SignalingClient>(singletonCImpl, 21));
      this.postAuthLauncherProvider = DoubleCheck.provider(new SwitchingProvider<PostAuthLauncher>(singletonCImpl, 14));
      this.socketEventParserProvider = DoubleCheck.provider(new SwitchingProvider<SocketEventParser>(singletonCImpl, 24));
      this.socketConnectionManagerProvider = DoubleCheck.provider(new SwitchingProvider<SocketConnectionManager>(singletonCImpl, 23));
      this.socketOutboundRelayProvider = DoubleCheck.provider(new SwitchingProvider<SocketOutboundRelay>(singletonCImpl, 22));
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      // Group crypto helpers and GroupApi are assigned before SignalSessionManager, which needs
      // all three. As in initialize, the order has no effect until get() runs.
      this.groupSignalHelperProvider = DoubleCheck.provider(new SwitchingProvider<GroupSignalHelper>(singletonCImpl, 27));
      this.groupAesGcmHelperProvider = DoubleCheck.provider(new SwitchingProvider<GroupAesGcmHelper>(singletonCImpl, 28));
      this.provideGroupApiProvider = DoubleCheck.provider(new SwitchingProvider<GroupApi>(singletonCImpl, 29));
      this.signalSessionManagerProvider = DoubleCheck.provider(new SwitchingProvider<SignalSessionManager>(singletonCImpl, 26));
      this.socketDbBridgeProvider = DoubleCheck.provider(new SwitchingProvider<SocketDbBridge>(singletonCImpl, 25));
      this.provideLogCollectorProvider = DoubleCheck.provider(new SwitchingProvider<LogCollector>(singletonCImpl, 30));
      this.sessionExpiredWatcherProvider = DoubleCheck.provider(new SwitchingProvider<SessionExpiredWatcher>(singletonCImpl, 31));
      this.provideMelletiaApiProvider = DoubleCheck.provider(new SwitchingProvider<MelletiaApi>(singletonCImpl, 33));
      this.melletiaRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MelletiaRepository>(singletonCImpl, 32));
      this.oAuthCallbackHandlerProvider = DoubleCheck.provider(new SwitchingProvider<OAuthCallbackHandler>(singletonCImpl, 35));
      this.inviteLinkDispatcherProvider = DoubleCheck.provider(new SwitchingProvider<InviteLinkDispatcher>(singletonCImpl, 36));
      this.deepLinkHandlerProvider = DoubleCheck.provider(new SwitchingProvider<DeepLinkHandler>(singletonCImpl, 34));
      this.provideAdminApiProvider = DoubleCheck.provider(new SwitchingProvider<AdminApi>(singletonCImpl, 38));
      this.adminRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AdminRepository>(singletonCImpl, 37));
      this.signalKeyBackupProvider = DoubleCheck.provider(new SwitchingProvider<SignalKeyBackup>(singletonCImpl, 40));
      this.backupManagerProvider = DoubleCheck.provider(new SwitchingProvider<BackupManager>(singletonCImpl, 39));
      this.provideBillingApiProvider = DoubleCheck.provider(new SwitchingProvider<BillingApi>(singletonCImpl, 42));
      this.billingRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BillingRepository>(singletonCImpl, 41));
      this.provideCallApiProvider = DoubleCheck.provider(new SwitchingProvider<CallApi>(singletonCImpl, 44));
      this.callRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CallRepository>(singletonCImpl, 43));
      this.webRTCManagerProvider = DoubleCheck.provider(new SwitchingProvider<WebRTCManager>(singletonCImpl, 45));
      this.qualityMonitorProvider = DoubleCheck.provider(new SwitchingProvider<QualityMonitor>(singletonCImpl, 46));
      this.audioDeviceRouterProvider = DoubleCheck.provider(new SwitchingProvider<AudioDeviceRouter>(singletonCImpl, 47));
      this.defaultTickerProvider = DoubleCheck.provider(new SwitchingProvider<DefaultTickerProvider>(singletonCImpl, 48));
      this.provideCanaryApiProvider = DoubleCheck.provider(new SwitchingProvider<CanaryApi>(singletonCImpl, 49));
    }

    @SuppressWarnings("unchecked")
    private void initialize3(final ApplicationContextModule applicationContextModuleParam) {
      this.provideMediaApiProvider = DoubleCheck.provider(new SwitchingProvider<MediaApi>(singletonCImpl, 51));
      this.provideMediaCipherProvider = DoubleCheck.provider(new SwitchingProvider<MediaCipher>(singletonCImpl, 52));
      this.provideMediaRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MediaRepository>(singletonCImpl, 50));
      this.provideConferenceApiProvider = DoubleCheck.provider(new SwitchingProvider<ConferenceApi>(singletonCImpl, 54));
      this.conferenceRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ConferenceRepository>(singletonCImpl, 53));
      this.provideConferenceSocketEventBusProvider = DoubleCheck.provider(new SwitchingProvider<ConferenceSocketEventBusStub>(singletonCImpl, 55));
      this.liveKitManagerProvider = DoubleCheck.provider(new SwitchingProvider<LiveKitManager>(singletonCImpl, 56));
      this.phonebookSyncServiceProvider = DoubleCheck.provider(new SwitchingProvider<PhonebookSyncService>(singletonCImpl, 57));
      this.provideLocationApiProvider = DoubleCheck.provider(new SwitchingProvider<LocationApi>(singletonCImpl, 59));
      this.locationRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<LocationRepository>(singletonCImpl, 58));
      this.locationSourceProvider = DoubleCheck.provider(new SwitchingProvider<LocationSource>(singletonCImpl, 60));
      this.provideDeveloperApiProvider = DoubleCheck.provider(new SwitchingProvider<DeveloperApi>(singletonCImpl, 62));
      this.developerRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DeveloperRepository>(singletonCImpl, 61));
      // The analytics and audit ids jump to 90 to 93. They are only case labels in get() and need
      // their own cases, not a contiguous range.
      this.provideAnalyticsApiProvider = DoubleCheck.provider(new SwitchingProvider<AnalyticsApi>(singletonCImpl, 91));
      this.analyticsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AnalyticsRepository>(singletonCImpl, 90));
      this.provideAuditApiProvider = DoubleCheck.provider(new SwitchingProvider<AuditApi>(singletonCImpl, 93));
      this.auditRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuditRepository>(singletonCImpl, 92));
      this.signalGroupSenderKeyHookProvider = DoubleCheck.provider(new SwitchingProvider<SignalGroupSenderKeyHook>(singletonCImpl, 64));
      this.groupRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<GroupRepository>(singletonCImpl, 63));
      this.provideUserPreferencesApiProvider = DoubleCheck.provider(new SwitchingProvider<UserPreferencesApi>(singletonCImpl, 66));
      this.provideUserPreferencesRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserPreferencesRepository>(singletonCImpl, 65));
      this.providePanicApiProvider = DoubleCheck.provider(new SwitchingProvider<PanicApi>(singletonCImpl, 68));
      this.panicRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PanicRepository>(singletonCImpl, 67));
      this.provideProfileApiProvider = DoubleCheck.provider(new SwitchingProvider<ProfileApi>(singletonCImpl, 70));
      this.profileRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ProfileRepository>(singletonCImpl, 69));
      this.seedDataHelperProvider = DoubleCheck.provider(new SwitchingProvider<SeedDataHelper>(singletonCImpl, 71));
      this.provideSuggestionsApiProvider = DoubleCheck.provider(new SwitchingProvider<SuggestionsApi>(singletonCImpl, 73));
      this.suggestionsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SuggestionsRepository>(singletonCImpl, 72));
      this.provideNtfyOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 75));
    }

    @SuppressWarnings("unchecked")
    private void initialize4(final ApplicationContextModule applicationContextModuleParam) {
      // The last two providers. Once this runs the graph is complete, and any get() may follow.
      this.provideNtfyRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<NtfyRepository>(singletonCImpl, 74));
      this.provideGroupMuteRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<GroupMuteRepository>(singletonCImpl, 76));
    }

    /**
     * No MelletiaApplication fields are injected, so a call has no effect.
     */
    @Override
    public void injectMelletiaApplication(MelletiaApplication melletiaApplication) {
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Returns an empty set, so no module adds a value to this set.
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call creates a new retained-component builder that shares this singleton component.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Each call creates a new service-component builder that shares this singleton component.
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Part of the component interface, so code outside injection can fetch a DAO. Like the private
     * accessors, it asks the database provider each time and returns a DAO from that one database.
     */
    @Override
    public PendingMessageDao pendingMessageDao() {
      return DatabaseModule_ProvidePendingMessageDaoFactory.providePendingMessageDao(provideMelletiaDatabaseProvider.get());
    }

    @Override
    public MessageDao messageDao() {
      // Not cached here, like pendingMessageDao(). Internally, ParanoidWipe, SocketDbBridge,
      // MelletiaRepository, BackupManager and ChatViewModel each take their own MessageDao.
      return DatabaseModule_ProvideMessageDaoFactory.provideMessageDao(provideMelletiaDatabaseProvider.get());
    }

    @Override
    public ParanoidWipe paranoidWipe() {
      // Returns the cached ParanoidWipe. The first call builds it with the application Context,
      // three fresh DAOs, SecurePreferences and the AuthRepository chain.
      return paranoidWipeProvider.get();
    }

    @Override
    public MelletiaDatabase melletiaDatabase() {
      // The same instance every DAO is taken from.
      return provideMelletiaDatabaseProvider.get();
    }

    @Override
    public ParanoidStateObserver paranoidStateObserver() {
      // The first call builds SocketEventBus and then ParanoidRepository, whose ParanoidApi is
      // built on the shared Retrofit stack.
      return paranoidStateObserverProvider.get();
    }

    @Override
    public PostAuthLauncher postAuthLauncher() {
      // The first call builds the seventeen objects listed at case 14.
      return postAuthLauncherProvider.get();
    }

    @Override
    public SocketOutboundRelay socketOutboundRelay() {
      // On a cold graph the first call builds the bus, the socket, SocketEventParser and
      // SocketConnectionManager before the relay itself.
      return socketOutboundRelayProvider.get();
    }

    @Override
    public SocketDbBridge socketDbBridge() {
      // The first call builds the bus, the database, the SignalSessionManager chain, Gson, and
      // MelletiaRepository with its media chain.
      return socketDbBridgeProvider.get();
    }

    @Override
    public LogCollector logCollector() {
      return provideLogCollectorProvider.get();
    }

    @Override
    public DeepLinkHandler deepLinkHandler() {
      // Returns the handler that MainActivity gets injected and CallViewModel receives.
      return deepLinkHandlerProvider.get();
    }

    @Override
    public GroupMuteRepository groupMuteRepository() {
      return provideGroupMuteRepositoryProvider.get();
    }

    @Override
    public SessionExpiredWatcher sessionExpiredWatcher() {
      // The watcher shares SessionExpiredBus with OkHttpClient and holds AuthRepository. On a cold
      // graph the bus is built first. The AuthRepository chain then reuses that bus when it builds
      // OkHttpClient.
      return sessionExpiredWatcherProvider.get();
    }

    @Override
    public PreKeyReplenisher preKeyReplenisher() {
      // The same instance SignalInitializer holds.
      return preKeyReplenisherProvider.get();
    }

    @Override
    public MelletiaRepository melletiaRepository() {
      // The first call builds the nineteen-object chain traced at case 32.
      return melletiaRepositoryProvider.get();
    }

    /**
     * Builds one singleton binding per id. SingletonCImpl wraps each instance in DoubleCheck, so
     * each case body runs at most once per graph. A bare instance would build a fresh object on
     * every get().
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Fixed at construction. It must match one of the case labels below.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case builds one binding and gets its dependencies from the sibling fields of
        // SingletonCImpl. Most of those fields are cached, so the first get() on a high-level
        // binding can build a long chain in one go. Java evaluates arguments left to right, which
        // fixes the order. For example, the first authRepositoryProvider.get() (id 3) asks for
        // AuthApi (4). AuthApi needs Retrofit (5), and Retrofit needs OkHttpClient (6).
        // OkHttpClient builds SecurePreferences (2), CookieJar (7) and SessionExpiredBus (8) in
        // that order. Then Gson (9), Retrofit and AuthApi are built, AuthRepository's second
        // argument, SecurePreferences, comes from the cache, and the database (1) and the Signal key
        // store (16, with its trust bus 17) follow. That is eleven objects on the first call and
        // none on later calls.
        switch (id) {
          // ParanoidWipe's three DAOs are fetched fresh when it is built, while SecurePreferences
          // and AuthRepository are shared singletons. On a cold graph, messageDao() is what first
          // builds the database.
          case 0: // com.melletia.app.panic.ParanoidWipe
          return (T) new ParanoidWipe(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.messageDao(), singletonCImpl.conversationDao(), singletonCImpl.decryptedMessageCacheDao(), singletonCImpl.provideSecurePreferencesProvider.get(), singletonCImpl.authRepositoryProvider.get());

          // Built from the application Context alone. Message, conversation, draft, pending,
          // decrypted-cache and contact DAOs all come from this one instance.
          case 1: // com.melletia.app.db.MelletiaDatabase
          return (T) DatabaseModule_ProvideMelletiaDatabaseFactory.provideMelletiaDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // com.melletia.app.data.local.SecurePreferences
          // One SecurePreferences object is used by OkHttpClient, AuthRepository, SignalingClient,
          // GroupSignalHelper, MediaCipher, MelletiaRepository, ParanoidWipe and several ViewModels.
          return (T) NetworkModule_ProvideSecurePreferencesFactory.provideSecurePreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // com.melletia.app.data.repository.AuthRepository
          return (T) new AuthRepository(singletonCImpl.provideAuthApiProvider.get(), singletonCImpl.provideSecurePreferencesProvider.get(), singletonCImpl.provideMelletiaDatabaseProvider.get(), singletonCImpl.signalKeyStoreProvider.get());

          case 4: // com.melletia.app.data.remote.api.AuthApi
          return (T) NetworkModule_ProvideAuthApiFactory.provideAuthApi(singletonCImpl.provideRetrofitProvider.get());

          // Combines the main OkHttpClient and the shared Gson. This one Retrofit is fed to each
          // API binding in this switch.
          case 5: // retrofit2.Retrofit
          return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideGsonProvider.get());

          // Argument order fixes the build order on a cold graph: SecurePreferences, then
          // CookieJar, then SessionExpiredBus.
          case 6: // okhttp3.OkHttpClient
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonCImpl.provideSecurePreferencesProvider.get(), singletonCImpl.provideCookieJarProvider.get(), singletonCImpl.sessionExpiredBusProvider.get());

          case 7: // okhttp3.CookieJar
          // Takes no inputs. It is the single cookie jar handed to the main client.
          return (T) NetworkModule_ProvideCookieJarFactory.provideCookieJar();

          case 8: // com.melletia.app.data.remote.SessionExpiredBus
          // The same bus is read by SessionExpiredWatcher (case 31).
          return (T) new SessionExpiredBus();

          case 9: // com.google.gson.Gson
          // One Gson shared by Retrofit, SignalingClient, SignalSessionManager, SocketDbBridge,
          // NtfyRepository and ChatViewModel.
          return (T) NetworkModule_ProvideGsonFactory.provideGson();

          case 10: // com.melletia.app.paranoid.ParanoidStateObserver
          // Builds the bus before ParanoidRepository. Both are shared, so the observer sees the
          // same bus as the socket classes.
          return (T) new ParanoidStateObserver(singletonCImpl.socketEventBusProvider.get(), singletonCImpl.paranoidRepositoryProvider.get());

          case 11: // com.melletia.app.socket.SocketEventBus
          return (T) new SocketEventBus();

          case 12: // com.melletia.app.paranoid.ParanoidRepository
          // The repository's first build asks for ParanoidApi, which builds the HTTP stack if it
          // does not exist yet.
          return (T) new ParanoidRepository(singletonCImpl.provideParanoidApiProvider.get());

          case 13: // com.melletia.app.paranoid.ParanoidApi
          return (T) ParanoidHiltModule_ProvideParanoidApiFactory.provideParanoidApi(singletonCImpl.provideRetrofitProvider.get());

          // On an empty graph the first get() here creates seventeen objects. These are the eleven
          // of the AuthRepository chain, then SignalApi, PreKeyReplenisher, SignalInitializer,
          // MelletiaSocket, SignalingClient and PostAuthLauncher itself. SignalApi and
          // PreKeyReplenisher reuse the key store already built for AuthRepository.
          case 14: // com.melletia.app.PostAuthLauncher
          // The first build pulls in the whole AuthRepository chain, then SignalInitializer with
          // its key store, SignalApi and PreKeyReplenisher, then MelletiaSocket and SignalingClient.
          // It takes the application context, not an Activity.
          return (T) new PostAuthLauncher(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.signalInitializerProvider.get(), singletonCImpl.melletiaSocketProvider.get(), singletonCImpl.signalingClientProvider.get());

          case 15: // com.melletia.app.crypto.signal.SignalInitializer
          // Every argument is a shared instance: the key store also held by AuthRepository,
          // SignalApi, and PreKeyReplenisher, which itself holds that same key store and
          // SignalApi.
          return (T) new SignalInitializer(singletonCImpl.signalKeyStoreProvider.get(), singletonCImpl.provideSignalApiProvider.get(), singletonCImpl.preKeyReplenisherProvider.get());

          case 16: // com.melletia.app.crypto.signal.SignalKeyStore
          // This is the single key store held by AuthRepository, SignalInitializer, PreKeyReplenisher,
          // SignalSessionManager, GroupSignalHelper, SignalKeyBackup and SafetyNumberViewModel. It
          // is built from the application context and the shared SignalTrustEventBus.
          return (T) new SignalKeyStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.signalTrustEventBusProvider.get());

          case 17: // com.melletia.app.crypto.signal.SignalTrustEventBus
          return (T) new SignalTrustEventBus();

          case 18: // com.melletia.app.crypto.signal.SignalApi
          // Built on the shared Retrofit. SignalInitializer, PreKeyReplenisher and
          // SignalSessionManager use it.
          return (T) SignalHiltModule_ProvideSignalApiFactory.provideSignalApi(singletonCImpl.provideRetrofitProvider.get());

          case 19: // com.melletia.app.crypto.signal.PreKeyReplenisher
          return (T) new PreKeyReplenisher(singletonCImpl.signalKeyStoreProvider.get(), singletonCImpl.provideSignalApiProvider.get());

          case 20: // com.melletia.app.socket.MelletiaSocket
          // Takes no inputs. It is the single socket object shared by the socket and conference
          // classes.
          return (T) new MelletiaSocket();

          case 21: // com.melletia.app.call.SignalingClient
          // Takes only Gson and SecurePreferences. The same client goes to PostAuthLauncher,
          // QualityMonitor and CallViewModel.
          return (T) new SignalingClient(singletonCImpl.provideGsonProvider.get(), singletonCImpl.provideSecurePreferencesProvider.get());

          case 22: // com.melletia.app.socket.SocketOutboundRelay
          // Built after its three inputs, in argument order. SocketConnectionManager in turn needs
          // the socket, a parser and the bus. On a cold graph the order is therefore bus, socket,
          // parser, connection manager, then the relay.
          return (T) new SocketOutboundRelay(singletonCImpl.socketEventBusProvider.get(), singletonCImpl.melletiaSocketProvider.get(), singletonCImpl.socketConnectionManagerProvider.get());

          case 23: // com.melletia.app.socket.SocketConnectionManager
          // The socket and bus are shared with the relay, which is built after this manager.
          return (T) new SocketConnectionManager(singletonCImpl.melletiaSocketProvider.get(), singletonCImpl.socketEventParserProvider.get(), singletonCImpl.socketEventBusProvider.get());

          case 24: // com.melletia.app.socket.SocketEventParser
          return (T) new SocketEventParser();

          case 25: // com.melletia.app.socket.SocketDbBridge
          // Three DAOs are fetched fresh for the bridge. The session manager, Gson and
          // MelletiaRepository are shared, so the bridge and the repository hold one
          // SignalSessionManager.
          return (T) new SocketDbBridge(singletonCImpl.socketEventBusProvider.get(), singletonCImpl.messageDao(), singletonCImpl.conversationDao(), singletonCImpl.decryptedMessageCacheDao(), singletonCImpl.signalSessionManagerProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.melletiaRepositoryProvider.get());

          case 26: // com.melletia.app.crypto.signal.SignalSessionManager
          // The same SignalSessionManager instance goes to SocketDbBridge, MelletiaRepository and
          // SignalGroupSenderKeyHook. Building it first also builds the key store, SignalApi (and
          // so Retrofit), Gson, both group helpers and GroupApi.
          return (T) new SignalSessionManager(singletonCImpl.signalKeyStoreProvider.get(), singletonCImpl.provideSignalApiProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.groupSignalHelperProvider.get(), singletonCImpl.groupAesGcmHelperProvider.get(), singletonCImpl.provideGroupApiProvider.get());

          case 27: // com.melletia.app.crypto.signal.GroupSignalHelper
          // Holds the shared key store and SecurePreferences.
          return (T) new GroupSignalHelper(singletonCImpl.signalKeyStoreProvider.get(), singletonCImpl.provideSecurePreferencesProvider.get());

          case 28: // com.melletia.app.crypto.signal.GroupAesGcmHelper
          return (T) new GroupAesGcmHelper();

          case 29: // com.melletia.app.group.GroupApi
          // GroupApi on the shared Retrofit. GroupRepository and SignalSessionManager receive the
          // same instance.
          return (T) GroupApiModule_ProvideGroupApiFactory.provideGroupApi(singletonCImpl.provideRetrofitProvider.get());

          case 30: // com.melletia.app.debug.LogCollector
          // Built by a module method with no inputs. The same collector goes to DebugLogsViewModel
          // and to SingletonCImpl.logCollector().
          return (T) DebugLogModule_ProvideLogCollectorFactory.provideLogCollector();

          case 31: // com.melletia.app.data.remote.SessionExpiredWatcher
          return (T) new SessionExpiredWatcher(singletonCImpl.sessionExpiredBusProvider.get(), singletonCImpl.authRepositoryProvider.get());

          // On an empty graph the first get() creates nineteen cached objects. MelletiaApi pulls
          // in Retrofit, OkHttpClient, SecurePreferences, CookieJar, SessionExpiredBus and Gson,
          // and the first DAO builds the database. SignalSessionManager adds the key store, trust
          // bus, SignalApi, both group helpers and GroupApi, and MediaRepository adds MediaApi and
          // MediaCipher. AuthRepository is not among them.
          case 32: // com.melletia.app.data.repository.MelletiaRepository
          // MelletiaRepository takes four DAOs, each fetched fresh, plus the shared
          // SignalSessionManager and MediaRepository. Its first build therefore also builds the
          // Signal and group chain of id 26 and the media chain of id 50.
          return (T) new MelletiaRepository(singletonCImpl.provideMelletiaApiProvider.get(), singletonCImpl.provideSecurePreferencesProvider.get(), singletonCImpl.conversationDao(), singletonCImpl.decryptedMessageCacheDao(), singletonCImpl.contactDao(), singletonCImpl.signalSessionManagerProvider.get(), singletonCImpl.messageDao(), singletonCImpl.provideMediaRepositoryProvider.get());

          case 33: // com.melletia.app.data.remote.api.MelletiaApi
          return (T) NetworkModule_ProvideMelletiaApiFactory.provideMelletiaApi(singletonCImpl.provideRetrofitProvider.get());

          case 34: // com.melletia.app.auth.DeepLinkHandler
          // Combines the two shared handlers. OAuthCallbackViewModel holds the same
          // OAuthCallbackHandler, and ContactsViewModel the same InviteLinkDispatcher.
          return (T) new DeepLinkHandler(singletonCImpl.oAuthCallbackHandlerProvider.get(), singletonCImpl.inviteLinkDispatcherProvider.get());

          case 35: // com.melletia.app.auth.OAuthCallbackHandler
          return (T) new OAuthCallbackHandler();

          case 36: // com.melletia.app.ui.screens.contacts.InviteLinkDispatcher
          return (T) new InviteLinkDispatcher();

          case 37: // com.melletia.app.admin.AdminRepository
          // The repository-and-API pairs from here on follow one pattern: the repository case asks
          // for its API, and the API case builds on the shared Retrofit. The first repository
          // build of a pair therefore also builds the whole HTTP stack if it does not exist yet.
          return (T) new AdminRepository(singletonCImpl.provideAdminApiProvider.get());

          case 38: // com.melletia.app.admin.AdminApi
          return (T) AdminHiltModule_ProvideAdminApiFactory.provideAdminApi(singletonCImpl.provideRetrofitProvider.get());

          case 39: // com.melletia.app.backup.BackupManager
          // BackupManager gets three fresh DAOs and SignalKeyBackup (case 40), which holds the
          // shared key store. Its first build therefore also builds the key store and its trust
          // bus if they are missing.
          return (T) new BackupManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.conversationDao(), singletonCImpl.messageDao(), singletonCImpl.contactDao(), singletonCImpl.signalKeyBackupProvider.get());

          case 40: // com.melletia.app.backup.SignalKeyBackup
          return (T) new SignalKeyBackup(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.signalKeyStoreProvider.get());

          case 41: // com.melletia.app.billing.BillingRepository
          return (T) new BillingRepository(singletonCImpl.provideBillingApiProvider.get());

          case 42: // com.melletia.app.billing.BillingApi
          return (T) BillingHiltModule_ProvideBillingApiFactory.provideBillingApi(singletonCImpl.provideRetrofitProvider.get());

          case 43: // com.melletia.app.call.CallRepository
          return (T) new CallRepository(singletonCImpl.provideCallApiProvider.get());

          case 44: // com.melletia.app.call.CallApi
          return (T) CallHiltModule_Companion_ProvideCallApiFactory.provideCallApi(singletonCImpl.provideRetrofitProvider.get());

          case 45: // com.melletia.app.call.WebRTCManager
          // Takes no inputs. It is the one manager shared by QualityMonitor, CallService and
          // CallViewModel.
          return (T) new WebRTCManager();

          case 46: // com.melletia.app.call.QualityMonitor
          // Wraps the same WebRTCManager and SignalingClient that CallViewModel receives.
          return (T) new QualityMonitor(singletonCImpl.webRTCManagerProvider.get(), singletonCImpl.signalingClientProvider.get());

          case 47: // com.melletia.app.call.AudioDeviceRouter
          // Uses the application Context. CallViewModel and ConferenceViewModel share it.
          return (T) new AudioDeviceRouter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 48: // com.melletia.app.call.DefaultTickerProvider
          return (T) new DefaultTickerProvider();

          case 49: // com.melletia.app.canary.CanaryApi
          return (T) CanaryHiltModule_ProvideCanaryApiFactory.provideCanaryApi(singletonCImpl.provideRetrofitProvider.get());

          case 50: // com.melletia.app.media.MediaRepository
          // Built by a module method from the Context, MediaApi and MediaCipher, in that order,
          // and MediaCipher reads the shared SecurePreferences. The result is shared by
          // MelletiaRepository, ChatViewModel, GroupViewModel and ProfileViewModel.
          return (T) MediaRepositoryModule_ProvideMediaRepositoryFactory.provideMediaRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideMediaApiProvider.get(), singletonCImpl.provideMediaCipherProvider.get());

          case 51: // com.melletia.app.media.MediaApi
          return (T) MediaHiltModule_ProvideMediaApiFactory.provideMediaApi(singletonCImpl.provideRetrofitProvider.get());

          case 52: // com.melletia.app.media.MediaCipher
          return (T) MediaHiltModule_ProvideMediaCipherFactory.provideMediaCipher(singletonCImpl.provideSecurePreferencesProvider.get());

          case 53: // com.melletia.app.conference.ConferenceRepository
          return (T) new ConferenceRepository(singletonCImpl.provideConferenceApiProvider.get());

          case 54: // com.melletia.app.conference.ConferenceApi
          return (T) ConferenceApiModule_ProvideConferenceApiFactory.provideConferenceApi(singletonCImpl.provideRetrofitProvider.get());

          // The conference bus is built from the shared SocketEventBus and MelletiaSocket, not from
          // new instances.
          case 55: // com.melletia.app.conference.ConferenceSocketEventBusStub
          // On a cold graph this builds the bus before the socket, following argument order.
          return (T) ConferenceApiModule_ProvideConferenceSocketEventBusFactory.provideConferenceSocketEventBus(singletonCImpl.socketEventBusProvider.get(), singletonCImpl.melletiaSocketProvider.get());

          case 56: // com.melletia.app.conference.LiveKitManager
          // Takes no inputs. Only ConferenceViewModel reads it.
          return (T) new LiveKitManager();

          case 57: // com.melletia.app.contacts.PhonebookSyncService
          // PhonebookSyncService takes the application context and the shared MelletiaRepository, so
          // its first build also builds MelletiaRepository's chain.
          return (T) new PhonebookSyncService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.melletiaRepositoryProvider.get());

          case 58: // com.melletia.app.location.LocationRepository
          return (T) new LocationRepository(singletonCImpl.provideLocationApiProvider.get());

          case 59: // com.melletia.app.location.LocationApi
          return (T) LocationHiltModule_ProvideLocationApiFactory.provideLocationApi(singletonCImpl.provideRetrofitProvider.get());

          case 60: // com.melletia.app.location.LocationSource
          // Uses the application Context. ContactsViewModel and LocationViewModel share it.
          return (T) new LocationSource(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 61: // com.melletia.app.admin.DeveloperRepository
          return (T) new DeveloperRepository(singletonCImpl.provideDeveloperApiProvider.get());

          case 62: // com.melletia.app.admin.DeveloperApi
          return (T) AdminHiltModule_ProvideDeveloperApiFactory.provideDeveloperApi(singletonCImpl.provideRetrofitProvider.get());

          case 90: // com.melletia.app.admin.AnalyticsRepository
          // The analytics and audit cases sit out of numeric order. Switch labels need not be
          // sorted.
          return (T) new AnalyticsRepository(singletonCImpl.provideAnalyticsApiProvider.get());

          case 91: // com.melletia.app.admin.AnalyticsApi
          return (T) AdminHiltModule_ProvideAnalyticsApiFactory.provideAnalyticsApi(singletonCImpl.provideRetrofitProvider.get());

          case 92: // com.melletia.app.admin.AuditRepository
          return (T) new AuditRepository(singletonCImpl.provideAuditApiProvider.get());

          case 93: // com.melletia.app.admin.AuditApi
          return (T) AdminHiltModule_ProvideAuditApiFactory.provideAuditApi(singletonCImpl.provideRetrofitProvider.get());

          case 63: // com.melletia.app.group.GroupRepository
          // GroupApi is read first, so on a cold graph it is built here. SignalSessionManager then
          // reuses it when the hook (case 64) builds that manager.
          return (T) new GroupRepository(singletonCImpl.provideGroupApiProvider.get(), singletonCImpl.signalGroupSenderKeyHookProvider.get());

          case 64: // com.melletia.app.group.SignalGroupSenderKeyHook
          // Wraps the shared SignalSessionManager, the same one that SocketDbBridge and
          // MelletiaRepository hold.
          return (T) new SignalGroupSenderKeyHook(singletonCImpl.signalSessionManagerProvider.get());

          case 65: // com.melletia.app.data.preferences.UserPreferencesRepository
          // Built by a module method from the Context and UserPreferencesApi. OnboardingViewModel
          // and SettingsViewModel share it.
          return (T) PreferencesModule_ProvideUserPreferencesRepositoryFactory.provideUserPreferencesRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideUserPreferencesApiProvider.get());

          case 66: // com.melletia.app.data.remote.api.UserPreferencesApi
          return (T) NetworkModule_ProvideUserPreferencesApiFactory.provideUserPreferencesApi(singletonCImpl.provideRetrofitProvider.get());

          case 67: // com.melletia.app.panic.PanicRepository
          return (T) new PanicRepository(singletonCImpl.providePanicApiProvider.get());

          case 68: // com.melletia.app.panic.PanicApi
          return (T) PanicHiltModule_ProvidePanicApiFactory.providePanicApi(singletonCImpl.provideRetrofitProvider.get());

          case 69: // com.melletia.app.profile.ProfileRepository
          return (T) new ProfileRepository(singletonCImpl.provideProfileApiProvider.get());

          case 70: // com.melletia.app.profile.ProfileApi
          return (T) ProfileHiltModule_ProvideProfileApiFactory.provideProfileApi(singletonCImpl.provideRetrofitProvider.get());

          case 71: // com.melletia.app.debug.SeedDataHelper
          // Holds the shared MelletiaRepository, so its first build may build that repository's
          // full chain.
          return (T) new SeedDataHelper(singletonCImpl.melletiaRepositoryProvider.get());

          case 72: // com.melletia.app.suggestions.SuggestionsRepository
          return (T) new SuggestionsRepository(singletonCImpl.provideSuggestionsApiProvider.get());

          case 73: // com.melletia.app.suggestions.SuggestionsApi
          return (T) SuggestionsHiltModule_ProvideSuggestionsApiFactory.provideSuggestionsApi(singletonCImpl.provideRetrofitProvider.get());

          case 74: // com.melletia.app.push.NtfyRepository
          // Reads the ntfy client first, which on a cold graph builds the main OkHttpClient and
          // its inputs before the ntfy client. It then takes the shared Gson.
          return (T) NtfyHiltModule_ProvideNtfyRepositoryFactory.provideNtfyRepository(singletonCImpl.provideNtfyOkHttpClientProvider.get(), singletonCImpl.provideGsonProvider.get());

          case 75: // okhttp3.OkHttpClient used for ntfy push
          // Built by the ntfy module from the main OkHttpClient. It sits in its own provider
          // field, so it is a separate cached binding of the same type.
          return (T) NtfyHiltModule_ProvideNtfyOkHttpClientFactory.provideNtfyOkHttpClient(singletonCImpl.provideOkHttpClientProvider.get());

          case 76: // com.melletia.app.group.GroupMuteRepository
          // Built from the application Context only. The same instance goes to MelletiaNtfyService
          // and to SingletonCImpl.groupMuteRepository().
          return (T) GroupMuteRepositoryModule_ProvideGroupMuteRepositoryFactory.provideGroupMuteRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Any id without a case fails here, at get() time rather than when the provider is
          // created.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Component for the activity-retained scope. It owns one cached ActivityRetainedLifecycle and
  // creates activity builders, which pass this component down to the activity and ViewModel
  // components.
  private static final class ActivityRetainedCImpl extends MelletiaApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;
      initialize(savedStateHandleHolderParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Wrapped in DoubleCheck, so a retained component returns one lifecycle object for its whole
      // life. A new retained component gets a new one.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call gives a builder pointing at this component, so activity components built from it
      // share its lifecycle object.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same id-switch pattern as the other SwitchingProviders, with a single case.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          // Built by the Hilt lifecycle module with no inputs.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }
}
