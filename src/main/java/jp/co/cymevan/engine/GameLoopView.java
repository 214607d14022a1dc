/*
 * Runs a game on its own thread, drawing with OpenGL ES through an EGL context bound to this
 * SurfaceView. Surface callbacks and outside code set flags such as surfaceDestroyed, paused,
 * inBackground and suspended, and the loop in run reads them on every pass. When the game must
 * stop, the loop tears down the scene and textures, and EGL as well if the surface is gone; it
 * rebuilds them once running is allowed again. Each active frame runs the subclass hooks, ticks
 * sound, throttles to the target rate and presents the frame. Touches are mapped into game
 * coordinates and stored in five TouchSurface pointer slots.
 */
package jp.co.cymevan.engine;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public abstract class GameLoopView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
    private Context context;
    private SurfaceHolder surfaceHolder;

    private Class nextActivity;

    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Volatile because surfaceChanged sets it on the UI thread and resizeIfNeeded clears it on the
     * game thread.
     */
    private volatile boolean sizeChanged;

    /**
     * Zero means the reported surface size is used; a positive fixedWidth makes surfaceChanged use
     * fixedWidth and fixedHeight instead. Only the width is tested.
     */
    private int fixedWidth = 0;
    private int fixedHeight = 0;

    private boolean exitRequested = false;
    private boolean switchRequested = false;
    private boolean initialized = false;
    public boolean surfaceRecreated = false;
    /**
     * captureScreenshot writes into the slot chosen by screenshotIndex, so that index must be 0 to
     * 2.
     */
    public Bitmap[] screenshots = new Bitmap[3];
    private boolean surfaceCreatedOnce = false;
    public boolean customFlag = false;
    private boolean threadStarting = false;
    /**
     * Set by the surfaceDestroyed callback and cleared by the game thread once the EGL surface and
     * context are destroyed.
     */
    public volatile boolean surfaceDestroyed = false;
    public boolean resourcesLoaded = false;
    /**
     * True from initGraphics until destroyEGL; while false the loop will not draw and will rebuild
     * EGL when it is allowed to run.
     */
    private boolean eglReady = false;
    public boolean suspended = false;
    public boolean resumeRequested = false;
    public volatile boolean inBackground = false;
    private int pendingFrames = 0;

    /**
     * Keeps renderer, input and sound alive across EGL rebuilds, because initInternal runs on
     * every initGraphics call.
     */
    private boolean systemsInitialized = false;
    /**
     * frameCount and frameTimeSum collect ten frames of timing before fps is recomputed in
     * throttleFrame.
     */
    private int frameCount = 0;
    private int frameTimeSum = 0;
    public int fps = 0;

    protected GlCanvas renderer;
    protected TouchSurface input;
    protected SoundManager sound;

    public Thread gameThread;
    /**
     * Clearing it ends the loop after the current pass, and teardown then runs on the game thread.
     */
    public volatile boolean running;
    public volatile boolean paused;

    private int targetFps;

    /**
     * The capture fields are read on the next active frame, after drawing and before the buffers
     * are swapped.
     */
    public boolean captureRequested;
    public int screenshotIndex;
    public int captureX;
    public int captureY;
    public int captureWidth;
    public int captureHeight;

    public static boolean debugEnabled = false;

    /** A GL object that is drawn on in place of the EGL context; null on a device (see stubs/gpu). */
    public static GL10 standInGl;

    EGL10 egl;
    EGLContext eglContext;
    EGLDisplay eglDisplay;
    EGLSurface eglSurface;

    protected int width;
    protected int height;

    /**
     * fps is the target frame rate; width and height are the logical resolution later passed to
     * renderer.initScreen. Registering as the holder's callback is what starts the game thread,
     * through surfaceCreated.
     */
    public GameLoopView(Context ctx, int fps, int width, int height)
    {
        super(ctx);
        context = ctx;
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        targetFps = fps;
        this.width = width;
        this.height = height;
        this.paused = false;
    }

    /**
     * run calls loadContent once per view and initScene after every (re)load. pauseScene is called
     * when resources are released, and releaseScene only from destroyGame.
     */
    public abstract void loadContent();
    public abstract void initScene();
    public abstract void pauseScene();
    public abstract void update();
    public abstract void lateUpdate();
    public abstract void draw();
    public abstract void postDraw();
    public abstract void releaseScene();

    public SoundManager getAudio() {
        return sound;
    }

    public TouchSurface getGSystem() {
        return input;
    }

    public GlCanvas getGraphics() {
        return renderer;
    }

    /**
     * The null check keeps it to one thread per view. The first loop pass in run clears
     * threadStarting.
     */
    protected void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
            threadStarting = true;
        }
    }

    protected void updateFrame() {
        update();
        lateUpdate();
        draw();
        postDraw();
    }

    public void onPostLoad() {
    }

    /**
     * The loop stops after its current pass; exitRequested then makes run release everything and
     * finish the activity.
     */
    public void requestExit() {
        running = false;
        exitRequested = true;
    }

    /**
     * Screen pixels become game coordinates as pixel / renderScale - margin. For example, x = 540
     * with renderScale 1.5 and marginX 40 gives 540 / 1.5 - 40 = 320.
     */
    private void handleTouchEvent(MotionEvent motionEvent) {
        int pointerActionMasked = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        int pointerIndex = (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerCount = motionEvent.getPointerCount();

        switch (pointerActionMasked) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new pointer takes the first free slot (a negative id). If all five are in use,
                // the touch is dropped.
                for (int i = 0; i < 5; i++) {
                    if (input.pointerIds[i] < 0) {
                        input.beginPointer(i, motionEvent.getPointerId(pointerIndex), (int)(motionEvent.getX(pointerIndex) / renderer.renderScale - renderer.marginX), (int)(motionEvent.getY(pointerIndex) / renderer.renderScale - renderer.marginY));
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event can carry several pointers, so every slot whose id matches any
                // pointer in the event is updated.
                for (int i = 0; i < pointerCount; i++) {
                    for (int j = 0; j < 5; j++) {
                        if (input.pointerIds[j] == motionEvent.getPointerId(i)) {
                            input.movePointer(j, (int)(motionEvent.getX(i) / renderer.renderScale - renderer.marginX), (int)(motionEvent.getY(i) / renderer.renderScale - renderer.marginY));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < 5; i++) {
                    // When at most one pointer remains, every slot is cancelled, so no slot stays
                    // held after the gesture ends.
                    if (input.pointerIds[i] == motionEvent.getPointerId(pointerIndex) || pointerCount <= 1) {
                        input.cancelPointer(i);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                for (int i = 0; i < 5; i++) {
                    // Ends the slot of the lifted pointer, or every slot when it was the last
                    // pointer, using the lifted pointer's id and position.
                    if (input.pointerIds[i] == motionEvent.getPointerId(pointerIndex) || pointerCount <= 1) {
                        input.endPointer(i, motionEvent.getPointerId(pointerIndex), (int)(motionEvent.getX(pointerIndex) / renderer.renderScale - renderer.marginX), (int)(motionEvent.getY(pointerIndex) / renderer.renderScale - renderer.marginY));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must run on the game thread with the GL context current; run calls it after drawing and
     * before the swap, so it reads the frame just drawn. captureX and captureY follow
     * glReadPixels' convention, with the origin at the lower-left corner.
     */
    public void captureScreenshot() {
        int pixelCount = captureWidth * captureHeight;
        int[] pixels = new int[pixelCount];
        IntBuffer buffer = IntBuffer.wrap(pixels);
        buffer.position(0);
        renderer.gl.glReadPixels(captureX, captureY, captureWidth, captureHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        screenshots[this.screenshotIndex] = TouchSurface.createBitmapFromPixels(pixels, captureWidth, captureHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Events are ignored until initInternal has made input and renderer, and again after
     * destroyGame clears them. Returning true keeps the view receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (input != null && renderer != null) {
            if (Build.VERSION.SDK_INT >= 5) {
                handleTouchEvent(motionEvent);
            } else {
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        for (int i = 0; i < 1; i++) {
                            if (input.pointerIds[i] < 0) {
                                input.beginPointer(i, 0, (int)(motionEvent.getX() / renderer.renderScale - renderer.marginX), (int)(motionEvent.getY() / renderer.renderScale - renderer.marginY));
                                break;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        for (int i = 0; i < 1; i++) {
                            for (int i2 = 0; i2 < 1; i2++) {
                                input.movePointer(i2, (int)(motionEvent.getX() / renderer.renderScale - renderer.marginX), (int)(motionEvent.getY() / renderer.renderScale - renderer.marginY));
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        for (int i = 0; i < 1; i++) {
                            input.cancelPointer(i);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        for (int i = 0; i < 1; i++) {
                            input.endPointer(i, 0, (int)(motionEvent.getX() / renderer.renderScale - renderer.marginX), (int)(motionEvent.getY() / renderer.renderScale - renderer.marginY));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return true;
    }

    private void stopSound() {
        if (sound != null) {
            sound.pause();
        }
    }

    /**
     * When standInGl is set, no EGL objects are created and it is drawn on directly. initInternal
     * must come before attachGl so that renderer and input exist, and both get the same GL object.
     */
    private void initGraphics() {
        GL10 gl = standInGl != null ? standInGl : (GL10)this.initEGL().getGL();
        initInternal();
        renderer.attachGl(gl, input);
        input.setGL(gl);
    }

    /**
     * stopGame and startGame are a pair: textures are deleted on stop and reloaded on start,
     * because the EGL context may be destroyed in between.
     */
    private void stopGame() {
        this.pauseScene();
        this.stopSound();
        input.deleteTextures();
    }

    private void startGame() {
        input.reloadTextures();
        onPostLoad();
        initScene();
        sound.resume();
    }

    /**
     * After this, onTouchEvent ignores events and the scene objects can no longer be used.
     */
    private void destroyGame() {
        releaseScene();
        input.releaseAllTextures();
        input = null;
        renderer = null;
        sound = null;
    }

    /**
     * The cast requires the constructor's context to be a GameActivity.
     */
    protected void initInternal() {
        if (!systemsInitialized) {
            renderer = new GlCanvas();
            input = new TouchSurface(context, targetFps);
            sound = new SoundManager(context, input);
            input.initNodes();
            ((GameActivity)context).bind(this, input);
            systemsInitialized = true;
        }
    }

    /**
     * Applies the latest surface size on the game thread, before the frame that uses it.
     */
    private void resizeIfNeeded() {
        if (sizeChanged) {
            renderer.initScreen(surfaceWidth, surfaceHeight, width, height);
            sizeChanged = false;
        }
    }

    /**
     * frameDelay is the frame budget in milliseconds: a target of 30 fps gives 1000 / 30 = 33 ms.
     * A target of zero or less falls back to 50 ms.
     */
    private void resetFrameTimer() {
        lastFrameTime = System.currentTimeMillis();
        frameDelay = 50;
        if (this.targetFps > 0) {
            frameDelay = 1000 / this.targetFps;
        }
    }

    /**
     * Sleeps for whatever is left of the frame budget. With frameDelay 33 and 20 ms already spent,
     * it sleeps 13 ms. A negative delta, where the clock went back, counts as a full frame, so
     * there is no sleep.
     */
    private void throttleFrame() {
        long delta = System.currentTimeMillis() - lastFrameTime;
        if (delta < 0) delta = frameDelay;
        if (delta >= frameDelay) delta = frameDelay;
        int remaining = (int)(frameDelay - delta);
        if (remaining > 0) {
            try {
                Thread.sleep(remaining);
            } catch (Exception ignored) {
            }
        }
        // Elapsed time includes the sleep. For example, ten frames totalling 400 ms give fps =
        // 1000 * 10 / 400 = 25.
        frameTimeSum = (int)(frameTimeSum + (System.currentTimeMillis() - lastFrameTime));
        frameCount++;
        if (frameCount >= 10) {
            fps = 1000 * frameCount / frameTimeSum;
            frameCount = 0;
            frameTimeSum = 0;
        }
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Asks for an RGB565 colour buffer with a 16-bit depth buffer and takes the first config
     * returned. The context and window surface are then made current on the calling thread.
     */
    private EGLContext initEGL() {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(eglDisplay, new int[2]);
        int[] configSpec = {
            EGL10.EGL_RED_SIZE, 5,
            EGL10.EGL_GREEN_SIZE, 6,
            EGL10.EGL_BLUE_SIZE, 5,
            EGL10.EGL_DEPTH_SIZE, 16,
            EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, new int[1]);
        EGLConfig config = configs[0];
        eglContext = egl.eglCreateContext(eglDisplay, config, EGL10.EGL_NO_CONTEXT, null);
        // If window surface creation throws, no surface is made current.
        try {
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, config, surfaceHolder, null);
        } catch (Exception e) {
            eglSurface = EGL10.EGL_NO_SURFACE;
        }
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        return eglContext;
    }

    /**
     * Unbinds the context before destroying the surface and context, then terminates the display.
     */
    private void destroyEGL()
    {
        if (standInGl != null) return;
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);
    }

    @Override
    public void run()
    {
        // loadContent runs only on the first start of the thread because initialized stays set;
        // textures are reloaded and initScene runs every time.
        running = true;
        paused = false;
        resourcesLoaded = false;

        initGraphics();
        eglReady = true;

        captureRequested = false;
        input.reloadTextures();

        if (!initialized) {
            loadContent();
            initialized = true;
        }

        onPostLoad();
        initScene();
        resourcesLoaded = true;

        resetFrameTimer();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        while (running)
        {
            threadStarting = false;

            // Scene resources are released whenever the game may not run. EGL is destroyed only
            // when the window surface is gone, then the pass restarts so the following checks see
            // the new state.
            if (surfaceDestroyed || paused || inBackground || km.inKeyguardRestrictedInputMode())
            {
                if (resourcesLoaded)
                {
                    stopGame();
                    resourcesLoaded = false;
                }

                if (eglReady && surfaceDestroyed)
                {
                    surfaceDestroyed = false;
                    destroyEGL();
                    eglReady = false;
                    try { Thread.sleep(100); } catch (Exception ignored) {}
                    continue;
                }
            }

            // Keeps the loop idle while suspended or waiting to resume. surfaceCreated clears
            // resumeRequested unless suspended is set.
            if (suspended || resumeRequested)
            {
                try { Thread.sleep(100); } catch (Exception ignored) {}
                continue;
            }

            // Restore branch: rebuilds EGL first, because startGame reloads textures into the
            // current context.
            if (!paused && !km.inKeyguardRestrictedInputMode() && !inBackground && (!eglReady || !resourcesLoaded))
            {
                // restore the EGL context and resources after a pause or surface loss
                if (!eglReady)
                {
                    initGraphics();
                    eglReady = true;
                }

                if (!resourcesLoaded)
                {
                    startGame();
                    resourcesLoaded = true;
                    try { Thread.sleep(100); } catch (Exception ignored) {}
                }
            }
            else if (!paused && resourcesLoaded && eglReady && !inBackground && !km.inKeyguardRestrictedInputMode())
            {
                resizeIfNeeded();

                // update
                input.updateFrameFlags();
                input.resetEvents();
                updateFrame();
                input.drawEvents(renderer);

                // sound
                sound.tick();

                // frame throttle
                throttleFrame();

                // screenshot capture
                if (captureRequested)
                {
                    captureRequested = false;
                    captureScreenshot();
                }

                // With standInGl set there is no EGL surface to swap, so it finishes the GL work
                // instead.
                if (standInGl != null) standInGl.glFinish(); else egl.eglSwapBuffers(eglDisplay, eglSurface);
            }
            else
            {
                // Reached while blocked with everything already released, so it polls less often.
                try { Thread.sleep(500); } catch (Exception ignored) {}
            }
        }

        // Final teardown follows the same order as stopGame, and then releases EGL.
        if (resourcesLoaded)
        {
            pauseScene();
            stopSound();
            input.deleteTextures();
            resourcesLoaded = false;
        }

        if (eglReady)
        {
            destroyEGL();
            eglReady = false;
        }

        // An exit request finishes the activity; a switch request starts nextActivity and then
        // finishes this one.
        if (exitRequested)
        {
            destroyGame();
            ((Activity)context).finish();
        }
        else if (switchRequested)
        {
            destroyGame();
            Intent intent = new Intent(context, nextActivity);
            ((Activity)context).startActivity(intent);
            ((Activity)context).finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int newWidth, int newHeight) {
        // Synchronized so that the width, height and sizeChanged are written together.
        synchronized (this) {
            // a fixed size, when set, overrides the reported surface size
            if (fixedWidth > 0) {
                newWidth = fixedWidth;
                newHeight = fixedHeight;
            }
            surfaceWidth = newWidth;
            surfaceHeight = newHeight;
            sizeChanged = true;
        }
    }

    private long lastFrameTime;
    private int frameDelay;

    /**
     * The first call starts the game thread. Later calls only set surfaceRecreated, and the loop
     * rebuilds EGL itself once eglReady is false.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!suspended) {
            resumeRequested = false;
        }
        if (surfaceCreatedOnce) {
            surfaceRecreated = true;
        } else {
            surfaceCreatedOnce = true;
            startThread();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Returns at once; the game thread does the EGL teardown on its next pass.
        surfaceDestroyed = true;
    }
}
