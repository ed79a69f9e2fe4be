/*
 * Tests MainActivity's screen: its spinners, timing radio group and delay field, the rate and
 * share buttons, the start button, and the back dialog. Starting goes through the start helper,
 * which grants the overlay permission in ShadowSettings, clicks show_mice, and returns the service
 * intent that was sent, or null. The static MainActivity.count records whether a snake has already
 * been started, and a nonzero value refuses the next start. Because it lives for the whole JVM,
 * @Before and each loop reset it to 0. Further cases cover the permission request round trip and
 * the REMOVE_MOUSE intent that stops the service.
 */
package com.dorbetro.tarran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noSnakeYet() {
        // A start in an earlier test leaves count nonzero, and that would make this test's start
        // show the remove-first toast instead.
        MainActivity.count = 0;
    }

    private ActivityController<MainActivity> launch(Intent intent) {
        // setup runs the activity through create, start and resume, so its views and listeners are
        // ready.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private MainActivity launch() {
        // The launcher intent for the package is what opens the main screen from the home screen.
        return launch(app.getPackageManager().getLaunchIntentForPackage("com.dorbetro.tarran")).get();
    }

    private static void choose(MainActivity activity, int option) {
        ((RadioButton) activity.radioGroup.getChildAt(option)).setChecked(true);
    }

    private static void select(Spinner spinner, String label) {
        // The loop checks every item and selects the one whose label matches; if none matches, the
        // selection stays as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(label)) {
                spinner.setSelection(i);
            }
        }
        // Idling the main looper lets any selection callback posted there run before start reads
        // the spinner.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps start with the overlay grant and returns the intent it started the service with. */
    private Intent start(MainActivity activity) {
        ShadowSettings.setCanDrawOverlays(true);
        activity.show_mice.performClick();
        // Returns null when the activity started no service, which the refusal tests rely on.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void launcherOpensTheMainScreen() {
        MainActivity activity = launch();

        assertEquals(4, activity.spinner1.getAdapter().getCount());
        assertEquals("Left Edge", activity.spinner1.getAdapter().getItem(0));
        assertEquals(3, activity.spinner2.getAdapter().getCount());
        assertEquals("Normal", activity.spinner2.getAdapter().getItem(0));
        assertEquals(3, activity.radioGroup.getChildCount());
        // The delay field starts disabled, since only the third timing option takes a delay.
        assertFalse(activity.delay_time.isEnabled());
        assertNotNull(activity.show_mice);
    }

    @Test
    public void rateOpensTheStorePageOrToastsWithoutOne() {
        MainActivity activity = launch();
        activity.rateApp.performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dorbetro.tarran", market.getDataString());

        // With checkActivities on, starting an activity that nothing resolves throws, which drives
        // the no-store branch to its toast.
        shadowOf(app).checkActivities(true);
        activity.rateApp.performClick();
        assertEquals("Sorry, Google Play is required to rate this app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensAChooserWithTheStoreLink() {
        MainActivity activity = launch();
        activity.shareApp.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text carries the store link, and the subject is the app name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.dorbetro.tarran"));
        assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void timingOptionsSendTheirCodesAndOnlyTheThirdTakesADelay() {
        // Option 0 sends 2/1, while options 1 and 2 both send 1/2; only the delay field tells
        // options 1 and 2 apart.
        String[][] codes = {{"2", "1"}, {"1", "2"}, {"1", "2"}};
        for (int option = 0; option < 3; option++) {
            // Each option uses a fresh activity with count reset, because every successful start
            // sets count.
            MainActivity.count = 0;
            MainActivity activity = launch();
            choose(activity, option);
            assertEquals(option == 2, activity.delay_time.isEnabled());
            activity.delay_time.setText("7");
            Intent sent = start(activity);
            assertEquals(codes[option][0], sent.getStringExtra("Immediate"));
            assertEquals(codes[option][1], sent.getStringExtra("10_second"));
        }

        MainActivity activity = launch();
        for (int option = 0; option < 2; option++) {
            choose(activity, 2);
            activity.delay_time.setText("7");
            // Leaving option 2 both disables the delay field and clears the 7 typed into it, so a
            // stale delay is not sent.
            choose(activity, option);
            assertFalse(activity.delay_time.isEnabled());
            assertEquals("", activity.delay_time.getText().toString());
        }
    }

    @Test
    public void spinnerLabelsSendTheirCodes() {
        // Each label maps to the string code the service reads from Mouse_walking or Mouse_size.
        String[][] edges = {{"Bottom Edge", "0"}, {"Top Edge", "1"}, {"Right Edge", "2"}, {"Left Edge", "3"}};
        String[][] sizes = {{"Huge", "1"}, {"Bigger", "2"}, {"Normal", "3"}};
        for (int i = 0; i < 3; i++) {
            MainActivity.count = 0;
            MainActivity activity = launch();
            select(activity.spinner1, edges[i][0]);
            select(activity.spinner2, sizes[i][0]);
            Intent sent = start(activity);
            assertEquals(edges[i][1], sent.getStringExtra("Mouse_walking"));
            assertEquals(sizes[i][1], sent.getStringExtra("Mouse_size"));
        }
    }

    @Test
    public void startWithTheGrantStartsTheServiceAndCloses() {
        MainActivity activity = launch();
        choose(activity, 2);
        activity.delay_time.setText("7");
        select(activity.spinner1, "Top Edge");
        select(activity.spinner2, "Bigger");
        Intent sent = start(activity);

        assertEquals(FloatingFaceBubbleService.class.getName(), sent.getComponent().getClassName());
        assertEquals("1", sent.getStringExtra("Immediate"));
        assertEquals("2", sent.getStringExtra("10_second"));
        assertEquals("7", sent.getStringExtra("After_second"));
        assertEquals("1", sent.getStringExtra("Mouse_walking"));
        assertEquals("2", sent.getStringExtra("Mouse_size"));
        // After a successful start, the activity finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithoutTheGrantAsksForItAndStartsOnceGiven() {
        for (boolean granted : new boolean[] {false, true}) {
            MainActivity.count = 0;
            MainActivity activity = launch();
            ShadowSettings.setCanDrawOverlays(false);
            activity.show_mice.performClick();
            // Without the grant, the click opens the overlay settings screen for this package with
            // request code 1234 and starts no service.
            ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
            assertEquals("package:com.dorbetro.tarran", asked.intent.getDataString());
            assertEquals(1234, asked.requestCode);
            assertNull(shadowOf(app).getNextStartedService());

            ShadowSettings.setCanDrawOverlays(granted);
            // Both cases return RESULT_OK, so the outcome follows the permission check made when
            // the result arrives, not the result code.
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
            assertEquals(granted, shadowOf(app).getNextStartedService() != null);
            assertEquals(granted, activity.isFinishing());
        }
    }

    @Test
    public void startMistakesStartNothing() {
        MainActivity activity = launch();
        choose(activity, 2);
        // Choosing option 2 and leaving the delay empty sets an error on the field instead of
        // starting.
        start(activity);
        assertEquals("Please enter seconds", activity.delay_time.getError().toString());
        assertNull(shadowOf(app).getNextStartedService());
        // The screen stays open to show the error, and the refused tap is not counted as a start.
        assertFalse(activity.isFinishing());
        activity.delay_time.setText("7");
        assertNotNull(start(activity));
        // The start just made left count at 1, so a new screen refuses with a toast.
        activity = launch();
        assertNull(start(activity));
        assertEquals("First Tap here to remove mice", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationTapStopsTheServiceSoAStartWorksAgain() {
        Intent remove = new Intent(app, MainActivity.class).putExtra("REMOVE_MOUSE", true);

        // Setting count to 1 stands for a snake that is already showing.
        MainActivity.count = 1;
        // A REMOVE_MOUSE launch stops the service during creation and resets count to 0.
        launch(remove);
        assertEquals(FloatingFaceBubbleService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, MainActivity.count);

        MainActivity.count = 1;
        ActivityController<MainActivity> running = launch(app.getPackageManager()
                .getLaunchIntentForPackage("com.dorbetro.tarran"));
        // On a screen that is already running, the same intent arrives through onNewIntent and
        // does the same stop and reset.
        running.newIntent(new Intent(remove));
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals(0, MainActivity.count);
        // With count back at 0, a start is accepted again.
        assertNotNull(start(running.get()));
    }

    @Test
    public void backAsksFirstAndOnlyYesCloses() {
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            MainActivity activity = launch();
            activity.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            assertEquals("Are you sure want to back?", title.getText().toString());
            dialog.getButton(button).performClick();
            // The button's click is handled through the main looper, so it is idled before
            // checking whether the activity is finishing.
            shadowOf(Looper.getMainLooper()).idle();
            // Only the positive button finishes the activity; the negative one leaves the screen
            // open.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, activity.isFinishing());
        }
    }
}
