/*
 * Animates a numbered sequence of drawable frames on a transparent surface that sits above other
 * windows. The image moves a little further on each frame, and its flip and rotation change once
 * it has slid far enough. The host calls setTiming and set_snakeSize before the surface exists.
 * surfaceCreated turns the timing into endTime and starts a DrawThread, which calls draw under the
 * holder's lock about every 10 ms until surfaceDestroyed stops and joins it. surfaceChanged picks
 * the frame set and step scale from the surface area and clears the static cumulativeSteps table,
 * which draw rebuilds on its next frame change.
 */
package com.dorbetro.tarran;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Transparent overlay surface that plays 80 numbered drawable frames, one every 40 ms, while
 * sliding the image further on each frame. Drawing is done by the DrawThread between
 * surfaceCreated and surfaceDestroyed.
 */
public class FieldSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private DrawThread animThread;
    private String framePrefix = "snake_";
    /**
     * Per-frame advance, one entry for each frame index 0 to 79, which draw multiplies by
     * frameScale; the entries add up to 322, so one full pass moves 161 at largeScale.
     */
    private static final int[] frameSteps = {4,4,4,4,4,4,3,3,4,4,4,5,6,6,5,5,5,4,4,4,4,4,4,4,4,4,4,4,4,4,4,3,3,3,3,2,2,2,2,2,2,2,3,3,3,3,3,3,3,3,5,5,5,5,6,6,6,7,7,6,6,5,5,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4};
    /**
     * Static, so one table is shared by every instance and is built with the frameScale of
     * whichever instance rebuilds it first after a clear.
     */
    private static float[] cumulativeSteps = null;
    /**
     * Current slide distance in bitmap pixels; draw recomputes it from cycleCount and frameIndex
     * on each frame change.
     */
    public float offset = 0;
    /**
     * Extra shift in bitmap pixels set from snakeSize: 8% or 10% of the bitmap width for sizes 1
     * and 2, else 0; only variants 0 and 2 subtract it.
     */
    public int padding = 0;
    /**
     * Multiplier for frameSteps; surfaceChanged sets it to smallScale or largeScale together with
     * framePrefix.
     */
    float frameScale = 0.5f;
    final float smallScale = 0.29166667f;
    final float largeScale = 0.5f;
    /**
     * timeMode 1 delays drawing by 10 s and 2 by timeSeconds seconds; any other value gives no
     * delay, as worked out in surfaceCreated.
     */
    int timeMode, timeSeconds;
    boolean landscape;
    Context context;
    Resources resources;
    Bitmap bitmap;
    SurfaceHolder holder;
    boolean running = true;
    /**
     * -1 means the current pass has no start time yet; draw sets it on its first pass after
     * endTime.
     */
    private long frameStartTime = -1;
    /**
     * Full passes through the frames since the last variant change; each one adds the table's
     * total to offset.
     */
    private int cycleCount = 0;
    /**
     * Index of the frame last decoded; starting at -1 makes the first computed frame 0 differ, so
     * it gets decoded.
     */
    int frameIndex = -1;
    private int snakeSize;
    /**
     * Highest frame index; draw starts a new pass once the elapsed time gives a higher one.
     */
    private final int framesPerCycle = 79;
    /**
     * Picks one of six flip and rotation setups, 0 to 5, in draw; it advances after the image has
     * slid past twice its width.
     */
    private int variant = 0;
    private float previousOffset = 0;
    Matrix matrix;
    /**
     * Until this time draw only clears the surface; set in surfaceCreated.
     */
    private long endTime;
    public FieldSurfaceView(Context pContext) {
        super(pContext);
        initView(pContext);
    }

    public FieldSurfaceView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        initView(pContext);
    }

    /**
     * Shared by both constructors: registers this view for surface callbacks, and setZOrderOnTop
     * with a transparent format lets cleared areas show what lies below.
     */
    private void initView(Context pContext) {
        context = pContext;
        holder = getHolder();
        holder.addCallback(this);
        resources = pContext.getResources();
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
        matrix = new Matrix();

    }

    /**
     * Called from DrawThread rather than by the view system. Each call clears the whole canvas.
     * Once endTime has passed, it finds the frame the elapsed time falls in. Only when that frame
     * changes does it decode a bitmap and rebuild the matrix; otherwise the same bitmap and matrix
     * are drawn again.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if(System.currentTimeMillis() >= endTime){



            if (frameStartTime == -1) {
                frameStartTime = System.currentTimeMillis();
            }
            // 40 ms per frame gives 25 frames a second. The DrawThread loop calls draw about every
            // 10 ms, so most passes redraw the same frame.
            int nextFrame = (int)(System.currentTimeMillis() - frameStartTime)/40;

            // Past frame 79 the pass restarts at frame 0 and cycleCount grows, so offset keeps
            // rising across passes instead of jumping back; for example, 3210 ms gives index 80
            // and starts a new pass.
            if (nextFrame > framesPerCycle) {
                frameStartTime = System.currentTimeMillis();
                nextFrame = 0;
                cycleCount++;
            }
            // Keeps the index non-negative if the clock reads earlier than frameStartTime.
            if (nextFrame < 0)
                nextFrame = 0;

            if (nextFrame != frameIndex) {
                frameIndex = nextFrame;

                if (frameIndex >= 0 && frameIndex < frameSteps.length) {
                    // Looks the drawable up by name, so prefix snake_ with index 12 resolves
                    // snake_12; each prefix needs a drawable for every index 0 to 79.
                    bitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier(framePrefix + frameIndex, "drawable", context.getPackageName()));
                    float surfaceWidth = this.getWidth();
                    float surfaceHeight = this.getHeight();
                    float bitmapWidth = bitmap.getWidth();
                    float bitmapHeight = bitmap.getHeight();

                    // running horizontal offset reached at the end of each frame
                    if (cumulativeSteps == null) {
                        // Entry i is the sum of frameSteps[0..i] times frameScale; at largeScale
                        // the table starts 2, 4, 6 and ends at 161.
                        cumulativeSteps = new float[frameSteps.length];
                        float sum = 0f;
                        for (int i = 0; i<frameSteps.length; i++) {
                            sum += frameSteps[i]*frameScale;
                            cumulativeSteps[i] = sum;
                        }
                    }

                    // Rebuilt from scratch for each new frame. The pre calls act on the bitmap's
                    // points in reverse call order: the slide first, then the variant's flip and
                    // rotation, then the size scale, each about the bitmap centre. The post calls
                    // then fit the result to the surface.
                    matrix.reset();
                    // A snakeSize of 0 or below leaves padding as it was; 3 and above draws
                    // unscaled with no padding.
                    if (snakeSize > 0) {
                        if (snakeSize == 1) {
                            matrix.preScale(1.25f, 1.25f, bitmapWidth / 2, bitmapHeight / 2);
                            padding = (int) (bitmapWidth * 0.08f);
                        } else if (snakeSize == 2) {
                            matrix.preScale(1.5f, 1.5f, bitmapWidth / 2, bitmapHeight / 2);
                            padding = (int) (bitmapWidth * 0.1f);
                        } else {
                            padding = 0;
                        }
                    }

                    // Variant 0, or any value outside 1 to 5, adds no flip or rotation.
                    switch (variant) {
                        case 1:
                            matrix.preScale(-1, 1, bitmapWidth / 2, bitmapHeight / 2);
                            matrix.preRotate(35f, bitmapWidth / 2, bitmapHeight / 2);
                            break;
                        case 2:
                            matrix.preScale(-1, 1, bitmapWidth / 2, bitmapHeight / 2);
                            break;
                        case 3:
                            matrix.preRotate(45f, bitmapWidth / 2, bitmapHeight / 2);
                            break;
                        case 4:
                            matrix.preScale(1, -1, bitmapWidth / 2, bitmapHeight / 2);
                            matrix.preRotate(22f, bitmapWidth / 2, bitmapHeight / 2);
                            break;
                        case 5:
                            matrix.preScale(-1, -1, bitmapWidth / 2, bitmapHeight / 2);
                            matrix.preRotate(33f, bitmapWidth / 2, bitmapHeight / 2);
                            break;
                    }

                    previousOffset = offset;
                    // Distance over all passes: full passes times the table's last entry, plus the
                    // entry for this frame; at largeScale, cycleCount 2 and frameIndex 0 give 2 ×
                    // 161 + 2 = 324.
                    offset = cycleCount * cumulativeSteps[cumulativeSteps.length - 1] + cumulativeSteps[frameIndex];

                    // At offset 0 the image sits one bitmap width to the right, and it moves left
                    // as offset grows; with no padding, an offset equal to bitmapWidth gives zero
                    // shift.
                    matrix.preTranslate((variant == 0 || variant == 2 ? -padding : 0) - offset + bitmapWidth, 0);

                    // Landscape fits the bitmap without rotating it, scaling by height or by width
                    // depending on which ratio is larger.
                    if (landscape) {
                        if (bitmapWidth/surfaceHeight > bitmapHeight/surfaceWidth) {
                            matrix.postScale(surfaceHeight/bitmapHeight, surfaceHeight/bitmapHeight);
                        } else {
                            matrix.postScale(surfaceWidth/bitmapWidth, surfaceWidth/bitmapWidth);
                        }
                    } else {
                        // Portrait rotates the scaled bitmap 90 degrees about the origin, which
                        // moves it to negative x, then shifts it right by surfaceWidth to bring it
                        // back on screen; the bitmap's horizontal slide then runs along the
                        // screen's vertical axis.
                        if (bitmapWidth/surfaceHeight > bitmapHeight/surfaceWidth) {
                            matrix.postScale(surfaceWidth/bitmapHeight, surfaceWidth/bitmapHeight);
                            matrix.postRotate(90);
                            matrix.postTranslate(surfaceWidth, 0);
                        } else {
                            matrix.postScale(surfaceHeight/bitmapWidth, surfaceHeight/bitmapWidth);
                            matrix.postRotate(90);
                            matrix.postTranslate(surfaceWidth, 0);
                        }
                    }

                    // Past twice the bitmap width, the next variant starts from cycle 0 with a
                    // fresh start time, wrapping from 5 back to 0; this frame is still drawn with
                    // the matrix already built, and offset is recomputed on the next frame change.
                    if (offset > 2 * bitmapWidth) {
                        offset = padding;
                        variant++;
                        if (variant > 5) {
                            variant = 0;
                        }
                        cycleCount = 0;
                        frameStartTime = System.currentTimeMillis();
                    }
                }
            }

            // Null before the first frame is decoded; until then each pass leaves the cleared
            // canvas.
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, null);
            }

        }

    }
    /**
     * Stops the loop and waits for the thread so no draw runs on a surface that is going away; an
     * interrupt while waiting is ignored, and the next surfaceCreated makes a new thread.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        animThread.setRunning(false);
        try {
            animThread.join();
        } catch (InterruptedException e) {
        }
        animThread = null;
        System.gc();
    }

    @Override
    public void surfaceChanged(SurfaceHolder pHolder, int format, int w, int h) {
        landscape = w > h;
        // Surfaces of at most 614400 pixels use the low_snake_ frames and the smaller step scale;
        // for example, 720 × 1280 is 921600 pixels, so it gets snake_ and 0.5.
        if (w*h <= 614400) {
            framePrefix = "low_snake_";
            frameScale = smallScale;
        } else {
            framePrefix = "snake_";
            frameScale = largeScale;
        }
        // Cleared under the holder's lock, which DrawThread holds around draw, so that the array
        // can't turn null in the middle of a draw.
        synchronized (pHolder) {
            cumulativeSteps = null;
        }
    }

    /**
     * Read only in surfaceCreated, so it must be called before the surface is created to take
     * effect.
     */
    public void setTiming(int mode, int seconds) {
        timeMode = mode;
        timeSeconds = seconds;
    }
    /**
     * Read on every frame change in draw.
     */
    public void set_snakeSize(int size) {
        snakeSize = size;
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Drawing starts at endTime: now for a timeMode other than 1 or 2, 10 s later for mode 1,
        // or timeSeconds later for mode 2, where 1 gives 1000 ms.
        long current = System.currentTimeMillis();
        endTime = current;
        if (timeMode == 1) {
            endTime += 10000;
        } else if (timeMode == 2) {
            endTime += timeSeconds*1000;
        }
        animThread = new DrawThread(this);
        animThread.setRunning(true);
        animThread.start();
    }

    /**
     * Draw loop with its own volatile running flag, so setRunning(false) from the surface callback
     * is seen by this thread; the view's running field is a separate value.
     */
    public class DrawThread extends Thread {
        final FieldSurfaceView view;
        private volatile boolean running = false;
        public DrawThread(FieldSurfaceView view) {
            this.view = view;
        }

        public void setRunning(boolean pRun) {
            this.running = pRun;
        }
        @Override
        public void run() {
            Canvas canvas ;
            while (running) {
                // lockCanvas can return null when the surface isn't ready; that pass skips drawing
                // and only sleeps.
                canvas = view.getHolder().lockCanvas();
                if (canvas != null) {
                    synchronized (view.getHolder()) {
                        view.draw(canvas);
                    }
                    view.getHolder().unlockCanvasAndPost(canvas);
                }
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
