/*
 * Dagger module that builds the OkHttp interceptors and clients used for API traffic. Each small
 * interceptor rewrites one aspect of a request: fixed Accept and Authorization headers, the
 * User-Agent, the session id, per-request timeouts read from pseudo headers, or a connectivity
 * check that fails early. The client providers stack these in different orders. OkHttp runs
 * application interceptors in the order they were added, so an interceptor sees only the headers
 * set by those added before it. The session interceptor and the authenticator look up the current
 * session through a lazily resolved repository on every request.
 */
package de.calbezo.core.api.di.modules;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import dagger.Lazy;
import dagger.Module;
import dagger.Provides;

import de.calbezo.core.api.Repository;
import de.calbezo.core.api.StringKeys;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.exceptions.NoNetworkException;
import de.calbezo.core.api.interceptors.SessionRefreshAuthenticator;
import de.calbezo.core.api.interceptors.SessionRefreshAuthenticatorDelegate;
import de.calbezo.core.api.model.Session;
import de.calbezo.core.api.utils.NetworkMonitor;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Dagger-Modul für mehrere OkHttp-Clients
 * <p>
 * Das Modul setzt generische Netzwerk-Interceptor zusammen,
 * orchestriert Timeout-Interceptor und setzt unterscheidliche Konfigurationen
 * um einen spezifischen HTTP-Client einer API-Schnittstelle zuzuordnen.
 *
 */
@Module
public class OkHttpClientModule {

    private static final String ACCEPT_HEADER = "Accept";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String USER_AGENT_HEADER = "User-Agent";
    /**
     * Written next to each session id with the count passed to withSession; the session
     * interceptor always passes 0, and the authenticator passes the count it is given.
     */
    private static final String RETRY_COUNT_HEADER = "X-Retry-Count";
    /**
     * These three headers carry per-request timeouts in milliseconds and are removed by the
     * timeout interceptor before it forwards the request.
     */
    private static final String CONNECT_TIMEOUT_HEADER = "CONNECT_TIMEOUT";
    private static final String READ_TIMEOUT_HEADER = "READ_TIMEOUT";
    private static final String WRITE_TIMEOUT_HEADER = "WRITE_TIMEOUT";

    @Provides
    @Singleton
    Interceptor provideLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // The level is fixed once when this singleton is created: BODY logs request and response
        // headers and bodies, while NONE keeps the interceptor in place but logs nothing.
        if (AppLog.isDebug()) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        return interceptor;
    }

    @Provides
    @Singleton
    Interceptor provideNetworkCheckInterceptor(@NonNull NetworkMonitor networkMonitor) {
        // When the monitor reports no connection, the interceptor throws NoNetworkException
        // instead of calling proceed, so the request never reaches the network and the call fails
        // with that exception.
        return chain -> {
            if (networkMonitor.isConnected()) {
                // network check passed, proceed with request
                return chain.proceed(chain.request());
            } else {
                // no network, return error
                throw new NoNetworkException();
            }
        };
    }

    @Provides
    @Singleton
    Interceptor provideAcceptInterceptor() {
        return chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            // header() replaces any Accept value already set by an interceptor that ran earlier.
            requestBuilder.header(ACCEPT_HEADER, "application/json");
            return chain.proceed(requestBuilder.build());
        };
    }

    @Provides
    @Singleton
    Interceptor providePushAuthInterceptor() {
        return chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            // Overrides Accept with the push API's versioned media type and sets Authorization
            // from the push resource string, which is read again on every request.
            requestBuilder.header(ACCEPT_HEADER, "application/de.example.push.v2+json");
            requestBuilder.header(AUTHORIZATION_HEADER, AppInfo.getResources().getString(StringKeys.PUSH_AUTHORIZATION));
            return chain.proceed(requestBuilder.build());
        };
    }

    /**
     * Ein Interceptor, der an Anfragen an den Haupt-Server die ermittelten UserAgent-Werte anheftet.
     *
     * @param context Der benötigte Application-Kontext
     * @return Der auszuführende Interceptor
     */
    @Provides
    @Singleton
    Interceptor provideUserAgentInterceptor(@NonNull Application context) {
        return chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            // The user agent is recomputed from the application context on each request.
            requestBuilder.header(USER_AGENT_HEADER, AppInfo.userAgent(context));
            return chain.proceed(requestBuilder.build());
        };
    }

    @Provides
    @Singleton
    Interceptor provideSessionInterceptor(@NonNull final Lazy<Repository> repositoryLazy) {
        return chain -> {
            Request request = chain.request();
            String interceptRequestSessionHeader = request.header("X-Session-Id");
            // Only requests that already carry an X-Session-Id header are rewritten; the header
            // works as a marker, and its value is replaced.
            if (interceptRequestSessionHeader != null) {
                // ersetze den Session-Header durch die aktuelle Session
                Session currentSession = null;
                // Skips the lookup when no account manager exists or it is refreshing; the request
                // then goes out with whatever session id it already carried.
                if (AccountManager.getInstance() != null
                    &&!AccountManager.getInstance().isRefreshing()){

                    // The repository is built on the first marked request, not when the
                    // interceptor is created, because it comes through Lazy.
                    currentSession = repositoryLazy.get().getUserData(true);
                }
                if (currentSession != null) {
                    // Sends the rebuilt request with the current session id and retry count 0; a
                    // null session falls through to the original request.
                    return chain.proceed(withSession(chain.request(), currentSession, 0));
                }
            }
            // otherwise proceed with the original request
            return chain.proceed(request);
        };
    }

    /**
     * Copies the request with X-Session-Id set to the session's id and X-Retry-Count set to the
     * given count, replacing earlier values of either header.
     */
    private Request withSession(Request request, Session session, int retryCount) {
        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.header("X-Session-Id", session.getSessionId());
        requestBuilder.header(RETRY_COUNT_HEADER, String.valueOf(retryCount));
        return requestBuilder.build();
    }

    @Provides
    @Singleton
    Authenticator provideSessionAuthenticator(@NonNull final Lazy<Repository> repositoryLazy) {
        // The delegate builds the re-authenticated request: it reloads the session and returns a
        // copy carrying the new id and the retry count it received, or null when no session is
        // available.
        return new SessionRefreshAuthenticator(new SessionRefreshAuthenticatorDelegate() {

            @Override
            public Request authenticate(Request request, int retryCount) {
                Session currentSession = repositoryLazy.get().getUserData(true);
                if (currentSession != null) {
                    return withSession(request, currentSession, retryCount);
                } else {
                    return null;
                }
            }

            private Request withSession(Request request, Session session, int retryCount) {
                Request.Builder requestBuilder = request.newBuilder();
                requestBuilder.header("X-Session-Id", session.getSessionId());
                requestBuilder.header(RETRY_COUNT_HEADER, String.valueOf(retryCount));
                return requestBuilder.build();
            }
        });
    }

    @Provides
    @Singleton
    Interceptor provideAuthorizationInterceptor() {
        return chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            // Sets Authorization from the API resource string, replacing any value an earlier
            // interceptor set.
            requestBuilder.header(AUTHORIZATION_HEADER, AppInfo.getResources().getString(StringKeys.API_AUTHORIZATION));
            return chain.proceed(requestBuilder.build());
        };
    }

    @Provides
    @Singleton
    Interceptor provideTimeoutInterceptor() {
        return (Interceptor.Chain chain) -> {
            Request request = chain.request();
            // The defaults are the client's own timeouts as the chain reports them, so an unset
            // header leaves that timeout unchanged.
            int defaultConnectTimeout = chain.connectTimeoutMillis();
            int defaultReadTimeout = chain.readTimeoutMillis();
            int defaultWriteTimeout = chain.writeTimeoutMillis();
            String connectTimeoutValue = request.header(CONNECT_TIMEOUT_HEADER);
            String readTimeoutValue = request.header(READ_TIMEOUT_HEADER);
            String writeTimeoutValue = request.header(WRITE_TIMEOUT_HEADER);
            // Check if any timeout parameter was set
            if (connectTimeoutValue != null || readTimeoutValue != null || writeTimeoutValue != null) {
                // Get targeted timeout values
                int connectTimeout = TextUtils.isEmpty(connectTimeoutValue) ? defaultConnectTimeout : Integer.parseInt(connectTimeoutValue);
                // Integer.parseInt throws NumberFormatException on a non-numeric value, which
                // fails the call.
                int readTimeout = TextUtils.isEmpty(readTimeoutValue) ? defaultReadTimeout : Integer.parseInt(readTimeoutValue);
                int writeTimeout = TextUtils.isEmpty(writeTimeoutValue) ? defaultWriteTimeout : Integer.parseInt(writeTimeoutValue);
                // Remove custom timeout headers
                Request.Builder requestBuilder = request.newBuilder();
                // The pseudo headers are stripped so that interceptors added later and the server
                // never see them.
                requestBuilder.removeHeader(CONNECT_TIMEOUT_HEADER);
                requestBuilder.removeHeader(READ_TIMEOUT_HEADER);
                requestBuilder.removeHeader(WRITE_TIMEOUT_HEADER);
                // Proceed with custom timeouts
                return chain
                    .withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .proceed(requestBuilder.build());
            }
            // Proceed without custom timeouts
            return chain.proceed(request);
        };
    }

    @Provides
    @Singleton
    OkHttpClient provideMainHttpClient(Interceptor networkCheckInterceptor,
                             Interceptor sessionInterceptor, Authenticator sessionAuthenticator,
                             Interceptor timeoutInterceptor, Interceptor acceptInterceptor,
                             Interceptor authorizationInterceptor, Interceptor timber, Interceptor httpLogger) {
        // Order matters here. The session interceptor runs first, then the interceptor injected as
        // timber, then the timeout interceptor, the Accept and API Authorization headers, and the
        // HTTP logger, which therefore logs those headers. The network check runs last, right
        // before the connection.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(sessionInterceptor);
        builder.addInterceptor(timber);
        // OkHttp consults the authenticator when a response comes back 401, so a request can be
        // re-sent with a fresh session.
        builder.authenticator(sessionAuthenticator);
        builder.addInterceptor(timeoutInterceptor);
        builder.addInterceptor(acceptInterceptor);
        builder.addInterceptor(authorizationInterceptor);
        builder.addInterceptor(httpLogger);
        builder.addInterceptor(networkCheckInterceptor);
        return builder.build();
    }

    @Provides
    @Singleton
    @Named("auth")
    OkHttpClient provideAuthHttpClient(Interceptor timeoutInterceptor, Interceptor authorizationInterceptor,
                             Interceptor timber, Interceptor httpLogger) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The logger is added first, so it sees requests before the Authorization header and
        // timeout handling are applied. This client has no session handling, no Accept header and
        // no network check.
        builder.addInterceptor(httpLogger);
        builder.addInterceptor(authorizationInterceptor);
        builder.addInterceptor(timber);
        builder.addInterceptor(timeoutInterceptor);
        return builder.build();
    }

    @Provides
    @Singleton
    @Named("retry")
    OkHttpClient provideRetryHttpClient(Interceptor networkCheckInterceptor, Interceptor retrySessionInterceptor,
                              Interceptor timeoutInterceptor,
                              Interceptor timber) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The interceptor injected as retrySessionInterceptor takes the place of the session
        // interceptor and the authenticator, and no Accept or Authorization header is added.
        builder.addInterceptor(retrySessionInterceptor);
        builder.addInterceptor(timeoutInterceptor);
        builder.addInterceptor(timber);
        builder.addInterceptor(networkCheckInterceptor);
        return builder.build();
    }

    @Provides
    @Singleton
    @Named("base")
    OkHttpClient provideBaseHttpClient(Interceptor timeoutInterceptor, Interceptor timber, Interceptor httpLogger) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only logging and timeouts apply here; requests on this client get no authorization,
        // session id or network check.
        builder.addInterceptor(timber);
        builder.addInterceptor(httpLogger);
        builder.addInterceptor(timeoutInterceptor);
        return builder.build();
    }

}
