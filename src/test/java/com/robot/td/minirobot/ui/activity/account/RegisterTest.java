/*
 * Tests registration and holds Steps, the helpers that all the account tests share. Once the
 * form's rules enable _regBtn, a click either shows PasswordInconsistent or starts
 * CHPhoneVerifyActivity for result with the address as PhoneNum. When the verify result comes back
 * with requestCode, the register screen sends the account to the server. It then finishes with a
 * toast, or shows Registration_Failed and makes the account field editable again. Steps.post talks
 * to the server through the app's own CHOkHttpHelper, so requests carry the same access token.
 */
package com.robot.td.minirobot.ui.activity.account;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.robot.td.minirobot.Await;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.ServerLog;
import com.robot.td.minirobot.ui.fragment.account.CHPhoneVerifyFragment;
import com.robot.td.minirobot.ui.fragment.account.CHRegisterFragment;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering an account: account, password twice, nickname, then the e-mail verification on
 * CHPhoneVerifyActivity, then the account on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class RegisterTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class, since registration and the checks that follow it all send
        // requests.
        VendorServer.start();
    }

    @Test
    public void registerWithAVerifiedAddressCreatesTheAccount() throws Exception {
        String address = "ann" + System.nanoTime() + "@mail.example";
        CHRegisterActivity register = Robolectric.buildActivity(CHRegisterActivity.class).setup().get();
        CHRegisterFragment form = Steps.mainFragment(register);
        form.mChangeBtn.performClick();
        form._accountEditText.setText(address);
        form._passwordEditText.setText("secret1");
        // The passwords differ, yet the button is still enabled. Only the click compares the two
        // passwords.
        form._confirmEditText.setText("secret2");
        form._nickNameEditText.setText("Ann");
        assertTrue(form._regBtn.isEnabled());

        form._regBtn.performClick();
        assertEquals(ResUtils.getString(R.string.PasswordInconsistent), Steps.dialogMessage());
        // After the mismatch dialog nothing is started.
        assertNull(shadowOf(register).getNextStartedActivityForResult());

        form._confirmEditText.setText("secret1");
        form._regBtn.performClick();
        ShadowActivity.IntentForResult toVerify = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(CHPhoneVerifyActivity.class.getName(), toVerify.intent.getComponent().getClassName());
        // The address goes to the verify screen as PhoneNum.
        assertEquals(address, toVerify.intent.getStringExtra("PhoneNum"));

        try (ServerLog log = new ServerLog()) {
            ActivityController<CHPhoneVerifyActivity> verifyScreen = Robolectric.buildActivity(CHPhoneVerifyActivity.class, toVerify.intent).setup();
            CHPhoneVerifyActivity verify = verifyScreen.get();
            CHPhoneVerifyFragment step = Steps.mainFragment(verify);
            assertEquals(ResUtils.getString(R.string.EmailVerify), step.titleView.getText().toString());
            // The address is fixed by the register form, so the verify screen does not let the
            // field be edited.
            assertFalse(step._accountEditText.isFocusable());
            step._getVerifyBtn.performClick();
            step._verifyCodeEditText.setText(log.codeFor(address));
            step._confirmBtn.performClick();
            Await.until(verify::isFinishing);
            // A successful verification finishes the screen with requestCode, which the register
            // screen waits for.
            assertEquals(CHPhoneVerifyFragment.requestCode, shadowOf(verify).getResultCode());
            verifyScreen.pause().stop().destroy();
        }

        // Only the request and result codes are needed here, so null data is enough to make the
        // register screen send the account.
        shadowOf(register).receiveResult(toVerify.intent, CHPhoneVerifyFragment.requestCode, null);
        Await.until(register::isFinishing);
        assertEquals(ResUtils.getString(R.string.RegisterSucceed), ShadowToast.getTextOfLatestToast());

        // A password login for the new account shows the server stored the nickname and the
        // address.
        JSONObject login = Steps.post(CHOkHttpHelper.authenticatePasswordUrl, "LoginName", address, "LoginPassword", "secret1");
        assertTrue(login.getBoolean("success"));
        JSONObject account = new JSONObject(login.getString("entity"));
        assertEquals("Ann", account.getString("AccountName"));
        assertEquals(address, account.getString("Email"));
    }

    @Test
    public void registerNeedsAValidAccountTwoPasswordsOfSixAndANickname() {
        CHRegisterFragment form = Steps.mainFragment(Robolectric.buildActivity(CHRegisterActivity.class).setup().get());
        // An eleven-digit phone number is accepted in the default form without clicking
        // mChangeBtn.
        form._accountEditText.setText("13800138000");
        form._passwordEditText.setText("secret1");
        form._confirmEditText.setText("secret1");
        form._nickNameEditText.setText("Ann");
        assertTrue(form._regBtn.isEnabled());

        // An empty nickname disables the button, and so does a five-character confirmation.
        form._nickNameEditText.setText("");
        assertFalse(form._regBtn.isEnabled());
        form._nickNameEditText.setText("Ann");
        form._confirmEditText.setText("short");
        assertFalse(form._regBtn.isEnabled());
        form._confirmEditText.setText("secret1");
        // This ten-digit number is refused as an account.
        form._accountEditText.setText("2380013800");
        assertFalse(form._regBtn.isEnabled());
    }

    @Test
    public void anAccountTakenOnTheServerIsRefusedAndTheFieldUnlocked() throws Exception {
        String address = "taken" + System.nanoTime() + "@mail.example";
        // The address already exists on the server, so registration fails after verification.
        Steps.createAccount(address, "secret1");
        CHRegisterActivity register = Robolectric.buildActivity(CHRegisterActivity.class).setup().get();
        CHRegisterFragment form = Steps.mainFragment(register);
        form.mChangeBtn.performClick();
        form._accountEditText.setText(address);
        form._passwordEditText.setText("secret1");
        form._confirmEditText.setText("secret1");
        form._nickNameEditText.setText("Ann");
        form._regBtn.performClick();
        // the verification answered yes
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent, CHPhoneVerifyFragment.requestCode, null);

        // The failure dialog comes only after the server answers, so the test waits for it.
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(ResUtils.getString(R.string.Registration_Failed), Steps.dialogMessage());
        assertFalse(register.isFinishing());
        // The account field is focusable again, so another account can be typed.
        assertTrue(form._accountEditText.isFocusable());
    }

    /** What the account tests share: the screens' parts, the stand-in server's answers and log. */
    static final class Steps {

        @SuppressWarnings("unchecked")
        static <T extends Fragment> T mainFragment(FragmentActivity activity) {
            // Idling runs the fragment transaction posted during setup before the lookup. The cast
            // is unchecked, so a wrong target type fails at the caller's assignment.
            ShadowLooper.idleMainLooper();
            return (T) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        }

        static String dialogMessage() {
            // Reads the most recent dialog. If no dialog was shown, the chained calls throw.
            Dialog dialog = ShadowDialog.getLatestDialog();
            return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        }

        /** A form POST to the stand-in server, as the app sends it; its answer. */
        static JSONObject post(String url, String... keysAndValues) throws Exception {
            Map<String, String> form = new HashMap<>();
            // The access token goes in first. A key given in keysAndValues replaces any earlier
            // value for the same key.
            form.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
            // Pairs are read two at a time, so an odd count throws at the last key.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.put(keysAndValues[i], keysAndValues[i + 1]);
            }
            final String[] answer = new String[1];
            CHOkHttpHelper.getInstance().postRequest(url, form, new CHBaseCallback() {
                @Override
                public void onFailure(IOException e) {
                    // A network failure becomes a JSON answer with success false and errcode -1,
                    // so callers parse both outcomes the same way.
                    answer[0] = "{\"success\":false,\"errcode\":-1}";
                }

                @Override
                public void onResponse(String response) {
                    answer[0] = response;
                }
            });
            // The callback fills the one-element array, and this loop polls it until an answer
            // arrives.
            Await.until(() -> answer[0] != null);
            return new JSONObject(answer[0]);
        }

        /** An e-mail account on the stand-in server; its AccountId. */
        static int createAccount(String address, String password) throws Exception {
            // The address serves as both LoginName and Email, with AccountName fixed to Tester.
            JSONObject answer = post(CHOkHttpHelper.registerUrl, "LoginName", address, "Email", address,
                    "LoginPassword", password, "AccountName", "Tester");
            // The whole answer is the failure message, so a refused registration shows its
            // errcode.
            assertTrue(answer.toString(), answer.getBoolean("success"));
            // entity is a JSON string inside the answer, so it is parsed again to read AccountId.
            return new JSONObject(answer.getString("entity")).getInt("AccountId");
        }
    }
}
