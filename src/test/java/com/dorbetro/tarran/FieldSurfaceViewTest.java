/*
 * Tests FieldSurfaceView by building views on a Robolectric surface, calling draw on a small
 * bitmap canvas, and reading the fields the view updates: bitmap, frameIndex, offset, padding and
 * matrix. show drives the view through layout, setTiming, set_snakeSize, surfaceCreated and
 * surfaceChanged, in that order. Each created surface starts a drawing thread, so the @After
 * method destroys every view recorded in shown. Elapsed time is faked by moving the private
 * frameStartTime back through reflection instead of waiting.
 */
package com.dorbetro.tarran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FieldSurfaceViewTest {
    /**
     * Per-frame step sizes the large-surface test sums: the view's offset after frame i is
     * expected to be the sum of STEPS[0..i] times 0.5.
     */
    private static final int[] STEPS = {4,4,4,4,4,4,3,3,4,4,4,5,6,6,5,5,5,4,4,4};
    /**
     * One shared 72x128 canvas is enough, because the tests check the view's fields after draw
     * rather than the pixels drawn.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
    /**
     * Every view from show goes here so destroySurfaces can stop its thread; a test that destroys
     * a view itself must remove it first.
     */
    private final List<FieldSurfaceView> shown = new ArrayList<>();

    /** A view laid out at w x h whose surface was created with the given timing, then changed. */
    private FieldSurfaceView show(int mode, int seconds, int size, int w, int h) {
        FieldSurfaceView view = new FieldSurfaceView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, w, h);
        view.setTiming(mode, seconds);
        view.set_snakeSize(size);
        // After show returns, the view's animThread is already running, as
        // surfaceDestroyedStopsTheDrawingThread confirms.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, w, h);
        shown.add(view);
        return view;
    }

    private static Field field(String name) throws Exception {
        Field field = FieldSurfaceView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Moves the animation's start back, as if that much time had passed. */
    private static void rewind(FieldSurfaceView view, long millis) throws Exception {
        Field start = field("frameStartTime");
        // Subtracting from the start time makes the next draw compute a larger elapsed time, so
        // the frame jumps ahead without sleeping.
        start.setLong(view, start.getLong(view) - millis);
    }

    @After
    public void destroySurfaces() {
        // Without this teardown, drawing threads from one test would keep running into the next.
        for (FieldSurfaceView view : shown) {
            view.surfaceDestroyed(view.getHolder());
        }
    }

    @Test
    public void timingModesHoldTheFirstDraw() throws Exception {
        // Modes 1 and 2 hold the first draw back and leave bitmap null, while mode 3 draws frame 0
        // at once even though it is given 9 seconds.
        FieldSurfaceView tenSeconds = show(1, 0, 3, 720, 1280);
        FieldSurfaceView oneSecond = show(2, 1, 3, 720, 1280);
        FieldSurfaceView atOnce = show(3, 9, 3, 720, 1280);
        for (FieldSurfaceView view : shown) {
            view.draw(canvas);
        }
        assertNull(tenSeconds.bitmap);
        assertNull(oneSecond.bitmap);
        assertEquals(0, atOnce.frameIndex);

        // Just over a second later, mode 2 with 1 second has drawn frame 0, but mode 1 is still
        // holding.
        Thread.sleep(1050);
        tenSeconds.draw(canvas);
        oneSecond.draw(canvas);
        assertNull(tenSeconds.bitmap);
        assertEquals(0, oneSecond.frameIndex);
    }

    @Test
    public void eachDrawShowsTheFrameForTheElapsedTimeAndMovesOn() throws Exception {
        // Surfaces of at most 614400 pixels take the smaller low_snake_ frames and step.
        FieldSurfaceView small = show(0, 0, 3, 640, 960);
        // 640x960 is 614400 pixels, exactly the limit, so it takes the 40-wide frames, and its
        // first offset is STEPS[0] of 4 times the small per-step factor.
        small.draw(canvas);
        assertEquals(40, small.bitmap.getWidth());
        assertEquals(4 * 0.29166667f, small.offset, 1e-5f);
        FieldSurfaceView large = show(0, 0, 3, 720, 1280);
        large.draw(canvas);
        assertEquals(64, large.bitmap.getWidth());
        // On the 720x1280 surface the first offset is STEPS[0] of 4 times 0.5, which is 2.
        assertEquals(2f, large.offset, 1e-5f);

        rewind(large, 400);
        large.draw(canvas);
        // 400 ms back must land the frame in 10 to 19; for example, at frame 10 the steps sum to
        // 4*6+3+3+4*3 = 42, so the offset is 21.
        assertTrue(large.frameIndex >= 10 && large.frameIndex < STEPS.length);
        float travelled = 0;
        for (int i = 0; i <= large.frameIndex; i++) {
            travelled += STEPS[i] * 0.5f;
        }
        assertEquals(travelled, large.offset, 1e-5f);
    }

    @Test
    public void biggerSizesScaleTheFrameAndPadIt() {
        FieldSurfaceView normal = show(0, 0, 3, 720, 1280);
        FieldSurfaceView bigger = show(0, 0, 2, 720, 1280);
        FieldSurfaceView huge = show(0, 0, 1, 720, 1280);
        for (FieldSurfaceView view : shown) {
            view.draw(canvas);
        }
        // Size 3 has no padding, size 2 has 6, and size 1 has 5; for size 1, that is
        // (int)(64*0.08).
        assertEquals(0, normal.padding);
        assertEquals(6, bigger.padding);
        assertEquals(5, huge.padding);
        // mapRadius(1) reads back the matrix's uniform scale; the normal size fills 720 pixels
        // with 24 units, giving 30.
        float scale = normal.matrix.mapRadius(1);
        assertEquals(720f / 24, scale, 1e-3f);
        assertEquals(1.5f * scale, bigger.matrix.mapRadius(1), 1e-3f);
        assertEquals(1.25f * scale, huge.matrix.mapRadius(1), 1e-3f);
    }

    @Test
    public void afterTwoWidthsTheRunRestartsWithTheNextVariant() throws Exception {
        FieldSurfaceView view = show(0, 0, 3, 720, 1280);
        view.draw(canvas);
        // At frame 65 the snake_ frame, 64 wide, has travelled more than 128.
        rewind(view, 2600);
        view.draw(canvas);
        // Once the run passes two frame widths, the next draw resets the offset to 0 and moves the
        // variant from 0 to 1.
        assertEquals(0f, view.offset, 0f);
        assertEquals(1, field("variant").getInt(view));

        // Starting from variant 5, the next restart wraps it to 0.
        field("variant").setInt(view, 5);
        rewind(view, 3000);
        view.draw(canvas);
        assertEquals(0, field("variant").getInt(view));
    }

    @Test
    public void surfaceDestroyedStopsTheDrawingThread() throws Exception {
        FieldSurfaceView view = show(0, 0, 3, 720, 1280);
        Thread drawing = (Thread) field("animThread").get(view);
        assertTrue(drawing.isAlive());
        // The test destroys the view itself, so clearing shown keeps the @After method from
        // destroying it a second time.
        shown.clear();
        view.surfaceDestroyed(view.getHolder());
        assertFalse(drawing.isAlive());
        assertNull(field("animThread").get(view));
    }
}
