/*
 * Tests FloatingFaceBubbleService by starting it with intents shaped like those MainActivity
 * sends, then inspecting the overlay views the shadow WindowManager holds and the notification
 * posted with id 0. The extras Immediate, 10_second, After_second, Mouse_walking and Mouse_size
 * are passed as strings, and the tests check how they reach the FieldSurfaceView's timing, size
 * and the service's alarmTime. Further cases cover empty or null intents, a second start replacing
 * the overlay, and destroy removing the overlay and the notification.
 */
package com.dorbetro.tarran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingFaceBubbleServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** An intent like the one MainActivity sends. */
    private Intent startIntent(String immediate, String seconds10, String after, String edge, String size) {
        return new Intent(app, FloatingFaceBubbleService.class).putExtra("Immediate", immediate)
                .putExtra("10_second", seconds10).putExtra("After_second", after)
                .putExtra("Mouse_walking", edge).putExtra("Mouse_size", size);
    }

    private ServiceController<FloatingFaceBubbleService> start(Intent intent) {
        // create then startCommand runs onCreate and onStartCommand with the given intent, as the
        // system would on the first start.
        return Robolectric.buildService(FloatingFaceBubbleService.class, intent).create().startCommand(0, 1);
    }

    private List<View> overlays() {
        // The shadow WindowManager records each view added as an overlay, so its list size is the
        // number of snakes on screen.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void startShowsTheSnakeWithTheChosenTimingAndSizeAndANotification() {
        FloatingFaceBubbleService service = start(startIntent("2", "1", "", "3", "1")).get();

        assertEquals(1, overlays().size());
        RelativeLayout layout = (RelativeLayout) overlays().get(0);
        FieldSurfaceView snake = (FieldSurfaceView) layout.findViewById(R.id.myserfaceview);
        assertEquals(service.anim_view, snake);
        // Immediate "2" with 10_second "1" gives the view time mode 2 and 1 second.
        assertEquals(2, snake.timeMode);
        assertEquals(1, snake.timeSeconds);
        // Size 1 draws the frame a quarter larger, with padding of 8% of its width.
        snake.setTiming(0, 0);
        snake.surfaceCreated(snake.getHolder());
        snake.surfaceChanged(snake.getHolder(), 0, 720, 1280);
        snake.draw(new Canvas(Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888)));
        // The surface is destroyed before the assertions so that its drawing thread is not left
        // running.
        snake.surfaceDestroyed(snake.getHolder());
        // With the 64-wide frame, this is (int)(64*0.08) = 5.
        assertEquals((int) (snake.bitmap.getWidth() * 0.08f), snake.padding);
        assertTrue(snake.padding > 0);

        Notification shown = notification();
        assertEquals("Tap here to remove snake", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The tap's PendingIntent wraps an intent back to MainActivity carrying REMOVE_MOUSE,
        // which MainActivity uses to stop this service.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("REMOVE_MOUSE", false));
        // With After_second empty, alarmTime is 10000 ms.
        assertEquals(10000, service.alarmTime);
    }

    @Test
    public void emptyOrMissingIntentShowsNothing() {
        // When every extra is empty, the service shows a toast but adds no overlay and posts no
        // notification.
        start(startIntent("", "", "", "", ""));
        assertEquals("Something wrong!!!!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(overlays().isEmpty());
        assertNull(notification());

        FloatingFaceBubbleService restarted = Robolectric.buildService(FloatingFaceBubbleService.class).create().get();
        // A null intent, as on a sticky restart, still returns START_STICKY and adds nothing.
        assertEquals(Service.START_STICKY, restarted.onStartCommand(null, 0, 1));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void typedTimeIsReadAsMinutes() {
        // After_second "5" becomes 5 * 60000 = 300000 ms.
        assertEquals(300000, start(startIntent("1", "2", "5", "0", "3")).get().alarmTime);
    }

    @Test
    public void secondStartReplacesTheSnakeAndDestroyRemovesItAndTheNotification() {
        ServiceController<FloatingFaceBubbleService> service = start(startIntent("2", "1", "", "3", "3"));
        // The second start removes the first overlay, so only one is left, and it is the service's
        // current relativeLayout.
        service.get().onStartCommand(startIntent("1", "2", "", "0", "1"), 0, 2);
        assertEquals(1, overlays().size());
        assertEquals(service.get().relativeLayout, overlays().get(0));
        service.destroy();
        assertTrue(overlays().isEmpty());
        assertNull(notification());
    }
}
