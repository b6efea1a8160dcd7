/*
 * Handles RoboSpice request results: success is forwarded to onSuccess, and failures are logged,
 * turned into a user message and shown as a toast through the stored application context. A
 * failure whose cause is a Retrofit error with a response body is first parsed as an
 * ErrorResponse, and its first field error is mapped to a string resource by name. If any step of
 * that fails, or there is no body, the Retrofit error itself is described instead; failures
 * without a Retrofit cause go through handleGenericError. The errorMode field decides how much is
 * shown: detailed status and exception texts, fixed network texts with an optional resource-id
 * fallback, or nothing beyond server error responses. Subclasses hook in around failure handling
 * through onBeforeError and onAfterError.
 */
package de.calbezo.core.api;

import android.content.Context;
import android.content.res.Resources;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.calbezo.core.api.response.ErrorResponse;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.ToastHelper;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import retrofit.RetrofitError;
import retrofit.converter.ConversionException;

/**
 * Base request listener with common API connection error handling.
 *
 * Usage:
 *
 * // request failure handled internally
 * spiceManager.getFromCacheAndLoadFromNetworkIfExpired(.., new ApiRequestListener<List<SimpleObject>>(this) { .. });
 *
 * // log only, no error message shown
 * spiceManager.getFromCacheAndLoadFromNetworkIfExpired(.., new ApiRequestListener<List<SimpleObject>>() {
 *            @Override
 *            public void onRequestSuccess(List<SimpleObject> result) { .. } });
 *
 */
public abstract class ApiRequestListener<T> implements RequestListener<T>
{
    /**
     * MODE_DETAILED adds HTTP status lines and raw exception messages; any positive errorMode is
     * treated as a string resource id that showFallbackError shows when no specific message is
     * found; MODE_DISABLED suppresses every message except server error responses.
     */
    public static final int MODE_DETAILED = 0;
    public static final int MODE_DISABLED = -1;

    // can contain an error string resource id
    private int errorMode;

    /**
     * Held weakly, so getContext returns null once the context is collected or when none was
     * given; toasts then receive a null context.
     */
    private final WeakReference<Context> contextRef;

    public ApiRequestListener()
    {
        // Without a context and with MODE_DISABLED, failures are logged but produce no message,
        // except for parsed server error responses.
        this(null, MODE_DISABLED);
    }

    public ApiRequestListener(Context context)
    {
        this(context, MODE_DETAILED);
    }

    public ApiRequestListener(Context context, int errorMode)
    {
        // Only the application context is kept, so an activity passed here is not retained by a
        // pending request.
        this.contextRef = context != null ? new WeakReference<>(context.getApplicationContext()) : null;
        this.errorMode = errorMode;
    }

    public final Context getContext()
    {
        return contextRef != null ? contextRef.get() : null;
    }

    @Override
    public final void onRequestFailure(SpiceException spiceException)
    {
        // Cancellation is only logged; neither onBeforeError nor onAfterError is called for it.
        if (spiceException instanceof RequestCancelledException)
        {
            AppLog.logInfo(spiceException);
            return;
        }

        // pre-handling
        onBeforeError(spiceException);
        // onBeforeError has already run and may have received null; a null exception stops here
        // without onAfterError.
        if (spiceException == null)
            return;

        if (spiceException.getCause() != null && spiceException.getCause() instanceof RetrofitError)
        {
            RetrofitError retrofitError = (RetrofitError) spiceException.getCause();

            // With a body, the server's JSON error is tried first; any exception inside, including
            // a failed body conversion, an empty error list or the IllegalArgumentException from
            // showServerError for an unknown identifier, falls back to handleRetrofitError.
            if (retrofitError.getResponse() != null && retrofitError.getResponse().getBody() != null)
            {
                String bodyAsString = null;
                try
                {
                    bodyAsString = retrofitError.getBodyAs(String.class).toString();
                    ErrorResponse errorResponse = AppInfo.getGson().fromJson(bodyAsString, ErrorResponse.class);
                    if (errorResponse != null)
                    {
                        AppLog.logWarning(bodyAsString, spiceException);
                        showServerError(errorResponse);
                    }
                    else
                    {
                        // Gson yields null for an empty body, which is treated like an unparseable
                        // one.
                        AppLog.logException(bodyAsString, spiceException);
                        handleRetrofitError(retrofitError);
                    }
                }
                catch (Exception e)
                {
                    // bodyAsString is still null here when reading the body itself failed.
                    AppLog.logException(e.getMessage() + " ### " + bodyAsString, spiceException);
                    handleRetrofitError(retrofitError);
                }
            }
            else
            {
                AppLog.logWarning(spiceException);
                handleRetrofitError(retrofitError);
            }
        }
        else
        {
            AppLog.logWarning(spiceException);
            handleGenericError(spiceException);
        }

        // Runs for every failure that got past the cancellation and null checks, after its message
        // has been shown.
        onAfterError(spiceException);
    }

    /**
     * Builds a resource name from the first field error, e.g. resource "session", field "password"
     * and code "invalid" give "error_session_password_invalid", and looks it up among the app's
     * string resources.
     */
    protected void showServerError(ErrorResponse errorResponse)
    {
        ErrorResponse.FieldError error = errorResponse.getErrors().get(0);
        String identifier = "error_" + error.getResource() + "_" + error.getField() + "_" + error.getCode();
        identifier = identifier.trim().toLowerCase();

        // get string resource id from server error response identifier
        Resources resources = AppInfo.getResources();
        int resourceId = resources.getIdentifier(identifier, "string", AppInfo.getPackageName());
        // getIdentifier returns 0 when no such string exists, which leads to the exception below;
        // onRequestFailure catches it and describes the Retrofit error instead.
        if (resourceId > 0)
        {
            // logout in special cases and show required password info
            if (resourceId == AppResourceIds.StringRes.error_session_username_invalid || resourceId == AppResourceIds.StringRes.error_session_password_invalid)
            {
                // Only a logged-in user is logged out and told the password was reset; otherwise
                // the plain invalid-credentials text is shown.
                if (UserSession.isLoggedIn())
                {
                    UserSession.logout(getContext());
                    resourceId = AppResourceIds.StringRes.app_error_password_was_reset;
                }
            }

            showErrorResource(resourceId);
        }
        else
        {
            throw new IllegalArgumentException("Resource string not found: " + identifier);
        }
    }

    /**
     * Shows the resolved message or the fallback resource, then also reports failures with a
     * ConversionException cause, i.e. deserialization failures, as exceptions.
     */
    protected void handleRetrofitError(RetrofitError retrofitError)
    {
        String errorMessage = getErrorMessage(retrofitError);
        if (errorMessage != null)
        {
            showErrorMessage(errorMessage);
        }
        else
        {
            showFallbackError();
        }

        // report deserialization failures
        if (retrofitError != null && retrofitError.getCause() != null && retrofitError.getCause() instanceof ConversionException)
            AppLog.logException(retrofitError.getCause());
    }

    /**
     * Same flow as handleRetrofitError for failures without a Retrofit cause, without the
     * conversion report.
     */
    protected void handleGenericError(SpiceException spiceException)
    {
        String errorMessage = getErrorMessage(spiceException);
        if (errorMessage != null)
        {
            showErrorMessage(errorMessage);
        }
        else
        {
            showFallbackError();
        }
    }

    @Override
    public void onRequestSuccess(T result)
    {
        onSuccess(result);
    }

    /**
     * Empty by default; subclasses override this or onRequestSuccess to consume the result.
     */
    public void onSuccess(T result)
    {

    }

    protected void onBeforeError(SpiceException spiceException)
    {

    }

    protected void onAfterError(SpiceException spiceException)
    {

    }

    /**
     * After this, getErrorMessage always returns null and showFallbackError shows nothing; only
     * server error responses still produce a toast.
     */
    protected final void resetErrorMode()
    {
        this.errorMode = MODE_DISABLED;
    }

    protected final void showFallbackError()
    {
        // Only positive modes, which hold a string resource id, show a fallback; MODE_DETAILED and
        // MODE_DISABLED show nothing here.
        if (this.errorMode > MODE_DETAILED)
            showErrorResource(errorMode);
    }

    protected final void showErrorResource(int resourceId)
    {
        ToastHelper.showToast(getContext(), resourceId);
    }

    protected final void showErrorMessage(String message)
    {
        ToastHelper.showToast(getContext(), message);
    }

    /**
     * Returns null when nothing should be shown.
     */
    protected final String getErrorMessage(Exception exception)
    {
        if (exception == null)
            return null;

        // A NoNetworkException or missing connectivity gives the no-connection text; otherwise the
        // cause, or the exception itself when it has none, is resolved, and a slow mobile
        // connection supplies a text when resolution found nothing.
        if (!(exception instanceof NoNetworkException) && AppUtils.isNetworkConnected(getContext()))
        {
            String errorMessage = resolveErrorMessage(exception.getCause() != null ? exception.getCause() : exception);
            if (errorMessage == null && errorMode > MODE_DISABLED && AppUtils.isSlowMobileConnection(getContext()))
                return AppInfo.getResources().getString(AppResourceIds.StringRes.app_error_network_slow);
            else
                return errorMessage;
        }
        else if (errorMode > MODE_DISABLED)
            return AppInfo.getResources().getString(AppResourceIds.StringRes.app_error_network_no_connection);

        return null;
    }

    private String resolveErrorMessage(Throwable throwable)
    {
        String errorMessage = null;

        if (throwable instanceof RetrofitError)
        {
            // A network RetrofitError without a cause yields no message.
            if (throwable.getCause() != null || ((RetrofitError) throwable).getKind() != RetrofitError.Kind.NETWORK)
            {
                RetrofitError retrofitError = (RetrofitError) throwable;
                // A network-kind error is described by its underlying cause, e.g. an
                // UnknownHostException cause yields the unknown-host text; other kinds give a
                // status line such as "404 - Not Found", but only in MODE_DETAILED.
                if (retrofitError.getKind() == RetrofitError.Kind.NETWORK)
                {
                    return resolveErrorMessage(throwable.getCause());
                }
                else
                {
                    if (errorMode == MODE_DETAILED && retrofitError.getResponse() != null)
                        errorMessage = retrofitError.getResponse().getStatus() + " - " + retrofitError.getResponse().getReason();
                }
            }
        }
        else if (throwable instanceof UnknownHostException)
        {
            // Host lookup failures, and the socket, TLS, interrupted and end-of-stream failures
            // below, get fixed texts naming the current country in every mode except
            // MODE_DISABLED.
            if (errorMode > MODE_DISABLED)
            {
                String country = CountryDao.getCurrentCountry().getName();
                errorMessage = AppInfo.getResources().getString(AppResourceIds.StringRes.app_error_network_unknown_host, country);
            }
        }
        else if (throwable instanceof SocketException || throwable instanceof SSLException || throwable instanceof InterruptedIOException || throwable instanceof EOFException)
        {
            if (errorMode > MODE_DISABLED)
            {
                String country = CountryDao.getCurrentCountry().getName();
                errorMessage = AppInfo.getResources().getString(AppResourceIds.StringRes.app_error_network_timeout, country);
            }
        }
        else
        {
            // Unrecognised throwables are always logged as exceptions; their localized message,
            // which may be null, is shown only in MODE_DETAILED.
            AppLog.logException(throwable);

            if (errorMode == MODE_DETAILED)
                errorMessage = throwable.getLocalizedMessage();
        }

        return errorMessage;
    }
}
