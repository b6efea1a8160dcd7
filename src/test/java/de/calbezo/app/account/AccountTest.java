package de.calbezo.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.UserSession;

/** J26: a guest's drawer "account" opens the login dialog; logging in fills the drawer header and opens the account page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ProgramTest {

	@Test
	public void drawerLoginShowsTheUserAndTheAccountPage() {
		MainActivity main = TestHost.launch();
		NavigationView drawer = main.findViewById(R.id.navigationView);
		main.onNavigationItemSelected(drawer.getMenu().findItem(DrawerItem.ACCOUNT.getMenuItemId()));
		TestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etUsername) != null);
		Dialog login = ShadowDialog.getLatestDialog();

		((EditText) login.findViewById(R.id.etUsername)).setText("anna");
		((EditText) login.findViewById(R.id.etPassword)).setText("anna1234");
		login.findViewById(R.id.bLogin).performClick();
		TestHost.await(() -> UserSession.isLoggedIn() && !login.isShowing());

		assertEquals("Anna", ((TextView) main.getDrawerHeader().findViewById(R.id.tvName)).getText().toString());
		assertEquals("anna@example.org", ((TextView) main.getDrawerHeader().findViewById(R.id.tvEmail)).getText().toString());
		assertSame(DrawerItem.ACCOUNT, main.getSelectedItem());
		assertTrue(main.getSelectedFragment() instanceof AccountFragment);
	}
}
