/*
 * Drives the password change screen end to end under Robolectric, against the local server that
 * VendorServer.start() launches once for the class. Each test opens CHUpdatePasswordActivity and
 * reaches its main fragment through RegisterTest's Steps helper. It then types into the two
 * password fields and clicks confirm. The successful path ends in System.exit, so a per-test
 * SecurityManager records the exit status and throws instead. The main test waits on that recorded
 * status before checking the restart, the cleared state and the server's login answers.
 */
package com.robot.td.minirobot.ui.activity.account;

import android.content.Intent;
import android.os.Process;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.ui.activity.SplashActivity;
import com.robot.td.minirobot.ui.fragment.account.CHUpdatePasswordFragment;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

import standin.VendorServer;

import static com.robot.td.minirobot.ui.activity.account.RegisterTest.Steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Changing the password on CHUpdatePasswordActivity: the stand-in server takes the new one, and
 * this variant (3) restarts the app from SplashActivity and ends the process (System.exit is
 * blocked here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class UpdatePasswordTest {

    /**
     * The SecurityManager in place before the test, put back by restoreSecurityManager so later
     * test classes see the JVM's earlier manager; null when none was installed.
     */
    private SecurityManager previous;
    /**
     * A one-slot array so the anonymous SecurityManager can write to it from whichever thread
     * calls System.exit; it stays null until an exit is attempted, which is what the main test
     * waits for.
     */
    private final Integer[] exitStatus = new Integer[1];

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    @Before
    @SuppressWarnings("removal")
    public void blockSystemExit() {
        previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // The status is recorded before throwing, so the test sees it even though the exit
                // never happens; the SecurityException unwinds the calling thread instead of
                // ending the JVM.
                exitStatus[0] = status;
                throw new SecurityException("System.exit(" + status + ") blocked by the test");
            }

            // Both checkPermission overloads are empty, so every other permission check passes and
            // only exits are intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
    }

    @After
    @SuppressWarnings("removal")
    public void restoreSecurityManager() {
        System.setSecurityManager(previous);
    }

    private static CHUpdatePasswordFragment open() {
        return Steps.mainFragment(Robolectric.buildActivity(CHUpdatePasswordActivity.class).setup().get());
    }

    @Test
    public void theServerTakesTheNewPasswordAndTheAppRestarts() throws Exception {
        // The nanoTime suffix gives each run a different login name, so createAccount does not
        // collide with an address already registered on the server.
        String address = "eve" + System.nanoTime() + "@mail.example";
        Global.setUserId(Steps.createAccount(address, "oldpass1"));
        // A value is stored under AppKitType so the restart path can later be seen clearing it to
        // empty.
        SpUtils.putString("AppKitType", "f8aef149-8dd9-4c8e-84e6-1ebeb71d56e1");
        CHUpdatePasswordFragment form = open();
        form._passwordEditText.setText("newpass1");
        // The confirmation does not match, so the first click must stop at the inconsistency
        // dialog without changing the password.
        form._confirmEditText.setText("newpass2");
        form._confirmBtn.performClick();
        assertEquals(ResUtils.getString(R.string.PasswordInconsistent), Steps.dialogMessage());

        form._confirmEditText.setText("newpass1");
        form._confirmBtn.performClick();
        // Waits until checkExit has recorded a status; the exit attempt is the last step of the
        // restart, so everything asserted below has already happened.
        Await.until(() -> exitStatus[0] != null);

        assertEquals(Integer.valueOf(0), exitStatus[0]);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent restart = shadowOf(form.activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Exact equality: the restart intent carries NEW_TASK and CLEAR_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals("", Global.getUserId());
        assertEquals("", SpUtils.getString("AppKitType", ""));
        assertTrue(MyApplication.getInstance().activityList.isEmpty());

        // The server is asked directly: the old password now fails with errcode 11101 and the new
        // one succeeds, so the change reached the server.
        JSONObject old = Steps.post(CHOkHttpHelper.authenticatePasswordUrl, "LoginName", address, "LoginPassword", "oldpass1");
        assertFalse(old.getBoolean("success"));
        assertEquals(11101, old.getInt("errcode"));
        JSONObject renewed = Steps.post(CHOkHttpHelper.authenticatePasswordUrl, "LoginName", address, "LoginPassword", "newpass1");
        assertTrue(renewed.getBoolean("success"));
    }

    @Test
    public void aRefusedUpdateShowsTheErrorDialog() throws Exception {
        // User id 0 names no account on the server, so the update is refused and the generic
        // request-failed message is shown.
        Global.setUserId(0);
        CHUpdatePasswordFragment form = open();
        form._passwordEditText.setText("newpass1");
        form._confirmEditText.setText("newpass1");
        form._confirmBtn.performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(ResUtils.getString(R.string.base_request_failed), Steps.dialogMessage());
    }

    @Test
    public void confirmNeedsBothFieldsOfSix() {
        CHUpdatePasswordFragment form = open();
        // Confirm starts disabled with both fields empty. It turns on once both fields hold at
        // least six characters: "short" has five, "newpas" has six. Matching is not needed to
        // enable the button; it is checked only on click.
        assertFalse(form._confirmBtn.isEnabled());
        form._passwordEditText.setText("newpass1");
        form._confirmEditText.setText("short");
        assertFalse(form._confirmBtn.isEnabled());
        form._confirmEditText.setText("newpas");
        assertTrue(form._confirmBtn.isEnabled());
    }
}
