/*
 * Tests password login against VendorServer and logout from My info. openLogin builds
 * CHLoginActivity, switches the account field to its e-mail form and fills both fields. Tests
 * create their accounts straight on the server with Steps.createAccount, then drive the form. The
 * shared state checked is Global.getUserId: an empty string while logged out, and the AccountId as
 * a string after login. Whether the location permission is granted decides if a question dialog
 * comes before the login request.
 */
package com.robot.td.minirobot.ui.activity.account;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;

import android.support.v7.app.AlertDialog;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ui.fragment.account.CHLoginFragment;
import com.robot.td.minirobot.ui.fragment.account.CHMineInfoFragment;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.VendorServer;

import static com.robot.td.minirobot.ui.activity.account.RegisterTest.Steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in with a password on CHLoginActivity against the stand-in server, and logging out on
 * My info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class LoginTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class, since both login tests send real requests to it.
        VendorServer.start();
    }

    private static CHLoginFragment openLogin(String address, String password) {
        CHLoginActivity login = Robolectric.buildActivity(CHLoginActivity.class).setup().get();
        CHLoginFragment form = Steps.mainFragment(login);
        // One click switches to the e-mail form. logInNeedsAValidAccountAndAPasswordOfSix clicks
        // again to accept a phone number.
        form.mChangeBtn.performClick();
        form._accountEditText.setText(address);
        form._passwordEditText.setText(password);
        return form;
    }

    @Test
    public void logInKeepsTheUserIdAndMyInfoLogsOut() throws Exception {
        // Granting the permission lets the click go straight to the request, with no
        // LocationLoginTip dialog. Compare the last test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String address = "bob" + System.nanoTime() + "@mail.example";
        int accountId = Steps.createAccount(address, "secret1");

        // Wrong password first: the Error_11101 toast shows, the screen stays open, and no user id
        // is stored.
        CHLoginFragment form = openLogin(address, "secret9");
        form.loginBtn.performClick();
        String wrong = ResUtils.getString(R.string.Error_11101);
        Await.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.activity.isFinishing());
        assertEquals("", Global.getUserId());

        form._passwordEditText.setText("secret1");
        form.loginBtn.performClick();
        Await.until(form.activity::isFinishing);
        // On success the login screen finishes with loginRequestCode as its result code.
        assertEquals(CHLoginActivity.loginRequestCode, shadowOf(form.activity).getResultCode());
        assertEquals(ResUtils.getString(R.string.LoginSucceed), ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(accountId), Global.getUserId());

        CHMineInfoActivity mine = Robolectric.buildActivity(CHMineInfoActivity.class).setup().get();
        CHMineInfoFragment info = Steps.mainFragment(mine);
        // Logout clears the stored user id and closes My info.
        info._logoutBtn.performClick();
        assertEquals("", Global.getUserId());
        assertTrue(mine.isFinishing());
    }

    @Test
    public void logInNeedsAValidAccountAndAPasswordOfSix() {
        CHLoginFragment form = openLogin("bob@mail.example", "secret1");
        assertTrue(form.loginBtn.isEnabled());
        // A five-character password disables the button.
        form._passwordEditText.setText("short");
        assertFalse(form.loginBtn.isEnabled());
        form._passwordEditText.setText("secret1");
        // "bob@mail" is refused as an e-mail address even though the password is valid again.
        form._accountEditText.setText("bob@mail");
        assertFalse(form.loginBtn.isEnabled());
        // The second click puts the field back into phone form, where an eleven-digit number is
        // accepted.
        form.mChangeBtn.performClick();
        form._accountEditText.setText("13800138000");
        assertTrue(form.loginBtn.isEnabled());
    }

    @Test
    public void withoutTheLocationPermissionTheQuestionComesFirstAndCancelStillLogsIn() throws Exception {
        String address = "cy" + System.nanoTime() + "@mail.example";
        int accountId = Steps.createAccount(address, "secret1");
        CHLoginFragment form = openLogin(address, "secret1");
        // No permission was granted in this test, so the click shows LocationLoginTip first.
        form.loginBtn.performClick();

        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals(ResUtils.getString(R.string.LocationLoginTip), Steps.dialogMessage());
        // The login has not run yet while the question is open.
        assertEquals("", Global.getUserId());
        ((AlertDialog) question).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel still goes on with the login, and the screen finishes with the user id stored.
        Await.until(form.activity::isFinishing);
        assertEquals(String.valueOf(accountId), Global.getUserId());
    }
}
