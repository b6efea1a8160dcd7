/*
 * Wraps the backend API behind a lazily created singleton. The constructor builds a Retrofit
 * service on an OkHttp client that shares a disk cache, adds JSON, authorization and user-agent
 * headers, and logs bodies only in debug builds. fetchPosts zips a posts request with a
 * fixed-contents request and merges the two through FeedMerger. fetchText fetches any URL through
 * a second, lazily built client that shares the cache but adds only the user-agent header.
 */
package de.calbezo.core.api;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Single;
import retrofit2.Retrofit;

import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.feed.FeedMerger;
import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.api.model.FixedContent;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Provides access to the backend API.
 * Uses an HTTP cache.
 */
public class ApiClient {
	/**
	 * The single shared instance; the first getInstance call creates it and it is never replaced.
	 */
	private static ApiClient instance;
	private final Context appContext;
	private final Cache httpCache;
	private final ApiService service;
	private OkHttpClient okHttpClient;

	private ApiClient(Context context) {
		// Keeping the application context rather than the caller's stops the singleton from
		// holding on to an activity.
		appContext = context.getApplicationContext();
		httpCache = createHttpCache(appContext);
		// The base URL is read from the current country only once, so the service keeps that
		// country's API URL for the life of the instance.
		service = new Retrofit.Builder()
			.baseUrl(CountryDao.getCurrentCountry().getUrls().apiUrl)
			.addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
			.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
			.client(buildClient(httpCache, createAuthInterceptor(appContext), createLoggingInterceptor()))
			.build()
			.create(ApiService.class);
	}

	/**
	 * Synchronized so that concurrent first calls still create one instance; the context passed to
	 * any later call is ignored.
	 */
	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient(context);
		}
		return instance;
	}

	private Cache createHttpCache(Context context) {
		// 10 * 1024 * 1024 = 10,485,760 bytes of responses, cached under the app's cache
		// directory; both clients share this one Cache object.
		return new Cache(context.getCacheDir(), 10 * 1024 * 1024);
	}

	private Interceptor createAuthInterceptor(final Context ctx) {
		return chain -> addAuthHeaders(ctx, chain);
	}

	/**
	 * Adds three headers to every request made by the Retrofit client; the authorization value is
	 * read from a string resource.
	 */
	private static Response addAuthHeaders(Context ctx, Interceptor.Chain chain) throws IOException {
		Request request = chain.request()
			.newBuilder()
			.addHeader("Accept", "application/json")
			.addHeader("Authorization", AppInfo.getResources().getString(AppResourceIds.StringRes.api_token))
			.addHeader("User-Agent", AppInfo.userAgent(ctx))
			.build();
		return chain.proceed(request);
	}

	private Interceptor createUserAgentInterceptor(final Context ctx) {
		return chain -> addUserAgent(ctx, chain);
	}

	/**
	 * Used only by the fetchText client, so arbitrary URLs receive the user-agent but never the
	 * authorization header.
	 */
	private static Response addUserAgent(Context ctx, Interceptor.Chain chain) throws IOException {
		Request request = chain.request()
			.newBuilder()
			.addHeader("User-Agent", AppInfo.userAgent(ctx))
			.build();
		return chain.proceed(request);
	}

	private Interceptor createLoggingInterceptor() {
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		// Full request and response bodies are logged only in debug builds; otherwise logging is
		// off.
		logging.setLevel(AppLog.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
		return logging;
	}

	/**
	 * Application interceptors run in the order they are added, so the logger sees the request
	 * after the header interceptor has changed it.
	 */
	private OkHttpClient buildClient(Cache cache, Interceptor authInterceptor, Interceptor loggingInterceptor) {
		return new OkHttpClient.Builder()
			.cache(cache)
			.addInterceptor(authInterceptor)
			.addInterceptor(loggingInterceptor)
			.build();
	}

	/**
	 * Built on first use and then reused; unlike the Retrofit client it sends no authorization
	 * header.
	 */
	private OkHttpClient getClient() {
		if (okHttpClient == null) {
			okHttpClient = buildClient(httpCache, createUserAgentInterceptor(appContext), createLoggingInterceptor());
		}
		return okHttpClient;
	}

	/**
	 * taxonomyAndTypes is read by position: the first value becomes the path type, and when there
	 * are two or more, all of them, the first included, are joined into types. For example
	 * ("deal", "voucher") gives type "deal" and types "deal,voucher", while ("deal") alone gives
	 * types null. A null or empty terms list gives a null term.
	 */
	public Single<DealList> fetchPosts(int page, boolean manually, List<String> terms, String... taxonomyAndTypes) {
		String termList = terms == null || terms.isEmpty() ? null : TextUtils.join(",", terms);
		String taxonomy = null, types = null;
		if (taxonomyAndTypes.length > 0) {
			taxonomy = taxonomyAndTypes[0];
			if (taxonomyAndTypes.length > 1) {
				types = TextUtils.join(",", Arrays.asList(taxonomyAndTypes));
			}
		}
		// A failing fixed-contents call yields an empty FixedContent, so it never fails the zip;
		// every fixed item is marked as read before the merge.
		Single<FixedContent> restFixedContents = service.fetchFixedContents()
			.onErrorReturnItem(new FixedContent()) // return empty fixed contents on error
			.map((io.reactivex.functions.Function<FixedContent, FixedContent>) FeedMerger::markAllAsRead);
		// Each page asks for 15 posts with frontpage=1. status=publish is sent only when manually
		// is true; otherwise the value is null, and Retrofit leaves null query values out. The zip
		// fails whenever the posts request fails.
		return Single.zip(
			service.fetchPosts(taxonomy, termList, page, 15, 1, manually ? "publish" : null, types),
			restFixedContents,
			(postsResult, fixedContents) -> mapPosts(page, postsResult, fixedContents)
		);
	}

	private static DealList mapPosts(int page, DealList postsResult, FixedContent fixedContents) {
		// FeedMerger merges the sponsored fixed posts into this page's posts and is given the page
		// number.
		return FeedMerger.mergeSponsoredItems(postsResult, fixedContents.getPosts(), page);
	}

	/**
	 * Blocks the calling thread until the response arrives.
	 */
	private Response executeRequest(String url) throws IOException {
		return getClient().newCall(new Request.Builder()
			.url(url).build()).execute();
	}

	public Single<String> fetchText(String url) {
		// fromCallable defers the blocking call until subscription, and any exception it throws
		// reaches the subscriber as an error.
		return Single.fromCallable(() -> executeRequest(url))
			.map((io.reactivex.functions.Function<Response, String>) ApiClient::readBody);
	}

	/**
	 * For a non-2xx response the body is closed before throwing, which releases the connection;
	 * the message carries the status code.
	 */
	private static String readBody(Response response) throws IOException {
		if (response.isSuccessful()) {
			return response.body().string().toString();
		}
		response.body().close();
		throw new IOException("HTTP error " + response.code() + " in " + response.toString());
	}
}
