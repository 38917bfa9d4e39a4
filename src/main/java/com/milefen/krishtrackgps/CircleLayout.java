/*
 * Lays out children in a square: the first child is centred and each later child sits on a ring at
 * equal angles, starting straight above the centre and going clockwise. onMeasure fixes the square
 * size, and onLayout works out each child's centre and places the child around it at its measured
 * size.
 */
package com.milefen.krishtrackgps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places its first child in the centre and the others evenly on a ring around it.
 */
public class CircleLayout extends ViewGroup {

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Takes the smaller of the two spec sizes and ignores the spec modes, so the view is
        // square.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cx = (r - l) / 2, cy = (b - t) / 2;
        int ring = getChildCount() - 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = cx, y = cy;
            if (i > 0) {
                // With 4 children, ring is 3: child 1 is at -90° (top), child 2 at 30° and child 3
                // at 150°. Screen y grows downward, so the order runs clockwise. With a single
                // child, ring is 0, but the division only runs for i > 0.
                double angle = 2 * Math.PI * (i - 1) / ring - Math.PI / 2;
                // The ring is pulled in by half of the child's larger side so the child stays
                // inside the square; a 400 px view and a 60 px child give radius 200 - 30 = 170.
                int radius = Math.min(cx, cy) - Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()) / 2;
                x += (int) (radius * Math.cos(angle));
                y += (int) (radius * Math.sin(angle));
            }
            // Using (w + 1) / 2 on the far edge keeps the placed size equal to the measured size
            // for odd values: w = 5 spans x - 2 to x + 3.
            child.layout(x - child.getMeasuredWidth() / 2, y - child.getMeasuredHeight() / 2,
                    x + (child.getMeasuredWidth() + 1) / 2, y + (child.getMeasuredHeight() + 1) / 2);
        }
    }
}
