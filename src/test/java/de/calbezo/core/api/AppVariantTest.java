/*
 * Checks that the app variant the build names is the one AppVariant.setup picks, and that literal
 * resource ids in AppResourceIds match the generated R resources.
 */
package de.calbezo.core.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.calbezo.app.R;

@RunWith(RobolectricTestRunner.class)
public class AppVariantTest {

    @Test
    public void setupPicksTheVariantThatTheBuildNames() {
        Context context = RuntimeEnvironment.getApplication();
        // The build passes the variant's ordinal as the system property app.ordinal; without it, 0
        // is expected.
        int ordinal = Integer.parseInt(System.getProperty("app.ordinal", "0"));

        assertEquals(ordinal, context.getResources().getInteger(AppResourceIds.IntegerRes.app_ordinal));
        // setup is called before which; the variant it picks must be the one at that ordinal in
        // values().
        AppVariant.setup(context);
        assertEquals(AppVariant.values()[ordinal], AppVariant.which());
    }

    @Test
    public void literalIdsResolveToTheirNamedResources() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();

        assertEquals("app_name", resources.getResourceEntryName(AppResourceIds.StringRes.app_name));
        // The raw integer must resolve to the same string as R.string.app_name, so the literal
        // stays in step with the generated id.
        assertEquals(resources.getString(R.string.app_name), resources.getString(2131820663));
        assertEquals("max_top_deals", resources.getResourceEntryName(AppResourceIds.IntegerRes.max_top_deals));
        assertEquals(R.color.accent, AppResourceIds.ColorRes.accent);
    }
}
