package com.allaza.AGEphone.Activity.UserInterface;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the audio wave form as a line through the middle of the view. When the FFT data shows a
 * loud moment, the line is drawn once more with the flash paint. With cycleColor the line colour
 * slowly walks through the hues, keeping the paint's alpha.
 */
public class LineRenderer extends Renderer {
    /**
     * Mean FFT magnitude (0..128) above which the flash line is drawn.
     */
    private static final float FLASH_AMPLITUDE_THRESHOLD = 20f;
    private static final float COLOR_CYCLE_STEP_IN_DEGREES = 1f;

    private final Paint paint;
    private final Paint flashPaint;
    private final boolean cycleColor;

    private float amplitude = 0f;
    private float hue = 0f;

    public LineRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
        this.paint = paint;
        this.flashPaint = flashPaint;
        this.cycleColor = cycleColor;
    }

    @Override
    public void onRender(Canvas canvas, VisualizeView.AudioData data, Rect rect) {
        if (cycleColor) {
            hue = (hue + COLOR_CYCLE_STEP_IN_DEGREES) % 360f;
            paint.setColor(Color.HSVToColor(paint.getAlpha(), new float[] {hue, 1f, 1f}));
        }

        int sampleCount = data.bytes.length;
        if (sampleCount < 2) {
            return;
        }

        for (int i = 0; i < sampleCount - 1; i++) {
            mPoints[i * 4] = rect.left + rect.width() * i / (float) (sampleCount - 1);
            mPoints[i * 4 + 1] = yOfSample(data.bytes[i], rect);
            mPoints[i * 4 + 2] = rect.left + rect.width() * (i + 1) / (float) (sampleCount - 1);
            mPoints[i * 4 + 3] = yOfSample(data.bytes[i + 1], rect);
        }

        canvas.drawLines(mPoints, 0, (sampleCount - 1) * 4, paint);
        if (amplitude > FLASH_AMPLITUDE_THRESHOLD) {
            canvas.drawLines(mPoints, 0, (sampleCount - 1) * 4, flashPaint);
        }
    }

    @Override
    public void onRender(Canvas canvas, VisualizeView.FFTData data, Rect rect) {
        // The FFT bytes are pairs of real and imaginary parts; bytes 0 and 1 hold the DC and
        // Nyquist values.
        float magnitudeSum = 0f;
        int pairCount = 0;
        for (int i = 2; i + 1 < data.bytes.length; i += 2) {
            magnitudeSum += (float) Math.hypot(data.bytes[i], data.bytes[i + 1]);
            pairCount++;
        }
        amplitude = (pairCount > 0) ? magnitudeSum / pairCount : 0f;
    }

    /**
     * The wave form bytes are unsigned 8-bit samples with 128 as silence; full scale reaches a
     * third of the height above and below the middle.
     */
    private static float yOfSample(byte sample, Rect rect) {
        int centeredSample = (sample & 0xFF) - 128;
        return rect.top + rect.height() / 2f + centeredSample * (rect.height() / 3f) / 128f;
    }
}
