/*
 * Tests LoginManager's login flow and the account-password and phone-code forms. login() returns
 * an observable: callers waiting at the same time share one LoginActivity. Closing that screen
 * errors all of them with ApiException code -1. A later call opens a fresh screen, and a
 * successful sign-in emits 1. The other tests type into the form views, read codes from the stub
 * server, and check the sign-in state in VerifyRepository and SelfInfoProxy.
 */
package com.calvenia.vpn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.manager.LoginManager;
import com.calvenia.vpn.ui.RegisterByThirdActivity;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.login.controller.top.AccountPhoneCodeTopController;
import com.calvenia.vpn.ui.login.controller.top.BaseTopController;
import com.stridedrift.silver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.observers.TestObserver;
import stubserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends LoginTestBase {

    @Test
    public void everyWaitingCallerGetsTheOneScreensResultAndItOpensAgain() throws Exception {
        // test() subscribes at once; the first subscription starts the login screen.
        TestObserver<Integer> first = LoginManager.getInstance().login().test();
        TestObserver<Integer> second = LoginManager.getInstance().login().test();
        waitFor(() -> top instanceof LoginActivity);
        login = (LoginActivity) top;
        idle();
        // No further start after the first screen shows that the second caller joined it.
        assertNull("one screen for both callers", shadowOf(top).getNextStartedActivity());

        // Backing out finishes the screen and ends both waiting callers with code -1.
        login.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(login.isFinishing());
        for (TestObserver<Integer> caller : new TestObserver[] {first, second}) {
            caller.assertError(error -> error instanceof ApiException && ((ApiException) error).code == -1);
        }

        TestObserver<Integer> third = LoginManager.getInstance().login().test();
        // The new screen's start is recorded on main, so top goes back there for waitFor to find
        // it.
        top = main;
        waitFor(() -> top instanceof LoginActivity && top != login);
        login = (LoginActivity) top;
        newUser("erin@example.com", "secret123");
        BaseTopController form = login.topController;
        type(form.accountInput, "erin@example.com");
        type(form.passwordInput, "secret123");
        click(form.loginButton);
        waitFor(login::isFinishing);
        // The third caller gets 1 after the form's sign-in succeeds.
        third.assertValue(1);
    }

    @Test
    public void accountAndPasswordSignIn() throws Exception {
        newUser("alice@example.com", "secret123");
        openLogin();
        AccountPhoneCodeTopController form = (AccountPhoneCodeTopController) login.topController;
        assertEquals(View.VISIBLE, form.tabs.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_guest).getVisibility());
        assertFalse(form.loginButton.isEnabled());
        type(form.accountInput, " alice@example.com ");
        assertFalse(form.loginButton.isEnabled());
        type(form.passwordInput, "wrong-pass");
        assertTrue(form.loginButton.isEnabled());

        // The first toggle shows plain text and puts the cursor at the end; the second hides it
        // again.
        click(form.passwordToggle);
        assertFalse(form.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(form.passwordInput.length(), form.passwordInput.getSelectionStart());
        click(form.passwordToggle);
        assertTrue(form.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(form.loginButton);
        // The wrong password gets the server's toast, and the app stays signed out.
        waitFor(() -> "Wrong account or password".equals(toast()));
        assertFalse(VerifyRepository.getInstance().loggedIn);

        type(form.passwordInput, "secret123");
        click(form.loginButton);
        waitFor(() -> login.isFinishing() && SelfInfoProxy.getInstance().info != null);
        assertEquals("alice@example.com", SelfInfoProxy.getInstance().info.getAccount());
    }

    @Test
    public void unknownPhoneSignsUpWithoutInviteCode() throws Exception {
        openLogin();
        AccountPhoneCodeTopController form = (AccountPhoneCodeTopController) login.topController;
        click(form.phoneCodeTab);
        assertEquals(View.GONE, form.accountInput.getVisibility());
        // "1380000" fails the phone check locally. "138 0013 8000" passes with its spaces dropped,
        // so the code is stored under "13800138000".
        type(form.phoneInput, "1380000");
        click(form.codeView);
        assertEquals(login.getString(R.string.app_forget_password_wrong_phone), toast());

        type(form.phoneInput, "138 0013 8000");
        click(form.codeView);
        waitFor(() -> !form.codeView.isEnabled());
        String code = state.accounts.codes.get("13800138000");
        type(form.codeInput, code);
        click(form.loginButton);
        // A phone the server does not know goes to sign-up. The invite code is not forced, so skip
        // is shown.
        waitFor(() -> top instanceof RegisterByThirdActivity);
        RegisterByThirdActivity signUp = (RegisterByThirdActivity) top;
        assertEquals(View.VISIBLE, signUp.skipView.getVisibility());

        click(signUp.skipView);
        waitFor(signUp::isFinishing);
        Accounts.User user = state.accounts.find("13800138000");
        // Skipping leaves the account without an inviter (id 0).
        assertEquals(0, user.inviterId);
        returnResult(signUp);
        assertTrue(login.isFinishing());
        assertTrue(VerifyRepository.getInstance().loggedIn);
    }
}
