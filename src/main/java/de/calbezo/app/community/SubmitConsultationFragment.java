/*
 * Configures the shared submit form of BaseSubmitFragment for consultation requests by supplying
 * the layout, hint, string keys, endpoint names and error text. validateAndCollect accepts every
 * form and clearErrors does nothing, so no screen-specific fields are checked. After a successful
 * submit, it tracks the sent item, shows a toast, resets the form and the submitting state, and
 * then leaves the screen.
 */
package de.calbezo.app.community;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.request.MediaItem;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ScreenFactory;

import java.util.List;

import retrofit.client.Response;

public class SubmitConsultationFragment extends BaseSubmitFragment {

    /**
     * Delegates to getScreen, so both methods report SUBMIT_CONSULTATION.
     */
    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    public Screen getScreen() {
        return Screen.SUBMIT_CONSULTATION;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_submit_consultation;
    }

    @Override
    protected int getHintResId() {
        return R.string.consulting_hint;
    }

    @Override
    protected int getTitleKey() {
        return R.string.key_submit_consultation_title;
    }

    @Override
    protected int getDescriptionKey() {
        return R.string.key_submit_consultation_description;
    }

    /**
     * Returns true without adding media, so submission proceeds with whatever the base form
     * collects.
     */
    @Override
    protected boolean validateAndCollect(List<MediaItem> toSubmit) {
        return true;
    }

    @Override
    protected int getCategoryKey() {
        return R.string.key_submit_consultation_category;
    }

    @Override
    public void onStart() {
        super.onStart();
        getToolbar().setTitle(R.string.consulting_submit);
    }

    @Override
    protected String getEndpointName() {
        return "beratung";
    }

    @Override
    protected String getCategoryEndpoint() {
        return "beratungscat";
    }

    @Override
    protected int getErrorResId() {
        return R.string.app_error_consulting_submit;
    }

    @Override
    protected void clearErrors() {
    }

    @Override
    protected void onSubmitSuccess(Deal successItem, Response response) {
        TrackingEvent.CONSULTATION_SENT.track(Deal.formatWithId(successItem.getTimestamp(),
            successItem.getTitle()));
        showToast(R.string.success_consulting_submit);
        // The form and submitting flag are reset before goBack, so the fragment is left idle.
        resetForm();
        resetSubmitting();
        goBack();
    }

    @Override
    public String getScreenName() {
        return "Submit Consultation";
    }
}
