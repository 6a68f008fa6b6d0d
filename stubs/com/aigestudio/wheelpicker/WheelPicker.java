// Stand-in for WheelPicker of the aigestudio WheelPicker library, which no package registry here
// serves. A vertical wheel that draws its items with String.valueOf(item), the selected one in
// the middle; a drag moves it by whole items and the release selects the nearest item.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * The number of visible items is fixed at seven in this stub, unlike the library, which lets
     * it be changed with setVisibleItemCount.
     */
    private static final int VISIBLE_ITEMS = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    /**
     * Both text colours are fixed here and have no setters, unlike the library, where
     * setItemTextColor and setSelectedItemTextColor change them.
     */
    private final int textColor = 0xFF888888;
    private final int selectedTextColor = 0xFF333333;

    private List<?> data = new ArrayList<>();
    private int current;
    private float dragOffset;
    private float lastY;

    private boolean cyclic;
    private boolean indicator;
    private int indicatorColor = 0xEE3333EE;
    private int indicatorSize;
    private boolean curtain;
    private int curtainColor = 0x88FFFFFF;
    private boolean atmospheric;
    private boolean curved;
    private int itemAlign = ALIGN_CENTER;

    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    /**
     * The stub reads none of the wheel's own XML attributes: attrs only goes to View, unlike the
     * library, which takes data, text size, colours and the other options from the layout.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        itemHeight = (int) (textSize * 2.2f);
        indicatorSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        // the current item is kept where possible and clamped into the new list
        if (current > this.data.size() - 1) {
            current = Math.max(0, this.data.size() - 1);
        }
        dragOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItemPosition() {
        return current;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setIndicatorSize(int size) {
        this.indicatorSize = size;
        invalidate();
    }

    public void setCurtain(boolean curtain) {
        this.curtain = curtain;
        invalidate();
    }

    public void setCurtainColor(int color) {
        this.curtainColor = color;
        invalidate();
    }

    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public void setItemAlign(int align) {
        this.itemAlign = align;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (Object item : data) {
            maxWidth = Math.max(maxWidth, paint.measureText(String.valueOf(item)));
        }
        int width = (int) maxWidth + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float halfHeight = Math.max(1f, centerY - getPaddingTop());

        if (curtain) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(curtainColor);
            canvas.drawRect(getPaddingLeft(), centerY - itemHeight / 2f,
                    getWidth() - getPaddingRight(), centerY + itemHeight / 2f, paint);
        }
        if (indicator) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(indicatorColor);
            float top = centerY - itemHeight / 2f;
            float bottom = centerY + itemHeight / 2f;
            canvas.drawRect(getPaddingLeft(), top - indicatorSize, getWidth() - getPaddingRight(), top, paint);
            canvas.drawRect(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom + indicatorSize, paint);
        }

        int size = data.size();
        if (size == 0) {
            return;
        }
        float baseTextSize = paint.getTextSize();
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = current + i;
            if (cyclic) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + i * itemHeight + dragOffset;
            float distance = Math.min(1f, Math.abs(y - centerY) / halfHeight);
            boolean selected = i == 0 && Math.abs(dragOffset) < itemHeight / 2f;

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(selected ? selectedTextColor : textColor);
            if (atmospheric) {
                paint.setAlpha((int) (255 * (1f - 0.8f * distance)));
            }
            // Here curved only shrinks the text towards the edges, while the library rotates each
            // item in 3D with a camera transform.
            if (curved) {
                // items further from the middle look smaller, as on a drum
                paint.setTextSize(baseTextSize * (float) Math.cos(distance * Math.PI / 3));
            }
            String text = String.valueOf(data.get(index));
            float textWidth = paint.measureText(text);
            float x;
            if (itemAlign == ALIGN_LEFT) {
                x = getPaddingLeft();
            } else if (itemAlign == ALIGN_RIGHT) {
                x = getWidth() - getPaddingRight() - textWidth;
            } else {
                x = (getWidth() - textWidth) / 2f;
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, x, y - (fm.ascent + fm.descent) / 2f, paint);
            paint.setTextSize(baseTextSize);
            paint.setAlpha(255);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastY = event.getY();
                dragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // whole items that have passed the middle move the current item
                while (dragOffset >= itemHeight && (cyclic || current > 0)) {
                    dragOffset -= itemHeight;
                    current = wrap(current - 1);
                }
                while (dragOffset <= -itemHeight && (cyclic || current < data.size() - 1)) {
                    dragOffset += itemHeight;
                    current = wrap(current + 1);
                }
                invalidate();
                return true;
            // The stub has no fling: the release snaps straight to the nearest item. The library
            // keeps the wheel scrolling with the fling velocity and selects the item where it
            // stops.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // the nearest item to the middle is selected
                int steps = Math.round(dragOffset / itemHeight);
                int target = current - steps;
                current = cyclic ? wrap(target) : Math.max(0, Math.min(data.size() - 1, target));
                dragOffset = 0;
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                if (listener != null) {
                    listener.onItemSelected(this, data.get(current), current);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int wrap(int index) {
        int size = data.size();
        return ((index % size) + size) % size;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
