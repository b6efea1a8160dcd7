/*
 * Shows web content in a WebView inside a NestedScrollView, loading the URL from getUrl on bind,
 * HTML fetched in the background with custom CSS added, or HTML strings passed in directly. An
 * inner WebViewClient answers matching ad requests with empty responses, passes link loads to
 * handleUrl, hides progress when a page finishes, and shows an error page for failures that occur
 * before any page has finished. A JavaScript bridge named ScrollView lets in-page anchor links
 * scroll the outer NestedScrollView. The progress view appears only after a 500 ms delay, so it
 * never shows during quick loads.
 */
package de.calbezo.core.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;
import androidx.core.widget.NestedScrollView;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.FileStore;
import de.calbezo.core.ui.R;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.util.FontManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("FieldCanBeLocal RedundantSuppression")
public abstract class WebScreenFragment extends BaseFragment {
	/**
	 * The delay before a pending progress view becomes visible.
	 */
	private static final int HIDE_DELAY_MS = 500;

	private View progressView;
	private WebView webView;
	private NestedScrollView scrollView;
	/**
	 * True between a scheduled show and a hide; a hide clears it, which cancels the delayed show.
	 */
	private boolean progressPending;

	@Override
	public String getScreenName() {
		if (getScreenType() == null) {
			return null;
		}

		StringBuilder name = new StringBuilder();
		// A constant name such as HELP yields one part and becomes Help.
		for (String part : getScreenType().name().split(" ")) {
			name.append(" ").append(part.substring(0, 1)).append(part.toLowerCase().substring(1));
		}
		return name.substring(1);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_webview;
	}

	@SuppressLint("AddJavascriptInterface")
	@Override
	protected void bindViews(final View view) {
		progressView = view.findViewById(R.id.progress);
		scrollView = view.findViewById(R.id.sv);

		webView = view.findViewById(R.id.wv);
		// Exposed to page scripts as ScrollView, which the script injected by loadHtml calls.
		webView.addJavascriptInterface(new ScrollViewInterface(), "ScrollView");

		if (getWebView() != null) {
			// Settings and the client are applied before the first load.
			initWebView();

			String url = getUrl();
			if (url != null) {
				loadUrl(url);
			}
		}

		if (scrollView != null && hasBottomPadding()) {
			scrollView.setPadding(0, 0, 0, AppInfo.getNavigationBarHeight(getActivity()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getWebView() != null) {
			// The WebView is paused and resumed together with the fragment.
			getWebView().onResume();
		}
	}

	@Override
	public void onPause() {
		if (getWebView() != null) {
			getWebView().onPause();
		}

		super.onPause();
	}

	@Override
	public boolean onBackPressed() {
		// Back first walks the WebView's own history.
		if (getWebView() != null && getWebView().canGoBack()) {
			getWebView().goBack();
			return true;
		}

		return super.onBackPressed();
	}

	@Override
	protected synchronized void handleNavigation(ActivityEvent event, Intent data) {
		switch (event) {
			case RESET_SCROLL:
				if (scrollView != null) {
					// PagerFragment sends this to the page that was left, returning the outer
					// scroll to the top.
					scrollView.scrollTo(0, 0);
				}
				break;
			default:
				super.handleNavigation(event, data);
				break;
		}
	}

	private void initWebView() {
		configureWebView(getWebView());

		// A fresh client per WebView, so its pageFinished flag starts out false.
		getWebView().setWebViewClient(new AdFilterWebViewClient());

		setProgressVisibility(View.VISIBLE);
	}

	protected void configureWebView(WebView webView) {
		AppUtils.configureWebView(webView, getWebViewStyle());
	}

	protected final WebView getWebView() {
		return webView;
	}

	protected final void recreateWebView() {
		// The new WebView takes the old one's index and layout params in the same parent.
		setProgressVisibility(View.VISIBLE);

		ViewGroup.LayoutParams layoutParams = getWebView().getLayoutParams();
		ViewGroup parent = (ViewGroup) getWebView().getParent();

		int index = parent.indexOfChild(getWebView());
		parent.removeViewAt(index);
		getWebView().destroy();

		webView = new WebView(getActivity());
		initWebView();

		parent.addView(getWebView(), index, layoutParams);
	}

	protected final void loadUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			getWebView().loadUrl(url);
		}
	}

	protected final void loadRemoteHtml(final String url) {
		if (!TextUtils.isEmpty(url)) {
			// fetchHtml runs on a background thread, and onPostExecute runs on the main thread.
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String...params) {
					return fetchHtml(params);
				}

				protected void onPostExecute(String html) {
					onHtmlFetched(html);
				}

				@SuppressWarnings("WrongThread")
				protected String fetchHtml(String...params) {
					HttpURLConnection connection = null;
					BufferedReader reader = null;
					try {
						connection = (HttpURLConnection) new URL(params[0]).openConnection();
						connection.setDoInput(true);
						connection.connect();

						reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
						StringBuilder html = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							html.append(line);
							html.append("\n");
						}

						reader.close();
						connection.disconnect();

						String css = FontManager.getCustomCss();
						// The custom CSS is inserted before every occurrence of </head>.
						return html.toString().replace("</head>", css + "\n</head>");
					} catch (Exception e) {
						// Any failure returns null, and onHtmlFetched then loads the URL directly
						// in the WebView.
						AppLog.logException("Could not load html from " + params[0], e);
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException ignored) {
							}
						}
						if (connection != null) {
							connection.disconnect();
						}
					}

					return null;
				}

				protected void onHtmlFetched(String html) {
					if (html != null) {
						loadHtmlContent(html);
					} else {
						loadUrl(url);
					}
				}
			}.execute(url);
		}
	}

	protected final void loadHtmlContent(String content) {
		// Relative references resolve against the FileStore base directory.
		loadHtml("file:///" + FileStore.getBaseDirPath() + "/", content);
	}

	protected final void loadHtml(String url, String content) {
		if (content != null) {
			// Only for content that starts with exactly <!DOCTYPE html>: a scrollTo script is
			// added to the head, and each href="#id" gets onClick="scrollTo('id')", so href="#top"
			// calls scrollTo('top').
			if (content.startsWith("<!DOCTYPE html>")) {
				String css = "<script type=\"text/javascript\">function scrollTo(id){\n" + "    ScrollView.scrollTo" + "(document.getElementById(id).getBoundingClientRect().top);\n" + "}</script></head>";
				content = content.replace("</head>", css).replaceAll("href=\"#(.*?)\"", "$0 onClick=\"scrollTo('$1')\"");
			}

			if (url != null) {
				getWebView().loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
			} else {
				getWebView().loadData(content, "text/html", "utf-8");
			}

			getWebView().scrollTo(0, 0);
		}
	}

	protected void showErrorMessage() {
		loadHtml(null, "<br/><br/><br/><br/><p><center>" + AppInfo.getResources().getString(R.string.app_error_default) + "</center></p>");
	}

	protected String getUrl() {
		return getTextArgument();
	}

	private class AdFilterWebViewClient extends WebViewClient {
		private boolean pageFinished;

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			// Only requests that carry a Referer header and match a fixed list of ad URL fragments
			// get an empty HTML body.
			if (request.getRequestHeaders().containsKey("Referer") && isAdUrl(request.getUrl().toString())) {
				return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("".getBytes()));
			}

			return super.shouldInterceptRequest(view, request);
		}

		private boolean isAdUrl(String url) {
			return !TextUtils.isEmpty(url) && (url.contains("googlesyndication.com") || url.contains("doubleclick.net") || url.contains("/pagead/lvz?") || url.contains("googleadservices.com"));
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Null URLs are never overridden; otherwise the subclass's handleUrl decides.
			return url != null && handleUrl(webView, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pageFinished = true;

			onPageLoaded(view, url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);

			// Progress is hidden on every error.
			setProgressVisibility(View.GONE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				AppLog.logDebug("WebView error in WebScreenFragment: " + error.getDescription() + " -- " + error.getErrorCode());
				// On API 23 and later, cache-miss errors leave the content as it is.
				if (error != null && "net::ERR_CACHE_MISS".equals(error.getDescription().toString())) {
					return;
				}
			}
			// The error page replaces content only if no page has finished loading with this
			// client.
			if (!pageFinished) {
				WebScreenFragment.this.showErrorMessage();
			}
		}
	}

	private class ScrollViewInterface {
		@Keep
		@JavascriptInterface
		public void scrollTo(int scrollY) {
			if (scrollView == null) {
				return;
			}
			// Sums the heights of the views above the WebView to find its top, then converts the
			// element offset to pixels; with a 200 px header, scrollY 100 and density 2, the
			// result is 400.
			ViewGroup mainView = (ViewGroup) scrollView.getChildAt(0);
			int pos = 0;
			for (int i = 0; i < mainView.getChildCount(); i++) {
				View child = mainView.getChildAt(i);
				if (child == getWebView()) {
					break;
				}
				pos += child.getHeight();
			}

			scrollView.scrollTo(0, pos + (int) (scrollY * AppInfo.getResources().getDisplayMetrics().density));
		}
	}

	protected final View getProgressView() {
		return progressView;
	}

	protected void setProgressVisibility(int visibility) {
		if (getProgressView() != null) {
			if (visibility == View.VISIBLE) {
				// A show is scheduled only if none is pending and the view is not already visible.
				if (!progressPending && visibility != getProgressView().getVisibility()) {
					progressPending = true;
					getProgressView().postDelayed(() -> applyProgressVisibility(visibility), HIDE_DELAY_MS);
				}
			} else {
				progressPending = false;
				getProgressView().setVisibility(visibility);
			}
		}
	}

	private void applyProgressVisibility(int visibility) {
		// A hide that ran during the delay cleared the flag, so the show is dropped.
		if (progressPending) {
			getProgressView().setVisibility(visibility);
		}
	}

	/**
	 * Subclasses that override this must hide the progress view themselves.
	 */
	protected void onPageLoaded(WebView view, String url) {
		setProgressVisibility(View.GONE);
	}

	protected abstract boolean handleUrl(WebView view, String url);

	protected int getWebViewStyle() {
		return 0;
	}

	protected boolean hasBottomPadding() {
		return false;
	}

	@Override
	protected int getMenuId() {
		return -1;
	}
}
