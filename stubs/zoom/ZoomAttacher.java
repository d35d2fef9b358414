package zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Replacement for the pinch-zoom library: two fingers zoom the image between its fitted size and the
 * maximum scale, one finger drags it, through the image view's matrix.
 */
public class ZoomAttacher {
    private final ImageView view;
    private final Matrix matrix = new Matrix();
    private float maximumScale = 3f;
    private float scale = 1f;
    private float span;
    private float lastX;
    private float lastY;
    private boolean fitPending;

    public ZoomAttacher(ImageView view) {
        this.view = view;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnTouchListener((v, event) -> onTouch(event));
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (fitPending || right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
                update();
        });
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    /** Fits the image to the view again and undoes any zoom; waits for the layout when the view has no size yet. */
    public void update() {
        Drawable drawable = view.getDrawable();
        fitPending = drawable == null || view.getWidth() == 0 || view.getHeight() == 0;
        if (fitPending)
            return;
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, view.getWidth(), view.getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        view.setImageMatrix(matrix);
    }

    private boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
            span = span(event);
            break;
        case MotionEvent.ACTION_POINTER_UP:
            int staying = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(staying);
            lastY = event.getY(staying);
            return true;
        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() > 1) {
                float newSpan = span(event);
                float factor = Math.max(1f, Math.min(maximumScale, scale * newSpan / span)) / scale;
                scale *= factor;
                span = newSpan;
                matrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            } else {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            }
            view.setImageMatrix(matrix);
            break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
