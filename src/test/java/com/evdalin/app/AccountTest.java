/*
 * Drives the account screens under Robolectric: registration, login, password retrieval and
 * change, logout and a token the server refuses. Helpers from AppTestBase type into views, click,
 * wait for toasts or the next started screen, and supply captchas and users made for each test.
 * Each test checks both the screen state and the server side, the latter by calling AuthClient
 * directly, for instance by logging in again.
 */
package com.evdalin.app;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdalin.app.api.auth.AuthClient_;
import com.evdalin.app.ui.MainActivity_;
import com.evdalin.app.ui.mine.ChangePasswordActivity_;
import com.evdalin.app.ui.mine.MineActivity_;
import com.evdalin.app.ui.mine.MySettingActivity_;
import com.evdalin.app.ui.mine.PasswordChangeActivity_;
import com.evdalin.app.ui.mine.RegisterActivity_;
import com.evdalin.app.ui.mine.RerievePasswordActivity_;
import com.evdalin.app.ui.mine.UserActivity_;
import com.evdalin.app.ui.message.TobeConfirmedActivity_;
import com.evdalin.app.utils.SharedPreferencesUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    @Test
    public void registerWithThePrintedCaptcha() throws Exception {
        final RegisterActivity_ register = open(RegisterActivity_.class);
        type(register, R.id.mobile, "13911112222");
        click(register, R.id.btn_send_captcha);
        // The send button's text becomes a countdown that starts at 59 seconds while the button is
        // disabled.
        waitFor(() -> text(register, R.id.btn_send_captcha).equals("59秒"));
        assertFalse(register.findViewById(R.id.btn_send_captcha).isEnabled());
        ((com.evdalin.app.views.CaptchaView) field(register, "get_captcha")).countDownStar();
        // Advancing the main looper one second steps the countdown to 58.
        shadowOf(register.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("58秒", text(register, R.id.btn_send_captcha));
        type(register, R.id.new_password, "secret");
        type(register, R.id.again_password, "secret");
        type(register, R.id.captcha, "wrong");
        click(register, R.id.register);
        waitForToast("验证码错误");
        // The captcha helper returns the code sent to that number, so this second attempt must
        // pass.
        type(register, R.id.captcha, captcha("13911112222"));
        click(register, R.id.register);
        waitForToast("注册成功");
        assertTrue(register.isFinishing());
        assertEquals("13911112222", SharedPreferencesUtil.getUserAccessPhone(app()));
        // Proves the account exists on the server with the password typed into the form.
        assertTrue(AuthClient_.getInstance_(app()).login("13911112222", "secret").ok());
    }

    @Test
    public void registerChecksEachFieldInTurn() throws Exception {
        RegisterActivity_ register = open(RegisterActivity_.class);
        // Each step fills one more field and expects the prompt for the next gap: an empty mobile,
        // then no password, no repeat, no captcha, then "p" against "q" mismatching, and finally
        // the repeat set to "p" so only the agreement remains.
        String[][] steps = {{"", "请输入手机号"}, {"139", "请输入密码"}, {"p", "请再次输入密码"},
                {"q", "请输入验证码"}, {"1234", "两次输入的密码不一致"}, {"p", "请先同意用户协议"}};
        int[] fields = {R.id.mobile, R.id.mobile, R.id.new_password, R.id.again_password, R.id.captcha,
                R.id.again_password};
        // Clicked once before the loop, so by the last step the agreement box is what the register
        // button rejects.
        click(register, R.id.checkbox);
        for (int i = 0; i < steps.length; i++) {
            type(register, fields[i], steps[i][0]);
            click(register, R.id.register);
            waitForToast(steps[i][1]);
        }
        click(register, R.id.agreement);
        assertEquals("com.evdalin.app.ui.controller.AgreementActivity_", started());
    }

    @Test
    public void loginChecksFieldsAndPasswordThenOpensHome() throws Exception {
        // An empty saved password makes onResume prefill only the mobile, so the first tap fails
        // on the password.
        SharedPreferencesUtil.saveUserAccess(app(), SEED_PHONE, "");
        MainActivity_ login = open(MainActivity_.class);
        assertEquals(SEED_PHONE, text(login, R.id.mobile));
        click(login, R.id.login);
        waitForToast("请输入密码");
        // With both fields empty the mobile prompt wins, matching the order of checks in login.
        type(login, R.id.mobile, "");
        click(login, R.id.login);
        waitForToast("请输入手机号");
        type(login, R.id.mobile, SEED_PHONE);
        type(login, R.id.password, "bad");
        click(login, R.id.login);
        // A wrong password reaches the server and its refusal message is toasted.
        waitForToast("手机号或密码错误");
        type(login, R.id.password, SEED_PASSWORD);
        click(login, R.id.login);
        waitFor(() -> UserActivity_.class.getName().equals(started()));
        assertEquals(SEED_PASSWORD, SharedPreferencesUtil.getUserAccessPassword(app()));
        // A successful login also sets the push-alias flag and stores a non-empty token.
        assertTrue(SharedPreferencesUtil.getPushAlias(app()));
        assertFalse(SharedPreferencesUtil.getSaveUserToken(app()).isEmpty());
        click(login, R.id.register);
        assertEquals(RegisterActivity_.class.getName(), started());
        click(login, R.id.retrieve_password);
        assertEquals(RerievePasswordActivity_.class.getName(), started());
    }

    @Test
    public void retrievePasswordResetsItWithACaptcha() throws Exception {
        final String mobile = newUser();
        final RerievePasswordActivity_ retrieve = open(RerievePasswordActivity_.class);
        type(retrieve, R.id.mobile, mobile);
        // The first send runs with the network off; after the error toast the button must be back
        // and the spinner hidden.
        offlineUntilToast(() -> click(retrieve, R.id.btn_send_captcha));
        assertEquals(View.VISIBLE, retrieve.findViewById(R.id.btn_send_captcha).getVisibility());
        assertEquals(View.GONE, retrieve.findViewById(R.id.pb_loading).getVisibility());
        click(retrieve, R.id.btn_send_captcha);
        waitFor(() -> captcha(mobile) != null && text(retrieve, R.id.btn_send_captcha).equals("59秒"));
        type(retrieve, R.id.captcha, captcha(mobile));
        click(retrieve, R.id.next);
        // The next screen opens with the exact intent retrieve started, which carries the mobile
        // shown on it.
        Intent next = org.robolectric.Shadows.shadowOf(retrieve).getNextStartedActivity();
        ChangePasswordActivity_ change = open(ChangePasswordActivity_.class, next);
        assertEquals(mobile, text(change, R.id.mobile));
        assertEquals("请输入新密码", ((TextView) change.findViewById(R.id.old_password)).getHint().toString());
        assertEquals("请再次输入新密码", ((TextView) change.findViewById(R.id.new_password)).getHint().toString());
        type(change, R.id.old_password, "fresh1");
        type(change, R.id.new_password, "fresh1");
        click(change, R.id.change_password);
        waitFor(() -> MainActivity_.class.getName().equals(started()));
        // A reset clears the saved token, so the user must log in again.
        assertEquals("", SharedPreferencesUtil.getSaveUserToken(app()));
        assertTrue(AuthClient_.getInstance_(app()).login(mobile, "fresh1").ok());
        // The old password, "pass1" as used for newUser's accounts, must no longer work.
        assertFalse(AuthClient_.getInstance_(app()).login(mobile, "pass1").ok());
    }

    @Test
    public void passwordChangeTakesEffectOnTheServer() throws Exception {
        String mobile = newUser();
        PasswordChangeActivity_ change = open(PasswordChangeActivity_.class);
        assertEquals(mobile, text(change, R.id.mobile));
        // A wrong old password is refused with a toast while the new pair stays typed for the
        // retry.
        type(change, R.id.old_password, "nope");
        type(change, R.id.new_password, "next22");
        type(change, R.id.new_password2, "next22");
        click(change, R.id.change_password);
        waitForToast("原密码错误");
        type(change, R.id.old_password, "pass1");
        click(change, R.id.change_password);
        waitFor(() -> MainActivity_.class.getName().equals(started()));
        assertTrue(AuthClient_.getInstance_(app()).login(mobile, "next22").ok());
    }

    @Test
    public void logoutEndsTheTokenAndReturnsToLogin() throws Exception {
        newUser();
        String token = SharedPreferencesUtil.getSaveUserToken(app());
        MySettingActivity_ setting = open(MySettingActivity_.class);
        click(setting, R.id.quit_login);
        waitFor(() -> MainActivity_.class.getName().equals(started()));
        assertEquals("", SharedPreferencesUtil.getUserAccessPassword(app()));
        // Reusing the saved token after logout gives "1006", the invalid-token code, so the server
        // really ended it.
        assertEquals("1006", AuthClient_.getInstance_(app()).logout(token).getCode());
    }

    @Test
    public void aTokenNoLongerValidReturnsToLogin() throws Exception {
        // A token the server does not accept; each screen opened with it should return to login
        // and finish itself, as tokenFail does.
        SharedPreferencesUtil.saveToken(app(), "expired");
        for (Class<? extends android.app.Activity> type : java.util.Arrays.asList(TobeConfirmedActivity_.class,
                MineActivity_.class)) {
            final android.app.Activity screen = open(type);
            waitFor(() -> MainActivity_.class.getName().equals(started()));
            assertTrue(screen.isFinishing());
        }
    }
}
