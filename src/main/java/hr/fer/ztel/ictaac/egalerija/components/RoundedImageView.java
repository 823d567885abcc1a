/*
 * Replaces ImageView's drawing with a BitmapShader filled into a rounded rectangle whenever the
 * drawable is a BitmapDrawable holding a bitmap; any other drawable is drawn by ImageView as
 * usual. The border is drawn afterwards in both cases, so it sits over the image whenever its
 * width is above zero. Each setter stores its value on a paint or field and invalidates, so the
 * next onDraw uses it.
 */
package hr.fer.ztel.ictaac.egalerija.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its bitmap inside a rounded rectangle and strokes a border along its edge.
 */
public class RoundedImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Used for the corners of both the image and the border; 0 gives square corners.
     */
    private int cornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (bitmap == null) {
            super.onDraw(canvas);
        } else {
            // The shader maps the bitmap to where ImageView would draw it (scale type and padding).
            shaderMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(drawable.getBounds()), Matrix.ScaleToFit.FILL);
            shaderMatrix.postConcat(getImageMatrix());
            shaderMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
            // CLAMP repeats the edge pixels wherever the mapped image does not cover the rounded
            // rectangle, for example the empty bands left by FIT_CENTER.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            // The rounded fill covers the whole padded area, not only the bitmap's bounds.
            rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bitmapPaint);
        }
        float borderWidth = borderPaint.getStrokeWidth();
        if (borderWidth > 0) {
            // Inset by half the stroke width because a stroke is centred on its path; a 4 px
            // border therefore runs from 0 to 4 px inside each edge instead of half of it falling
            // outside the view.
            rect.set(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
        }
    }
}
