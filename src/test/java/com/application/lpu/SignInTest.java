/*
 * Drives LoginPage in Robolectric through the sign-in paths. Each test seeds accounts, types into
 * the login fields and clicks. It then runs the queued main-thread work before checking the error
 * text, the latest toast or dialog, or the activity started next. The login field holds the
 * LoginPage that the last signIn call built, so error() reads that screen. Sign-in answers come
 * back as tasks completed on a later main-thread turn, so every click that reaches the sign-in
 * service is followed by idle().
 */
package com.application.lpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Process start, sign-in with the EULA and the splash, password reset. */
public class SignInTest extends AppTest {

    /**
     * The activity built by the latest signIn call. error() and the assertions after a sign-in
     * read from it, so it changes with every call.
     */
    private LoginPage login;

    /**
     * Builds a fresh LoginPage on every call rather than reusing one, so repeated calls in one
     * test start from an empty screen and a new activity whose started intents can be checked.
     */
    private void signIn(String email, String password) {
        login = Robolectric.buildActivity(LoginPage.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_email_insert)).setText(email);
        ((EditText) login.findViewById(R.id.txt_password_insert)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The sign-in answer is delivered on a later main-thread turn, so without this the error
        // text and the next activity would not be set yet.
        idle();
    }

    private String error() {
        return ((TextView) login.findViewById(R.id.txt_login_error)).getText().toString();
    }

    @Test
    public void processStartCreatesTheThreeChannels() {
        // No activity is built here, only the application, so the three channels must already
        // exist from process start.
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(string(R.string.App_channel_chat_name), manager.getNotificationChannel(_App.CHANNEL_CHAT).getName());
        assertEquals(string(R.string.App_channel_views_name), manager.getNotificationChannel(_App.CHANNEL_VIEWS).getName());
        assertEquals(string(R.string.App_channel_rating_name), manager.getNotificationChannel(_App.CHANNEL_RATINGS).getName());
    }

    @Test
    public void firstSignInAsksForTheEulaThenGoesThroughTheSplashToTheMainScreen() throws Exception {
        // ada has both an account and a user record, and is signed out so that the login screen
        // does the sign-in itself.
        account("ada@example.com", "secret1");
        user("ada@example.com", "Ada", "Lovelace", 45.46, 9.19);
        FirebaseAuth.getInstance().signOut();

        signIn("ada@example.com", "secret1");
        AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(eula.isShowing());

        // Accepting with the EULA box unchecked is refused: a warning toast appears and the dialog
        // stays open.
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(string(R.string.eula_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(eula.isShowing());

        ((CheckBox) eula.findViewById(R.id.checkbox_eula)).setChecked(true);
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(eula.isShowing());
        // After the EULA, LoginPage starts the splash. Idling lets the splash finish and hand over
        // to MainActivity.
        SplashScreenActivity splash = next(login, SplashScreenActivity.class);
        idle();
        assertTrue(splash.isFinishing());
        MainActivity main = next(splash, MainActivity.class);
        assertEquals("ada@example,com", main.user_id_logged);
        assertTrue(shown(main) instanceof HomeFragment);

        // The next start goes straight on
        LoginPage again = Robolectric.buildActivity(LoginPage.class).setup().get();
        // A second LoginPage, with ada still signed in, goes on to the splash without another
        // sign-in click.
        next(again, SplashScreenActivity.class);
    }

    @Test
    public void signInRefusesBlankFieldsWrongPasswordsAndUnverifiedAddresses() throws Exception {
        // An email of one space is refused with the same warning5 text that a wrong password gets.
        signIn(" ", "secret1");
        assertEquals(string(R.string.ALogin_warning5), error());

        account("bob@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        signIn("bob@example.com", "wrong!!");
        assertEquals(string(R.string.ALogin_warning5), error());
        // A refused password starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // carl gets an account but, unlike ada, no user(...) record. His sign-in ends in the
        // warning4 toast and no EULA dialog opens.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("carl@example.com", "secret1");
        idle();
        FirebaseAuth.getInstance().signOut();
        signIn("carl@example.com", "secret1");
        assertEquals(string(R.string.ALogin_warning4), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void passwordResetMailGoesOnlyToAKnownAddress() throws Exception {
        login = Robolectric.buildActivity(LoginPage.class).setup().get();
        View forgot = login.findViewById(R.id.txt_forgot_pass);
        // With the email field empty, the click only shows the ALogin_warning toast.
        forgot.performClick();
        assertEquals(string(R.string.ALogin_warning), ShadowToast.getTextOfLatestToast());

        account("dora@example.com", "secret1");
        EditText email = login.findViewById(R.id.txt_email_insert);
        email.setText("dora@example.com");
        forgot.performClick();
        idle();
        // A known address gets warning2 with the address formatted in. The reset answer comes on a
        // later main-thread turn, hence idle() first.
        assertEquals(string(R.string.ALogin_warning2, "dora@example.com"), ShadowToast.getTextOfLatestToast());

        email.setText("nobody@example.com");
        forgot.performClick();
        idle();
        // An address with no account gets warning3 instead, because the reset request fails for
        // unknown addresses.
        assertEquals(string(R.string.ALogin_warning3, "nobody@example.com"), ShadowToast.getTextOfLatestToast());
    }
}
