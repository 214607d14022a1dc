package jp.co.cymevan.engine;

import gpu.RecordingGl;

/**
 * Test helper: gives a GameLoopView the canvas and touch surface that its loop would build
 * (initSystems, initGraphics, then resizeIfNeeded on a 640x960 surface), drawing on a RecordingGl,
 * so that game code can take them through getGraphics() and getGSystem() as it does on a device.
 */
public final class StandInSystems {
    private StandInSystems() {
    }

    public static void attach(GameLoopView view, RecordingGl gpu) {
        view.renderer = new GlCanvas();
        view.input = new TouchSurface(view.getContext(), 40);
        view.input.initNodes();
        view.renderer.attachGl(gpu.gl, view.input);
        view.input.setGL(gpu.gl);
        view.renderer.initScreen(640, 960, 640, 960);
    }
}
