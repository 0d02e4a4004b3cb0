/*
 * Drives the profile edit screen in a Robolectric run. Setup signs in a user, starts a local
 * places server, taps the edit button on the own profile and waits until the edit fragment is
 * shown. Each test then fills widgets found through view() and confirms with the check button. It
 * lets queued work run with idle() and reads the stored values back by path. The place and GPS
 * tests go through the picker dialog, and the job test through the add, price and remove dialogs.
 * The photo tests use cropped(), which fakes the gallery pick and the crop round trip before
 * saving.
 */
package com.application.lpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import places.PlacesServer;

/** The profile edit screen and its jobs, with the place picker and GPS. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileEditTest extends AppTest {

    /**
     * The signed-in activity; every shown() check, permission request and started intent in these
     * tests goes through it.
     */
    private MainActivity main;
    /**
     * Set only after openEdit has seen the edit fragment on screen, so view() can find its
     * widgets.
     */
    private MyProfileEditFragment edit;

    @Before
    public void openEdit() throws Exception {
        main = OwnProfileTest.signedInWithTwoJobs();
        // The server is started on the same host string resource the app reads, before the screen
        // opens, so place lookups made from the edit screen reach it.
        PlacesServer.start(main.getString(R.string.Algolia_host));
        OwnProfileTest.profile(main).getView().findViewById(R.id.btn_edit).performClick();
        // The fragment swap after the tap is not immediate, so the cast below happens only once
        // waitFor has seen the edit fragment shown.
        waitFor(() -> shown(main) instanceof MyProfileEditFragment);
        edit = (MyProfileEditFragment) shown(main);
    }

    /**
     * Looks up a widget in the edit fragment's view, which exists only once openEdit has finished.
     */
    private View view(int id) {
        return edit.getView().findViewById(id);
    }

    /**
     * Reads the colour of the middle pixel, for example pixel (50, 50) of a 100 by 100 bitmap, so
     * two image views can be compared without comparing whole bitmaps. The drawable must be a
     * BitmapDrawable or the cast fails.
     */
    private static int centre(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * One tap on the gender row turns the shown gender to Female, which is stored as 1. The search
     * key is rebuilt from the lower-cased name and the unchanged stored surname: Maria with Rossi
     * gives maria rossi.
     */
    @Test
    public void fieldsAndGenderAreSavedWithANewSearchKey() throws Exception {
        ((EditText) view(R.id.txt_name)).setText("Maria");
        ((EditText) view(R.id.txt_phone2)).setText("+39 333");
        ((EditText) view(R.id.txt_descr2)).setText("Plumber since 2001");
        view(R.id.layout_gender).performClick();
        assertEquals("Female", ((TextView) view(R.id.txt_gender)).getText().toString());
        view(R.id.btn_check).performClick();
        // Lets the pending database writes and the screen change run before anything is read back.
        idle();
        assertEquals("Maria", read(OwnProfileTest.path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_name)).getValue(String.class));
        assertEquals("+39 333", read(OwnProfileTest.path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_phone)).getValue(String.class));
        assertEquals("Plumber since 2001", read(OwnProfileTest.path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_descr)).getValue(String.class));
        assertEquals(Integer.valueOf(1), read(OwnProfileTest.path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_gender)).getValue(int.class));
        assertEquals("maria rossi", read(OwnProfileTest.path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_reskey)).getValue(String.class));
        // A successful save ends with the success toast and a return to the own profile screen.
        assertEquals(string(R.string.FMyProfEdit_changeok), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof MyProfileFragment);
    }

    /**
     * A surname of a single space counts as missing, so the save is refused with the warning toast
     * and the stored surname stays Rossi.
     */
    @Test
    public void nameAndSurnameAreRequired() {
        ((EditText) view(R.id.txt_surname)).setText(" ");
        view(R.id.btn_check).performClick();
        idle();
        assertEquals(string(R.string.FMyProfEdit_warning3), ShadowToast.getTextOfLatestToast());
        assertEquals("Rossi", read(OwnProfileTest.path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_surname)).getValue(String.class));
    }

    /**
     * Typing Tor in the place picker and taking its hit fills the location line. The save stores
     * the city under each language code and the latitude as a number, compared to within 1e-9.
     */
    @Test
    public void aPickedPlaceIsSavedInEveryLanguage() throws Exception {
        SignUpTest.pickPlace(view(R.id.layout_geoposition), "Tor");
        assertEquals("Turin, Piedmont - Italy", ((TextView) view(R.id.txt_location)).getText().toString());
        view(R.id.btn_check).performClick();
        idle();
        String location = OwnProfileTest.path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_location) + "/";
        assertEquals("Torino", read(location + string(R.string.FirebaseDB_user_location_city) + "/it").getValue(String.class));
        assertEquals("Turin", read(location + string(R.string.FirebaseDB_user_location_city) + "/en").getValue(String.class));
        assertEquals(45.0703, read(location + string(R.string.FirebaseDB_user_location_lat)).getValue(Double.class), 1e-9);
    }

    /**
     * The simulated fix at 41.9, 12.5 must fill the picker with five cities, with Rome then Naples
     * at the top.
     */
    @Test
    public void theGpsButtonListsTheCitiesAroundTheFix() throws Exception {
        view(R.id.layout_geoposition).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the tap so the screen can listen on it once
        // permission is granted.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        picker.findViewById(R.id.btn_gps).performClick();
        // A refusal is not asked again; a grant starts the GPS
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        int refused = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        // The permission list of the real request is handed back unchanged; only the grant results
        // differ between the two calls.
        edit.onRequestPermissionsResult(10, asked.requestedPermissions, new int[]{refused, refused, granted});
        // assertSame shows no second request was made: the last recorded request is still the same
        // object.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        // The grant is made through the shadow so the screen's own permission check passes when
        // the second result arrives with the first permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        edit.onRequestPermissionsResult(10, asked.requestedPermissions, new int[]{granted, refused, granted});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.9);
        fix.setLongitude(12.5);
        shadowOf(locations).simulateLocation(fix);
        RecyclerView hits = picker.findViewById(R.id.list_places);
        // The list fills asynchronously from the places server, so the test waits for an adapter
        // count of five and for laid-out children before reading rows.
        waitFor(() -> hits.getAdapter().getItemCount() == 5 && hits.getChildCount() > 0);
        assertEquals("Rome", ((TextView) hits.getChildAt(0).findViewById(R.id.txt_place_city)).getText().toString());
        assertEquals("Naples", ((TextView) hits.getChildAt(1).findViewById(R.id.txt_place_city)).getText().toString());
    }

    /**
     * Waits for three rows both in the adapter and laid out as children, so getChildAt can be
     * used; the first row carries the add button.
     */
    private RecyclerView jobs() throws InterruptedException {
        RecyclerView jobs = (RecyclerView) view(R.id.list_jobs);
        waitFor(() -> jobs.getAdapter().getItemCount() == 3 && jobs.getChildCount() == 3);
        return jobs;
    }

    /**
     * Selects the first entry whose raw text equals shown, or whose text before the first comma
     * names a string resource with that value. getIdentifier answers 0 for an unknown name, which
     * skips the lookup, and && binds tighter than ||, so either match alone selects. For example,
     * item job_painter resolves to R.string.job_painter and matches its text. Throws
     * AssertionError when nothing matches.
     */
    private static void choose(Spinner spinner, String shown) {
        for (int i = 0; i < spinner.getCount(); i++) {
            String item = (String) spinner.getItemAtPosition(i);
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(item.split(",")[0], "string", "com.application.lpu");
            if (item.equals(shown) || id != 0 && string(id).equals(shown)) {
                spinner.setSelection(i);
                // Selection listeners run through the main looper, so idle() lets a dependent
                // spinner, such as the job list of a category, refresh before the next choice.
                idle();
                return;
            }
        }
        throw new AssertionError(shown + " is not offered");
    }

    /**
     * Runs one job through add, price edit and removal on the same screen. Confirming the empty
     * add dialog only warns and leaves it open for the choices. The new job is stored with its
     * price, gets a rating entry with count 0, and the list grows from three to four rows.
     */
    @Test
    public void aJobIsAddedWithEveryDetailThenItsPriceEditedThenRemoved() throws Exception {
        jobs().getChildAt(0).findViewById(R.id.btn_add_job_profile).performClick();
        AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(string(R.string.AdJob_missinginfo), ShadowToast.getTextOfLatestToast());
        choose(add.findViewById(R.id.spinner_category), string(R.string.cat_home));
        Spinner job = add.findViewById(R.id.spinner_subcategory);
        // A job already held is not offered again
        for (int i = 0; i < job.getCount(); i++) assertFalse(job.getItemAtPosition(i).equals("job_plumber"));
        choose(job, string(R.string.job_painter));
        choose(add.findViewById(R.id.spinner_currency_add), "€");
        ((EditText) add.findViewById(R.id.txt_price_addItem)).setText("90");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String offers = OwnProfileTest.path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_jobs) + "/";
        // A price typed into the add dialog is stored as amount, space and currency symbol: 90 and
        // € give 90 €.
        assertEquals("90 €", read(offers + "job_painter").getValue(String.class));
        assertEquals(Integer.valueOf(0), read(string(R.string.FirebaseDB_rating) + "/" + key(OwnProfileTest.ME) + "/job_painter/" + string(R.string.FirebaseDB_rating_nr)).getValue(int.class));
        RecyclerView jobs = (RecyclerView) view(R.id.list_jobs);
        assertEquals(4, jobs.getAdapter().getItemCount());

        // After the add, adapter position 1 holds the plumber row. The add dialog is still the
        // latest one until the price dialog opens, which waitFor checks.
        View plumber = jobs.findViewHolderForAdapterPosition(1).itemView;
        plumber.findViewById(R.id.btn_edit_job).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != add);
        AlertDialog price = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog shows the picture of the job whose button was tapped
        assertEquals(centre(plumber.findViewById(R.id.img_job_profile_edit)), centre(price.findViewById(R.id.img_job_edit)));
        ((EditText) price.findViewById(R.id.txt_price_editItem)).setText("12");
        price.findViewById(R.id.btn_confirm_edit).performClick();
        idle();
        // The edited price keeps the per-hour form of the job: 12 becomes 12 €/h, while the newly
        // added job was stored without /h.
        assertEquals("12 €/h", read(offers + "job_plumber").getValue(String.class));

        // Removal asks for confirmation; only the positive button deletes both the job offer and
        // the job's whole rating subtree.
        plumber.findViewById(R.id.btn_remove_job).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(read(offers + "job_plumber").exists());
        assertFalse(read(string(R.string.FirebaseDB_rating) + "/" + key(OwnProfileTest.ME) + "/job_plumber").exists());

        // A removed job is offered again
        jobs().getChildAt(0).findViewById(R.id.btn_add_job_profile).performClick();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        choose(again.findViewById(R.id.spinner_category), string(R.string.cat_home));
        // choose throws AssertionError if the removed job is still left out of the spinner.
        choose(again.findViewById(R.id.spinner_subcategory), string(R.string.job_plumber));
    }

    /** Picks a 300 by 200 picture from the gallery and crops it; answers the cropped file. */
    private File cropped() throws Exception {
        // The source picture is a blank 300 by 200 PNG in the cache directory; only its size
        // matters, through the crop.
        File picked = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Storage permission is granted before the tap so the gallery choice goes on to start the
        // pick intent checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        view(R.id.btn_load_img).performClick();
        AlertDialog source = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView options = source.getListView();
        // Item 1 of the source dialog is the gallery. The intent it starts is answered with
        // RESULT_OK and the picked file's URI, as a gallery would answer.
        options.performItemClick(options.getChildAt(1), 1, 1);
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Handling the gallery result starts the crop activity. Building that activity from the
        // same intent runs the crop, and it finishes at once, so its result code and intent can be
        // fed back to the main activity as the crop result.
        Intent crop = shadowOf(main).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        assertTrue(cropper.isFinishing());
        shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The path comes from the crop library's own parsing of the result intent, the same URI
        // the screen receives.
        return new File(CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri().getPath());
    }

    /**
     * Cropping the 300 by 200 source square yields 200 by 200, the shorter side. The stored
     * picture URL is a URI with a local path here, so the uploaded bytes are decoded straight from
     * that path.
     */
    @Test
    public void aGalleryPhotoIsCroppedSquareUploadedAndItsUrlSaved() throws Exception {
        cropped();
        view(R.id.btn_check).performClick();
        idle();
        String url = read(OwnProfileTest.path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_pic)).getValue(String.class);
        Bitmap uploaded;
        try (FileInputStream in = new FileInputStream(Uri.parse(url).getPath())) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());
    }

    @Test
    public void aFailedUploadIsToldAndKeepsTheScreen() throws Exception {
        // delete() returning true shows the cropped file existed. With it gone the upload fails:
        // the screen shows a non-empty toast, stays on the edit fragment and stores no picture
        // URL.
        assertTrue(cropped().delete());
        view(R.id.btn_check).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertTrue(shown(main) instanceof MyProfileEditFragment);
        assertNull(read(OwnProfileTest.path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_pic)).getValue(String.class));
    }
}
