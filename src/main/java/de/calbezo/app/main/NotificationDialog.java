/*
 * Shows a full-screen notification parsed from a JSON text argument into an AppMessage, with its
 * HTML body in a WebView and its image alongside, and closes when the content view is tapped.
 * onViewCreated records the message as shown, uses the accent colour as the background for the
 * "important" level, and loads the wrapped HTML.
 */
package de.calbezo.app.main;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.core.api.model.AppMessage;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.FileStore;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.fragment.FullscreenDialogFragment;

public class NotificationDialog extends FullscreenDialogFragment implements View.OnClickListener {

  @Override
  protected int getLayoutRes() {
    return R.layout.dialog_fragment_notification;
  }

  @Override
  public String getAnalyticsName() {
    return "Notification";
  }

  @Override
  protected void onViewCreated(View contentView) {
    contentView.setOnClickListener(this);

    // The text argument must hold an AppMessage as JSON; the fields below are read straight from
    // the parsed object.
    AppMessage msg = AppInfo.getGson().fromJson(getTextArg(), AppMessage.class);
    TrackingEvent.NOTIFICATION_SHOWN.track(msg.toString());

    //config basics for all notifications
    if (TextUtils.equals(msg.getLevel(), "important")) {
      contentView.setBackgroundColor(AppInfo.getColor(R.color.accent));
    }

    //config message for webview & image for image view
    WebView webView = contentView.findViewById(R.id.wv);
    AppUtils.configureWebView(webView, 0);
    String content = PostHelper.wrapHtmlContent(msg.getMessage());
    // Using the file store directory as the base URL lets relative paths in the HTML resolve to
    // files stored there.
    webView.loadDataWithBaseURL("file:///" + FileStore.getBaseDirPath() + "/", content, "text/html", "utf-8", null);
    // The resize value is 16 dp in pixels; for example, a display density of 2.0 gives 32.
    new ImageRequest(msg.getImage(), (ImageView) contentView.findViewById(R.id.ivImage))
        .resizeToScreen((int) (AppInfo.getResources().getDisplayMetrics().density * 16.0F))
        .setPlaceholderResource(R.drawable.default_notification)
        .show();
  }

  @Override
  public void onClick(@SuppressWarnings("unused") View v) {
    dismiss();
  }
}
