/*
 * Tests My info on CHMineInfoActivity with VendorServer running. The bind phone, bind e-mail and
 * change password buttons each start CHPhoneVerifyActivity; the click helper checks that and
 * returns the intent. The buttons also write the IsEmail preference, which the verify screen reads
 * to pick its form. One test follows change password through the real e-mail binding and confirms
 * the binding on the server. Another checks that a local password-changed broadcast closes the
 * screen.
 */
package com.robot.td.minirobot.ui.activity.account;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ServerLog;
import com.robot.td.minirobot.ui.fragment.account.CHMineInfoFragment;
import com.robot.td.minirobot.ui.fragment.account.CHPhoneVerifyFragment;
import com.robot.td.minirobot.ui.fragment.account.CHUpdatePasswordFragment;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.VendorServer;

import static com.robot.td.minirobot.ui.activity.account.RegisterTest.Steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My info (CHMineInfoActivity with CHMineInfoFragment): the account id, and what binding a phone
 * or an e-mail address and changing the password open. Logging out is in LoginTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MineInfoTest {

    @BeforeClass
    public static void startServer() {
        // Only the change-password test reaches the server, but it must already be running when
        // that test begins.
        VendorServer.start();
    }

    private static Intent click(CHMineInfoActivity mine, View button) {
        button.performClick();
        // getNextStartedActivity removes the intent from the queue, so each click in a row reads
        // its own intent.
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals(CHPhoneVerifyActivity.class.getName(), opened.getComponent().getClassName());
        // Each of these buttons opens the verify screen with an empty PhoneNum.
        assertEquals("", opened.getStringExtra("PhoneNum"));
        return opened;
    }

    @Test
    public void showsTheAccountIdAndOpensBindingAndPasswordChange() {
        // The user id is set directly, without logging in.
        Global.setUserId(4321);
        CHMineInfoActivity mine = Robolectric.buildActivity(CHMineInfoActivity.class).setup().get();
        CHMineInfoFragment info = Steps.mainFragment(mine);
        assertEquals(ResUtils.getString(R.string.mine), mine.titleView.getText().toString());
        // MineUserId carries a %1$s placeholder. With id 4321 the expected text is the format with
        // 4321 put in its place.
        assertEquals(ResUtils.getString(R.string.MineUserId).replace("%1$s", "4321"), info._userIdText.getText().toString());
        assertEquals(View.VISIBLE, info._logoutBtn.getVisibility());

        // The defaults given to getBooleanExtra are the opposite of the expected value, so a
        // missing extra fails the assert.
        assertFalse(click(mine, info._bindPhoneBtn).getBooleanExtra("IsChangePassword", true));
        // The phone button leaves IsEmail false and the e-mail button sets it true. Change
        // password keeps it true.
        assertFalse(SpUtils.getBooleanValue("IsEmail"));
        assertFalse(click(mine, info._bindEmailBtn).getBooleanExtra("IsChangePassword", true));
        assertTrue(SpUtils.getBooleanValue("IsEmail"));
        assertTrue(click(mine, info._changePasswordBtn).getBooleanExtra("IsChangePassword", false));
        assertTrue(SpUtils.getBooleanValue("IsEmail"));
    }

    @Test
    public void changePasswordVerifiesTheAddressBindsItThenOpensThePasswordScreen() throws Exception {
        String address = "fay" + System.nanoTime() + "@mail.example";
        // The account gets a login name that is not an address, so the address typed later is
        // bound during verification.
        String id = String.valueOf(Steps.createAccount("fay" + System.nanoTime(), "secret1"));
        Global.setUserId(Integer.parseInt(id));
        // With IsEmail true the verify screen opens in its e-mail binding form.
        SpUtils.putBoolean("IsEmail", true);
        CHMineInfoActivity mine = Robolectric.buildActivity(CHMineInfoActivity.class).setup().get();
        CHMineInfoFragment info = Steps.mainFragment(mine);
        Intent toVerify = click(mine, info._changePasswordBtn);

        try (ServerLog log = new ServerLog()) {
            ActivityController<CHPhoneVerifyActivity> screen = Robolectric.buildActivity(CHPhoneVerifyActivity.class, toVerify).setup();
            CHPhoneVerifyFragment step = Steps.mainFragment(screen.get());
            assertEquals(ResUtils.getString(R.string.BindingEmail), step.titleView.getText().toString());
            step._accountEditText.setText(address);
            step._getVerifyBtn.performClick();
            step._verifyCodeEditText.setText(log.codeFor(address));
            step._confirmBtn.performClick();
            // A one-element array lets the lambda keep the intent it found.
            Intent[] next = new Intent[1];
            // The wait ends only once binding has succeeded and the screen has started
            // CHUpdatePasswordActivity.
            Await.until(() -> (next[0] = shadowOf(screen.get()).getNextStartedActivity()) != null);
            assertEquals(CHUpdatePasswordActivity.class.getName(), next[0].getComponent().getClassName());
            screen.pause().stop().destroy();

            // On the server, a new code is sent to the address and the code login it allows must
            // land on the same account, proving the address was bound.
            Steps.post(CHOkHttpHelper.sendEmailCodeUrl, "appname", CHOkHttpHelper.appChannelName, "emailaddress", address);
            JSONObject byCode = Steps.post(CHOkHttpHelper.authenticateEmailUrl, "appname", CHOkHttpHelper.appChannelName,
                    "emailaddress", address, "code", log.codeFor(address));
            assertEquals(id, new JSONObject(byCode.getString("entity")).getString("AccountId"));
        }
    }

    @Test
    public void aPasswordChangedBroadcastClosesMyInfo() {
        CHMineInfoActivity mine = Robolectric.buildActivity(CHMineInfoActivity.class).setup().get();
        // LocalBroadcastManager delivers on the main looper, so the looper is idled before the
        // finish can be seen.
        LocalBroadcastManager.getInstance(mine).sendBroadcast(new Intent(CHUpdatePasswordFragment.ACTION_PASSWORD_CHANGED));
        ShadowLooper.idleMainLooper();
        assertTrue(mine.isFinishing());
    }
}
