package com.allaza.AGEphone.Activity.UserInterface;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Base for audio and FFT renderers. It keeps point buffers that subclasses reuse between frames.
 */
public abstract class Renderer {
    protected float[] mPoints;
    protected float[] mFFTPoints;

    /**
     * Renders the audio data.
     * @param rect - The Rect to render into.
     */
    public abstract void onRender(Canvas canvas, VisualizeView.AudioData data, Rect rect);

    /**
     * Renders the FFT data.
     * @param rect - The Rect to render into.
     */
    public abstract void onRender(Canvas canvas, VisualizeView.FFTData data, Rect rect);

    public final void render(Canvas canvas, VisualizeView.AudioData data, Rect rect) {
        // The buffer only grows, to 4 floats per input byte, and is never shrunk. For example, 256
        // bytes give 1024 floats. Subclasses may receive an array longer than the current data
        // needs.
        if (mPoints == null || mPoints.length < data.bytes.length * 4) {
            mPoints = new float[data.bytes.length * 4];
        }

        onRender(canvas, data, rect);
    }

    public final void render(Canvas canvas, VisualizeView.FFTData data, Rect rect) {
        if (mFFTPoints == null || mFFTPoints.length < data.bytes.length * 4) {
            mFFTPoints = new float[data.bytes.length * 4];
        }

        onRender(canvas, data, rect);
    }
}
