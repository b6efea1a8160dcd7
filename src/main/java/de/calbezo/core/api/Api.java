/*
 * Runs the app's HTTP calls through one shared RoboSpice manager and builds the Retrofit services
 * those requests use. Static helpers start and stop the manager, run requests, and read or write
 * the cache under keys suffixed with the time of the last init(). On the service side, three
 * adapter builders with their own headers and timeouts are picked by exact service class.
 * Endpoints come from the current country's URLs, and one service object is kept per class. Main
 * API requests made while logged in get a retry policy that starts an automatic login when the
 * server reports a session error.
 */
package de.calbezo.core.api;

import android.app.Application;
import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.octo.android.robospice.retrofit.RetrofitSpiceService;

import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.model.AppConfig;
import de.calbezo.core.api.request2.MainApiRequest;
import de.calbezo.core.api.response.ErrorResponse;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.AppUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;

public final class Api
extends RetrofitSpiceService {
    private static final com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(Api.class);
    /**
     * dateFormat is a compile-time constant, so its value is already in place here even though it
     * is declared further down.
     */
    public static final com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder().setDateFormat(Api.dateFormat);
    /**
     * One converter serves response bodies, convertBody() and, through createConverter(), the
     * cache persister.
     */
    private static final Converter converter = new GsonBodyConverter(gsonBuilder.create());
    public static final String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final long connectTimeoutSeconds = 5;
    private static final long readTimeoutSeconds = 15;
    private static final long uploadConnectTimeoutSeconds = 10;
    private static final long uploadReadTimeoutSeconds = 60;
    /**
     * One built service per interface class; removeAllDataFromCache empties it so services built
     * later pick up current endpoints.
     */
    private final Map<Class<?>, Object> serviceCache = new HashMap<Class<?>, Object>();
    /**
     * Assigned in createRestAdapterBuilder; builderFor returns these fields, so they are null
     * until that method has run.
     */
    private RestAdapter.Builder fileAdapterBuilder;
    private RestAdapter.Builder mainAdapterBuilder;
    private RestAdapter.Builder pushAdapterBuilder;
    // Appended to every cache key, so cached data is scoped to the latest init() call.
    private static long startTimeMillis;
    // Set when init() found the manager already running; the next stop() is then ignored.
    private static boolean skipNextStart;
    /**
     * ApiRequestInterceptor reads this on every request, so a value set by init() also reaches
     * services already built.
     */
    private static String userAgent = "";

    /**
     * Decodes a raw Response with the shared converter; a body that fails to convert is logged and
     * null is returned, so callers must check for null.
     */
    public static <T> T convertBody(Response response, Class<T> type) {
        try {
            return (T)converter.fromBody(response.getBody(), type);
        }
        catch (ConversionException conversionException) {
            AppLog.logException(conversionException);
            return null;
        }
    }

    /**
     * The user agent is replaced only while it is empty or still the generic default. Example:
     * init, init, stop, stop starts the manager once, the second init sets skipNextStart, the
     * first stop only clears that flag and the second stop asks the manager to stop.
     */
    public static synchronized void init(Context context) {
        if (TextUtils.isEmpty(userAgent) || TextUtils.equals(userAgent, "Example-App-android")) {
            userAgent = AppInfo.userAgent(context);
        }
        startTimeMillis = System.currentTimeMillis();
        if (spiceManager.isStarted()) {
            skipNextStart = true;
            return;
        }
        spiceManager.start(context);
    }

    public static synchronized void stop() {
        if (skipNextStart) {
            skipNextStart = false;
            return;
        }
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

    /**
     * Key deals with startTimeMillis 1000 becomes deals_1000; saveToCache, loadFromCache and
     * removeFromCache build keys the same way, so they only see entries written since the last
     * init().
     */
    public static <T> void executeWithCacheKey(com.octo.android.robospice.request.SpiceRequest<T> request, String cacheKey, long cacheDuration, ApiRequestListener<T> apiRequestListener) {
        spiceManager.execute(Api.attachSessionListener(request, apiRequestListener), cacheKey + "_" + startTimeMillis, cacheDuration, apiRequestListener);
    }

    public static <T> void execute(com.octo.android.robospice.request.SpiceRequest<T> request, ApiRequestListener<T> apiRequestListener) {
        spiceManager.execute(Api.attachSessionListener(request, apiRequestListener), apiRequestListener);
    }

    /**
     * Sets the retry policy on every request passed in: a new SessionRetryListener for a
     * MainApiRequest while logged in, otherwise null, which replaces any policy the request
     * already had.
     */
    private static <T> com.octo.android.robospice.request.SpiceRequest<T> attachSessionListener(com.octo.android.robospice.request.SpiceRequest<T> request, ApiRequestListener<T> apiRequestListener) {
        request.setRetryPolicy(request instanceof MainApiRequest && UserSession.isLoggedIn() ? new SessionRetryListener(apiRequestListener.getContext()) : null);
        return request;
    }

    public static <T> void saveToCache(T data, String cacheKey) {
        spiceManager.putInCache(cacheKey + "_" + startTimeMillis, data);
    }

    public static <T> void loadFromCache(Class<T> clazz, String cacheKey, long cacheDuration, ApiRequestListener<T> apiRequestListener) {
        spiceManager.getFromCache(clazz, cacheKey + "_" + startTimeMillis, cacheDuration, apiRequestListener);
    }

    public static <T> void removeFromCache(Class<T> clazz, String cacheKey) {
        spiceManager.removeDataFromCache(clazz, cacheKey + "_" + startTimeMillis);
    }

    /**
     * Removes every cached entry, whatever its startTimeMillis suffix.
     */
    public static void clearCache() {
        spiceManager.removeAllDataFromCache();
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        // Debug builds get library log level 2 and full HTTP logs; other builds get level 7 and no
        // HTTP logs.
        roboguice.util.temp.Ln.getConfig().setLoggingLevel(AppLog.isDebug() ? 2 : 7);
        this.mainAdapterBuilder = super.createRestAdapterBuilder();
        this.mainAdapterBuilder.setLogLevel(AppLog.isDebug() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE);
        this.mainAdapterBuilder.setRequestInterceptor(new ApiRequestInterceptor());
        // The main and push builders share this client: 5 seconds to connect, 15 to read.
        OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
        this.mainAdapterBuilder.setClient(new com.jakewharton.retrofit.Ok3Client(httpClient));
        this.pushAdapterBuilder = super.createRestAdapterBuilder();
        this.pushAdapterBuilder.setLogLevel(AppLog.isDebug() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE);
        this.pushAdapterBuilder.setRequestInterceptor(new PushRequestInterceptor());
        this.pushAdapterBuilder.setClient(new com.jakewharton.retrofit.Ok3Client(httpClient));
        this.fileAdapterBuilder = super.createRestAdapterBuilder();
        this.fileAdapterBuilder.setLogLevel(AppLog.isDebug() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE);
        this.fileAdapterBuilder.setRequestInterceptor(new ApiRequestInterceptor());
        // File uploads get their own client allowing 10 seconds to connect and 60 to read.
        httpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
        this.fileAdapterBuilder.setClient(new com.jakewharton.retrofit.Ok3Client(httpClient));
        return this.mainAdapterBuilder;
    }

    @Override
    public com.octo.android.robospice.persistence.CacheManager createCacheManager(Application application)
            throws com.octo.android.robospice.persistence.exception.CacheCreationException {
        com.octo.android.robospice.persistence.CacheManager cacheManager = new com.octo.android.robospice.persistence.CacheManager();
        cacheManager.addPersister(new com.octo.android.robospice.persistence.retrofit.RetrofitObjectPersisterFactory(application, this.getConverter(), (java.io.File) null));
        return cacheManager;
    }

    @Override
    protected Converter createConverter() {
        return converter;
    }

    @Override
    public int getThreadCount() {
        // No active network gives 4 threads, network types 1, 6 and 9 fall through the empty cases
        // to 8, and any other type gives 2.
        NetworkInfo networkInfo = AppUtils.getActiveNetworkInfo(this);
        if (networkInfo == null) {
            return 4;
        }
        switch (networkInfo.getType()) {
            default: {
                return 2;
            }
            case 1: 
            case 6: 
            case 9: 
        }
        return 8;
    }

    @Override
    protected String getServerUrl() {
        // getRetrofitService sets an endpoint on the builder before each build, so services
        // created there do not keep this URL.
        return "dummy";
    }

    @Override
    protected <T> T getRetrofitService(Class<T> serviceClass) {
        // The endpoint is set on the shared builder just before build(), so a service is tied to
        // the country current at creation until removeAllDataFromCache clears the map.
        Object service = this.serviceCache.get(serviceClass);
        if (service == null) {
            service = this.builderFor(serviceClass).setEndpoint(this.endpointFor(serviceClass)).build().create(serviceClass);
            this.serviceCache.put(serviceClass, service);
        }
        return (T)service;
    }

    @Override
    public void removeAllDataFromCache() {
        super.removeAllDataFromCache();
        this.serviceCache.clear();
    }

    /**
     * Matches by exact class, unlike endpointFor, so a subinterface of FileApiService or
     * PushApiService gets the main builder.
     */
    private <T> RestAdapter.Builder builderFor(Class<T> serviceClass) {
        if (serviceClass == FileApiService.class) {
            return this.fileAdapterBuilder;
        }
        if (serviceClass == PushApiService.class) {
            return this.pushAdapterBuilder;
        }
        return this.mainAdapterBuilder;
    }

    private <T> String endpointFor(Class<T> serviceClass) {
        // Country URLs are read even for the maps service, whose URL is fixed. The checks use
        // isAssignableFrom in order, so the first listed interface a class extends wins;
        // MainApiService, FileApiService and anything unmatched get apiUrl.
        AppConfig.Urls endpoints = CountryDao.getCurrentCountry().getUrls();
        if (MapsApiService.class.isAssignableFrom(serviceClass)) {
            return "https://maps.googleapis.com/maps/api";
        }
        if (DataApiService.class.isAssignableFrom(serviceClass)) {
            return endpoints.dataUrl;
        }
        if (TrackingApiService.class.isAssignableFrom(serviceClass)) {
            return endpoints.trackingUrl;
        }
        if (ChatApiService.class.isAssignableFrom(serviceClass)) {
            return endpoints.chatUrl;
        }
        if (PushApiService.class.isAssignableFrom(serviceClass)) {
            return endpoints.pushUrl;
        }
        if (MyBonusDealsApiService.class.isAssignableFrom(serviceClass)) {
            return endpoints.myBonusDealsUrl;
        }
        return endpoints.apiUrl;
    }

    /**
     * Used by the main and file builders; the token comes from a string resource.
     */
    private static final class ApiRequestInterceptor
    implements RequestInterceptor {
        private ApiRequestInterceptor() {
        }

        @Override
        public void intercept(RequestInterceptor.RequestFacade requestFacade) {
            requestFacade.addHeader("Accept", "application/json");
            requestFacade.addHeader("Authorization", AppInfo.getResources().getString(AppResourceIds.StringRes.api_token));
            requestFacade.addHeader("User-Agent", Api.userAgent);
        }
    }

    /**
     * Push calls send their own media type and token, and this interceptor adds no User-Agent
     * header.
     */
    private static final class PushRequestInterceptor
    implements RequestInterceptor {
        private PushRequestInterceptor() {
        }

        @Override
        public void intercept(RequestInterceptor.RequestFacade requestFacade) {
            requestFacade.addHeader("Accept", "application/example.push.v2+json");
            requestFacade.addHeader("Authorization", AppInfo.getResources().getString(AppResourceIds.StringRes.push_api_token));
        }
    }

    /**
     * Permits at most one retry, and only while sessionExpired is set after a session error reply
     * has started an automatic login.
     */
    private static final class SessionRetryListener
    extends com.octo.android.robospice.retry.DefaultRetryPolicy {
        /**
         * Weak, so this policy does not keep the context reachable; if it has been collected,
         * autoLogin receives null.
         */
        private WeakReference<Context> contextRef;
        private int retryCount;
        private boolean sessionExpired;

        private SessionRetryListener(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        public int getRetryCount() {
            // Returns 0 unless a session error set sessionExpired, so other failures are not
            // retried by this policy.
            if (this.sessionExpired) {
                return this.retryCount;
            }
            return 0;
        }

        @Override
        public void retry(com.octo.android.robospice.persistence.exception.SpiceException exception) {
            super.retry(exception);
            // Acts only on a RetrofitError cause while logged in. Any other failure resets
            // retryCount but not sessionExpired.
            if (exception != null && exception.getCause() != null && exception.getCause() instanceof RetrofitError && UserSession.isLoggedIn()) {
                RetrofitError cause = (RetrofitError)exception.getCause();
                if (cause.getResponse() != null) {
                    try {
                        // Any exception while reading or casting the body is logged, and both
                        // fields are then cleared below.
                        ErrorResponse errorResponse = (ErrorResponse)cause.getBodyAs(ErrorResponse.class);
                        if (!(errorResponse == null || errorResponse.getErrors() == null)) {
                            boolean sessionError = false;
                            for (ErrorResponse.FieldError error : errorResponse.getErrors()) {
                                // A session error is an entry whose field is session_id or whose
                                // resource is session, both compared case-insensitively.
                                if (error.getField() != null && "session_id".equalsIgnoreCase(error.getField()) || error.getResource() != null && "session".equalsIgnoreCase(error.getResource())) {
                                    this.retryCount = 1;
                                    sessionError = true;
                                    // If a login is already in progress, the state is set to 1 but
                                    // no second login starts, so getRetryCount() keeps returning 0.
                                    if (!UserSession.isLoggingIn()) {
                                        this.sessionExpired = true;
                                        // onFailure clears both fields, so no retry follows;
                                        // onSuccess leaves them set.
                                        UserSession.autoLogin(this.contextRef != null ? this.contextRef.get() : null, true, new UserSession.AuthCallback(){

                                            @Override
                                            public boolean onFailure() {
                                                SessionRetryListener.this.sessionExpired = false;
                                                SessionRetryListener.this.retryCount = 0;
                                                return false;
                                            }

                                            @Override
                                            public boolean onSuccess() {
                                                return false;
                                            }

                                        });
                                        // Stops at the first session error that starts a login;
                                        // later entries are not examined.
                                        return;
                                    }
                                }
                            }
                            // A reply listing errors but none about the session ends any pending
                            // session retry.
                            if (!sessionError) {
                                this.sessionExpired = false;
                                this.retryCount = 0;
                            }
                            return;
                        }
                    }
                    catch (Exception e) {
                        AppLog.logWarning(e);
                    }
                }
                // Reached when there is no response, the body has no error list, or reading it
                // failed.
                this.sessionExpired = false;
                this.retryCount = 0;
            } else {
                this.retryCount = 0;
            }
        }

    }

}
