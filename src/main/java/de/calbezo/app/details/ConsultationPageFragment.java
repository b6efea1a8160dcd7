/*
 * Shows a consultation page whose header holds the author byline and a consulting status with its
 * icon. The deal body is not rendered. findViews also adjusts the layout for the action bar: it
 * shrinks a spacer, and when the host is not a DetailActivity it pads the content down.
 */
package de.calbezo.app.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.ui.activity.BaseActivity;
import de.calbezo.core.ui.activity.DetailActivity;
import de.calbezo.core.ui.activity.ScreenFactory;

public class ConsultationPageFragment extends DealDetailBase {
    private TextView statusView;
    private TextView authoredView;
    private ImageView statusIconView;

    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    public Screen getScreen() {
        return Screen.PAGE_CONSULTATION;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_consultation_detail_page;
    }

    @Override
    protected void findViews(View view) {
        View spacer = view.findViewById(R.id.vSpacing);
        // Mutates the inflated layout params in place. For example, a 200px spacer with a 56px
        // action bar ends up 144px tall.
        spacer.getLayoutParams().height -= BaseActivity.getActionBarHeight();
        authoredView = view.findViewById(R.id.tvAuthored);
        statusView = view.findViewById(R.id.tvStatus);
        statusIconView = view.findViewById(R.id.ivStatus);
        // Outside a DetailActivity, the content is padded by the action bar height so that it
        // starts below the bar.
        if (!(getActivity() instanceof DetailActivity)) {
            view.findViewById(R.id.llContent).setPadding(0, BaseActivity.getActionBarHeight(), 0, 0);
        }
    }

    @Override
    protected void bindHeader(Deal deal) {
        PostHelper.bindPostByline(deal, authoredView, getScreenHost());
        PostHelper.bindConsultingStatus(deal, statusView, statusIconView);
    }

    @Override
    protected void bindContent(Deal deal, String content) {

    }
}
