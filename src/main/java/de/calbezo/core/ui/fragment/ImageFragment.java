/*
 * Fullscreen dialog that loads the image named by its text argument into the image view, with the
 * progress view as placeholder until it arrives. A load error shows the default error toast and
 * closes the dialog, as do a tap anywhere on the root view and any configuration change.
 */
package de.calbezo.core.ui.fragment;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.ui.R;

public class ImageFragment extends FullscreenDialogFragment implements View.OnClickListener {

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_fragment_image;
    }

    @Override
    protected void onViewCreated(View cv) {
        cv.setOnClickListener(this);
        // The value passed is 16 dp converted to pixels, e.g. 32 at density 2.0.
        new ImageRequest(getTextArg(), (ImageView) cv.findViewById(R.id.ivImage))
                .resizeToScreen((int) (AppInfo.getResources().getDisplayMetrics().density * 16.0F))
                .setPlaceholder(cv.findViewById(R.id.progress))
                .showWithCallback(new ImageRequest.SuccessCallback() {
                    @Override
                    public void onError(Exception error) {
                        showToast(R.string.app_error_default);
                        dismiss();
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public String getAnalyticsName() {
        return "Image";
    }

}
