/*
 * Drives the account screens end to end against the stub server, starting from the Mine tab that
 * LoginTestBase opens. Tests change state.apiConfig or state.accounts directly. The app sees those
 * changes only after reloadConfig or a network round trip, which waitFor pumps. Each step clicks a
 * view on the current screen and relies on the screen that click starts becoming top. Results are
 * then checked on both sides: in the views and toasts, and in the server's Accounts records.
 */
package com.calvenia.vpn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.third.login.GoogleSignInStandIn;
import com.calvenia.vpn.ui.ChangePasswordActivity;
import com.calvenia.vpn.ui.ForgetPasswordActivity;
import com.calvenia.vpn.ui.LinkAccountActivity;
import com.calvenia.vpn.ui.RegisterActivity;
import com.calvenia.vpn.ui.RegisterByThirdActivity;
import com.calvenia.vpn.ui.SetPasswordActivity;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.login.controller.top.AccountTopController;
import com.calvenia.vpn.ui.login.controller.top.NoneTopController;
import com.calvenia.vpn.ui.login.controller.top.PhoneCodeTopController;
import com.calvenia.vpn.ui.main.MainActivity;
import com.stridedrift.silver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends LoginTestBase {

    @Test
    public void formsFollowTheConfig() throws Exception {
        // The screen is already open before the config changes, so the checks below show the form
        // being swapped in place after each reloadConfig.
        openLogin();
        state.apiConfig.put("is_phone_verify", false);
        reloadConfig();
        // With phone verify off, only account login is left, so the form has no tabs to switch
        // between.
        assertTrue(login.topController instanceof AccountTopController);
        assertEquals(View.GONE, login.topController.tabs.getVisibility());
        state.apiConfig.put("is_account_login", false);
        state.apiConfig.put("is_phone_verify", true);
        // Turning account login off and phone verify on swaps in the phone-code form.
        reloadConfig();
        assertTrue(login.topController instanceof PhoneCodeTopController);
        assertEquals(View.VISIBLE, login.topController.phoneInput.getVisibility());
        state.apiConfig.put("is_phone_verify", false);
        state.apiConfig.put("is_guest_register", false);
        state.apiConfig.put("is_google_login", false);
        // With account login, phone verify, guest and Google all off, NoneTopController applies:
        // the whole top container and the guest button are hidden.
        reloadConfig();
        assertTrue(login.topController instanceof NoneTopController);
        assertEquals(View.GONE, login.topContainer.getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.btn_guest).getVisibility());
    }

    @Test
    public void guestSignsInThenLinksAnAccount() throws Exception {
        openLogin();
        click(login.findViewById(R.id.btn_guest));
        // The guest button signs in without any form; the screen finishes once self info has
        // loaded.
        waitFor(() -> login.isFinishing() && SelfInfoProxy.getInstance().info != null);
        assertTrue(state.accounts.users.get(SelfInfoProxy.getInstance().info.getUser_id()).guest);
        // The login screen is finished, so top goes back to main; waitFor only follows activities
        // started from top.
        top = main;

        click(mine.registerButton);
        waitFor(() -> top instanceof LinkAccountActivity);
        LinkAccountActivity link = (LinkAccountActivity) top;
        // "b c" is refused with the wrong-account toast right after the click, with no waitFor, so
        // the check runs before any request.
        type(link.etUsername, "b c");
        type(link.etPassword, "pass12345");
        click(link.btnLink);
        assertEquals(link.getString(R.string.app_register_wrong_account), toast());
        type(link.etUsername, "guest bob");
        click(link.btnLink);
        waitFor(link::isFinishing);
        // The account typed as "guest bob" is stored as "guestbob", with the space removed.
        Accounts.User user = state.accounts.find("guestbob");
        assertFalse(user.guest);
        assertTrue(state.accounts.checkPassword(user, "pass12345"));
        // Mine's header picks up the new name after the link, so the guest label is replaced.
        waitFor(() -> mine.usernameText.getText().toString().equals("guestbob"));
    }

    @Test
    public void googleSignInSignsUpWithTheForcedInviteCodeThenSignsIn() throws Exception {
        Accounts.User inviter = newUser("ivy@example.com", "secret123");
        state.apiConfig.put("is_invite_force", true);
        reloadConfig();
        openLogin();
        View google = login.findViewById(R.id.iv_google);
        // This host has no Google Play services, so the button stays hidden; its sign-in still runs.
        assertEquals(View.GONE, google.getVisibility());
        // Clicking the hidden button still runs its handler, so the sign-in starts.
        click(google);
        waitFor(() -> top instanceof RegisterByThirdActivity);
        RegisterByThirdActivity signUp = (RegisterByThirdActivity) top;
        // The invite code is forced, so skip is hidden and register stays disabled until a code is
        // typed.
        assertEquals(View.GONE, signUp.skipView.getVisibility());
        assertFalse(signUp.registerButton.isEnabled());
        type(signUp.inviteCodeInput, inviter.inviteCode);
        click(signUp.registerButton);
        waitFor(signUp::isFinishing);
        // The login screen finishes only after it receives the sign-up screen's result, which
        // returnResult delivers.
        returnResult(signUp);
        assertTrue(login.isFinishing());
        Accounts.User user = state.accounts.find(GoogleSignInStandIn.deviceAccount);
        // The new Google account is stored with the inviter whose code was typed.
        assertEquals(inviter.id, user.inviterId);

        waitFor(() -> SelfInfoProxy.getInstance().info != null);
        // Second half: sign out, then tap Google again. The account from the first half now
        // exists, so this signs in instead of opening sign-up.
        VerifyRepository.getInstance().logout(0);
        top = main;
        openLogin();
        click(login.findViewById(R.id.iv_google));
        waitFor(() -> login.isFinishing() && SelfInfoProxy.getInstance().info != null);
        assertEquals(user.googleSubject, state.accounts.users.get(SelfInfoProxy.getInstance().info.getUser_id()).googleSubject);
    }

    @Test
    public void registerByEmailFollowsTheRulesAndSignsIn() throws Exception {
        Accounts.User inviter = newUser("ivy@example.com", "secret123");
        state.apiConfig.put("mail_filter_mode", 1);
        state.apiConfig.put("mail_filter_list", List.of("example.com"));
        reloadConfig();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The inviter's code is placed on the clipboard before the register screen opens.
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", inviter.inviteCode));
        openLogin();
        click(login.topController.registerText);
        waitFor(() -> top instanceof RegisterActivity);
        RegisterActivity register = (RegisterActivity) top;
        // Window focus is delivered by hand; on focus, the screen reads the clipboard into the
        // invite field, as the next assert shows.
        register.onWindowFocusChanged(true);
        assertEquals(inviter.inviteCode, register.inviteCodeInput.getText().toString());
        click(register.emailTab);
        // The email tab reveals the verification code row.
        assertEquals(View.VISIBLE, register.codeLayout.getVisibility());

        type(register.emailInput, "bob@");
        click(register.sendCodeView);
        // "bob@" fails the local email check, so no code is requested.
        assertEquals(register.getString(R.string.app_forget_password_wrong_email), toast());
        type(register.emailInput, "bob@other.org");
        type(register.passwordInput, "secret123");
        // Register stays disabled until a code is typed. "000000" only enables the button; the
        // domain filter refuses at the click.
        assertFalse(register.registerButton.isEnabled());
        type(register.codeInput, "000000");
        assertTrue(register.registerButton.isEnabled());
        click(register.registerButton);
        // startsWith is used because the filter toast carries more text after the string resource.
        assertTrue(toast().startsWith(register.getString(R.string.app_register_invalid_email_filter)));

        type(register.emailInput, "bob@example.com");
        click(register.sendCodeView);
        // After a code is sent, the button is disabled and shows a countdown ending in "s".
        waitFor(() -> !register.sendCodeView.isEnabled() && register.sendCodeView.getText().toString().endsWith("s"));
        // The stub server keeps each sent code in codes, keyed by the email or phone it went to.
        type(register.codeInput, state.accounts.codes.get("bob@example.com"));
        type(register.passwordInput, "12345");
        click(register.registerButton);
        // "12345" is refused with the password prompt; "secret123" passes.
        assertEquals(register.getString(R.string.app_register_password_prompt), toast());
        type(register.passwordInput, "secret123");
        click(register.registerButton);
        waitFor(register::isFinishing);
        // Registration lands on MainActivity, and the clipboard code became the new account's
        // inviter.
        assertTrue(top instanceof MainActivity);
        assertEquals(inviter.id, state.accounts.find("bob@example.com").inviterId);
        // The login screen finishes only once the register screen's result reaches it.
        returnResult(register);
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetByPhoneCode() throws Exception {
        // The account has a phone and no email, so the reset below works through the phone code.
        Accounts.User user = state.accounts.create();
        user.phone = "13900139000";
        openLogin();
        click(login.topController.forgetPasswordText);
        waitFor(() -> top instanceof ForgetPasswordActivity);
        ForgetPasswordActivity forget = (ForgetPasswordActivity) top;
        type(forget.etPhone, "13900139000");
        click(forget.ctvCode);
        // The code button is disabled once the code request has gone out.
        waitFor(() -> !forget.ctvCode.isEnabled());
        type(forget.etCode, state.accounts.codes.get("13900139000"));
        type(forget.etPassword, "newpass1");
        click(forget.btnConfirm);
        waitFor(forget::isFinishing);
        assertEquals(forget.getString(R.string.app_change_password_success), toast());
        // The new password is checked against the server's record, not only the toast.
        assertTrue(state.accounts.checkPassword(user, "newpass1"));
    }

    @Test
    public void setThenChangePasswordFromSettings() throws Exception {
        Accounts.User user = state.accounts.create();
        // A phone-code sign-up: a phone and no password.
        user.phone = "13700137000";
        // signIn hands the server's session token straight to the app.
        signIn(user);
        click(mine.settingLayout);
        waitFor(() -> top instanceof SettingActivity);
        SettingActivity settings = (SettingActivity) top;
        click(settings.setPasswordLayout);
        waitFor(() -> top instanceof SetPasswordActivity);
        SetPasswordActivity set = (SetPasswordActivity) top;
        // "12" is refused locally with the password prompt, and the screen stays open.
        type(set.passwordInput, "12");
        click(set.confirmButton);
        assertEquals(set.getString(R.string.app_register_password_prompt), toast());
        type(set.passwordInput, "first123");
        click(set.confirmButton);
        waitFor(set::isFinishing);
        assertTrue(state.accounts.checkPassword(user, "first123"));
        // Settings is finished and top reset to main, so the next settings screen is a new
        // instance built after the password was set.
        settings.finish();
        top = main;
        click(mine.settingLayout);
        waitFor(() -> top instanceof SettingActivity && top != settings);
        SettingActivity again = (SettingActivity) top;
        // With a password now set, the new settings screen offers change-password.
        assertEquals(View.VISIBLE, again.changePasswordLayout.getVisibility());
        click(again.changePasswordLayout);
        waitFor(() -> top instanceof ChangePasswordActivity);
        ChangePasswordActivity change = (ChangePasswordActivity) top;
        type(change.oldPasswordInput, "wrong123");
        // "abc" is refused locally before the old password is sent; "wrong123" then reaches the
        // server, which answers "Wrong old password".
        type(change.newPasswordInput, "abc");
        click(change.confirmButton);
        assertEquals(change.getString(R.string.app_change_password_password_new_prompt), toast());
        type(change.newPasswordInput, "second123");
        click(change.confirmButton);
        waitFor(() -> "Wrong old password".equals(toast()));
        type(change.oldPasswordInput, "first123");
        click(change.confirmButton);
        waitFor(change::isFinishing);
        assertTrue(state.accounts.checkPassword(user, "second123"));
    }

    @Test
    public void vipGuestIsPreventedFromSwitchingAndTheResetWaitsForConfirm() throws Exception {
        Accounts.User guest = state.accounts.create();
        guest.guest = true;
        // The guest's VIP time runs one hour (3600_000 ms) past now.
        state.vipUntil.put(guest.id, System.currentTimeMillis() + 3600_000L);
        signIn(guest);
        // The switch-account tap shows a confirm dialog instead of the login screen. Route mode
        // stays 1 until confirm, then becomes 0.
        VPNRepository.getInstance().setRouteType(1);
        click(mine.loginButton);
        CommonWhiteDialog dialog = (CommonWhiteDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, VPNRepository.getRouteMode());
        click(dialog.confirmButton);
        assertEquals(0, VPNRepository.getRouteMode());
        // Confirming only resets the route; no login screen is started.
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);
    }

    @Test
    public void aSessionTheServerEndedSignsOutWithTheExpiredToast() throws Exception {
        signIn(newUser("dave@example.com", "secret123"));
        // Clearing the server's sessions voids the app's token. The next request made by the
        // message icon is rejected, which signs the app out with the outdated toast.
        state.accounts.sessions.clear();
        click(mine.msgIcon);
        waitFor(() -> !VerifyRepository.getInstance().loggedIn && mine.loginTopLayout.getVisibility() == View.VISIBLE);
        waitFor(() -> ShadowToast.showedToast(main.getString(R.string.app_logout_outdated)));
    }
}
