// Stand-in for WheelPicker's AbstractWheelPicker (com.aigestudio.wheelpicker): a picker that shows a
// list of texts as a scrolling column, keeps the current item and reports the one chosen.
package com.aigestudio.wheelpicker.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

public abstract class AbstractWheelPicker extends ScrollView {

    /** The wheel is at rest. */
    public static final int SCROLL_STATE_IDLE = 0;

    private final LinearLayout column;
    private OnWheelChangeListener listener;
    private int currentItem;

    public AbstractWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the list with its first item current; nothing is reported until an item is chosen. */
    public void setData(List<String> data) {
        column.removeAllViews();
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            final int position = i;
            final TextView row = new TextView(getContext());
            row.setText(data.get(i));
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            // A row is chosen only by tapping it, and SCROLL_STATE_IDLE is the only state ever
            // reported. The library's picker chooses by scrolling the wheel and also reports
            // dragging and scrolling states.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position, row.getText().toString());
                }
            });
            column.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        currentItem = 0;
        mark();
        scrollTo(0, 0);
    }

    private void select(int position, String data) {
        currentItem = position;
        mark();
        if (listener != null) {
            listener.onWheelSelected(position, data);
            listener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }

    private void mark() {
        for (int i = 0; i < column.getChildCount(); i++) {
            ((TextView) column.getChildAt(i)).setTextColor(i == currentItem ? Color.BLACK : Color.GRAY);
        }
    }

    public interface OnWheelChangeListener {

        void onWheelSelected(int index, String data);

        void onWheelScrollStateChanged(int state);
    }

    public static class SimpleWheelChangeListener implements OnWheelChangeListener {

        @Override
        public void onWheelSelected(int index, String data) {
        }

        @Override
        public void onWheelScrollStateChanged(int state) {
        }
    }
}
