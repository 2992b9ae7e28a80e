/*
 * Takes over a touch that starts on a row's handle strip, remembers the start row and then follows
 * the finger. On each move it reports new rows and scrolls near the edges, and on release it
 * reports a drop, a removal or, on cancel, a drop back to the start. The drag lives in `dragFrom`,
 * `dragTo`, `downX` and `draggedView`, and `endDrag` clears it after every release or cancel.
 * While no drag is in progress, `dragFrom` is `INVALID_POSITION` and all touches go to the normal
 * list.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows can be reordered by dragging them by their handle, the right-hand end of the
 * row. While a row is dragged, the drag listener hears each new position under the finger; on
 * release the drop listener gets the start and end positions. A row dragged more than half the
 * list's width to the left is removed instead of dropped.
 */
public class TouchInterceptor extends ListView {

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /**
     * Converted to pixels with the screen density, so the handle strip is 96 px wide at density 2.
     */
    private static final int HANDLE_WIDTH_DP = 48;

    private DragListener dragListener;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private final int handleWidth;
    /**
     * `INVALID_POSITION` here means no drag is in progress. `onTouchEvent` tests this value to
     * decide whether to handle the touch itself.
     */
    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;
    private float downX;
    private View draggedView;

    public TouchInterceptor(Context context) {
        this(context, null);
    }

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = (int) (HANDLE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a press inside the rightmost `handleWidth` pixels starts a drag, and only when a
        // drag or drop listener is set. A press anywhere else scrolls and clicks as a plain list.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && (dragListener != null || dropListener != null)
                && ev.getX() >= getWidth() - handleWidth) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION) {
                dragFrom = position;
                dragTo = position;
                downX = ev.getX();
                // Child views cover only the visible rows, so the adapter position is made
                // relative to the first visible row. The dimmed row is kept so `endDrag` can
                // restore its alpha.
                draggedView = getChildAt(position - getFirstVisiblePosition());
                if (draggedView != null) {
                    draggedView.setAlpha(0.5f);
                }
                // Returning true takes the gesture from the list's children, and the following
                // events then arrive in `onTouchEvent`.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                // A finger between rows or outside the list gives `INVALID_POSITION` and keeps the
                // last row. The listener is called only when the row under the finger changes.
                if (position != INVALID_POSITION && position != dragTo) {
                    dragTo = position;
                    if (dragListener != null) {
                        dragListener.drag(dragFrom, dragTo);
                    }
                }
                // Near the top or bottom edge the list scrolls on.
                int edge = getHeight() / 8;
                // With a height of 800, the edge band is 100 px, and each move inside it scrolls
                // 50 px over 50 ms.
                if (ev.getY() < edge) {
                    smoothScrollBy(-edge / 2, 50);
                } else if (ev.getY() > getHeight() - edge) {
                    smoothScrollBy(edge / 2, 50);
                }
                break;
            case MotionEvent.ACTION_UP:
                // With width 600, a drag started on the handle at x 580 and released at 270 has
                // moved 310 px left, more than 300, so the row is removed. In that case no drop is
                // reported.
                if (downX - ev.getX() > getWidth() / 2f) {
                    if (removeListener != null) {
                        removeListener.remove(dragFrom);
                    }
                } else if (dropListener != null) {
                    dropListener.drop(dragFrom, dragTo);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag is reported as a drop onto its own start row, so the listener
                // can put the row back.
                if (dropListener != null) {
                    dropListener.drop(dragFrom, dragFrom);
                }
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void endDrag() {
        if (draggedView != null) {
            draggedView.setAlpha(1f);
            draggedView = null;
        }
        dragFrom = INVALID_POSITION;
        dragTo = INVALID_POSITION;
    }
}
