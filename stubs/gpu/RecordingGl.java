package gpu;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the device's GPU (EGL and a GL ES 1.x driver), which these machines lack. It is a
 * GL11/GL11Ext object that hands out texture names and records what each frame draws; it renders
 * nothing. GameLoopView takes it through {@code GameLoopView.standInGl} in place of the EGL
 * context, and the loop's glFinish in place of eglSwapBuffers ends a frame.
 */
public final class RecordingGl implements InvocationHandler {

    /**
     * One textured or plain draw: the bound texture name (0 for shapes), its rectangle and, for a
     * window draw, the top left of the texture's crop rectangle (which cell of a strip it shows).
     */
    public static final class Draw {
        public final int texture;
        public final float x, y, width, height;
        /** True for glDrawTexfOES, whose rectangle is in surface pixels with y up. */
        public final boolean window;
        public final int cropX, cropY;

        Draw(int texture, float x, float y, float width, float height, boolean window, int[] crop) {
            this.texture = texture;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.window = window;
            cropX = crop[0];
            cropY = crop[1];
        }
    }

    public final GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
            new Class<?>[] { GL11.class, GL11Ext.class }, this);

    private int nextName = 1;
    private int bound;
    private final Map<Integer, int[]> crops = new HashMap<>();
    private final List<float[]> matrices = new ArrayList<>();
    private float[] matrix = { 0, 0, 1, 1 };
    private List<Draw> drawing = new ArrayList<>();
    private volatile List<Draw> lastFrame = Collections.emptyList();
    private volatile int frames;

    /** The draws of the last finished frame. */
    public List<Draw> lastFrame() {
        return lastFrame;
    }

    /** How many frames have finished. */
    public int frames() {
        return frames;
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "glGenTextures":
                if (args[1] instanceof int[]) {
                    int[] names = (int[]) args[1];
                    for (int i = 0; i < (Integer) args[0]; i++) names[(Integer) args[2] + i] = nextName++;
                }
                break;
            case "glBindTexture":
                bound = (Integer) args[1];
                break;
            case "glLoadIdentity":
                matrix = new float[] { 0, 0, 1, 1 };
                break;
            case "glPushMatrix":
                matrices.add(matrix.clone());
                break;
            case "glPopMatrix":
                if (!matrices.isEmpty()) matrix = matrices.remove(matrices.size() - 1);
                break;
            case "glTranslatef":
                matrix[0] += (Float) args[0] * matrix[2];
                matrix[1] += (Float) args[1] * matrix[3];
                break;
            case "glScalef":
                matrix[2] *= (Float) args[0];
                matrix[3] *= (Float) args[1];
                break;
            case "glTexParameteriv":
            case "glTexParameterfv":
                if ((Integer) args[1] == GL11Ext.GL_TEXTURE_CROP_RECT_OES) {
                    float[] r = new float[4];
                    for (int i = 0; i < 4; i++) r[i] = ((Number) Array.get(args[2], (Integer) args[3] + i)).floatValue();
                    crops.put(bound, new int[] { Math.round(r[0]), Math.round(r[3] < 0 ? r[1] + r[3] : r[1]) }); // a negative height is a flip
                }
                break;
            case "glDrawTexfOES":
                drawing.add(new Draw(bound, (Float) args[0], (Float) args[1], (Float) args[3], (Float) args[4], true, crops.getOrDefault(bound, new int[2])));
                break;
            case "glDrawArrays":
                drawing.add(new Draw(bound, matrix[0], matrix[1], matrix[2], matrix[3], false, new int[2]));
                break;
            case "glFinish":
                lastFrame = Collections.unmodifiableList(drawing);
                drawing = new ArrayList<>();
                frames++;
                break;
            default:
                break;
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == String.class && method.getName().equals("glGetString")) return "";
        return null;
    }
}
