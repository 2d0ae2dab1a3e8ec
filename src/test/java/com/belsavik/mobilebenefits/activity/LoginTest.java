/*
 * Drives logging in and out through Robolectric, from the first screen the app opens to the home
 * toolbar's Log out. Each test builds activities with AppTestSupport helpers and acts on views by
 * their visible text. It then checks the outcome through dialogs, toasts, started intents and the
 * SessionManager access token. Replies come asynchronously, so checks that depend on one wait with
 * await first.
 */
package com.belsavik.mobilebenefits.activity;

import android.content.Intent;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.belsavik.mobilebenefits.AppTestSupport;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.core.AppConfig;
import com.belsavik.mobilebenefits.manager.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static com.belsavik.mobilebenefits.AppTestSupport.await;
import static com.belsavik.mobilebenefits.AppTestSupport.confirm;
import static com.belsavik.mobilebenefits.AppTestSupport.findText;
import static com.belsavik.mobilebenefits.AppTestSupport.latestDialogMessage;
import static com.belsavik.mobilebenefits.AppTestSupport.tap;
import static com.belsavik.mobilebenefits.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
    @Rule
    public final AppTestSupport.StandIn service = new AppTestSupport.StandIn();

    @Test
    public void startShowsTheLoginForm()
    {
        // launch() returns the activity the app opens first, which must be the Login screen with
        // both fields and the Log in title.
        ScreenActivity login = AppTestSupport.launch();

        assertEquals("Login", login.getScreen().content);
        assertNotNull(findText(login, "User name"));
        assertNotNull(findText(login, "Password"));
        assertEquals("Log in", login.getSupportActionBar().getTitle());

        // Started with no address and not from the launcher, a screen shows only its toolbar.
        ScreenActivity empty = Robolectric.buildActivity(ScreenActivity.class, new Intent(login, ScreenActivity.class)).setup().get();
        assertNull(empty.getScreen());
        assertNotNull(empty.getSupportActionBar());
    }

    @Test
    public void validLoginOpensTheMembersHomeScreen()
    {
        // logIn() ends on HomeActivity, so a non-null token here shows that a successful login
        // stored the session.
        HomeActivity home = AppTestSupport.logIn();

        assertEquals("Home", home.getSupportActionBar().getTitle());
        assertNotNull(findText(home, "Health Savings Account"));
        assertNotNull(SessionManager.getInstance(home).getAccessToken());
    }

    @Test
    public void wrongPasswordShowsTheServicesMessage()
    {
        ScreenActivity login = AppTestSupport.launch();
        type(login, "User name", AppTestSupport.USERNAME);
        // Only the password is wrong, so the form's own checks pass and the message must come from
        // the service's reply.
        type(login, "Password", "wrong");
        tap(login, "Log in");

        // The reply arrives later; polling until a dialog exists keeps the message check from
        // reading a null dialog.
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The user name or password is incorrect.", latestDialogMessage());
        // No started activity and a still visible form mean a failed login leaves the member on
        // the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotNull(findText(login, "User name"));
    }

    @Test
    public void emptyFieldIsMarkedAndNothingIsPosted()
    {
        ScreenActivity login = AppTestSupport.launch();
        type(login, "User name", AppTestSupport.USERNAME);
        // The password is left empty, so validation stops the post and marks the field inline.
        tap(login, "Log in");

        assertNotNull(findText(login, "Password is required."));
        // Compared with the screen's own validation message rather than fixed text, so a change of
        // wording keeps this check valid.
        assertEquals(login.getScreen().getInputValidationErrorMessage(), latestDialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logoutPostsShowsTheMessageAndOpensLogin()
    {
        HomeActivity home = AppTestSupport.logIn();
        // Log out must be the first toolbar menu item; performIdentifierAction runs it as a tap
        // would, and confirm() accepts the question that follows.
        Menu toolbarMenu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Log out", toolbarMenu.getItem(0).getTitle());
        toolbarMenu.performIdentifierAction(toolbarMenu.getItem(0).getItemId(), 0);
        confirm();

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have been logged out.", ShadowToast.getTextOfLatestToast());
        // The restart must target the login address from AppConfig with the token cleared, so the
        // member lands on login with no session.
        Intent loginIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(AppConfig.getInstance().getLoginUri(), loginIntent.getData());
        assertNull(SessionManager.getInstance(RuntimeEnvironment.getApplication()).getAccessToken());
    }
}
