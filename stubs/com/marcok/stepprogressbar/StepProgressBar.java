package com.marcok.stepprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the step dots view: a row of dots, the current one (or every one up to it when
 * cumulative) in the active colour, the rest in the inactive colour.
 */
public class StepProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numDots;
    private int current;
    private boolean cumulative;
    private int activeColor = Color.BLUE;
    private int inactiveColor = Color.LTGRAY;

    public StepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumDots(int numDots) {
        this.numDots = numDots;
        invalidate();
    }

    public void setCumulativeDots(boolean cumulative) {
        this.cumulative = cumulative;
        invalidate();
    }

    public void setActiveColor(int color) {
        activeColor = color;
        invalidate();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        invalidate();
    }

    public void setCurrentProgressDot(int dot) {
        current = dot;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = (float) getWidth() / Math.max(numDots, 1);
        float radius = Math.min(step, getHeight()) / 4;
        for (int dot = 0; dot < numDots; dot++) {
            boolean lit = cumulative ? dot <= current : dot == current;
            paint.setColor(lit ? activeColor : inactiveColor);
            canvas.drawCircle(step * (dot + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
