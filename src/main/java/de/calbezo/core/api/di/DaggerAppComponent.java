/*
 * Wires the app's object graph with Dagger. The builder takes the AppController. The constructor
 * links every binding into a Provider field. inject(AppController) then hands the application a
 * dispatching injector, Meta and a lazily built push repository. Network, API, repository and
 * callback bindings are wrapped in DoubleCheck, so each is built once on its first get() and
 * shared from then on. Four OkHttp clients (base, push, main, account) reuse the same interceptor
 * instances and back four Retrofit instances. Those feed the API services and the repositories.
 * Per-class subcomponents, found by exact class in a 43-entry map, inject the remaining targets
 * from the outer component's providers. The calls must run in this order: builder(),
 * appController(), build(), inject().
 */
package de.calbezo.core.api.di;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import de.calbezo.app.account.Account;
import de.calbezo.app.account.Account_MembersInjector;
import de.calbezo.app.account.LoginDialog;
import de.calbezo.app.account.LoginDialog_MembersInjector;
import de.calbezo.app.account.RegisterDialog;
import de.calbezo.app.account.RegisterDialog_MembersInjector;
import de.calbezo.app.community.AllCommentsList;
import de.calbezo.app.community.AllCommentsList_MembersInjector;
import de.calbezo.app.community.CommentsList_MembersInjector;
import de.calbezo.app.community.CommunityFragment_MembersInjector;
import de.calbezo.app.community.CommunityListFragment;
import de.calbezo.app.community.CommunityPostFragment;
import de.calbezo.app.community.CommunityPostFragment_MembersInjector;
import de.calbezo.app.community.CommunityPostsList;
import de.calbezo.app.community.PortraitProfileActivity;
import de.calbezo.app.community.PostCommentsList;
import de.calbezo.app.community.PostCommentsList_MembersInjector;
import de.calbezo.app.community.Profile;
import de.calbezo.app.community.Profile_MembersInjector;
import de.calbezo.app.community.ProfileActivity;
import de.calbezo.app.community.ProfileActivity_MembersInjector;
import de.calbezo.app.community.SubmitPost;
import de.calbezo.app.community.chat.SocketChat;
import de.calbezo.app.community.chat.SocketChat_MembersInjector;
import de.calbezo.app.details.MyBonusDealDetailActivity;
import de.calbezo.app.details.MyBonusDealDetailActivity_MembersInjector;
import de.calbezo.app.details.MyBonusDealDetails;
import de.calbezo.app.details.MyBonusDealDetails_MembersInjector;
import de.calbezo.app.details.PortraitPostDetailActivity;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.details.PostDetailActivity_MembersInjector;
import de.calbezo.app.details.PostDetailFragment_MembersInjector;
import de.calbezo.app.details.PostDetailPage;
import de.calbezo.app.details.PostDetails;
import de.calbezo.app.details.PostDetails_MembersInjector;
import de.calbezo.app.details.PostExtrasFragment;
import de.calbezo.app.details.PostOverviewFragment;
import de.calbezo.app.details.RatedPostDetailFragment;
import de.calbezo.app.details.RatedPostDetailPage;
import de.calbezo.app.details.RatingUi;
import de.calbezo.app.details.RatingUi_Factory;
import de.calbezo.app.details.RatingUi_MembersInjector;
import de.calbezo.app.main.AccountListener_Factory;
import de.calbezo.app.main.AppCallbacks_Factory;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.main.MainActivity_MembersInjector;
import de.calbezo.app.main.NotificationClickResolver_Factory;
import de.calbezo.app.main.NotificationDeleteResolver_Factory;
import de.calbezo.app.main.PushRegistrationListener_Factory;
import de.calbezo.app.posts.BonusDealsList;
import de.calbezo.app.posts.FavoriteAndTopDealsList;
import de.calbezo.app.posts.FeedFilter;
import de.calbezo.app.posts.FeedFilter_MembersInjector;
import de.calbezo.app.posts.FixedContentPostsList;
import de.calbezo.app.posts.FixedContentPostsList_MembersInjector;
import de.calbezo.app.posts.GroupedPostsList;
import de.calbezo.app.posts.MyBonusDealsList;
import de.calbezo.app.posts.MyBonusDealsList_MembersInjector;
import de.calbezo.app.posts.PagedPostsList;
import de.calbezo.app.posts.PostsFeedFragment;
import de.calbezo.app.posts.PostsFragment_MembersInjector;
import de.calbezo.app.posts.PostsList;
import de.calbezo.app.posts.PostsPageFragment;
import de.calbezo.app.posts.PostsTabFragment;
import de.calbezo.app.posts.PregnancyPager;
import de.calbezo.app.posts.PregnancyPager_MembersInjector;
import de.calbezo.app.posts.PushResultsList;
import de.calbezo.app.posts.RatingPosts;
import de.calbezo.app.posts.SpinnerCategorizedPostsList;
import de.calbezo.app.posts.viewmodel.FixedContentViewModel;
import de.calbezo.app.posts.viewmodel.FixedContentViewModel_Factory;
import de.calbezo.app.settings.CategoryBlocker;
import de.calbezo.app.settings.CategoryFilter;
import de.calbezo.app.settings.PushSettingsActivity;
import de.calbezo.app.settings.PushSettingsActivity_MembersInjector;
import de.calbezo.app.settings.SettingsFragment_MembersInjector;
import de.calbezo.core.api.AppMetaCallbacks;
import de.calbezo.core.api.DataRepository;
import de.calbezo.core.api.Meta;
import de.calbezo.core.api.Meta_Factory;
import de.calbezo.core.api.PushRepository;
import de.calbezo.core.api.ReactiveAccountApi;
import de.calbezo.core.api.ReactiveDataApi;
import de.calbezo.core.api.ReactiveMainApi;
import de.calbezo.core.api.ReactivePushApi;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.di.modules.AccountSubcomponent;
import de.calbezo.core.api.di.modules.AdModule;
import de.calbezo.core.api.di.modules.AdModule_ProvideNativeAdOptionsFactory;
import de.calbezo.core.api.di.modules.AdModule_ProvideRxAdLoaderFactory;
import de.calbezo.core.api.di.modules.AllCommentsListSubcomponent;
import de.calbezo.core.api.di.modules.ApiServicesModule;
import de.calbezo.core.api.di.modules.ApiServicesModule_ProvideReactiveAccountApiFactory;
import de.calbezo.core.api.di.modules.ApiServicesModule_ProvideReactiveDataApiFactory;
import de.calbezo.core.api.di.modules.ApiServicesModule_ProvideReactiveMainApiFactory;
import de.calbezo.core.api.di.modules.ApiServicesModule_ProvideReactivePushApiFactory;
import de.calbezo.core.api.di.modules.AppModule;
import de.calbezo.core.api.di.modules.AppModule_ProvideApplicationFactory;
import de.calbezo.core.api.di.modules.BonusDealsListSubcomponent;
import de.calbezo.core.api.di.modules.CategoryBlockerSubcomponent;
import de.calbezo.core.api.di.modules.CategoryFilterSubcomponent;
import de.calbezo.core.api.di.modules.CommunityListFragmentSubcomponent;
import de.calbezo.core.api.di.modules.CommunityPostFragmentSubcomponent;
import de.calbezo.core.api.di.modules.CommunityPostsListSubcomponent;
import de.calbezo.core.api.di.modules.FavoriteAndTopDealsSubcomponent;
import de.calbezo.core.api.di.modules.FeedFilterSubcomponent;
import de.calbezo.core.api.di.modules.FixedContentPostsSubcomponent;
import de.calbezo.core.api.di.modules.GroupedPostsListSubcomponent;
import de.calbezo.core.api.di.modules.LoginDialogSubcomponent;
import de.calbezo.core.api.di.modules.MainActivitySubcomponent;
import de.calbezo.core.api.di.modules.MyBonusDealDetailActivitySubcomponent;
import de.calbezo.core.api.di.modules.MyBonusDealDetailsSubcomponent;
import de.calbezo.core.api.di.modules.MyBonusDealsListSubcomponent;
import de.calbezo.core.api.di.modules.OkHttpClientModule;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideAcceptInterceptorFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideAccountHttpClientFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideAuthorizationInterceptorFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideBaseHttpClientFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideLoggingInterceptorFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideMainHttpClientFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideNetworkCheckInterceptorFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvidePushAuthInterceptorFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvidePushHttpClientFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideSessionAuthenticatorFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideSessionInterceptorFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideTimeoutInterceptorFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideUserAgentInterceptorFactory;
import de.calbezo.core.api.di.modules.PagedPostsListSubcomponent;
import de.calbezo.core.api.di.modules.PortraitPostDetailActivitySubcomponent;
import de.calbezo.core.api.di.modules.PortraitProfileActivitySubcomponent;
import de.calbezo.core.api.di.modules.PostCommentsListSubcomponent;
import de.calbezo.core.api.di.modules.PostDetailActivitySubcomponent;
import de.calbezo.core.api.di.modules.PostDetailPageSubcomponent;
import de.calbezo.core.api.di.modules.PostDetailsSubcomponent;
import de.calbezo.core.api.di.modules.PostExtrasFragmentSubcomponent;
import de.calbezo.core.api.di.modules.PostOverviewFragmentSubcomponent;
import de.calbezo.core.api.di.modules.PostsFeedFragmentSubcomponent;
import de.calbezo.core.api.di.modules.PostsListSubcomponent;
import de.calbezo.core.api.di.modules.PostsPageFragmentSubcomponent;
import de.calbezo.core.api.di.modules.PostsTabFragmentSubcomponent;
import de.calbezo.core.api.di.modules.PregnancyPagerSubcomponent;
import de.calbezo.core.api.di.modules.ProfileActivitySubcomponent;
import de.calbezo.core.api.di.modules.ProfileSubcomponent;
import de.calbezo.core.api.di.modules.PushReceiverServiceSubcomponent;
import de.calbezo.core.api.di.modules.PushResultsListSubcomponent;
import de.calbezo.core.api.di.modules.PushSettingsActivitySubcomponent;
import de.calbezo.core.api.di.modules.RatedPostDetailFragmentSubcomponent;
import de.calbezo.core.api.di.modules.RatedPostDetailPageSubcomponent;
import de.calbezo.core.api.di.modules.RatingPostsSubcomponent;
import de.calbezo.core.api.di.modules.RegisterDialogSubcomponent;
import de.calbezo.core.api.di.modules.RepositoryModule;
import de.calbezo.core.api.di.modules.RepositoryModule_ProvideDataRepositoryFactory;
import de.calbezo.core.api.di.modules.RepositoryModule_ProvidePushRepositoryFactory;
import de.calbezo.core.api.di.modules.RepositoryModule_ProvideRepositoryFactory;
import de.calbezo.core.api.di.modules.RetrofitModule;
import de.calbezo.core.api.di.modules.RetrofitModule_ProvideAccountRetrofitFactory;
import de.calbezo.core.api.di.modules.RetrofitModule_ProvideCallAdapterFactoryFactory;
import de.calbezo.core.api.di.modules.RetrofitModule_ProvideConverterFactoryFactory;
import de.calbezo.core.api.di.modules.RetrofitModule_ProvideDataRetrofitFactory;
import de.calbezo.core.api.di.modules.RetrofitModule_ProvideMainRetrofitFactory;
import de.calbezo.core.api.di.modules.RetrofitModule_ProvidePushRetrofitFactory;
import de.calbezo.core.api.di.modules.SocketChatSubcomponent;
import de.calbezo.core.api.di.modules.SpinnerCategorizedPostsSubcomponent;
import de.calbezo.core.api.di.modules.SubmitPostSubcomponent;
import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.api.push.PushReceiverService;
import de.calbezo.core.api.push.PushReceiverService_MembersInjector;
import de.calbezo.core.api.session.SessionProvider;
import de.calbezo.core.api.session.SessionProvider_Factory;
import de.calbezo.core.api.utils.NetworkMonitor;
import de.calbezo.core.api.utils.NetworkMonitor_Factory;
import de.calbezo.core.api.utils.RxAdLoader;
import de.calbezo.core.ui.fragment.ScreenFragment_MembersInjector;

import okhttp3.OkHttpClient;
import okhttp3.Interceptor;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Implements AppComponent by holding one Provider field per binding. initialize fills the fields
 * once, from the constructor, and afterwards they are only read, by inject and by the inner
 * subcomponent classes. Those classes are non-static so they can reach these fields directly.
 * Instances are obtained only through builder().
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * This is the first of 43 subcomponent-factory providers, one per class keyed in
   * activityInjectorMap. None is wrapped in DoubleCheck, so every get() returns a new factory
   * object. The factories hold no state, so callers cannot tell one from another.
   */
  private Provider<MainActivitySubcomponent.Factory> mainActivitySubcomponentFactoryProvider;

  private Provider<MyBonusDealDetailActivitySubcomponent.Factory> myBonusDealDetailActivitySubcomponentFactoryProvider;

  private Provider<PostDetailActivitySubcomponent.Factory> postDetailActivitySubcomponentFactoryProvider;

  private Provider<PortraitPostDetailActivitySubcomponent.Factory> portraitPostDetailActivitySubcomponentFactoryProvider;

  private Provider<ProfileActivitySubcomponent.Factory> profileActivitySubcomponentFactoryProvider;

  private Provider<PortraitProfileActivitySubcomponent.Factory> portraitProfileActivitySubcomponentFactoryProvider;

  private Provider<PushSettingsActivitySubcomponent.Factory> pushSettingsActivitySubcomponentFactoryProvider;

  private Provider<AccountSubcomponent.Factory> accountSubcomponentFactoryProvider;

  private Provider<AllCommentsListSubcomponent.Factory> allCommentsListSubcomponentFactoryProvider;

  private Provider<PostOverviewFragmentSubcomponent.Factory> postOverviewFragmentSubcomponentFactoryProvider;

  private Provider<BonusDealsListSubcomponent.Factory> bonusDealsListSubcomponentFactoryProvider;

  private Provider<PagedPostsListSubcomponent.Factory> pagedPostsListSubcomponentFactoryProvider;

  private Provider<CategoryFilterSubcomponent.Factory> categoryFilterSubcomponentFactoryProvider;

  private Provider<CategoryBlockerSubcomponent.Factory> categoryBlockerSubcomponentFactoryProvider;

  private Provider<PostExtrasFragmentSubcomponent.Factory> postExtrasFragmentSubcomponentFactoryProvider;

  private Provider<CommunityPostsListSubcomponent.Factory> communityPostsListSubcomponentFactoryProvider;

  private Provider<RatedPostDetailFragmentSubcomponent.Factory> ratedPostDetailFragmentSubcomponentFactoryProvider;

  private Provider<RatedPostDetailPageSubcomponent.Factory> ratedPostDetailPageSubcomponentFactoryProvider;

  private Provider<FavoriteAndTopDealsSubcomponent.Factory> favoriteAndTopDealsSubcomponentFactoryProvider;

  private Provider<GroupedPostsListSubcomponent.Factory> groupedPostsListSubcomponentFactoryProvider;

  private Provider<FeedFilterSubcomponent.Factory> feedFilterSubcomponentFactoryProvider;

  private Provider<RatingPostsSubcomponent.Factory> ratingPostsSubcomponentFactoryProvider;

  private Provider<FixedContentPostsSubcomponent.Factory> fixedContentPostsSubcomponentFactoryProvider;

  private Provider<LoginDialogSubcomponent.Factory> loginDialogSubcomponentFactoryProvider;

  private Provider<MyBonusDealDetailsSubcomponent.Factory> myBonusDealDetailsSubcomponentFactoryProvider;

  private Provider<MyBonusDealsListSubcomponent.Factory> myBonusDealsListSubcomponentFactoryProvider;

  private Provider<PostCommentsListSubcomponent.Factory> postCommentsListSubcomponentFactoryProvider;

  private Provider<PostDetailPageSubcomponent.Factory> postDetailPageSubcomponentFactoryProvider;

  private Provider<PostDetailsSubcomponent.Factory> postDetailsSubcomponentFactoryProvider;

  private Provider<PostsListSubcomponent.Factory> postsListSubcomponentFactoryProvider;

  private Provider<PregnancyPagerSubcomponent.Factory> pregnancyPagerSubcomponentFactoryProvider;

  private Provider<ProfileSubcomponent.Factory> profileSubcomponentFactoryProvider;

  private Provider<PushResultsListSubcomponent.Factory> pushResultsListSubcomponentFactoryProvider;

  private Provider<RegisterDialogSubcomponent.Factory> registerDialogSubcomponentFactoryProvider;

  private Provider<PostsTabFragmentSubcomponent.Factory> postsTabFragmentSubcomponentFactoryProvider;

  private Provider<SocketChatSubcomponent.Factory> socketChatSubcomponentFactoryProvider;

  private Provider<SpinnerCategorizedPostsSubcomponent.Factory> spinnerCategorizedPostsSubcomponentFactoryProvider;

  private Provider<PostsPageFragmentSubcomponent.Factory> postsPageFragmentSubcomponentFactoryProvider;

  private Provider<CommunityListFragmentSubcomponent.Factory> communityListFragmentSubcomponentFactoryProvider;

  private Provider<CommunityPostFragmentSubcomponent.Factory> communityPostFragmentSubcomponentFactoryProvider;

  private Provider<SubmitPostSubcomponent.Factory> submitPostSubcomponentFactoryProvider;

  private Provider<PostsFeedFragmentSubcomponent.Factory> postsFeedFragmentSubcomponentFactoryProvider;

  /**
   * This is the last of the factory providers. The class it serves receives only the push
   * repository, so injecting it never reaches the main Repository chain.
   */
  private Provider<PushReceiverServiceSubcomponent.Factory> pushReceiverServiceSubcomponentFactoryProvider;

  /**
   * Wraps the controller passed to the builder in an InstanceFactory, so every get() returns that
   * same object. Its only reader is the application binding.
   */
  private Provider<AppController> appControllerProvider;

  /**
   * Not memoized, so each get() asks AppModule again for the Application derived from the
   * controller. It is an input to the network monitor, the user-agent interceptor, Meta, the ad
   * loader, the Repository and FixedContentViewModel.
   */
  private Provider<Application> applicationProvider;

  /**
   * This and the converter factory below are handed to all four Retrofit providers, so every
   * Retrofit instance shares the same adapter and converter objects.
   */
  private Provider<CallAdapter.Factory> callAdapterFactoryProvider;

  private Provider<Converter.Factory> converterFactoryProvider;

  /**
   * One memoized logging interceptor is placed in all four OkHttp clients: base, push, main and
   * account.
   */
  private Provider<Interceptor> loggingInterceptorProvider;

  /**
   * Memoized and built from the Application. It is reached only through the network-check
   * interceptor, which in turn sits in all four clients.
   */
  private Provider<NetworkMonitor> networkMonitorProvider;

  private Provider<Interceptor> networkCheckInterceptorProvider;

  private Provider<Interceptor> userAgentInterceptorProvider;

  /**
   * The base client chains logging, network check and user agent. Besides backing the data
   * Retrofit, it is handed directly to the Repository binding.
   */
  private Provider<OkHttpClient> baseHttpClientProvider;

  private Provider<Retrofit> dataRetrofitProvider;

  private Provider<ReactiveDataApi> reactiveDataApiProvider;

  private Provider<DataRepository> dataRepositoryProvider;

  private Provider<Interceptor> acceptInterceptorProvider;

  /**
   * Takes the same inputs as the base client plus the accept interceptor. Only the push Retrofit
   * uses it.
   */
  private Provider<OkHttpClient> pushHttpClientProvider;

  private Provider<Retrofit> pushRetrofitProvider;

  private Provider<ReactivePushApi> reactivePushApiProvider;

  /**
   * Memoized, so MainActivity, PushSettingsActivity, the post-detail fragments, FeedFilter, the
   * push receiver service and Meta all get one push repository. AppController receives it only
   * through a Lazy.
   */
  private Provider<PushRepository> pushRepositoryProvider;

  private Provider<AppMetaCallbacks> appMetaCallbacksProvider;

  /**
   * The same memoized listener instance is given to Meta and to every LoginDialog.
   */
  private Provider<AccountManager.Listener> accountListenerProvider;

  private Provider<PushManager.RegistrationListener> registrationListenerProvider;

  private Provider<PushManager.NotificationClickResolver> notificationClickResolverProvider;

  private Provider<PushManager.NotificationDeleteResolver> notificationDeleteResolverProvider;

  /**
   * Meta is built from the Application, both data and push repositories, and five memoized
   * callback objects. The first request for it happens in injectAppController.
   */
  private Provider<Meta> metaProvider;

  /**
   * This field holds a DelegateFactory rather than a plain DoubleCheck. It is handed to the
   * session authenticator and the session interceptor before its real provider exists. It is
   * pointed at that provider near the end of initialize.
   */
  private Provider<Repository> repositoryProvider;

  private Provider<okhttp3.Authenticator> sessionAuthenticatorProvider;

  private Provider<Interceptor> authorizationInterceptorProvider;

  private Provider<Interceptor> timeoutInterceptorProvider;

  private Provider<Interceptor> pushAuthInterceptorProvider;

  private Provider<Interceptor> sessionInterceptorProvider;

  /**
   * The main client depends on eight providers. Two of them, the session authenticator and the
   * session interceptor, read repositoryProvider. This is the link that makes the Repository
   * depend on itself through the main API.
   */
  private Provider<OkHttpClient> mainHttpClientProvider;

  private Provider<Retrofit> mainRetrofitProvider;

  private Provider<ReactiveMainApi> reactiveMainApiProvider;

  /**
   * This client feeds only the account Retrofit, and through it the account API that the
   * Repository takes as an input.
   */
  private Provider<OkHttpClient> accountHttpClientProvider;

  private Provider<Retrofit> accountRetrofitProvider;

  private Provider<ReactiveAccountApi> reactiveAccountApiProvider;

  private Provider<com.google.android.gms.ads.nativead.NativeAdOptions> nativeAdOptionsProvider;

  /**
   * Built by AdModule from the Application and the memoized NativeAdOptions. Its only reader is
   * SessionProvider.
   */
  private Provider<RxAdLoader> rxAdLoaderProvider;

  /**
   * Memoized. It wraps the ad loader and is the last of the five inputs given to the Repository
   * binding.
   */
  private Provider<SessionProvider> sessionProviderProvider;

  /**
   * Left unscoped, so every get() constructs a new FixedContentViewModel from the Application and
   * the shared Repository.
   */
  private Provider<FixedContentViewModel> fixedContentViewModelProvider;

  /**
   * A one-entry map from view-model class to provider. It is built once in initialize and passed
   * straight to the ViewModelFactory binding.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelMapProvider;

  /**
   * One memoized ViewModelFactory. Every target whose injection starts with
   * ScreenFragment_MembersInjector receives this same object.
   */
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * One memoized RatingUi built from the Repository. The posts lists, FixedContentPostsList and
   * the rated detail screens all share it.
   */
  private Provider<RatingUi> ratingUiProvider;

  /**
   * Private, so the only way in is DaggerAppComponentBuilder.build(). All wiring happens in
   * initialize, so the component is usable as soon as this returns.
   */
  private DaggerAppComponent(AppModule appModuleParam, RepositoryModule repositoryModuleParam,
      OkHttpClientModule okHttpClientModuleParam, RetrofitModule retrofitModuleParam,
      ApiServicesModule apiServicesModuleParam, AdModule adModuleParam, AppController appController) {
    initialize(appModuleParam, repositoryModuleParam, okHttpClientModuleParam, retrofitModuleParam,
        apiServicesModuleParam, adModuleParam, appController);
  }

  /**
   * Returns a new builder on each call. The AppController must be set before build(), or build()
   * throws IllegalStateException.
   */
  public static AppComponent.Builder builder() {
    return new DaggerAppComponentBuilder();
  }

  /**
   * Creates a new DispatchingAndroidInjector on every call. It is backed by a freshly built
   * class-keyed map of the 43 factory providers and an empty string-keyed map. When asked to
   * inject an object, the injector looks up that object's runtime class, creates the matching
   * subcomponent through its factory, and calls inject on it. A class with no entry is rejected
   * with IllegalArgumentException. The map values are the shared provider fields, so every
   * injector returned here resolves classes the same way.
   */
  private DispatchingAndroidInjector<Object> androidInjector() {
    return DispatchingAndroidInjector_Factory.newInstance(activityInjectorMap(), Collections.emptyMap());
  }

  /**
   * Assigns the fields in dependency order. A field read before it has been assigned would hand
   * null to the factory that receives it. No get() is called in this method, so no service object
   * is built here; each appears on its first use. Several fields are stored inside another call's
   * argument list: appControllerProvider, networkMonitorProvider, repositoryProvider,
   * rxAdLoaderProvider and viewModelMapProvider. That way they exist before the factory taking
   * them is created.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void initialize(final AppModule appModuleParam,
      final RepositoryModule repositoryModuleParam,
      final OkHttpClientModule okHttpClientModuleParam,
      final RetrofitModule retrofitModuleParam,
      final ApiServicesModule apiServicesModuleParam,
      final AdModule adModuleParam, final AppController appController) {
    // These 43 anonymous providers need nothing else from the graph, so their position in this
    // method does not matter. activityInjectorMap reads them only after initialize has returned.
    this.mainActivitySubcomponentFactoryProvider = new Provider<MainActivitySubcomponent.Factory>() {
      @Override
      public MainActivitySubcomponent.Factory get() {
        return new MainActivitySubcomponentFactory();
      }
    };
    this.myBonusDealDetailActivitySubcomponentFactoryProvider = new Provider<MyBonusDealDetailActivitySubcomponent.Factory>() {
      @Override
      public MyBonusDealDetailActivitySubcomponent.Factory get() {
        return new MyBonusDealDetailActivitySubcomponentFactory();
      }
    };
    this.postDetailActivitySubcomponentFactoryProvider = new Provider<PostDetailActivitySubcomponent.Factory>() {
      @Override
      public PostDetailActivitySubcomponent.Factory get() {
        return new PostDetailActivitySubcomponentFactory();
      }
    };
    this.portraitPostDetailActivitySubcomponentFactoryProvider = new Provider<PortraitPostDetailActivitySubcomponent.Factory>() {
      @Override
      public PortraitPostDetailActivitySubcomponent.Factory get() {
        return new PortraitPostDetailActivitySubcomponentFactory();
      }
    };
    this.profileActivitySubcomponentFactoryProvider = new Provider<ProfileActivitySubcomponent.Factory>() {
      @Override
      public ProfileActivitySubcomponent.Factory get() {
        return new ProfileActivitySubcomponentFactory();
      }
    };
    this.portraitProfileActivitySubcomponentFactoryProvider = new Provider<PortraitProfileActivitySubcomponent.Factory>() {
      @Override
      public PortraitProfileActivitySubcomponent.Factory get() {
        return new PortraitProfileActivitySubcomponentFactory();
      }
    };
    this.pushSettingsActivitySubcomponentFactoryProvider = new Provider<PushSettingsActivitySubcomponent.Factory>() {
      @Override
      public PushSettingsActivitySubcomponent.Factory get() {
        return new PushSettingsActivitySubcomponentFactory();
      }
    };
    this.accountSubcomponentFactoryProvider = new Provider<AccountSubcomponent.Factory>() {
      @Override
      public AccountSubcomponent.Factory get() {
        return new AccountSubcomponentFactory();
      }
    };
    // Same shape as the providers above: a new factory per get(), with no shared state. The key
    // class for this one is AllCommentsList.
    this.allCommentsListSubcomponentFactoryProvider = new Provider<AllCommentsListSubcomponent.Factory>() {
      @Override
      public AllCommentsListSubcomponent.Factory get() {
        return new AllCommentsListSubcomponentFactory();
      }
    };
    this.postOverviewFragmentSubcomponentFactoryProvider = new Provider<PostOverviewFragmentSubcomponent.Factory>() {
      @Override
      public PostOverviewFragmentSubcomponent.Factory get() {
        return new PostOverviewFragmentSubcomponentFactory();
      }
    };
    this.bonusDealsListSubcomponentFactoryProvider = new Provider<BonusDealsListSubcomponent.Factory>() {
      @Override
      public BonusDealsListSubcomponent.Factory get() {
        return new BonusDealsListSubcomponentFactory();
      }
    };
    this.pagedPostsListSubcomponentFactoryProvider = new Provider<PagedPostsListSubcomponent.Factory>() {
      @Override
      public PagedPostsListSubcomponent.Factory get() {
        return new PagedPostsListSubcomponentFactory();
      }
    };
    this.categoryFilterSubcomponentFactoryProvider = new Provider<CategoryFilterSubcomponent.Factory>() {
      @Override
      public CategoryFilterSubcomponent.Factory get() {
        return new CategoryFilterSubcomponentFactory();
      }
    };
    this.categoryBlockerSubcomponentFactoryProvider = new Provider<CategoryBlockerSubcomponent.Factory>() {
      @Override
      public CategoryBlockerSubcomponent.Factory get() {
        return new CategoryBlockerSubcomponentFactory();
      }
    };
    this.postExtrasFragmentSubcomponentFactoryProvider = new Provider<PostExtrasFragmentSubcomponent.Factory>() {
      @Override
      public PostExtrasFragmentSubcomponent.Factory get() {
        return new PostExtrasFragmentSubcomponentFactory();
      }
    };
    this.communityPostsListSubcomponentFactoryProvider = new Provider<CommunityPostsListSubcomponent.Factory>() {
      @Override
      public CommunityPostsListSubcomponent.Factory get() {
        return new CommunityPostsListSubcomponentFactory();
      }
    };
    this.ratedPostDetailFragmentSubcomponentFactoryProvider = new Provider<RatedPostDetailFragmentSubcomponent.Factory>() {
      @Override
      public RatedPostDetailFragmentSubcomponent.Factory get() {
        return new RatedPostDetailFragmentSubcomponentFactory();
      }
    };
    this.ratedPostDetailPageSubcomponentFactoryProvider = new Provider<RatedPostDetailPageSubcomponent.Factory>() {
      @Override
      public RatedPostDetailPageSubcomponent.Factory get() {
        return new RatedPostDetailPageSubcomponentFactory();
      }
    };
    this.favoriteAndTopDealsSubcomponentFactoryProvider = new Provider<FavoriteAndTopDealsSubcomponent.Factory>() {
      @Override
      public FavoriteAndTopDealsSubcomponent.Factory get() {
        return new FavoriteAndTopDealsSubcomponentFactory();
      }
    };
    this.groupedPostsListSubcomponentFactoryProvider = new Provider<GroupedPostsListSubcomponent.Factory>() {
      @Override
      public GroupedPostsListSubcomponent.Factory get() {
        return new GroupedPostsListSubcomponentFactory();
      }
    };
    this.feedFilterSubcomponentFactoryProvider = new Provider<FeedFilterSubcomponent.Factory>() {
      @Override
      public FeedFilterSubcomponent.Factory get() {
        return new FeedFilterSubcomponentFactory();
      }
    };
    this.ratingPostsSubcomponentFactoryProvider = new Provider<RatingPostsSubcomponent.Factory>() {
      @Override
      public RatingPostsSubcomponent.Factory get() {
        return new RatingPostsSubcomponentFactory();
      }
    };
    this.fixedContentPostsSubcomponentFactoryProvider = new Provider<FixedContentPostsSubcomponent.Factory>() {
      @Override
      public FixedContentPostsSubcomponent.Factory get() {
        return new FixedContentPostsSubcomponentFactory();
      }
    };
    // The dialog factories are wired the same way as the fragment ones. The dialogs differ only in
    // what their subcomponents inject, and neither dialog gets the view-model factory.
    this.loginDialogSubcomponentFactoryProvider = new Provider<LoginDialogSubcomponent.Factory>() {
      @Override
      public LoginDialogSubcomponent.Factory get() {
        return new LoginDialogSubcomponentFactory();
      }
    };
    this.myBonusDealDetailsSubcomponentFactoryProvider = new Provider<MyBonusDealDetailsSubcomponent.Factory>() {
      @Override
      public MyBonusDealDetailsSubcomponent.Factory get() {
        return new MyBonusDealDetailsSubcomponentFactory();
      }
    };
    this.myBonusDealsListSubcomponentFactoryProvider = new Provider<MyBonusDealsListSubcomponent.Factory>() {
      @Override
      public MyBonusDealsListSubcomponent.Factory get() {
        return new MyBonusDealsListSubcomponentFactory();
      }
    };
    this.postCommentsListSubcomponentFactoryProvider = new Provider<PostCommentsListSubcomponent.Factory>() {
      @Override
      public PostCommentsListSubcomponent.Factory get() {
        return new PostCommentsListSubcomponentFactory();
      }
    };
    this.postDetailPageSubcomponentFactoryProvider = new Provider<PostDetailPageSubcomponent.Factory>() {
      @Override
      public PostDetailPageSubcomponent.Factory get() {
        return new PostDetailPageSubcomponentFactory();
      }
    };
    this.postDetailsSubcomponentFactoryProvider = new Provider<PostDetailsSubcomponent.Factory>() {
      @Override
      public PostDetailsSubcomponent.Factory get() {
        return new PostDetailsSubcomponentFactory();
      }
    };
    this.postsListSubcomponentFactoryProvider = new Provider<PostsListSubcomponent.Factory>() {
      @Override
      public PostsListSubcomponent.Factory get() {
        return new PostsListSubcomponentFactory();
      }
    };
    this.pregnancyPagerSubcomponentFactoryProvider = new Provider<PregnancyPagerSubcomponent.Factory>() {
      @Override
      public PregnancyPagerSubcomponent.Factory get() {
        return new PregnancyPagerSubcomponentFactory();
      }
    };
    this.profileSubcomponentFactoryProvider = new Provider<ProfileSubcomponent.Factory>() {
      @Override
      public ProfileSubcomponent.Factory get() {
        return new ProfileSubcomponentFactory();
      }
    };
    this.pushResultsListSubcomponentFactoryProvider = new Provider<PushResultsListSubcomponent.Factory>() {
      @Override
      public PushResultsListSubcomponent.Factory get() {
        return new PushResultsListSubcomponentFactory();
      }
    };
    this.registerDialogSubcomponentFactoryProvider = new Provider<RegisterDialogSubcomponent.Factory>() {
      @Override
      public RegisterDialogSubcomponent.Factory get() {
        return new RegisterDialogSubcomponentFactory();
      }
    };
    this.postsTabFragmentSubcomponentFactoryProvider = new Provider<PostsTabFragmentSubcomponent.Factory>() {
      @Override
      public PostsTabFragmentSubcomponent.Factory get() {
        return new PostsTabFragmentSubcomponentFactory();
      }
    };
    this.socketChatSubcomponentFactoryProvider = new Provider<SocketChatSubcomponent.Factory>() {
      @Override
      public SocketChatSubcomponent.Factory get() {
        return new SocketChatSubcomponentFactory();
      }
    };
    this.spinnerCategorizedPostsSubcomponentFactoryProvider = new Provider<SpinnerCategorizedPostsSubcomponent.Factory>() {
      @Override
      public SpinnerCategorizedPostsSubcomponent.Factory get() {
        return new SpinnerCategorizedPostsSubcomponentFactory();
      }
    };
    this.postsPageFragmentSubcomponentFactoryProvider = new Provider<PostsPageFragmentSubcomponent.Factory>() {
      @Override
      public PostsPageFragmentSubcomponent.Factory get() {
        return new PostsPageFragmentSubcomponentFactory();
      }
    };
    this.communityListFragmentSubcomponentFactoryProvider = new Provider<CommunityListFragmentSubcomponent.Factory>() {
      @Override
      public CommunityListFragmentSubcomponent.Factory get() {
        return new CommunityListFragmentSubcomponentFactory();
      }
    };
    this.communityPostFragmentSubcomponentFactoryProvider = new Provider<CommunityPostFragmentSubcomponent.Factory>() {
      @Override
      public CommunityPostFragmentSubcomponent.Factory get() {
        return new CommunityPostFragmentSubcomponentFactory();
      }
    };
    this.submitPostSubcomponentFactoryProvider = new Provider<SubmitPostSubcomponent.Factory>() {
      @Override
      public SubmitPostSubcomponent.Factory get() {
        return new SubmitPostSubcomponentFactory();
      }
    };
    this.postsFeedFragmentSubcomponentFactoryProvider = new Provider<PostsFeedFragmentSubcomponent.Factory>() {
      @Override
      public PostsFeedFragmentSubcomponent.Factory get() {
        return new PostsFeedFragmentSubcomponentFactory();
      }
    };
    // This is the only non-UI target in the map. Its subcomponent injects just the push
    // repository.
    this.pushReceiverServiceSubcomponentFactoryProvider = new Provider<PushReceiverServiceSubcomponent.Factory>() {
      @Override
      public PushReceiverServiceSubcomponent.Factory get() {
        return new PushReceiverServiceSubcomponentFactory();
      }
    };
    // appControllerProvider is stored inside this argument list, so it exists when AppModule's
    // application factory receives it. The resulting applicationProvider is unmemoized and
    // consulted by many bindings below, so it must stay first.
    this.applicationProvider = AppModule_ProvideApplicationFactory.create(appModuleParam,
        this.appControllerProvider = InstanceFactory.create(appController));
    // The call adapter and converter factories come before any Retrofit provider, because all four
    // of those take both of them as inputs.
    this.callAdapterFactoryProvider = DoubleCheck.provider(
        RetrofitModule_ProvideCallAdapterFactoryFactory.create(retrofitModuleParam));
    this.converterFactoryProvider = DoubleCheck.provider(
        RetrofitModule_ProvideConverterFactoryFactory.create(retrofitModuleParam));
    // The logging interceptor needs only the module. It must precede all four client providers,
    // which each take it as their first interceptor.
    this.loggingInterceptorProvider = DoubleCheck.provider(
        OkHttpClientModule_ProvideLoggingInterceptorFactory.create(okHttpClientModuleParam));
    // networkMonitorProvider is created and stored in the middle of this expression, from the
    // applicationProvider set above. Nothing else in initialize reads it, so the monitor reaches
    // the clients only through the network-check interceptor.
    this.networkCheckInterceptorProvider = DoubleCheck.provider(
        OkHttpClientModule_ProvideNetworkCheckInterceptorFactory.create(okHttpClientModuleParam,
            this.networkMonitorProvider = DoubleCheck.provider(NetworkMonitor_Factory.create(applicationProvider))));
    // The user-agent interceptor reads applicationProvider. All four clients take it, in different
    // argument positions.
    this.userAgentInterceptorProvider = DoubleCheck.provider(
        OkHttpClientModule_ProvideUserAgentInterceptorFactory.create(okHttpClientModuleParam, applicationProvider));
    // The base client receives logging, network check and user agent, in that argument order. All
    // three providers must already be assigned at this point.
    this.baseHttpClientProvider = DoubleCheck.provider(
        OkHttpClientModule_ProvideBaseHttpClientFactory.create(okHttpClientModuleParam, loggingInterceptorProvider,
            networkCheckInterceptorProvider, userAgentInterceptorProvider));
    // This starts the data chain: base client, then data Retrofit, then ReactiveDataApi, then
    // DataRepository. Every step is memoized, so the first DataRepository request builds the whole
    // chain once.
    this.dataRetrofitProvider = DoubleCheck.provider(
        RetrofitModule_ProvideDataRetrofitFactory.create(retrofitModuleParam, callAdapterFactoryProvider,
            converterFactoryProvider, baseHttpClientProvider));
    this.reactiveDataApiProvider = DoubleCheck.provider(
        ApiServicesModule_ProvideReactiveDataApiFactory.create(apiServicesModuleParam, dataRetrofitProvider));
    // DataRepository is read only by Meta. No subcomponent injects it directly.
    this.dataRepositoryProvider = DoubleCheck.provider(
        RepositoryModule_ProvideDataRepositoryFactory.create(repositoryModuleParam, reactiveDataApiProvider));
    // The accept interceptor is used only by the push client below.
    this.acceptInterceptorProvider = DoubleCheck.provider(
        OkHttpClientModule_ProvideAcceptInterceptorFactory.create(okHttpClientModuleParam));
    // The push client takes four interceptors: logging, network check, accept and user agent. The
    // first two are the same instances the base client uses.
    this.pushHttpClientProvider = DoubleCheck.provider(
        OkHttpClientModule_ProvidePushHttpClientFactory.create(okHttpClientModuleParam, loggingInterceptorProvider,
            networkCheckInterceptorProvider, acceptInterceptorProvider, userAgentInterceptorProvider));
    // This starts the push chain: push client, then push Retrofit, then ReactivePushApi, then
    // PushRepository. Injecting only the push repository builds these four plus their
    // interceptors, the network monitor and nothing from the main chain.
    this.pushRetrofitProvider = DoubleCheck.provider(
        RetrofitModule_ProvidePushRetrofitFactory.create(retrofitModuleParam, callAdapterFactoryProvider,
            converterFactoryProvider, pushHttpClientProvider));
    this.reactivePushApiProvider = DoubleCheck.provider(
        ApiServicesModule_ProvideReactivePushApiFactory.create(apiServicesModuleParam, pushRetrofitProvider));
    this.pushRepositoryProvider = DoubleCheck.provider(
        RepositoryModule_ProvidePushRepositoryFactory.create(repositoryModuleParam, reactivePushApiProvider));
    // The five callback objects come from static no-argument factories. Each is memoized, so Meta
    // and any later reader share one instance of each.
    this.appMetaCallbacksProvider = DoubleCheck.provider(AppCallbacks_Factory.getInstance());
    this.accountListenerProvider = DoubleCheck.provider(AccountListener_Factory.getInstance());
    this.registrationListenerProvider = DoubleCheck.provider(PushRegistrationListener_Factory.getInstance());
    this.notificationClickResolverProvider = DoubleCheck.provider(NotificationClickResolver_Factory.getInstance());
    this.notificationDeleteResolverProvider = DoubleCheck.provider(NotificationDeleteResolver_Factory.getInstance());
    // Meta takes eight providers. All eight are assigned above this line, so this block must stay
    // after both the data and push chains.
    this.metaProvider = DoubleCheck.provider(Meta_Factory.create(applicationProvider, dataRepositoryProvider,
        pushRepositoryProvider, appMetaCallbacksProvider, accountListenerProvider, registrationListenerProvider,
        notificationClickResolverProvider, notificationDeleteResolverProvider));
    // The repository depends on the HTTP stack that needs it, so it is bound through a delegate set below.
    this.sessionAuthenticatorProvider = DoubleCheck.provider(
        OkHttpClientModule_ProvideSessionAuthenticatorFactory.create(okHttpClientModuleParam,
            this.repositoryProvider = new DelegateFactory<>()));
    // The authorization, timeout and push-auth interceptors need only the module. They can run in
    // any order here, as long as they come before the main client.
    this.authorizationInterceptorProvider = DoubleCheck.provider(
        OkHttpClientModule_ProvideAuthorizationInterceptorFactory.create(okHttpClientModuleParam));
    this.timeoutInterceptorProvider = DoubleCheck.provider(
        OkHttpClientModule_ProvideTimeoutInterceptorFactory.create(okHttpClientModuleParam));
    this.pushAuthInterceptorProvider = DoubleCheck.provider(
        OkHttpClientModule_ProvidePushAuthInterceptorFactory.create(okHttpClientModuleParam));
    // Receives repositoryProvider while it is still an empty DelegateFactory. This works only
    // because nothing calls get() on it before setDelegate runs further down.
    this.sessionInterceptorProvider = DoubleCheck.provider(
        OkHttpClientModule_ProvideSessionInterceptorFactory.create(okHttpClientModuleParam, repositoryProvider));
    // The main client binds its eight providers by position. Any added or reordered interceptor
    // has to follow the module method's parameter order, not the names used here.
    this.mainHttpClientProvider = DoubleCheck.provider(
        OkHttpClientModule_ProvideMainHttpClientFactory.create(okHttpClientModuleParam, loggingInterceptorProvider,
            networkCheckInterceptorProvider, sessionAuthenticatorProvider, authorizationInterceptorProvider,
            timeoutInterceptorProvider, userAgentInterceptorProvider, pushAuthInterceptorProvider,
            sessionInterceptorProvider));
    // The main Retrofit and ReactiveMainApi follow the same pattern as the data and push chains.
    // This API is one of the Repository's inputs, which closes the cycle through the session
    // pieces.
    this.mainRetrofitProvider = DoubleCheck.provider(
        RetrofitModule_ProvideMainRetrofitFactory.create(retrofitModuleParam, callAdapterFactoryProvider,
            converterFactoryProvider, mainHttpClientProvider));
    this.reactiveMainApiProvider = DoubleCheck.provider(
        ApiServicesModule_ProvideReactiveMainApiFactory.create(apiServicesModuleParam, mainRetrofitProvider));
    // The account client takes the same Provider<Interceptor> arguments in a different order than the base
    // and main clients: timeout before user agent, network check last. Matching by name instead of
    // by position here would wire the wrong interceptors. This client also has no session
    // authenticator or session interceptor, so nothing in its chain reaches back to
    // repositoryProvider.
    this.accountHttpClientProvider = DoubleCheck.provider(
        OkHttpClientModule_ProvideAccountHttpClientFactory.create(okHttpClientModuleParam, loggingInterceptorProvider,
            timeoutInterceptorProvider, userAgentInterceptorProvider, networkCheckInterceptorProvider));
    // The account Retrofit wraps the account client built just above. The ReactiveAccountApi below
    // is the Repository's only use of it.
    this.accountRetrofitProvider = DoubleCheck.provider(
        RetrofitModule_ProvideAccountRetrofitFactory.create(retrofitModuleParam, callAdapterFactoryProvider,
            converterFactoryProvider, accountHttpClientProvider));
    this.reactiveAccountApiProvider = DoubleCheck.provider(
        ApiServicesModule_ProvideReactiveAccountApiFactory.create(apiServicesModuleParam, accountRetrofitProvider));
    // NativeAdOptions is memoized and needs only AdModule. It must exist before the ad loader
    // factory below receives it.
    this.nativeAdOptionsProvider = DoubleCheck.provider(AdModule_ProvideNativeAdOptionsFactory.create(adModuleParam));
    // rxAdLoaderProvider is stored inside this expression and is the only input of
    // SessionProvider. The ad loader needs applicationProvider and nativeAdOptionsProvider from
    // above.
    this.sessionProviderProvider = DoubleCheck.provider(SessionProvider_Factory.create(
        this.rxAdLoaderProvider = DoubleCheck.provider(
            AdModule_ProvideRxAdLoaderFactory.create(adModuleParam, applicationProvider, nativeAdOptionsProvider))));
    // Completes the DelegateFactory, so from here repositoryProvider.get() forwards to a memoized
    // RepositoryModule binding. A first get() builds the Application, the base client, the main
    // API with its Retrofit and eight-input client, the account API with its client, and
    // SessionProvider with its ad loader, then the Repository. Every later get(), through any
    // holder of repositoryProvider, returns that same instance. setDelegate accepts a delegate
    // only once, and a get() before this line throws IllegalStateException.
    DelegateFactory.setDelegate(repositoryProvider, DoubleCheck.provider(
        RepositoryModule_ProvideRepositoryFactory.create(repositoryModuleParam, applicationProvider,
            baseHttpClientProvider, reactiveMainApiProvider, reactiveAccountApiProvider, sessionProviderProvider)));
    // This must come after setDelegate only in spirit: it merely stores repositoryProvider. Each
    // get() of this unscoped provider builds a new FixedContentViewModel.
    this.fixedContentViewModelProvider = FixedContentViewModel_Factory.create(applicationProvider, repositoryProvider);
    // The size passed here is a capacity hint matching the single put below. Each further view
    // model needs its own put with its class as the key.
    MapProviderFactory.Builder viewModelMapBuilder = MapProviderFactory.builder(1);
    viewModelMapBuilder.put(FixedContentViewModel.class, fixedContentViewModelProvider);
    // viewModelMapProvider is stored inside this expression. The memoized ViewModelFactory is
    // built from that map on first use and then shared.
    this.viewModelFactoryProvider = DoubleCheck.provider(
        ViewModelFactory_Factory.create(this.viewModelMapProvider = viewModelMapBuilder.build()));
    // RatingUi reads repositoryProvider, so its first get() also triggers the full Repository
    // build described at the setDelegate step.
    this.ratingUiProvider = DoubleCheck.provider(RatingUi_Factory.create(repositoryProvider));
  }

  /**
   * Fills the injectable members of the given AppController. It is the component's only public
   * injection method.
   */
  @Override
  public void inject(AppController application) {
    injectAppController(application);
  }

  /**
   * Injects the dispatching injector first, then Meta, then a Lazy for the push repository.
   * metaProvider.get() here is where Meta is first built, along with whatever it draws from its
   * eight providers. DoubleCheck.lazy defers pushRepositoryProvider until the controller calls
   * get() on the Lazy. Because that provider is memoized, the Lazy yields the same push repository
   * the rest of the graph receives.
   */
  private AppController injectAppController(AppController instance) {
    AppController_MembersInjector.injectAndroidInjector(instance, androidInjector());
    AppController_MembersInjector.injectMeta(instance, this.metaProvider.get());
    AppController_MembersInjector.injectPushRepository(instance, DoubleCheck.lazy(pushRepositoryProvider));
    return instance;
  }

  /**
   * Keys are the exact classes the dispatching injector matches against. A subclass of a listed
   * class therefore needs its own entry even when it is injected the same way.
   * PortraitPostDetailActivity and PortraitProfileActivity each have one for this reason.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> activityInjectorMap() {
    // The expected size of 43 matches the 43 puts below. Adding a target means raising this number
    // and adding both a factory provider field and a put.
    MapBuilder mapBuilder = MapBuilder.newMapBuilder(43);
    mapBuilder.put(MainActivity.class, this.mainActivitySubcomponentFactoryProvider);
    mapBuilder.put(MyBonusDealDetailActivity.class, this.myBonusDealDetailActivitySubcomponentFactoryProvider);
    mapBuilder.put(PostDetailActivity.class, this.postDetailActivitySubcomponentFactoryProvider);
    mapBuilder.put(PortraitPostDetailActivity.class, this.portraitPostDetailActivitySubcomponentFactoryProvider);
    mapBuilder.put(ProfileActivity.class, this.profileActivitySubcomponentFactoryProvider);
    mapBuilder.put(PortraitProfileActivity.class, this.portraitProfileActivitySubcomponentFactoryProvider);
    mapBuilder.put(PushSettingsActivity.class, this.pushSettingsActivitySubcomponentFactoryProvider);
    mapBuilder.put(Account.class, this.accountSubcomponentFactoryProvider);
    mapBuilder.put(AllCommentsList.class, this.allCommentsListSubcomponentFactoryProvider);
    mapBuilder.put(PostOverviewFragment.class, this.postOverviewFragmentSubcomponentFactoryProvider);
    mapBuilder.put(BonusDealsList.class, this.bonusDealsListSubcomponentFactoryProvider);
    mapBuilder.put(PagedPostsList.class, this.pagedPostsListSubcomponentFactoryProvider);
    mapBuilder.put(CategoryFilter.class, this.categoryFilterSubcomponentFactoryProvider);
    mapBuilder.put(CategoryBlocker.class, this.categoryBlockerSubcomponentFactoryProvider);
    mapBuilder.put(PostExtrasFragment.class, this.postExtrasFragmentSubcomponentFactoryProvider);
    mapBuilder.put(CommunityPostsList.class, this.communityPostsListSubcomponentFactoryProvider);
    mapBuilder.put(RatedPostDetailFragment.class, this.ratedPostDetailFragmentSubcomponentFactoryProvider);
    mapBuilder.put(RatedPostDetailPage.class, this.ratedPostDetailPageSubcomponentFactoryProvider);
    mapBuilder.put(FavoriteAndTopDealsList.class, this.favoriteAndTopDealsSubcomponentFactoryProvider);
    mapBuilder.put(GroupedPostsList.class, this.groupedPostsListSubcomponentFactoryProvider);
    mapBuilder.put(FeedFilter.class, this.feedFilterSubcomponentFactoryProvider);
    mapBuilder.put(RatingPosts.class, this.ratingPostsSubcomponentFactoryProvider);
    mapBuilder.put(FixedContentPostsList.class, this.fixedContentPostsSubcomponentFactoryProvider);
    mapBuilder.put(LoginDialog.class, this.loginDialogSubcomponentFactoryProvider);
    mapBuilder.put(MyBonusDealDetails.class, this.myBonusDealDetailsSubcomponentFactoryProvider);
    mapBuilder.put(MyBonusDealsList.class, this.myBonusDealsListSubcomponentFactoryProvider);
    mapBuilder.put(PostCommentsList.class, this.postCommentsListSubcomponentFactoryProvider);
    mapBuilder.put(PostDetailPage.class, this.postDetailPageSubcomponentFactoryProvider);
    mapBuilder.put(PostDetails.class, this.postDetailsSubcomponentFactoryProvider);
    mapBuilder.put(PostsList.class, this.postsListSubcomponentFactoryProvider);
    mapBuilder.put(PregnancyPager.class, this.pregnancyPagerSubcomponentFactoryProvider);
    mapBuilder.put(Profile.class, this.profileSubcomponentFactoryProvider);
    mapBuilder.put(PushResultsList.class, this.pushResultsListSubcomponentFactoryProvider);
    mapBuilder.put(RegisterDialog.class, this.registerDialogSubcomponentFactoryProvider);
    mapBuilder.put(PostsTabFragment.class, this.postsTabFragmentSubcomponentFactoryProvider);
    mapBuilder.put(SocketChat.class, this.socketChatSubcomponentFactoryProvider);
    mapBuilder.put(SpinnerCategorizedPostsList.class, this.spinnerCategorizedPostsSubcomponentFactoryProvider);
    mapBuilder.put(PostsPageFragment.class, this.postsPageFragmentSubcomponentFactoryProvider);
    mapBuilder.put(CommunityListFragment.class, this.communityListFragmentSubcomponentFactoryProvider);
    mapBuilder.put(CommunityPostFragment.class, this.communityPostFragmentSubcomponentFactoryProvider);
    mapBuilder.put(SubmitPost.class, this.submitPostSubcomponentFactoryProvider);
    mapBuilder.put(PostsFeedFragment.class, this.postsFeedFragmentSubcomponentFactoryProvider);
    mapBuilder.put(PushReceiverService.class, this.pushReceiverServiceSubcomponentFactoryProvider);
    // Returns an unmodifiable map built fresh on each call. androidInjector wraps it in a new
    // DispatchingAndroidInjector right away.
    return mapBuilder.build();
  }

  /**
   * Every factory class below follows this pattern. It rejects a null target with
   * NullPointerException, then returns a new subcomponent that keeps nothing of the target.
   */
  private final class MainActivitySubcomponentFactory implements MainActivitySubcomponent.Factory {
    @Override
    public MainActivitySubcomponent create(MainActivity instance) {
      Preconditions.checkNotNull(instance);
      return new MainActivitySubcomponentImpl(instance);
    }
  }

  /**
   * Like every subcomponent implementation here, it has no fields and reads the enclosing
   * component's providers directly. One is created per injection and then dropped.
   */
  private final class MainActivitySubcomponentImpl implements MainActivitySubcomponent {
    private MainActivitySubcomponentImpl(MainActivity instance) {}

    /**
     * The dispatching injector calls this right after create(). It forwards to the private
     * injector method, which sets the fields and returns the same instance.
     */
    @Override
    public void inject(MainActivity instance) {
      injectMainActivity(instance);
    }

    /**
     * Both repositories are fetched eagerly. The first MainActivity injection therefore builds the
     * full Repository chain and the push chain, unless earlier injections already did.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectRepository(instance, repositoryProvider.get());
      MainActivity_MembersInjector.injectPushRepository(instance, pushRepositoryProvider.get());
      return instance;
    }
  }

  private final class MyBonusDealDetailActivitySubcomponentFactory implements MyBonusDealDetailActivitySubcomponent.Factory {
    @Override
    public MyBonusDealDetailActivitySubcomponent create(MyBonusDealDetailActivity instance) {
      Preconditions.checkNotNull(instance);
      return new MyBonusDealDetailActivitySubcomponentImpl(instance);
    }
  }

  private final class MyBonusDealDetailActivitySubcomponentImpl implements MyBonusDealDetailActivitySubcomponent {
    private MyBonusDealDetailActivitySubcomponentImpl(MyBonusDealDetailActivity instance) {}

    @Override
    public void inject(MyBonusDealDetailActivity instance) {
      injectMyBonusDealDetailActivity(instance);
    }

    /**
     * Receives only the Repository. There is no view-model factory or push repository here.
     */
    private MyBonusDealDetailActivity injectMyBonusDealDetailActivity(
        MyBonusDealDetailActivity instance) {
      MyBonusDealDetailActivity_MembersInjector.injectRepository(instance, repositoryProvider.get());
      return instance;
    }
  }

  private final class PostDetailActivitySubcomponentFactory implements PostDetailActivitySubcomponent.Factory {
    @Override
    public PostDetailActivitySubcomponent create(PostDetailActivity instance) {
      Preconditions.checkNotNull(instance);
      return new PostDetailActivitySubcomponentImpl(instance);
    }
  }

  private final class PostDetailActivitySubcomponentImpl implements PostDetailActivitySubcomponent {
    private PostDetailActivitySubcomponentImpl(PostDetailActivity instance) {}

    @Override
    public void inject(PostDetailActivity instance) {
      injectPostDetailActivity(instance);
    }

    /**
     * The same single repository step is reused by the portrait variant below through this same
     * members injector.
     */
    private PostDetailActivity injectPostDetailActivity(PostDetailActivity instance) {
      PostDetailActivity_MembersInjector.injectRepository(instance, repositoryProvider.get());
      return instance;
    }
  }

  private final class PortraitPostDetailActivitySubcomponentFactory implements PortraitPostDetailActivitySubcomponent.Factory {
    @Override
    public PortraitPostDetailActivitySubcomponent create(PortraitPostDetailActivity instance) {
      Preconditions.checkNotNull(instance);
      return new PortraitPostDetailActivitySubcomponentImpl(instance);
    }
  }

  private final class PortraitPostDetailActivitySubcomponentImpl implements PortraitPostDetailActivitySubcomponent {
    private PortraitPostDetailActivitySubcomponentImpl(PortraitPostDetailActivity instance) {}

    @Override
    public void inject(PortraitPostDetailActivity instance) {
      injectPortraitPostDetailActivity(instance);
    }

    /**
     * Uses PostDetailActivity's members injector, so this activity is injected exactly as
     * PostDetailActivity is. The separate factory and map entry exist only because lookup matches
     * the exact runtime class.
     */
    private PortraitPostDetailActivity injectPortraitPostDetailActivity(
        PortraitPostDetailActivity instance) {
      PostDetailActivity_MembersInjector.injectRepository(instance, repositoryProvider.get());
      return instance;
    }
  }

  private final class ProfileActivitySubcomponentFactory implements ProfileActivitySubcomponent.Factory {
    @Override
    public ProfileActivitySubcomponent create(ProfileActivity instance) {
      Preconditions.checkNotNull(instance);
      return new ProfileActivitySubcomponentImpl(instance);
    }
  }

  private final class ProfileActivitySubcomponentImpl implements ProfileActivitySubcomponent {
    private ProfileActivitySubcomponentImpl(ProfileActivity instance) {}

    @Override
    public void inject(ProfileActivity instance) {
      injectProfileActivity(instance);
    }

    /**
     * The portrait profile activity below reuses this same ProfileActivity injector step.
     */
    private ProfileActivity injectProfileActivity(ProfileActivity instance) {
      ProfileActivity_MembersInjector.injectRepository(instance, repositoryProvider.get());
      return instance;
    }
  }

  private final class PortraitProfileActivitySubcomponentFactory implements PortraitProfileActivitySubcomponent.Factory {
    @Override
    public PortraitProfileActivitySubcomponent create(PortraitProfileActivity instance) {
      Preconditions.checkNotNull(instance);
      return new PortraitProfileActivitySubcomponentImpl(instance);
    }
  }

  private final class PortraitProfileActivitySubcomponentImpl implements PortraitProfileActivitySubcomponent {
    private PortraitProfileActivitySubcomponentImpl(PortraitProfileActivity instance) {}

    @Override
    public void inject(PortraitProfileActivity instance) {
      injectPortraitProfileActivity(instance);
    }

    /**
     * Same situation as the portrait post-detail activity: it borrows ProfileActivity's injector
     * but needs its own map key.
     */
    private PortraitProfileActivity injectPortraitProfileActivity(PortraitProfileActivity instance) {
      ProfileActivity_MembersInjector.injectRepository(instance, repositoryProvider.get());
      return instance;
    }
  }

  private final class PushSettingsActivitySubcomponentFactory implements PushSettingsActivitySubcomponent.Factory {
    @Override
    public PushSettingsActivitySubcomponent create(PushSettingsActivity instance) {
      Preconditions.checkNotNull(instance);
      return new PushSettingsActivitySubcomponentImpl(instance);
    }
  }

  private final class PushSettingsActivitySubcomponentImpl implements PushSettingsActivitySubcomponent {
    private PushSettingsActivitySubcomponentImpl(PushSettingsActivity instance) {}

    @Override
    public void inject(PushSettingsActivity instance) {
      injectPushSettingsActivity(instance);
    }

    /**
     * Needs only the push repository, so injecting this activity alone never constructs the main
     * Repository or its clients.
     */
    private PushSettingsActivity injectPushSettingsActivity(PushSettingsActivity instance) {
      PushSettingsActivity_MembersInjector.injectPushRepository(instance, pushRepositoryProvider.get());
      return instance;
    }
  }

  private final class AccountSubcomponentFactory implements AccountSubcomponent.Factory {
    @Override
    public AccountSubcomponent create(Account instance) {
      Preconditions.checkNotNull(instance);
      return new AccountSubcomponentImpl(instance);
    }
  }

  private final class AccountSubcomponentImpl implements AccountSubcomponent {
    private AccountSubcomponentImpl(Account instance) {}

    @Override
    public void inject(Account instance) {
      injectAccount(instance);
    }

    /**
     * ScreenFragment's view-model factory is injected before the target's own members. Every
     * screen fragment below keeps this base-first order.
     */
    private Account injectAccount(Account instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      Account_MembersInjector.injectRepository(instance, repositoryProvider.get());
      return instance;
    }
  }

  private final class AllCommentsListSubcomponentFactory implements AllCommentsListSubcomponent.Factory {
    @Override
    public AllCommentsListSubcomponent create(AllCommentsList instance) {
      Preconditions.checkNotNull(instance);
      return new AllCommentsListSubcomponentImpl(instance);
    }
  }

  private final class AllCommentsListSubcomponentImpl implements AllCommentsListSubcomponent {
    private AllCommentsListSubcomponentImpl(AllCommentsList instance) {}

    @Override
    public void inject(AllCommentsList instance) {
      injectAllCommentsList(instance);
    }

    /**
     * Gets its own DispatchingAndroidInjector between the view-model factory and the Repository.
     * That injector can inject nested objects through the same 43-entry map.
     */
    private AllCommentsList injectAllCommentsList(AllCommentsList instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      CommentsList_MembersInjector.injectAndroidInjector(instance, androidInjector());
      AllCommentsList_MembersInjector.injectRepository(instance, repositoryProvider.get());
      return instance;
    }
  }

  private final class PostOverviewFragmentSubcomponentFactory implements PostOverviewFragmentSubcomponent.Factory {
    @Override
    public PostOverviewFragmentSubcomponent create(PostOverviewFragment instance) {
      Preconditions.checkNotNull(instance);
      return new PostOverviewFragmentSubcomponentImpl(instance);
    }
  }

  private final class PostOverviewFragmentSubcomponentImpl implements PostOverviewFragmentSubcomponent {
    private PostOverviewFragmentSubcomponentImpl(PostOverviewFragment instance) {}

    @Override
    public void inject(PostOverviewFragment instance) {
      injectPostOverviewFragment(instance);
    }

    /**
     * Post-detail injection uses the shared view-model factory, Repository and push repository.
     * PostExtrasFragment and PostDetailPage take the same three steps.
     */
    private PostOverviewFragment injectPostOverviewFragment(PostOverviewFragment instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostDetailFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostDetailFragment_MembersInjector.injectPushRepository(instance, pushRepositoryProvider.get());
      return instance;
    }
  }

  private final class BonusDealsListSubcomponentFactory implements BonusDealsListSubcomponent.Factory {
    @Override
    public BonusDealsListSubcomponent create(BonusDealsList instance) {
      Preconditions.checkNotNull(instance);
      return new BonusDealsListSubcomponentImpl(instance);
    }
  }

  private final class BonusDealsListSubcomponentImpl implements BonusDealsListSubcomponent {
    private BonusDealsListSubcomponentImpl(BonusDealsList instance) {}

    @Override
    public void inject(BonusDealsList instance) {
      injectBonusDealsList(instance);
    }

    /**
     * Standard posts-list injection: view-model factory, Repository, the shared RatingUi, and a
     * new dispatching injector. PagedPostsList, CommunityPostsList, FavoriteAndTopDealsList,
     * GroupedPostsList, RatingPosts, PostsList, PushResultsList, PostsTabFragment,
     * SpinnerCategorizedPostsList, PostsPageFragment and PostsFeedFragment repeat these four steps
     * exactly.
     */
    private BonusDealsList injectBonusDealsList(BonusDealsList instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostsFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostsFragment_MembersInjector.injectRatingUi(instance, ratingUiProvider.get());
      PostsFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class PagedPostsListSubcomponentFactory implements PagedPostsListSubcomponent.Factory {
    @Override
    public PagedPostsListSubcomponent create(PagedPostsList instance) {
      Preconditions.checkNotNull(instance);
      return new PagedPostsListSubcomponentImpl(instance);
    }
  }

  private final class PagedPostsListSubcomponentImpl implements PagedPostsListSubcomponent {
    private PagedPostsListSubcomponentImpl(PagedPostsList instance) {}

    @Override
    public void inject(PagedPostsList instance) {
      injectPagedPostsList(instance);
    }

    /**
     * Identical to BonusDealsList. Only the key class and the subcomponent type differ.
     */
    private PagedPostsList injectPagedPostsList(PagedPostsList instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostsFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostsFragment_MembersInjector.injectRatingUi(instance, ratingUiProvider.get());
      PostsFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class CategoryFilterSubcomponentFactory implements CategoryFilterSubcomponent.Factory {
    @Override
    public CategoryFilterSubcomponent create(CategoryFilter instance) {
      Preconditions.checkNotNull(instance);
      return new CategoryFilterSubcomponentImpl(instance);
    }
  }

  private final class CategoryFilterSubcomponentImpl implements CategoryFilterSubcomponent {
    private CategoryFilterSubcomponentImpl(CategoryFilter instance) {}

    @Override
    public void inject(CategoryFilter instance) {
      injectCategoryFilter(instance);
    }

    /**
     * Settings-fragment injection: view-model factory, Repository, then a dispatching injector.
     * CategoryBlocker repeats it, and FeedFilter adds the push repository.
     */
    private CategoryFilter injectCategoryFilter(CategoryFilter instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      SettingsFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      SettingsFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class CategoryBlockerSubcomponentFactory implements CategoryBlockerSubcomponent.Factory {
    @Override
    public CategoryBlockerSubcomponent create(CategoryBlocker instance) {
      Preconditions.checkNotNull(instance);
      return new CategoryBlockerSubcomponentImpl(instance);
    }
  }

  private final class CategoryBlockerSubcomponentImpl implements CategoryBlockerSubcomponent {
    private CategoryBlockerSubcomponentImpl(CategoryBlocker instance) {}

    @Override
    public void inject(CategoryBlocker instance) {
      injectCategoryBlocker(instance);
    }

    private CategoryBlocker injectCategoryBlocker(CategoryBlocker instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      SettingsFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      SettingsFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class PostExtrasFragmentSubcomponentFactory implements PostExtrasFragmentSubcomponent.Factory {
    @Override
    public PostExtrasFragmentSubcomponent create(PostExtrasFragment instance) {
      Preconditions.checkNotNull(instance);
      return new PostExtrasFragmentSubcomponentImpl(instance);
    }
  }

  private final class PostExtrasFragmentSubcomponentImpl implements PostExtrasFragmentSubcomponent {
    private PostExtrasFragmentSubcomponentImpl(PostExtrasFragment instance) {}

    @Override
    public void inject(PostExtrasFragment instance) {
      injectPostExtrasFragment(instance);
    }

    /**
     * Same three detail-fragment steps as PostOverviewFragment, with no RatingUi.
     */
    private PostExtrasFragment injectPostExtrasFragment(PostExtrasFragment instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostDetailFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostDetailFragment_MembersInjector.injectPushRepository(instance, pushRepositoryProvider.get());
      return instance;
    }
  }

  private final class CommunityPostsListSubcomponentFactory implements CommunityPostsListSubcomponent.Factory {
    @Override
    public CommunityPostsListSubcomponent create(CommunityPostsList instance) {
      Preconditions.checkNotNull(instance);
      return new CommunityPostsListSubcomponentImpl(instance);
    }
  }

  private final class CommunityPostsListSubcomponentImpl implements CommunityPostsListSubcomponent {
    private CommunityPostsListSubcomponentImpl(CommunityPostsList instance) {}

    @Override
    public void inject(CommunityPostsList instance) {
      injectCommunityPostsList(instance);
    }

    /**
     * A community list injected as a posts list: it goes through PostsFragment's members, not
     * CommunityFragment's.
     */
    private CommunityPostsList injectCommunityPostsList(CommunityPostsList instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostsFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostsFragment_MembersInjector.injectRatingUi(instance, ratingUiProvider.get());
      PostsFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class RatedPostDetailFragmentSubcomponentFactory implements RatedPostDetailFragmentSubcomponent.Factory {
    @Override
    public RatedPostDetailFragmentSubcomponent create(RatedPostDetailFragment instance) {
      Preconditions.checkNotNull(instance);
      return new RatedPostDetailFragmentSubcomponentImpl(instance);
    }
  }

  private final class RatedPostDetailFragmentSubcomponentImpl implements RatedPostDetailFragmentSubcomponent {
    private RatedPostDetailFragmentSubcomponentImpl(RatedPostDetailFragment instance) {}

    @Override
    public void inject(RatedPostDetailFragment instance) {
      injectRatedPostDetailFragment(instance);
    }

    /**
     * Detail-fragment injection plus RatingUi. The RatingUi is the same memoized object the posts
     * lists receive, so rating state held in it is shared across those screens.
     */
    private RatedPostDetailFragment injectRatedPostDetailFragment(RatedPostDetailFragment instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostDetailFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostDetailFragment_MembersInjector.injectPushRepository(instance, pushRepositoryProvider.get());
      RatingUi_MembersInjector.injectRatingUi(instance, ratingUiProvider.get());
      return instance;
    }
  }

  private final class RatedPostDetailPageSubcomponentFactory implements RatedPostDetailPageSubcomponent.Factory {
    @Override
    public RatedPostDetailPageSubcomponent create(RatedPostDetailPage instance) {
      Preconditions.checkNotNull(instance);
      return new RatedPostDetailPageSubcomponentImpl(instance);
    }
  }

  private final class RatedPostDetailPageSubcomponentImpl implements RatedPostDetailPageSubcomponent {
    private RatedPostDetailPageSubcomponentImpl(RatedPostDetailPage instance) {}

    @Override
    public void inject(RatedPostDetailPage instance) {
      injectRatedPostDetailPage(instance);
    }

    /**
     * Mirrors RatedPostDetailFragment step for step.
     */
    private RatedPostDetailPage injectRatedPostDetailPage(RatedPostDetailPage instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostDetailFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostDetailFragment_MembersInjector.injectPushRepository(instance, pushRepositoryProvider.get());
      RatingUi_MembersInjector.injectRatingUi(instance, ratingUiProvider.get());
      return instance;
    }
  }

  private final class FavoriteAndTopDealsSubcomponentFactory implements FavoriteAndTopDealsSubcomponent.Factory {
    @Override
    public FavoriteAndTopDealsSubcomponent create(FavoriteAndTopDealsList instance) {
      Preconditions.checkNotNull(instance);
      return new FavoriteAndTopDealsSubcomponentImpl(instance);
    }
  }

  private final class FavoriteAndTopDealsSubcomponentImpl implements FavoriteAndTopDealsSubcomponent {
    private FavoriteAndTopDealsSubcomponentImpl(FavoriteAndTopDealsList instance) {}

    @Override
    public void inject(FavoriteAndTopDealsList instance) {
      injectFavoriteAndTopDeals(instance);
    }

    /**
     * Standard four-step posts-list injection.
     */
    private FavoriteAndTopDealsList injectFavoriteAndTopDeals(FavoriteAndTopDealsList instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostsFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostsFragment_MembersInjector.injectRatingUi(instance, ratingUiProvider.get());
      PostsFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class GroupedPostsListSubcomponentFactory implements GroupedPostsListSubcomponent.Factory {
    @Override
    public GroupedPostsListSubcomponent create(GroupedPostsList instance) {
      Preconditions.checkNotNull(instance);
      return new GroupedPostsListSubcomponentImpl(instance);
    }
  }

  private final class GroupedPostsListSubcomponentImpl implements GroupedPostsListSubcomponent {
    private GroupedPostsListSubcomponentImpl(GroupedPostsList instance) {}

    @Override
    public void inject(GroupedPostsList instance) {
      injectGroupedPostsList(instance);
    }

    /**
     * Standard four-step posts-list injection.
     */
    private GroupedPostsList injectGroupedPostsList(GroupedPostsList instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostsFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostsFragment_MembersInjector.injectRatingUi(instance, ratingUiProvider.get());
      PostsFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class FeedFilterSubcomponentFactory implements FeedFilterSubcomponent.Factory {
    @Override
    public FeedFilterSubcomponent create(FeedFilter instance) {
      Preconditions.checkNotNull(instance);
      return new FeedFilterSubcomponentImpl(instance);
    }
  }

  private final class FeedFilterSubcomponentImpl implements FeedFilterSubcomponent {
    private FeedFilterSubcomponentImpl(FeedFilter instance) {}

    @Override
    public void inject(FeedFilter instance) {
      injectFeedFilter(instance);
    }

    /**
     * The push repository is injected after the settings-fragment members. The first FeedFilter
     * injection therefore builds both repository chains if nothing has yet.
     */
    private FeedFilter injectFeedFilter(FeedFilter instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      SettingsFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      SettingsFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      FeedFilter_MembersInjector.injectPushRepository(instance, pushRepositoryProvider.get());
      return instance;
    }
  }

  private final class RatingPostsSubcomponentFactory implements RatingPostsSubcomponent.Factory {
    @Override
    public RatingPostsSubcomponent create(RatingPosts instance) {
      Preconditions.checkNotNull(instance);
      return new RatingPostsSubcomponentImpl(instance);
    }
  }

  private final class RatingPostsSubcomponentImpl implements RatingPostsSubcomponent {
    private RatingPostsSubcomponentImpl(RatingPosts instance) {}

    @Override
    public void inject(RatingPosts instance) {
      injectRatingPosts(instance);
    }

    /**
     * Standard four-step posts-list injection.
     */
    private RatingPosts injectRatingPosts(RatingPosts instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostsFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostsFragment_MembersInjector.injectRatingUi(instance, ratingUiProvider.get());
      PostsFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class FixedContentPostsSubcomponentFactory implements FixedContentPostsSubcomponent.Factory {
    @Override
    public FixedContentPostsSubcomponent create(FixedContentPostsList instance) {
      Preconditions.checkNotNull(instance);
      return new FixedContentPostsSubcomponentImpl(instance);
    }
  }

  private final class FixedContentPostsSubcomponentImpl implements FixedContentPostsSubcomponent {
    private FixedContentPostsSubcomponentImpl(FixedContentPostsList instance) {}

    @Override
    public void inject(FixedContentPostsList instance) {
      injectFixedContentPosts(instance);
    }

    /**
     * Unlike the other posts lists, it gets no Repository directly, only the view-model factory,
     * RatingUi and a dispatching injector. The view-model map's FixedContentViewModel is the
     * binding here that carries the Repository.
     */
    private FixedContentPostsList injectFixedContentPosts(FixedContentPostsList instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      FixedContentPostsList_MembersInjector.injectRatingUi(instance, ratingUiProvider.get());
      FixedContentPostsList_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class LoginDialogSubcomponentFactory implements LoginDialogSubcomponent.Factory {
    @Override
    public LoginDialogSubcomponent create(LoginDialog instance) {
      Preconditions.checkNotNull(instance);
      return new LoginDialogSubcomponentImpl(instance);
    }
  }

  private final class LoginDialogSubcomponentImpl implements LoginDialogSubcomponent {
    private LoginDialogSubcomponentImpl(LoginDialog instance) {}

    @Override
    public void inject(LoginDialog instance) {
      injectLoginDialog(instance);
    }

    /**
     * Dialog injection with no view-model factory. The listener is the same memoized
     * AccountManager.Listener that Meta receives.
     */
    private LoginDialog injectLoginDialog(LoginDialog instance) {
      LoginDialog_MembersInjector.injectRepository(instance, repositoryProvider.get());
      LoginDialog_MembersInjector.injectListener(instance, accountListenerProvider.get());
      return instance;
    }
  }

  private final class MyBonusDealDetailsSubcomponentFactory implements MyBonusDealDetailsSubcomponent.Factory {
    @Override
    public MyBonusDealDetailsSubcomponent create(MyBonusDealDetails instance) {
      Preconditions.checkNotNull(instance);
      return new MyBonusDealDetailsSubcomponentImpl(instance);
    }
  }

  private final class MyBonusDealDetailsSubcomponentImpl implements MyBonusDealDetailsSubcomponent {
    private MyBonusDealDetailsSubcomponentImpl(MyBonusDealDetails instance) {}

    @Override
    public void inject(MyBonusDealDetails instance) {
      injectMyBonusDealDetails(instance);
    }

    /**
     * View-model factory and Repository only.
     */
    private MyBonusDealDetails injectMyBonusDealDetails(MyBonusDealDetails instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      MyBonusDealDetails_MembersInjector.injectRepository(instance, repositoryProvider.get());
      return instance;
    }
  }

  private final class MyBonusDealsListSubcomponentFactory implements MyBonusDealsListSubcomponent.Factory {
    @Override
    public MyBonusDealsListSubcomponent create(MyBonusDealsList instance) {
      Preconditions.checkNotNull(instance);
      return new MyBonusDealsListSubcomponentImpl(instance);
    }
  }

  private final class MyBonusDealsListSubcomponentImpl implements MyBonusDealsListSubcomponent {
    private MyBonusDealsListSubcomponentImpl(MyBonusDealsList instance) {}

    @Override
    public void inject(MyBonusDealsList instance) {
      injectMyBonusDealsList(instance);
    }

    /**
     * View-model factory, Repository and a dispatching injector, but no RatingUi.
     */
    private MyBonusDealsList injectMyBonusDealsList(MyBonusDealsList instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      MyBonusDealsList_MembersInjector.injectRepository(instance, repositoryProvider.get());
      MyBonusDealsList_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class PostCommentsListSubcomponentFactory implements PostCommentsListSubcomponent.Factory {
    @Override
    public PostCommentsListSubcomponent create(PostCommentsList instance) {
      Preconditions.checkNotNull(instance);
      return new PostCommentsListSubcomponentImpl(instance);
    }
  }

  private final class PostCommentsListSubcomponentImpl implements PostCommentsListSubcomponent {
    private PostCommentsListSubcomponentImpl(PostCommentsList instance) {}

    @Override
    public void inject(PostCommentsList instance) {
      injectPostCommentsList(instance);
    }

    /**
     * Same order as AllCommentsList: the CommentsList injector comes before the target's own
     * Repository field.
     */
    private PostCommentsList injectPostCommentsList(PostCommentsList instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      CommentsList_MembersInjector.injectAndroidInjector(instance, androidInjector());
      PostCommentsList_MembersInjector.injectRepository(instance, repositoryProvider.get());
      return instance;
    }
  }

  private final class PostDetailPageSubcomponentFactory implements PostDetailPageSubcomponent.Factory {
    @Override
    public PostDetailPageSubcomponent create(PostDetailPage instance) {
      Preconditions.checkNotNull(instance);
      return new PostDetailPageSubcomponentImpl(instance);
    }
  }

  private final class PostDetailPageSubcomponentImpl implements PostDetailPageSubcomponent {
    private PostDetailPageSubcomponentImpl(PostDetailPage instance) {}

    @Override
    public void inject(PostDetailPage instance) {
      injectPostDetailPage(instance);
    }

    /**
     * Same three detail-fragment steps, with no RatingUi.
     */
    private PostDetailPage injectPostDetailPage(PostDetailPage instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostDetailFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostDetailFragment_MembersInjector.injectPushRepository(instance, pushRepositoryProvider.get());
      return instance;
    }
  }

  private final class PostDetailsSubcomponentFactory implements PostDetailsSubcomponent.Factory {
    @Override
    public PostDetailsSubcomponent create(PostDetails instance) {
      Preconditions.checkNotNull(instance);
      return new PostDetailsSubcomponentImpl(instance);
    }
  }

  private final class PostDetailsSubcomponentImpl implements PostDetailsSubcomponent {
    private PostDetailsSubcomponentImpl(PostDetails instance) {}

    @Override
    public void inject(PostDetails instance) {
      injectPostDetails(instance);
    }

    /**
     * View-model factory and Repository only.
     */
    private PostDetails injectPostDetails(PostDetails instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostDetails_MembersInjector.injectRepository(instance, repositoryProvider.get());
      return instance;
    }
  }

  private final class PostsListSubcomponentFactory implements PostsListSubcomponent.Factory {
    @Override
    public PostsListSubcomponent create(PostsList instance) {
      Preconditions.checkNotNull(instance);
      return new PostsListSubcomponentImpl(instance);
    }
  }

  private final class PostsListSubcomponentImpl implements PostsListSubcomponent {
    private PostsListSubcomponentImpl(PostsList instance) {}

    @Override
    public void inject(PostsList instance) {
      injectPostsList(instance);
    }

    /**
     * Standard four-step posts-list injection.
     */
    private PostsList injectPostsList(PostsList instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostsFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostsFragment_MembersInjector.injectRatingUi(instance, ratingUiProvider.get());
      PostsFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class PregnancyPagerSubcomponentFactory implements PregnancyPagerSubcomponent.Factory {
    @Override
    public PregnancyPagerSubcomponent create(PregnancyPager instance) {
      Preconditions.checkNotNull(instance);
      return new PregnancyPagerSubcomponentImpl(instance);
    }
  }

  private final class PregnancyPagerSubcomponentImpl implements PregnancyPagerSubcomponent {
    private PregnancyPagerSubcomponentImpl(PregnancyPager instance) {}

    @Override
    public void inject(PregnancyPager instance) {
      injectPregnancyPager(instance);
    }

    /**
     * View-model factory, Repository and a dispatching injector.
     */
    private PregnancyPager injectPregnancyPager(PregnancyPager instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PregnancyPager_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PregnancyPager_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class ProfileSubcomponentFactory implements ProfileSubcomponent.Factory {
    @Override
    public ProfileSubcomponent create(Profile instance) {
      Preconditions.checkNotNull(instance);
      return new ProfileSubcomponentImpl(instance);
    }
  }

  private final class ProfileSubcomponentImpl implements ProfileSubcomponent {
    private ProfileSubcomponentImpl(Profile instance) {}

    @Override
    public void inject(Profile instance) {
      injectProfile(instance);
    }

    /**
     * View-model factory and Repository only.
     */
    private Profile injectProfile(Profile instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      Profile_MembersInjector.injectRepository(instance, repositoryProvider.get());
      return instance;
    }
  }

  private final class PushResultsListSubcomponentFactory implements PushResultsListSubcomponent.Factory {
    @Override
    public PushResultsListSubcomponent create(PushResultsList instance) {
      Preconditions.checkNotNull(instance);
      return new PushResultsListSubcomponentImpl(instance);
    }
  }

  private final class PushResultsListSubcomponentImpl implements PushResultsListSubcomponent {
    private PushResultsListSubcomponentImpl(PushResultsList instance) {}

    @Override
    public void inject(PushResultsList instance) {
      injectPushResultsList(instance);
    }

    /**
     * Standard four-step posts-list injection.
     */
    private PushResultsList injectPushResultsList(PushResultsList instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostsFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostsFragment_MembersInjector.injectRatingUi(instance, ratingUiProvider.get());
      PostsFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class RegisterDialogSubcomponentFactory implements RegisterDialogSubcomponent.Factory {
    @Override
    public RegisterDialogSubcomponent create(RegisterDialog instance) {
      Preconditions.checkNotNull(instance);
      return new RegisterDialogSubcomponentImpl(instance);
    }
  }

  private final class RegisterDialogSubcomponentImpl implements RegisterDialogSubcomponent {
    private RegisterDialogSubcomponentImpl(RegisterDialog instance) {}

    @Override
    public void inject(RegisterDialog instance) {
      injectRegisterDialog(instance);
    }

    /**
     * Receives only the Repository. Unlike LoginDialog, it gets no account listener.
     */
    private RegisterDialog injectRegisterDialog(RegisterDialog instance) {
      RegisterDialog_MembersInjector.injectRepository(instance, repositoryProvider.get());
      return instance;
    }
  }

  private final class PostsTabFragmentSubcomponentFactory implements PostsTabFragmentSubcomponent.Factory {
    @Override
    public PostsTabFragmentSubcomponent create(PostsTabFragment instance) {
      Preconditions.checkNotNull(instance);
      return new PostsTabFragmentSubcomponentImpl(instance);
    }
  }

  private final class PostsTabFragmentSubcomponentImpl implements PostsTabFragmentSubcomponent {
    private PostsTabFragmentSubcomponentImpl(PostsTabFragment instance) {}

    @Override
    public void inject(PostsTabFragment instance) {
      injectPostsTabFragment(instance);
    }

    /**
     * Standard four-step posts-list injection.
     */
    private PostsTabFragment injectPostsTabFragment(PostsTabFragment instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostsFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostsFragment_MembersInjector.injectRatingUi(instance, ratingUiProvider.get());
      PostsFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class SocketChatSubcomponentFactory implements SocketChatSubcomponent.Factory {
    @Override
    public SocketChatSubcomponent create(SocketChat instance) {
      Preconditions.checkNotNull(instance);
      return new SocketChatSubcomponentImpl(instance);
    }
  }

  private final class SocketChatSubcomponentImpl implements SocketChatSubcomponent {
    private SocketChatSubcomponentImpl(SocketChat instance) {}

    @Override
    public void inject(SocketChat instance) {
      injectSocketChat(instance);
    }

    /**
     * View-model factory and Repository only.
     */
    private SocketChat injectSocketChat(SocketChat instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      SocketChat_MembersInjector.injectRepository(instance, repositoryProvider.get());
      return instance;
    }
  }

  private final class SpinnerCategorizedPostsSubcomponentFactory implements SpinnerCategorizedPostsSubcomponent.Factory {
    @Override
    public SpinnerCategorizedPostsSubcomponent create(SpinnerCategorizedPostsList instance) {
      Preconditions.checkNotNull(instance);
      return new SpinnerCategorizedPostsSubcomponentImpl(instance);
    }
  }

  private final class SpinnerCategorizedPostsSubcomponentImpl implements SpinnerCategorizedPostsSubcomponent {
    private SpinnerCategorizedPostsSubcomponentImpl(SpinnerCategorizedPostsList instance) {}

    @Override
    public void inject(SpinnerCategorizedPostsList instance) {
      injectSpinnerCategorizedPosts(instance);
    }

    private SpinnerCategorizedPostsList injectSpinnerCategorizedPosts(
        SpinnerCategorizedPostsList instance) {
      // Standard four-step posts-list injection.
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostsFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostsFragment_MembersInjector.injectRatingUi(instance, ratingUiProvider.get());
      PostsFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class PostsPageFragmentSubcomponentFactory implements PostsPageFragmentSubcomponent.Factory {
    @Override
    public PostsPageFragmentSubcomponent create(PostsPageFragment instance) {
      Preconditions.checkNotNull(instance);
      return new PostsPageFragmentSubcomponentImpl(instance);
    }
  }

  private final class PostsPageFragmentSubcomponentImpl implements PostsPageFragmentSubcomponent {
    private PostsPageFragmentSubcomponentImpl(PostsPageFragment instance) {}

    @Override
    public void inject(PostsPageFragment instance) {
      injectPostsPageFragment(instance);
    }

    private PostsPageFragment injectPostsPageFragment(PostsPageFragment instance) {
      // Standard four-step posts-list injection.
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostsFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostsFragment_MembersInjector.injectRatingUi(instance, ratingUiProvider.get());
      PostsFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class CommunityListFragmentSubcomponentFactory implements CommunityListFragmentSubcomponent.Factory {
    @Override
    public CommunityListFragmentSubcomponent create(CommunityListFragment instance) {
      Preconditions.checkNotNull(instance);
      return new CommunityListFragmentSubcomponentImpl(instance);
    }
  }

  private final class CommunityListFragmentSubcomponentImpl implements CommunityListFragmentSubcomponent {
    private CommunityListFragmentSubcomponentImpl(CommunityListFragment instance) {}

    @Override
    public void inject(CommunityListFragment instance) {
      injectCommunityListFragment(instance);
    }

    /**
     * Community-fragment injection: view-model factory, Repository, then a dispatching injector.
     * SubmitPost repeats it.
     */
    private CommunityListFragment injectCommunityListFragment(CommunityListFragment instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      CommunityFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      CommunityFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class CommunityPostFragmentSubcomponentFactory implements CommunityPostFragmentSubcomponent.Factory {
    @Override
    public CommunityPostFragmentSubcomponent create(CommunityPostFragment instance) {
      Preconditions.checkNotNull(instance);
      return new CommunityPostFragmentSubcomponentImpl(instance);
    }
  }

  private final class CommunityPostFragmentSubcomponentImpl implements CommunityPostFragmentSubcomponent {
    private CommunityPostFragmentSubcomponentImpl(CommunityPostFragment instance) {}

    @Override
    public void inject(CommunityPostFragment instance) {
      injectCommunityPostFragment(instance);
    }

    /**
     * The Repository is injected twice, once through CommunityFragment's injector and once through
     * this class's own. Both calls hand over the same memoized instance.
     */
    private CommunityPostFragment injectCommunityPostFragment(CommunityPostFragment instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      CommunityFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      CommunityFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      CommunityPostFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      return instance;
    }
  }

  private final class SubmitPostSubcomponentFactory implements SubmitPostSubcomponent.Factory {
    @Override
    public SubmitPostSubcomponent create(SubmitPost instance) {
      Preconditions.checkNotNull(instance);
      return new SubmitPostSubcomponentImpl(instance);
    }
  }

  private final class SubmitPostSubcomponentImpl implements SubmitPostSubcomponent {
    private SubmitPostSubcomponentImpl(SubmitPost instance) {}

    @Override
    public void inject(SubmitPost instance) {
      injectSubmitPost(instance);
    }

    /**
     * Same three steps as CommunityListFragment.
     */
    private SubmitPost injectSubmitPost(SubmitPost instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      CommunityFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      CommunityFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class PostsFeedFragmentSubcomponentFactory implements PostsFeedFragmentSubcomponent.Factory {
    @Override
    public PostsFeedFragmentSubcomponent create(PostsFeedFragment instance) {
      Preconditions.checkNotNull(instance);
      return new PostsFeedFragmentSubcomponentImpl(instance);
    }
  }

  private final class PostsFeedFragmentSubcomponentImpl implements PostsFeedFragmentSubcomponent {
    private PostsFeedFragmentSubcomponentImpl(PostsFeedFragment instance) {}

    @Override
    public void inject(PostsFeedFragment instance) {
      injectPostsFeedFragment(instance);
    }

    /**
     * Standard four-step posts-list injection.
     */
    private PostsFeedFragment injectPostsFeedFragment(PostsFeedFragment instance) {
      ScreenFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      PostsFragment_MembersInjector.injectRepository(instance, repositoryProvider.get());
      PostsFragment_MembersInjector.injectRatingUi(instance, ratingUiProvider.get());
      PostsFragment_MembersInjector.injectAndroidInjector(instance, androidInjector());
      return instance;
    }
  }

  private final class PushReceiverServiceSubcomponentFactory implements PushReceiverServiceSubcomponent.Factory {
    @Override
    public PushReceiverServiceSubcomponent create(PushReceiverService instance) {
      Preconditions.checkNotNull(instance);
      return new PushReceiverServiceSubcomponentImpl(instance);
    }
  }

  private final class PushReceiverServiceSubcomponentImpl implements PushReceiverServiceSubcomponent {
    private PushReceiverServiceSubcomponentImpl(PushReceiverService instance) {}

    @Override
    public void inject(PushReceiverService instance) {
      injectPushReceiverService(instance);
    }

    /**
     * Injects only the push repository. On a cold graph this builds the push chain alone:
     * application, network monitor, the logging, network-check, accept and user-agent
     * interceptors, push client, push Retrofit, ReactivePushApi, then PushRepository.
     */
    private PushReceiverService injectPushReceiverService(PushReceiverService instance) {
      PushReceiverService_MembersInjector.injectPushRepository(instance, pushRepositoryProvider.get());
      return instance;
    }
  }

  /**
   * Collects the one required input, the AppController. The six modules are created inside
   * build(), so callers cannot supply their own.
   */
  private static final class DaggerAppComponentBuilder implements AppComponent.Builder {
    private AppController controller;

    /**
     * Delegates to setController so the null check lives in one place, and returns this for
     * chaining.
     */
    @Override
    public AppComponent.Builder appController(AppController appController) {
      setController(appController);
      return this;
    }

    /**
     * Throws NullPointerException on null, rejecting it here rather than at build(). A second call
     * replaces the stored controller.
     */
    public DaggerAppComponentBuilder setController(AppController controller) {
      Preconditions.checkNotNull(controller);
      this.controller = controller;
      return this;
    }

    /**
     * Throws IllegalStateException naming AppController if none was set. Otherwise it creates the
     * six modules with their no-argument constructors and a new component. Each call yields an
     * independent graph with its own memoized instances.
     */
    @Override
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(controller, AppController.class);
      return new DaggerAppComponent(new AppModule(),
          new RepositoryModule(), new OkHttpClientModule(), new RetrofitModule(), new ApiServicesModule(),
          new AdModule(), controller);
    }
  }
}
