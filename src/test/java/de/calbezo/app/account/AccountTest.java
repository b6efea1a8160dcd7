/*
 * Drives the main screen's drawer through the account flow. openLogin taps the drawer's account
 * item and returns the newest dialog once it holds a username field. openRegister builds on it by
 * pressing that dialog's positive button and waiting for a dialog with a register button. One test
 * logs in and checks the drawer header and the selected page; the other two fill the register
 * dialog and check how it handles errors and focus. Each test launches its own main screen and
 * passes it to the helpers.
 */
package de.calbezo.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.Screens;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.UserSession;

/** A guest's drawer "account" opens the login dialog; logging in fills the drawer header and opens the account page; registering checks its fields. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ProgramTest {

	@Test
	public void drawerLoginShowsTheUserAndTheAccountPage() {
		MainActivity main = TestHost.launch();
		// Before login the header's name field shows the login action text, so the later name
		// check proves the header was refreshed.
		assertEquals(main.getString(R.string.menu_action_login), ((TextView) main.getDrawerHeader().findViewById(R.id.tvName)).getText().toString());
		Dialog login = openLogin(main);

		((EditText) login.findViewById(R.id.etUsername)).setText("anna");
		((EditText) login.findViewById(R.id.etPassword)).setText("anna1234");
		login.findViewById(R.id.bLogin).performClick();
		// Waits for both the session and the closed dialog, because the header and page are only
		// checked once the login has finished.
		TestHost.await(() -> UserSession.isLoggedIn() && !login.isShowing());

		assertEquals("Anna", ((TextView) main.getDrawerHeader().findViewById(R.id.tvName)).getText().toString());
		assertEquals("anna@example.org", ((TextView) main.getDrawerHeader().findViewById(R.id.tvEmail)).getText().toString());
		// A drawer login must land on the account item and its fragment, not just close the
		// dialog.
		assertSame(DrawerItem.ACCOUNT, main.getSelectedItem());
		assertTrue(main.getSelectedFragment() instanceof AccountFragment);
	}

	@Test
	public void registerWithoutPasswordFlagsThePasswordField() {
		MainActivity main = TestHost.launch();
		Dialog register = openRegister(main);

		((EditText) register.findViewById(R.id.etUsername)).setText("neu");
		((EditText) register.findViewById(R.id.etEmail)).setText("neu@example.org");
		// The password is left empty so the click stops at validation and sets the error on the
		// password field.
		register.findViewById(R.id.bRegister).performClick();

		// String.valueOf turns a missing error into "null", so the comparison fails instead of
		// throwing.
		assertEquals(main.getString(R.string.app_error_empty_password), String.valueOf(((EditText) register.findViewById(R.id.etPassword)).getError()));
	}

	@Test
	public void nextOnThePasswordFieldMovesOnWithoutRegistering() {
		MainActivity main = TestHost.launch();
		Dialog register = openRegister(main);

		((EditText) register.findViewById(R.id.etUsername)).setText("neu");
		((EditText) register.findViewById(R.id.etEmail)).setText("neu@example.org");
		EditText password = register.findViewById(R.id.etPassword);
		password.setText("neu12345");
		// Focus comes first so the editor action is handled the way a keyboard's Next key would
		// be.
		password.requestFocus();
		password.onEditorAction(EditorInfo.IME_ACTION_NEXT);

		// no progress dialog of a registration: the register dialog is still the newest
		assertSame(register, ShadowDialog.getLatestDialog());
		assertTrue(register.findViewById(R.id.etReferral).hasFocus());
	}

	/** A guest's drawer "account": the login dialog. */
	private static Dialog openLogin(MainActivity main) {
		Screens.tapDrawer(main, DrawerItem.ACCOUNT);
		// Also checks for the username field, since the newest dialog may still be another one
		// before the login dialog appears.
		TestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etUsername) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The register dialog, reached from the login dialog's register button. */
	private static Dialog openRegister(MainActivity main) {
		((AlertDialog) openLogin(main)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The register dialog is told apart from the login dialog by its register button, because
		// both hold a username field.
		TestHost.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bRegister) != null);
		return ShadowDialog.getLatestDialog();
	}
}
