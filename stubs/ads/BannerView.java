/*
 * Sizes itself from BannerSize in dp times density and draws a labelled strip only after loadAd;
 * the ad unit id is ignored.
 */
package ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Stand-in for the ad network's banner: once loaded, a plain strip with a word on it; reaches no server. */
public class BannerView extends View {
    private BannerSize size = BannerSize.DEFAULT;
    private boolean loaded;

    public BannerView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(BannerSize size) {
        this.size = size;
        requestLayout();
    }

    public void loadAd(BannerRequest request) {
        loaded = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.width * density), widthMeasureSpec),
                resolveSize((int) (size.height * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded)
            return;
        canvas.drawColor(Color.rgb(40, 70, 140));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getHeight() / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Publicité", getWidth() / 2f, getHeight() * 0.65f, paint);
    }
}
