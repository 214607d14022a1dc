/*
 * Keeps size independent full-screen fade channels, each moving its current value toward a target
 * by a fixed step per update call. setTarget sets a channel's goal, update advances all channels,
 * and draw paints one channel's overlay.
 */
package jp.co.cymevan.nekoatsume;

public class FadeEffect
{
    private int[] current;
    private jp.co.cymevan.engine.GlCanvas graphics;
    private int[] target;
    private jp.co.cymevan.engine.GameLoopView screen;
    private int size;
    private int[] step;
    
    public FadeEffect(final jp.co.cymevan.engine.GameLoopView screen, final int size) {
        super();
        this.screen = screen;
        this.graphics = screen.getGraphics();
        this.target = new int[size];
        this.current = new int[size];
        this.step = new int[size];
        this.size = size;
    }
    
    /**
     * A positive value fills the virtual area black and a negative one white, passing the
     * magnitude as the last colour argument; 0 draws nothing. Alpha is set back to 255 afterward.
     */
    public void draw(final int index) {
        if (this.current[index] > 0) {
            this.graphics.setColorArgb(0, 0, 0, this.current[index]);
            this.graphics.fillVirtualArea();
            this.graphics.setAlpha(255);
        }
        else if (this.current[index] < 0) {
            this.graphics.setColorArgb(255, 255, 255, -this.current[index]);
            this.graphics.fillVirtualArea();
            this.graphics.setAlpha(255);
        }
    }
    
    public void setTarget(final int index, final int targetValue, final int stepValue) {
        this.target[index] = targetValue;
        this.step[index] = stepValue;
        if (stepValue == 0) {
            this.current[index] = this.target[index];
        }
    }
    
    /**
     * Moves toward the target and clamps: from 0 toward 255 with step 40 gives 40, 80, up to 240,
     * then 255 instead of 280.
     */
    public void update() {
        for (int i = 0; i < this.size; ++i) {
            if (this.target[i] > this.current[i]) {
                this.current[i] += this.step[i];
                if (this.target[i] < this.current[i]) {
                    this.current[i] = this.target[i];
                }
            }
            if (this.target[i] < this.current[i]) {
                this.current[i] -= this.step[i];
                if (this.target[i] > this.current[i]) {
                    this.current[i] = this.target[i];
                }
            }
        }
    }
}
