/*
 * Draws a dark gray ring with a white arc that starts at twelve o'clock and sweeps clockwise over
 * progress percent. setProgress redraws, while the loadingComplete flag is only stored for
 * callers.
 */
package com.bellenix.react_native_photobrowsery.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc over it for the loading percent (0 to 100).
 */
public class RingProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int progress;
    private boolean loadingComplete;

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setLoadingComplete(boolean loadingComplete) {
        this.loadingComplete = loadingComplete;
    }

    public boolean getLoadingComplete() {
        return loadingComplete;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the oval is inset by a full stroke. For a
        // 100x100 view the ring's centre line runs on the box from 10 to 90.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        arcBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawOval(arcBounds, paint);
        paint.setColor(Color.WHITE);
        // Float division keeps fractions: progress 25 sweeps 90 degrees, 33 sweeps 118.8.
        canvas.drawArc(arcBounds, -90, progress * 360 / 100f, false, paint);
    }
}
