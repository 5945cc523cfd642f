/*
 * Stand-in for com.zyyoona7.wheel.WheelView, which no registry reachable here serves: a small
 * working wheel picker with only the members that ViewWheelPicker calls.
 */
package com.zyyoona7.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.SoundPool;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelView view, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private int selected;
    private int selectedTextColor = Color.BLACK;
    private int dividerColor = Color.GRAY;
    private boolean showDivider;
    private float lineSpacing;
    private OnItemSelectedListener listener;
    private boolean soundEffect;
    private SoundPool soundPool;
    private int soundId;
    private float downY;
    private int downPosition;

    public WheelView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16, true);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(List<?> data) {
        this.data = new ArrayList<>(data);
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        if (position >= 0 && position < data.size()) {
            selected = position;
            invalidate();
        }
    }

    public void setTextSize(float textSize, boolean isSp) {
        paint.setTextSize(isSp ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                getResources().getDisplayMetrics()) : textSize);
        invalidate();
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setSoundEffect(boolean soundEffect) {
        this.soundEffect = soundEffect;
    }

    public void setSoundEffectResource(int rawResId) {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().build();
        }
        soundId = soundPool.load(getContext(), rawResId, 1);
    }

    private float rowHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return Math.max(1, metrics.descent - metrics.ascent + lineSpacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int visible = (int) (centerY / row) + 1;
        for (int i = Math.max(0, selected - visible); i <= Math.min(data.size() - 1, selected + visible); i++) {
            paint.setColor(i == selected ? selectedTextColor : Color.GRAY);
            float baseline = centerY + (i - selected) * row - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, baseline, paint);
        }
        if (showDivider) {
            paint.setColor(dividerColor);
            canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, paint);
            canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, paint);
        }
    }

    /**
     * In this stub the selection moves only in whole rows with the finger and stops where the
     * touch is released, with no fling or animated settling. The library's WheelView scrolls with
     * a scroller and keeps moving after a fast swipe.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downPosition = selected;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Dragging up moves towards later items, one item per row height.
                int rows = Math.round((downY - event.getY()) / rowHeight());
                int position = Math.max(0, Math.min(data.size() - 1, downPosition + rows));
                if (position != selected) {
                    selected = position;
                    if (soundEffect && soundPool != null) {
                        soundPool.play(soundId, 1, 1, 0, 0, 1);
                    }
                    invalidate();
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && selected != downPosition && listener != null) {
                    listener.onItemSelected(this, data.get(selected), selected);
                }
                return true;
            default:
                return true;
        }
    }
}
