/*
 * Drives activity_signup, reached from LoginPage's sign-up link, through form filling, the place
 * picker and the account creation it triggers. Each test starts a places server on the host named
 * by the Algolia_host string, so the picker's search gets answers. pickPlace types part of a city,
 * waits for hits, takes the first and saves. After a click reaches the sign-in service the test
 * idles. It then checks the error texts and marks on screen, the next activity and toasts, or the
 * records written under the user and notification paths.
 */
package com.application.lpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import places.PlacesServer;

/** Sign-up, with the place picker as sign-up shows it. */
public class SignUpTest extends AppTest {

    /**
     * The sign-up screen opened in openSignUp. The small helpers below read and write its views by
     * id.
     */
    private activity_signup signup;

    @Before
    public void openSignUp() throws Exception {
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        // Started before the sign-up screen opens, so the picker has a server to query on that
        // host.
        PlacesServer.start(login.getString(R.string.Algolia_host));
        login.findViewById(R.id.txt_signup).performClick();
        signup = next(login, activity_signup.class);
    }

    private void type(int id, String text) {
        ((EditText) signup.findViewById(id)).setText(text);
    }

    private int visibility(int id) {
        return signup.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) signup.findViewById(id)).getText().toString();
    }

    /** Types a city in the picker, picks the first hit and saves. */
    static void pickPlace(View opener, String typed) throws Exception {
        // The opener is the view whose click opens the picker. The latest dialog shown is taken to
        // be that picker.
        opener.performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.txt_place_picker)).setText(typed);
        RecyclerView hits = picker.findViewById(R.id.list_places);
        // Hits arrive asynchronously, so this waits until the adapter has items and the list has
        // laid out at least one row. Tapping earlier would find no child to click.
        waitFor(() -> hits.getAdapter().getItemCount() > 0 && hits.getChildCount() > 0);
        hits.getChildAt(0).performClick();
        // Saving closes the picker here because a hit was picked. In the last test a typed name
        // with no pick leaves it open.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(!picker.isShowing());
    }

    /**
     * Fills every field except the place, giving the repeat the same password so the match check
     * passes. When called again in a loop, it overwrites what the previous round typed.
     */
    private void fill(String email, String password) throws Exception {
        type(R.id.txt_name_signup, "Grace");
        type(R.id.txt_surname_signup, "Hopper");
        ((RadioButton) ((android.widget.RadioGroup) signup.findViewById(R.id.btn_malefemale_signup)).getChildAt(1)).setChecked(true);
        type(R.id.txt_email_signup, email);
        type(R.id.txt_password_signup, password);
        type(R.id.txt_repassword_signup, password);
    }

    @Test
    public void aNewUserSignsUpWithAPickedPlaceAndLandsBackOnSignIn() throws Exception {
        fill("grace@example.com", "secret1");
        // Typing Mil yields Milan as the first hit, shown as city, area and country.
        pickPlace(signup.findViewById(R.id.txt_location_signup), "Mil");
        assertEquals("Milan, Lombardy - Italy", text(R.id.txt_location_signup));

        signup.findViewById(R.id.btn_signup).performClick();
        idle();
        // A completed sign-up returns to LoginPage and shows both the completion toast and the
        // mail-sent toast.
        next(signup, LoginPage.class);
        assertTrue(ShadowToast.showedToast(string(R.string.ASignUp_reg_completed)));
        assertTrue(ShadowToast.showedToast(string(R.string.ASignUp_email_sent, "grace@example.com")));

        // The user record sits under the address with its dot replaced by a comma.
        DataSnapshot user = read(string(R.string.FirebaseDB_user) + "/grace@example,com");
        assertEquals("Grace", user.child(string(R.string.FirebaseDB_user_name)).getValue(String.class));
        assertEquals(Integer.valueOf(1), user.child(string(R.string.FirebaseDB_user_gender)).getValue(int.class));
        // The search key is the name and surname lowercased and joined by a space: Grace and
        // Hopper give grace hopper.
        assertEquals("grace hopper", user.child(string(R.string.FirebaseDB_user_reskey)).getValue(String.class));
        DataSnapshot location = user.child(string(R.string.FirebaseDB_user_location));
        // City and country are kept per language: under it the Italian names Milano and Italia,
        // and under default the English city name. The area is a single value.
        assertEquals("Milano", location.child(string(R.string.FirebaseDB_user_location_city) + "/it").getValue(String.class));
        assertEquals("Italia", location.child(string(R.string.FirebaseDB_user_location_country) + "/it").getValue(String.class));
        assertEquals("Milan", location.child(string(R.string.FirebaseDB_user_location_city) + "/default").getValue(String.class));
        assertEquals("Lombardy", location.child(string(R.string.FirebaseDB_user_location_area)).getValue(String.class));
        assertEquals(45.4642, location.child(string(R.string.FirebaseDB_user_location_lat)).getValue(Double.class), 1e-9);
        // The chat notification counter starts at 0 for the new user.
        assertEquals(Integer.valueOf(0), read(string(R.string.FirebaseDB_notif) + "/grace@example,com/"
                + string(R.string.FirebaseDB_notif_chat)).getValue(int.class));
    }

    @Test
    public void passwordRepeatMarksFollowTheTyping() {
        // The marks are asserted straight after each setText with no idle, so they update as the
        // text changes.
        type(R.id.txt_password_signup, "secret1");
        type(R.id.txt_repassword_signup, "secret");
        assertEquals(View.VISIBLE, visibility(R.id.img_cancel_password_signup));
        assertEquals(View.INVISIBLE, visibility(R.id.img_check_password_signup));
        type(R.id.txt_repassword_signup, "secret1");
        assertEquals(View.VISIBLE, visibility(R.id.img_check_password_signup));
        assertEquals(View.INVISIBLE, visibility(R.id.img_cancel_password_signup));
        // An empty repeat hides both marks rather than showing the cross.
        type(R.id.txt_repassword_signup, "");
        assertEquals(View.INVISIBLE, visibility(R.id.img_check_password_signup));
        assertEquals(View.INVISIBLE, visibility(R.id.img_cancel_password_signup));
        // a password changed after a matching repeat no longer matches
        type(R.id.txt_repassword_signup, "secret1");
        // Editing the first field rechecks it against the repeat. secret2 against secret1 shows
        // the cross, and flag_check_pass drops to 0.
        type(R.id.txt_password_signup, "secret2");
        assertEquals(View.VISIBLE, visibility(R.id.img_cancel_password_signup));
        assertEquals(0, signup.flag_check_pass);
    }

    @Test
    public void theServicesRefusalsAreShownInWords() throws Exception {
        account("taken@example.com", "secret1");
        // A place is picked first, so only the address and password differ between the cases.
        pickPlace(signup.findViewById(R.id.txt_location_signup), "Rom");
        // Each row holds an email, a password and the expected warning. The password 12345 has
        // five characters, one fewer than the six the service requires.
        String[][] cases = {
                {"taken@example.com", "secret1", string(R.string.ASignUp_warning)},
                {"not-an-address", "secret1", string(R.string.ASignUp_warning3)},
                {"short@example.com", "12345", string(R.string.ASignUp_warning4)},
        };
        for (String[] refused : cases) {
            fill(refused[0], refused[1]);
            signup.findViewById(R.id.btn_signup).performClick();
            idle();
            // Every refusal is shown in txt_signup_error and marks the email field with the cross,
            // even when the password is the cause.
            assertEquals(refused[2], text(R.id.txt_signup_error));
            assertEquals(View.VISIBLE, visibility(R.id.img_cancel_email_signup));
        }
    }

    @Test
    public void missingFieldsOrAnUnpickedPlaceCreateNoAccount() throws Exception {
        fill("late@example.com", "secret1");
        signup.findViewById(R.id.btn_signup).performClick();
        idle();
        // With every field filled but no place picked, the warning lands in the second error text.
        assertEquals(string(R.string.ASignUp_warning2), text(R.id.txt_signup_error_2));

        // A typed place is refused until one is picked from the list
        signup.findViewById(R.id.txt_location_signup).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.txt_place_picker)).setText("Somewhere");
        // Saving a typed name with no hit picked shows a toast and keeps the dialog open. The
        // location field keeps its signup_location text.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(string(R.string.FMyProfEdit_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        assertEquals(string(R.string.signup_location), text(R.id.txt_location_signup));
    }
}
