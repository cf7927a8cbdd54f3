/*
 * Stand-in for AnyViewIndicator of EasyViewIndicator (com.kingfisher.easyviewindicator), which no
 * registry serves: a row of dots, one per item, centred in the view; the current item's dot is
 * white and the others half-transparent white. The dot size follows the view's height.
 */
package com.kingfisher.easyviewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AnyViewIndicator extends View {
    private static final int CURRENT_COLOR = 0xFFFFFFFF;
    private static final int OTHER_COLOR = 0x80FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemCount;
    private int currentPosition;

    public AnyViewIndicator(Context context) {
        super(context);
    }

    public AnyViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        invalidate();
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemCount <= 0) {
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = contentHeight / 4f;
        float spacing = radius * 3;
        float startX = getPaddingLeft() + (contentWidth - (itemCount - 1) * spacing) / 2f;
        float centreY = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < itemCount; i++) {
            paint.setColor(i == currentPosition ? CURRENT_COLOR : OTHER_COLOR);
            canvas.drawCircle(startX + i * spacing, centreY, radius, paint);
        }
    }
}
