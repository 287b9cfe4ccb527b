package com.QUAVORIO.hitra1ka.Adapters;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * A ListView whose rows can be reordered: a drag starts with a touch on a row's drag handle (the
 * adapter's handler view), and lifting the finger over another row moves the dragged row there
 * and reports it to the OnItemDragNDropListener. While dragged, the row is dimmed.
 */
public class DragNDropListView extends ListView {

    public interface OnItemDragNDropListener {
        void onItemDrag(DragNDropListView parent, View view, int position, long id);

        void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
    }

    private DragNDropSimpleAdapter adapter;
    private OnItemDragNDropListener listener;

    private boolean dragging = false;
    private int startPosition = INVALID_POSITION;
    private View dragView;

    public DragNDropListView(Context context) {
        super(context);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragNDropListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragNDropAdapter(DragNDropSimpleAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    public void setOnItemDragNDropListener(OnItemDragNDropListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int position = pointToPosition(x, y);
                if (adapter != null && position != INVALID_POSITION) {
                    View row = getChildAt(position - getFirstVisiblePosition());
                    if (row != null && isOnHandler(row, x, y)) {
                        startDrag(row, position);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    drop(endPosition(y));
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    stopDrag();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** True when (x, y), in this list's coordinates, falls on the handler view of row. */
    private boolean isOnHandler(View row, int x, int y) {
        View handler = row.findViewById(adapter.getHandler());
        if (handler == null || handler.getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect(0, 0, handler.getWidth(), handler.getHeight());
        View v = handler;
        // Adds up the offsets from the handler to this list.
        while (v != this) {
            rect.offset(v.getLeft() - v.getScrollX(), v.getTop() - v.getScrollY());
            ViewParent p = v.getParent();
            if (!(p instanceof View)) {
                return false;
            }
            v = (View) p;
        }
        return rect.contains(x, y);
    }

    private void startDrag(View row, int position) {
        dragging = true;
        startPosition = position;
        dragView = row;
        dragView.setAlpha(0.4f);
        // Keeps a scrolling parent from taking the gesture while the row is dragged.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        DragNDropSimpleAdapter.osveziIdVprasanj();
        if (listener != null) {
            listener.onItemDrag(this, row, position, getItemIdAtPosition(position));
        }
    }

    /** The row under y; below the last row it is the last row, above the first the first. */
    private int endPosition(int y) {
        int position = pointToPosition(getWidth() / 2, y);
        if (position == INVALID_POSITION && getChildCount() > 0) {
            if (y < getChildAt(0).getTop()) {
                position = getFirstVisiblePosition();
            } else if (y > getChildAt(getChildCount() - 1).getBottom()) {
                position = getLastVisiblePosition();
            }
        }
        return position;
    }

    private void drop(int endPosition) {
        View view = dragView;
        int start = startPosition;
        stopDrag();
        if (endPosition == INVALID_POSITION || endPosition == start) {
            return;
        }
        long id = getItemIdAtPosition(start);
        DragNDropSimpleAdapter.setmPosition(start, endPosition);
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onItemDrop(this, view, start, endPosition, id);
        }
    }

    private void stopDrag() {
        if (dragView != null) {
            dragView.setAlpha(1f);
        }
        dragging = false;
        dragView = null;
        startPosition = INVALID_POSITION;
    }
}
