/*
 * Copies a URL from its launch intent to the clipboard without showing any screen, then closes.
 * createIntent builds that intent and onCreate reads it back, so both rely on the same three extra
 * keys.
 */
package de.calbezo.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CopyToClipboardActivity extends Activity {
    private static final String URL_KEY = "url";
    private static final String SUCCESS_KEY = "success";
    private static final String ERROR_KEY = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing success or error extra falls back to the default link messages. That is why
        // createIntent leaves out ids that are zero or negative.
        ClipboardHelper.copyToClipboard(this, getIntent().getStringExtra(URL_KEY),
                getIntent().getIntExtra(SUCCESS_KEY, AppResources.StringIds.success_copy_link),
                getIntent().getIntExtra(ERROR_KEY, AppResources.StringIds.app_error_copy_link));
        finish();
    }

    public static Intent createIntent(Context context, String url, int success, int error) {
        Intent intent = new Intent(context, CopyToClipboardActivity.class);
        intent.putExtra(URL_KEY, url);

        if (success > 0) {
            intent.putExtra(SUCCESS_KEY, success);
        }

        if (error > 0) {
            intent.putExtra(ERROR_KEY, error);
        }

        return intent;
    }
}
