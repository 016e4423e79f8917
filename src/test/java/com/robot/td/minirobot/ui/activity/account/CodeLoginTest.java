/*
 * Tests code login and phone binding end to end, with the codes that VendorServer sends read back
 * through ServerLog. Each screen's fragment is taken with RegisterTest.Steps.mainFragment. The
 * flow is chained by hand: an intent taken from one screen's started queue builds the next
 * ActivityController, and a result intent is handed back with receiveResult. Each verify screen is
 * paused, stopped and destroyed before the next one is built. Both tests open
 * CHPhoneVerifyActivity, the first with IsLogin and in binding form, the second only with IsLogin.
 */
package com.robot.td.minirobot.ui.activity.account;

import android.content.Intent;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ServerLog;
import com.robot.td.minirobot.ui.fragment.account.CHLoginFragment;
import com.robot.td.minirobot.ui.fragment.account.CHMineInfoFragment;
import com.robot.td.minirobot.ui.fragment.account.CHPhoneVerifyFragment;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;
import standin.VendorServer;

import static com.robot.td.minirobot.ui.activity.account.RegisterTest.Steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in with a code (CHPhoneVerifyActivity with IsLogin) and binding a phone number to the
 * account (My info, then CHPhoneVerifyActivity in its binding form), with the codes the stand-in
 * server sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CodeLoginTest {

    @BeforeClass
    public static void startServer() {
        // Started once before any test. Every login, code and binding request in this class goes
        // to this server.
        VendorServer.start();
    }

    /** A verify screen left open would take the other tests' SMS answers as its own. */
    @After
    public void forgetSmsHandlers() {
        SMSSDK.unregisterAllEventHandler();
    }

    /** Asks for a code on the verify screen, types it and confirms. */
    private static void enterSentCode(CHPhoneVerifyFragment step, ServerLog log) throws Exception {
        // Requesting a code makes the server send one for the typed account, and ServerLog.codeFor
        // reads that code back.
        step._getVerifyBtn.performClick();
        step._verifyCodeEditText.setText(log.codeFor(step._accountEditText.getText().toString()));
        step._confirmBtn.performClick();
        // The caller continues only after the verify screen has closed with its result.
        Await.until(step.activity::isFinishing);
    }

    @Test
    public void logInByEmailCodeThenBindAPhoneThatLogsIntoTheSameAccount() throws Exception {
        // nanoTime keeps the address unique, so accounts made on the same server across tests and
        // runs do not clash.
        String address = "dee" + System.nanoTime() + "@mail.example";
        // 139 followed by eight digits taken from nanoTime mod 10^8. For example, nanoTime
        // 123456789012 gives 56789012, so the phone is 13956789012, eleven digits long.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        try (ServerLog log = new ServerLog()) {
            CHLoginActivity login = Robolectric.buildActivity(CHLoginActivity.class).setup().get();
            CHLoginFragment form = Steps.mainFragment(login);
            // Switches the account field to its e-mail form. As LoginTest shows, a second click
            // returns it to phone numbers.
            form.mChangeBtn.performClick();
            form._accountEditText.setText(address);
            // In this form the link starts the verify screen for result with IsLogin set, and the
            // test takes that intent.
            form._forgotPassword.performClick();
            ShadowActivity.IntentForResult toCode = shadowOf(login).getNextStartedActivityForResult();
            assertTrue(toCode.intent.getBooleanExtra("IsLogin", false));

            // Built from the login screen's own intent, so it sees the same IsLogin and account
            // extras.
            ActivityController<CHPhoneVerifyActivity> codeScreen = Robolectric.buildActivity(CHPhoneVerifyActivity.class, toCode.intent).setup();
            CHPhoneVerifyFragment step = Steps.mainFragment(codeScreen.get());
            assertEquals(ResUtils.getString(R.string.Code_Login), step.titleView.getText().toString());
            step._getVerifyBtn.performClick();
            String code = log.codeFor(address);
            // Picks a six-digit code that surely differs from the sent one: 111111 if the sent
            // code is 000000, otherwise 000000.
            step._verifyCodeEditText.setText(code.equals("000000") ? "111111" : "000000");
            step._confirmBtn.performClick();
            String wrong = ResUtils.getString(R.string.Error_11103);
            // A wrong code shows the Error_11103 toast and leaves the screen open.
            Await.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(codeScreen.get().isFinishing());
            step._verifyCodeEditText.setText(code);
            step._confirmBtn.performClick();
            Await.until(codeScreen.get()::isFinishing);
            // The result intent is read before the controller destroys the activity.
            Intent answer = shadowOf(codeScreen.get()).getResultIntent();
            codeScreen.pause().stop().destroy();

            // Passes the verify result back to the login screen, which stores the user id and
            // finishes.
            shadowOf(login).receiveResult(toCode.intent, CHPhoneVerifyFragment.requestCode, answer);
            assertTrue(login.isFinishing());
            String accountId = Global.getUserId();
            assertFalse(accountId.isEmpty());

            // My info now belongs to the account just logged in, and its bind button opens the
            // verify screen in binding form.
            CHMineInfoActivity mine = Robolectric.buildActivity(CHMineInfoActivity.class).setup().get();
            CHMineInfoFragment info = Steps.mainFragment(mine);
            info._bindPhoneBtn.performClick();
            ActivityController<CHPhoneVerifyActivity> bindScreen = Robolectric.buildActivity(CHPhoneVerifyActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
            CHPhoneVerifyFragment bind = Steps.mainFragment(bindScreen.get());
            assertEquals(ResUtils.getString(R.string.BindingPhone), bind.titleView.getText().toString());
            bind._accountEditText.setText(phone);
            enterSentCode(bind, log);
            bindScreen.pause().stop().destroy();

            // A new code-login screen for the phone just bound.
            Intent smsLogin = new Intent().putExtra("PhoneNum", phone).putExtra("IsLogin", true);
            ActivityController<CHPhoneVerifyActivity> smsScreen = Robolectric.buildActivity(CHPhoneVerifyActivity.class, smsLogin).setup();
            enterSentCode(Steps.mainFragment(smsScreen.get()), log);
            // The JsonData result holds an entity field that is itself a JSON string, so it is
            // parsed twice.
            JSONObject smsAnswer = new JSONObject(shadowOf(smsScreen.get()).getResultIntent().getStringExtra("JsonData"));
            smsScreen.pause().stop().destroy();
            // The same AccountId proves the phone was bound to the e-mail account.
            assertEquals(accountId, new JSONObject(smsAnswer.getString("entity")).getString("AccountId"));
        }
    }

    @Test
    public void theCodeTakesSixCharactersAndNoMore() {
        Intent intent = new Intent().putExtra("PhoneNum", "13800138000").putExtra("IsLogin", true);
        ActivityController<CHPhoneVerifyActivity> screen = Robolectric.buildActivity(CHPhoneVerifyActivity.class, intent).setup();
        CHPhoneVerifyFragment step = Steps.mainFragment(screen.get());
        // Five characters leave confirm disabled, and the sixth enables it.
        step._verifyCodeEditText.setText("12345");
        assertFalse(step._confirmBtn.isEnabled());
        step._verifyCodeEditText.append("6");
        assertTrue(step._confirmBtn.isEnabled());
        // The cursor is placed at the end before appending a seventh character. The text stays at
        // six characters.
        step._verifyCodeEditText.setSelection(6);
        step._verifyCodeEditText.append("7");
        assertEquals("123456", step._verifyCodeEditText.getText().toString());
        screen.pause().stop().destroy();
    }
}
