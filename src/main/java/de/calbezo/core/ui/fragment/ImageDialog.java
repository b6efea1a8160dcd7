/*
 * Shows an image in a dialog. bindViews starts an ImageRequest that loads getImageSource into the
 * layout's image view, with a progress view and padding. A click on the root view or a
 * configuration change calls W1, and so does a load error, after a message is shown.
 */
package de.calbezo.core.ui.fragment;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ImageRequest;

import de.calbezo.core.ui.R;

public class ImageDialog extends BaseDialog implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_image;
    }

    @Override
    public void onClick(View v) {
        W1();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        W1();
    }

    @Override
    protected void bindViews(View view) {

        view.setOnClickListener(this);

        ImageRequest imageLoader = new ImageRequest(getImageSource(), (ImageView) view.findViewById(R.id.image));

        // Converts 16 dp to pixels, e.g. 32 px at density 2.0.
        imageLoader.setPadding((int) (16 * AppInfo.getResources().getDisplayMetrics().density));
        imageLoader.setProgressView(view.findViewById(R.id.progress));

        imageLoader.load(new ImageRequest.ImageLoadListener() {
            @Override
            public void onError(Exception e) {
                showMessage(R.string.error_image_load);
                W1();
            }
        });

    }
}
