/*
 * An abstract SurfaceView that a dedicated thread redraws about every 16 ms while an animation
 * runs; subclasses supply the background and the time-dependent content. surfaceLock guards
 * surfaceReady, which the holder callbacks flip, so the render loop and clearDraw lock the canvas
 * only while the surface exists. Each startAnim creates a fresh RenderThread whose clock starts
 * when it is created, so every restart resets timeElapsed to zero. stopAnim ends the thread, and
 * release blocks any later start.
 */
package com.gardavio.eng100.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 在子线程中循环绘制的SurfaceView：每帧先画背景(drawBackground)，再画内容(onRender)，
 * timeElapsed为自startAnim起经过的毫秒数
 */
public abstract class RenderView extends SurfaceView implements SurfaceHolder.Callback {

    //每帧间隔(毫秒)
    private static final long FRAME_INTERVAL = 16;

    /**
     * Shared by the render thread and the surface callbacks. Holding it while drawing makes
     * surfaceDestroyed wait until the current frame is posted, instead of marking the surface gone
     * in the middle of a frame.
     */
    private final Object surfaceLock = new Object();
    private RenderThread renderThread;
    /**
     * Read and written only under surfaceLock.
     */
    private boolean surfaceReady;
    /**
     * Once set, startAnim returns at once, so a released view never draws again.
     */
    private boolean released;

    public RenderView(Context context) {
        this(context, null);
    }

    public RenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    protected abstract void drawBackground(Canvas canvas);

    protected abstract void onRender(Canvas canvas, long timeElapsed);

    public boolean isRunning() {
        return renderThread != null && renderThread.running;
    }

    public void startAnim() {
        // The running check keeps a repeated call from starting a second thread drawing onto the
        // same surface.
        if (released || isRunning()) {
            return;
        }
        renderThread = new RenderThread();
        renderThread.start();
    }

    public void stopAnim() {
        if (renderThread != null) {
            // The flag ends the loop at its next check, and interrupt wakes the thread from its
            // sleep. The reference is cleared so that isRunning reports false at once, even while
            // the old thread finishes its last frame.
            renderThread.running = false;
            renderThread.interrupt();
            renderThread = null;
        }
    }

    /**
     * 清空画布
     */
    public void clearDraw() {
        // Takes the same lock as the render loop, so a clear never overlaps a frame. If the
        // animation is still running, the next frame paints its background over the cleared
        // canvas.
        synchronized (surfaceLock) {
            if (!surfaceReady) {
                return;
            }
            Canvas canvas = null;
            try {
                // Passing null locks the whole surface; a null canvas is skipped rather than drawn
                // on.
                canvas = getHolder().lockCanvas(null);
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    // Posting in finally unlocks the surface even when drawing throws.
                    getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * 停止绘制并不再启动
     */
    public void release() {
        released = true;
        stopAnim();
        getHolder().removeCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (surfaceLock) {
            surfaceReady = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (surfaceLock) {
            surfaceReady = false;
        }
    }

    private class RenderThread extends Thread {
        private volatile boolean running = true;
        /**
         * Taken when the thread object is created, so a frame drawn 500 ms after startAnim
         * receives a timeElapsed of 500.
         */
        private final long startTime = System.currentTimeMillis();

        @Override
        public void run() {
            // While the surface is not ready, frames are skipped rather than queued, and the loop
            // keeps polling every interval until the surface appears.
            while (running) {
                synchronized (surfaceLock) {
                    if (surfaceReady) {
                        Canvas canvas = null;
                        try {
                            canvas = getHolder().lockCanvas();
                            if (canvas != null) {
                                drawBackground(canvas);
                                // The background is always drawn first so that onRender paints on
                                // top of it.
                                onRender(canvas, System.currentTimeMillis() - startTime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (canvas != null) {
                                getHolder().unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                }
                try {
                    // The sleep sits outside the lock so the UI thread can take the lock between
                    // frames. The real frame period is therefore 16 ms plus the drawing time.
                    Thread.sleep(FRAME_INTERVAL);
                } catch (InterruptedException e) {
                    // An interrupt from stopAnim ends the thread here instead of waiting for the
                    // next loop check.
                    return;
                }
            }
        }
    }
}
