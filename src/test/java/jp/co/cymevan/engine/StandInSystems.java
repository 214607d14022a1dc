package jp.co.cymevan.engine;

import gpu.RecordingGl;

/**
 * Test helper: gives a GameLoopView the canvas and touch surface that its loop would build
 * (initInternal, initGraphics, then resizeIfNeeded on a 640x960 surface), drawing on a RecordingGl,
 * so that game code can take them through getGraphics() and getGSystem() as it does on a device.
 */
public final class StandInSystems {
    private StandInSystems() {
    }

    public static void attach(GameLoopView view, RecordingGl gpu) {
        view.input = new TouchSurface(view.getContext(), 40);
        view.renderer = canvas(view.input, gpu, 640, 960);
    }

    /** Readies ts on gpu and gives a canvas on both, for a width x height surface showing 640x960. */
    static GlCanvas canvas(TouchSurface ts, RecordingGl gpu, int width, int height) {
        ts.initNodes();
        ts.setGL(gpu.gl);
        GlCanvas canvas = new GlCanvas();
        canvas.attachGl(gpu.gl, ts);
        canvas.initScreen(width, height, 640, 960);
        return canvas;
    }
}
