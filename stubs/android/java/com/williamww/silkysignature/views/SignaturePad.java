// Stand-in for SilkySignature, com.williamww.silkysignature.views (not served by any registry here): only the members this app calls.
package com.williamww.silkysignature.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad the user draws on with a finger, in smooth black strokes.
 */
public class SignaturePad extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap signatureBitmap;
    private Canvas signatureCanvas;
    private final Path stroke = new Path();
    private float lastX;
    private float lastY;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pen colour and width are fixed here (black, 3 dp), and no attributes from the layout are
        // read. The library instead reads the pen colour and the minimum and maximum pen widths
        // from those attributes, and varies each stroke's width between them with the speed of the
        // finger.
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
    }

    /** Erases the drawing. */
    public void clear() {
        signatureBitmap = null;
        signatureCanvas = null;
        stroke.reset();
        invalidate();
    }

    private void ensureSignatureBitmap() {
        if (signatureBitmap == null && getWidth() > 0 && getHeight() > 0) {
            signatureBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            signatureCanvas = new Canvas(signatureBitmap);
        }
    }

    /** The drawing on a white background. */
    public Bitmap getSignatureBitmap() {
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        if (signatureBitmap != null) canvas.drawBitmap(signatureBitmap, 0, 0, null);
        return result;
    }

    /** The drawing on a white background, scaled to width x height. */
    public Bitmap getFixedSizeSignatureBitmap(int width, int height) {
        return Bitmap.createScaledBitmap(getSignatureBitmap(), width, height, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                stroke.reset();
                stroke.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                stroke.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                stroke.lineTo(x, y);
                ensureSignatureBitmap();
                if (signatureCanvas != null) signatureCanvas.drawPath(stroke, paint);
                stroke.reset();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (signatureBitmap != null) canvas.drawBitmap(signatureBitmap, 0, 0, null);
        canvas.drawPath(stroke, paint);
    }
}
