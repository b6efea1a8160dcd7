package de.calbezo.core.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;

public class UrlFromClipboardActivity extends Activity {
    public static final String ACTION_PASTE_URL = "action_get_url_from_clipboard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = ClipboardHelper.pasteMatchingFromClipboard(this, Patterns.WEB_URL,
                AppResources.StringIds.success_paste_link, AppResources.StringIds.app_error_paste_link);

        // For URLs without a png/jpg/jpeg extension, isImageUrl waits for a HEAD request, so it
        // runs on a thread of its own and the result is set back on the main thread.
        new Thread(() -> {
            boolean image = url != null && ImageProvider.isImageUrl(url);
            runOnUiThread(() -> {
                if (image) {
                    // This action lets resolveResultUri return the URL without scaling it.
                    setResult(RESULT_OK, new Intent(ACTION_PASTE_URL, AppUtils.parseUri(url)));
                } else {
                    // Both a missing URL and a non-image show the same error; the result stays cancelled.
                    ToastHelper.showToast(this, AppResources.StringIds.app_error_paste_link);
                }

                finish();
            });
        }).start();
    }
}
