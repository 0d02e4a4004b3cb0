/*
 * Checks the one-time showcase tutorials of MainActivity's home and own-profile screens, and the
 * Help switch that turns them back on. Each test builds MainActivity, then repeatedly finds the
 * current showcase among the window's top-level views, checks its title and dismisses it with a
 * tap until none is left. Which tutorials have been seen is kept in shared preferences. The app's
 * own TUTORIAL flag covers home, and the showcase library's material_showcaseview_prefs holds the
 * profile keys, which the tests clear or inspect directly.
 */
package com.application.lpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** The one-time tutorials, and the Help switch that shows them again. */
public class TutorialTest extends AppTest {

    @Before
    public void signedIn() throws Exception {
        account("new@example.com", "secret1");
        user("new@example.com", "Neo", "Newman", 45.46, 9.19);
    }

    /**
     * Idles first so that a step queued after the last tap is attached. Returns null when no
     * showcase is among the decor view's direct children.
     */
    private static MaterialShowcaseView showcase(MainActivity main) {
        idle();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) return (MaterialShowcaseView) decor.getChildAt(i);
        }
        return null;
    }

    private static String title(MaterialShowcaseView showcase) {
        // The title is the first text of the showcase's first child, following the layout the
        // showcase view builds.
        return ((TextView) ((ViewGroup) showcase.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /**
     * A press and release at (10, 10) inside the view, which ends the current step.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void theHomeTutorialShowsItsStepsOnceStartingOverTheSearchBox() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] titles = {string(R.string.Tutorial_welcome), string(R.string.Tutorial_searchtitle),
                string(R.string.Tutorial_categtitle), string(R.string.Tutorial_bottomnavtitle)};
        for (String expected : titles) {
            MaterialShowcaseView step = showcase(main);
            assertEquals(expected, title(step));
            // The dimmed background shows during the first three steps and is already hidden at
            // the bottom navigation step.
            assertEquals(View.VISIBLE == main.tutorial_background.getVisibility(), !expected.equals(titles[3]));
            touch(step);
        }
        assertNull(showcase(main));
        // Finishing the last step stores TUTORIAL as false, so a second MainActivity shows no step
        // and keeps the background gone.
        assertFalse(main.sharedPref.getBoolean("TUTORIAL", true));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(showcase(again));
        assertEquals(View.GONE, again.tutorial_background.getVisibility());
    }

    @Test
    public void turningTheTutorialOnInHelpShowsThemAgain() {
        // Starts with the tutorials marked as seen, so neither home nor profile shows one.
        tutorialsSeen();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(showcase(main));
        main.bottomNav.setSelectedItemId(R.id.nav_profile);
        assertNull(showcase(main));
        MyProfileFragment profile = (MyProfileFragment) shown(main);
        profile.getView().findViewById(R.id.btn_options).performClick();
        idle();
        ExpandableListView menu = profile.getView().findViewById(R.id.expandable_list);
        // The third entry of the options menu opens the screen holding the tutorial switch.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        ((Switch) shown(main).getView().findViewById(R.id.swich_tutorial)).setChecked(true);

        main.bottomNav.setSelectedItemId(R.id.nav_home);
        assertEquals(string(R.string.Tutorial_welcome), title(showcase(main)));
        assertTrue(main.tutorial_background.isShown());
        // Turning the switch on also clears the library's seen record for the profile edit screen.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("material_showcaseview_prefs", 0).contains("MyProfileEdit"));
    }

    @Test
    public void theOwnProfileTutorialShowsOnce() {
        tutorialsSeen();
        // Only the two profile keys are cleared from the library's seen records. The home tutorial
        // stays seen while the profile ones show again.
        RuntimeEnvironment.getApplication().getSharedPreferences("material_showcaseview_prefs", 0).edit().remove("MyProfile").remove("MyProfileEdit").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.bottomNav.setSelectedItemId(R.id.nav_profile);
        MaterialShowcaseView first = showcase(main);
        assertEquals(string(R.string.Tutorial_edittitle), title(first));
        touch(first);
        // The options step follows the edit step.
        assertEquals(string(R.string.Tutorial_optionstitle), title(showcase(main)));
        touch(showcase(main));
        assertNull(showcase(main));
        assertEquals(View.GONE, main.tutorial_background.getVisibility());

        main.bottomNav.setSelectedItemId(R.id.nav_home);
        main.bottomNav.setSelectedItemId(R.id.nav_profile);
        // The second visit finds the profile tutorial recorded as seen.
        assertNull(showcase(main));
        // The edit screen's own tutorial still shows on the first edit
        shown(main).getView().findViewById(R.id.btn_edit).performClick();
        // The edit screen has its own record, still cleared, so its first step, on the location,
        // shows now.
        assertEquals(string(R.string.Tutorial_location_edit_title), title(showcase(main)));
    }
}
