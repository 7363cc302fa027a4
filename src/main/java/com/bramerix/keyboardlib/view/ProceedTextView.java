/*
 * Draws a single line of text as a progress sweep. The part left of movePercent times the width is
 * drawn in the bright color inside a clipped layer, then the whole line is drawn again in the dim
 * color. Callers animate setMovePercent, which stores the fraction and redraws.
 */
package com.bramerix.keyboardlib.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bramerix.theme.cute.betty.boop.keyboard.R;

public class ProceedTextView extends View {
    private Path clipPath;
    private Paint paint;
    private String text = "";
    private Rect textBounds;
    private float measuredWidth;
    private float measuredHeight;
    /**
     * Fraction of the width to reveal, expected from 0 to 1; 0.5 on a 200 pixel wide view clips to
     * x 0 through 100.
     */
    private float movePercent = 0;
    private int textColor = 0;
    private int dimColor = 0;

    public float getMovePercent() {
        return movePercent;
    }

    public void setMovePercent(float movePercent) {
        this.movePercent = movePercent;
        Log.d("movePercent", movePercent + "");
        invalidate();
    }

    public ProceedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = context.getResources().getString(R.string.guide_checking);
        textColor = context.getResources().getColor(R.color.white);
        dimColor = context.getResources().getColor(R.color.transparent30);
        paint = new Paint();
        paint.setTextSize(dpToPx(16f));
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        textBounds = new Rect();
        // Bounds come from the constructor text and paint size, so measuring and the baseline both
        // rest on that text.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        clipPath = new Path();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size follows the text plus padding; the parent's measure specs are not consulted.
        measuredWidth = getPaddingLeft() + paint.measureText(text) + getPaddingRight();
        measuredHeight = getPaddingTop() + textBounds.height() + getPaddingBottom();
        setMeasuredDimension((int) measuredWidth, (int) measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int sc = canvas.saveLayer(0, 0, measuredWidth, measuredHeight, null, Canvas.ALL_SAVE_FLAG);
        clipPath.reset();
        clipPath.moveTo(0, 0);
        clipPath.lineTo(measuredWidth * movePercent, 0);
        clipPath.lineTo(measuredWidth * movePercent, measuredHeight);
        clipPath.lineTo(0, measuredHeight);
        canvas.clipPath(clipPath, Region.Op.INTERSECT);

        paint.setColor(textColor);
        // The baseline is minus the bounds top, so glyph tops touch y 0; with top -15 and bottom 4
        // the height is 19 and the baseline 15.
        canvas.drawText(text, 0, textBounds.height() - textBounds.bottom, paint);
        // Restoring drops the clip, so the dim pass covers the full line.
        canvas.restoreToCount(sc);
        paint.setColor(dimColor);
        canvas.drawText(text, 0, textBounds.height() - textBounds.bottom, paint);
    }

    public static int dpToPx(final float dpValue) {
        // scaledDensity carries the user's font scale, and adding 0.5 rounds: 16 dp at 2.625 gives
        // 42.5, then 42.
        final float scale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (dpValue * scale + 0.5f);
    }
}
