/*
 * Stand-in for BlastVisualizer of the audiovisualizer library, which is not served here: it captures
 * the waveform of an audio session with android.media.audiofx.Visualizer and draws it as spikes
 * round the centre.
 */
package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

public class BlastVisualizer extends View {
    /** Android's largest capture size (1024) and half its highest capture rate (20000 mHz). */
    private static final int CAPTURE_SIZE = 1024;
    private static final int CAPTURE_RATE = 10000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Visualizer visualizer;
    private byte[] waveform;

    public BlastVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(255, 193, 7));
        paint.setStrokeWidth(6);
    }

    public void setAudioSessionId(int audioSessionId) {
        release();
        visualizer = new Visualizer(audioSessionId);
        visualizer.setCaptureSize(CAPTURE_SIZE);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                waveform = bytes;
                postInvalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
            }
        }, CAPTURE_RATE, true, false);
        visualizer.setEnabled(true);
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        waveform = null;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        byte[] wave = waveform;
        if (wave == null) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) / 2;
        for (int i = 0; i < wave.length; i += 8) {
            // Samples are unsigned 8-bit with 128 as silence; louder samples give longer spikes.
            float length = radius * (1 + Math.abs((wave[i] & 0xFF) - 128) / 128f);
            double angle = 2 * Math.PI * i / wave.length;
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            canvas.drawLine(cx + cos * radius, cy + sin * radius, cx + cos * length, cy + sin * length, paint);
        }
    }
}
