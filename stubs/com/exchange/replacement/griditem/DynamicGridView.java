// Replacement for the DynamicGridView drag-and-drop grid library (no registry serves it): a small
// GridView that reports drags between cells while in edit mode.
package com.exchange.replacement.griditem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView with an edit mode: startEditMode picks a cell up, and moving the finger over another
 * cell reports onDragPositionsChanged(from, to). Outside edit mode it is a plain GridView.
 */
public class DynamicGridView extends GridView {

    private OnDragListener dragListener;
    private boolean editMode;
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    public void startEditMode(int position) {
        editMode = true;
        dragPosition = position;
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION && position != dragPosition) {
                int from = dragPosition;
                // Set before reporting, since the listener may stop edit mode.
                dragPosition = position;
                if (dragListener != null) {
                    dragListener.onDragPositionsChanged(from, position);
                }
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopEditMode();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Reports the start of a drag and each move of the picked cell.
     */
    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }
}
