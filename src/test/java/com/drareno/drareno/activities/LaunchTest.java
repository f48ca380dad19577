/*
 * Checks three ways the app moves between screens. The consent launcher shows the form on its
 * first run, stores the answer and moves on to MainActivity, and on later runs goes straight on.
 * The splash moves on only after its delay, and the contact screen's up arrow finishes that
 * screen.
 */
package com.drareno.drareno.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.drareno.drareno.R;
import com.drareno.drareno.testsupport.AppTest;
import com.drareno.drareno.utils.SharedPrefManager;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

public class LaunchTest extends AppTest {

    @Test
    public void launcherSettlesConsentOnceThenOpensMain() {
        ConsentActivity first = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        waitFor("consent form", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button gives the non-personalised answer that is checked below, and idling
        // the main looper runs the work the click posted.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(first.isFinishing());
        // This stored consent_check flag is what lets the second launch below skip the form.
        assertTrue(SharedPrefManager.getSharedPrefs(first).getBoolean("consent_check", false));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(first).getConsentStatus());
        MainActivity main = followStartedActivity();
        assertEquals("HD Melody", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());

        // A second launch goes straight on, without the lookup or the form.
        ShadowAlertDialog.reset();
        // reset clears the last dialog, so the null check below proves that the second launch
        // showed no dialog, rather than finding the first form.
        ConsentActivity second = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        assertTrue(second.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashOpensMainAfterItsDelay() {
        SplasherActivity splash = Robolectric.buildActivity(SplasherActivity.class).setup().get();
        // 700 ms here plus the 100 ms below bracket the splash delay: not finished at 700,
        // finished by 800, so a delay outside that window fails the test.
        ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactScreenShowsTitleAndBackArrow() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals(contact.getString(R.string.title_nav_contact_us), contact.getSupportActionBar().getTitle());
        assertTrue((contact.getSupportActionBar().getDisplayOptions()
                & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Calling onOptionsItemSelected with android.R.id.home delivers what a tap on the up arrow
        // delivers.
        MenuItem home = new org.robolectric.fakes.RoboMenuItem(android.R.id.home);
        contact.onOptionsItemSelected(home);
        assertTrue(contact.isFinishing());
    }
}
