/*
 * Draws audio visualizations for an audio session by feeding captured waveform and FFT data to a
 * set of pluggable renderers. link() creates a Visualizer whose capture listener stores each new
 * byte array and calls invalidate(). onDraw then hands the latest data to every registered
 * renderer on an offscreen bitmap, fades that bitmap and copies it to the screen. link() and
 * release() are serialized on the view's monitor and guarded by visualizerIsReady, so repeated
 * calls of either one only log a warning.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.allaza.AGEphone.Helper.ManagedLog;

import java.util.HashSet;
import java.util.Set;

public class VisualizeView extends View {
    private static final String LOG_TAG = "VisualizeView";
    private byte[] mBytes;
    private byte[] mFFTBytes;
    private Rect rect;

    private Visualizer visualizer = null;
    private boolean visualizerIsReady;
    private AudioData mAudioData = null;
    private FFTData mFftData = null;

    private Bitmap mCanvasBitmap;
    private Canvas mCanvas;
    private Paint mFlashPaint;
    private Paint mFadePaint;
    private Matrix matrix;
    private boolean mFlash;
    private Set<Renderer> mRenderers;

    public VisualizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        visualizerIsReady = false;
        this.rect = new Rect();
        this.mFlashPaint = new Paint();
        this.mFadePaint = new Paint();
        this.matrix = new Matrix();
        this.mFlash = false;
        init();
    }

    private void init() {
        mBytes = null;
        mFFTBytes = null;
        // The flash paint is half-transparent white. The fade paint is white at alpha 238 with
        // MULTIPLY, which scales the earlier frame's pixels by about 238/255 ≈ 0.93 on each draw.
        // After ten frames a stroke keeps roughly 0.93^10 ≈ 0.5 of its strength, which leaves
        // fading trails.
        mFlashPaint.setColor(Color.argb(122, 255, 255, 255));
        mFadePaint.setColor(Color.argb(238, 255, 255, 255));
        mFadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        // A HashSet keeps renderers unordered, and an equal renderer is stored only once.
        mRenderers = new HashSet<Renderer>();
    }

    public void link(int sessionId) {
        synchronized (this) {
            if(visualizerIsReady) {
                ManagedLog.w(LOG_TAG, "[VISUALIZER] link() already linked.");
                return;
            }

            ManagedLog.v(LOG_TAG, "[VISUALIZER] link() Creating Visualizer...");
            this.visualizer = new Visualizer(sessionId);
            // The Visualizer stays disabled while it is configured, because Android accepts
            // setCaptureSize only while capture is off.
            this.visualizer.setEnabled(false);

            // Index 1 of the capture size range is the largest size the device supports.
            this.visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

            Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    updateVisualizer(bytes);
                }


                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                    updateVisualizerFFT(fft);
                }

            };

            // The capture rate is half the maximum, in millihertz. Both waveform and FFT capture
            // are requested, and each feeds its own update method.
            this.visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, true);
            this.visualizer.setEnabled(true);
            this.visualizerIsReady = true;
        }
    }

    public void clearRenderers() {
        mRenderers.clear();
    }

    public void release() {
        synchronized (this) {
            if(!visualizerIsReady) {
                ManagedLog.w(LOG_TAG, "[VISUALIZER] release() already released.");
                return;
            }

            ManagedLog.v(LOG_TAG, "[VISUALIZER] release() Disabling Visualizer...");
            // The listener is cleared and capture disabled before the native Visualizer is
            // released. If the sleep is interrupted, the error is printed and release still goes
            // ahead.
            this.visualizer.setDataCaptureListener(null, Visualizer.getMaxCaptureRate() / 2, true, true);
            this.visualizer.setEnabled(false);

            try {
                Thread.sleep(100);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            ManagedLog.v(LOG_TAG, "[VISUALIZER] release() Releasing Visualizer...");
            this.visualizer.release();
            // Clearing the flag lets a later link() create a fresh Visualizer.
            this.visualizer = null;
            this.visualizerIsReady = false;
        }
    }

    public void updateVisualizer(byte[] bytes) {
        // The array is stored without copying. invalidate() only schedules a redraw, so onDraw
        // sees whatever data is newest by then.
        mBytes = bytes;
        mAudioData = new AudioData(bytes);
        invalidate();
    }

    public void updateVisualizerFFT(byte[] bytes) {
        mFFTBytes = bytes;
        mFftData = new FFTData(bytes);
        invalidate();
    }

    public void addRenderer(Renderer renderer) {
        // A null renderer is ignored.
        if (renderer != null) {
            mRenderers.add(renderer);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Renderers receive the view's own bounds as their drawing area.
        rect.set(0, 0, getWidth(), getHeight());

        // The offscreen bitmap and canvas are created once, at the size of the first canvas, and
        // reused afterwards. This reuse keeps earlier frames underneath for the fade.
        if (mCanvasBitmap == null) {
            mCanvasBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (mCanvas == null) {
            mCanvas = new Canvas(mCanvasBitmap);
        }

        if (mBytes != null && mAudioData != null) {
            // Render all audio renderers
            AudioData audioData = mAudioData;
            for (Renderer r : mRenderers) {
                r.render(mCanvas, audioData, rect);
            }
        }

        // When both kinds of data exist, each renderer is called twice per frame: once with audio
        // data and once with FFT data.
        if (mFFTBytes != null && mFftData != null) {
            FFTData fftData = mFftData;
            // Render all FFT renderers
            for (Renderer r : mRenderers) {
                r.render(mCanvas, fftData, rect);
            }
        }

        mCanvas.drawPaint(mFadePaint);

        // The flash is one-shot. The flag is cleared before painting, so the flash covers a single
        // frame.
        if (mFlash) {
            mFlash = false;
            mCanvas.drawPaint(mFlashPaint);
        }

        // The matrix is left as identity, so the bitmap is drawn unscaled at the view's origin.
        canvas.drawBitmap(mCanvasBitmap, matrix, null);
    }

    /**
     * Wraps the FFT bytes so renderers can pick an overload by type. The array is shared, not
     * copied.
     */
    public class FFTData {
        public byte[] bytes;

        public FFTData(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    /**
     * Wraps waveform bytes as a separate type from FFTData, so render calls can tell the two
     * apart.
     */
    public class AudioData {
        public byte[] bytes;

        public AudioData(byte[] bytes) {
            this.bytes = bytes;
        }
    }
}
