/*
 * Lays its children out as pages of COL_COUNT x ROW_COUNT cells, side by side in one wide content
 * strip. It moves between pages by scrolling the view itself, with a Scroller animating each snap
 * to a whole page. Every touch is intercepted here, so onTouchEvent alone tells tap, swipe and
 * drag apart. A down on a tile starts the long-press timer, movement past the touch slop cancels
 * it, and the timer firing turns that tile into the dragged one. While dragging, onLayout centres
 * the dragged tile under the finger and shifts the tiles between its index and hoverIndex. drop
 * then moves the child view and reports both indices. Each scroll and layout passes the fractional
 * page to the page indicator.
 */
package com.naver.android.guanjie.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.naver.android.guanjie.ui.optimize.GameFolderMyGameFragment;
import com.naver.android.guanjie.ui.optimize.OnRearrangeListener;

/**
 * Grid of tiles laid out in pages of COL_COUNT x ROW_COUNT, paged by a horizontal swipe. A tap
 * reports the tile to the OnItemClickListener; a long press picks a tile up, and dropping it moves
 * it to the slot under the finger, reported to the OnRearrangeListener. The page position moves
 * GameFolderMyGameFragment.pageIndicatorView.
 */
public class DraggableGridView extends ViewGroup {

    /**
     * slotOf, slotAt, onMeasure and getPageCnt all use these counts, so layout and hit testing
     * stay in step.
     */
    public static final int COL_COUNT = 4;
    public static final int ROW_COUNT = 3;
    private static final int SNAP_DURATION = 300;

    private AdapterView.OnItemClickListener onItemClickListener;
    private OnRearrangeListener onRearrangeListener;
    private final Scroller scroller;
    private final int touchSlop;

    /**
     * The page shown or being snapped to. Only snapToPage sets it; a finger swipe scrolls without
     * changing it until release.
     */
    private int currentPage = 0;
    /**
     * downX and downY are the view coordinates of ACTION_DOWN; lastX is the previous move's x,
     * used for incremental scrolling.
     */
    private float downX, downY, lastX;
    /**
     * Child under the down, or -1 when the down fell on an empty slot.
     */
    private int touchedIndex = -1;
    /**
     * -1 when no tile is lifted.
     */
    private int draggedIndex = -1;
    /**
     * Slot the dragged tile would land in; onLayout opens the gap there.
     */
    private int hoverIndex = -1;
    /**
     * Centre of the dragged tile in content coordinates, with the scroll added to x.
     */
    private int dragX, dragY;
    /**
     * isScrolling means horizontal movement past the slop. isMoved means movement past the slop in
     * any direction, which rules out both tap and long press.
     */
    private boolean isScrolling = false;
    private boolean isMoved = false;

    /**
     * Posted on a down over a tile and removed on slop movement, up or cancel. It runs only for a
     * finger held still for the long-press timeout.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            draggedIndex = touchedIndex;
            hoverIndex = touchedIndex;
            dragX = (int) downX + getScrollX();
            dragY = (int) downY;
            // Keeps the parent from taking the gesture while a tile is carried.
            getParent().requestDisallowInterceptTouchEvent(true);
            View child = getChildAt(draggedIndex);
            // Lift effect; drop restores scale 1 and alpha 1.
            child.setScaleX(1.2f);
            child.setScaleY(1.2f);
            child.setAlpha(0.8f);
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            requestLayout();
            invalidate();
        }
    };

    public DraggableGridView(Context context) {
        this(context, null);
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Without this, getChildDrawingOrder would not be consulted.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        this.onRearrangeListener = listener;
    }

    public int getPageCnt() {
        int perPage = COL_COUNT * ROW_COUNT;
        // Ceiling of children / 12, at least 1: 13 children give (13 + 11) / 12 = 2, and 0
        // children still give 1.
        return Math.max(1, (getChildCount() + perPage - 1) / perPage);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Each child gets exactly one cell. Integer division leaves spare pixels: a width of 1081
        // gives 270-pixel cells and 1 pixel unused.
        int cellWidth = width / COL_COUNT;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height / ROW_COUNT, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The dragged tile ignores its slot and follows the finger.
            if (i == draggedIndex) {
                int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
                child.layout(dragX - w / 2, dragY - h / 2, dragX - w / 2 + w, dragY - h / 2 + h);
                continue;
            }
            // Example with width 1080: index 14 is page 1, position 2, left 1080 + 2 * 270 = 1620,
            // top 0.
            Slot slot = slotOf(slotIndexWhileDragging(i), width, b - t);
            child.layout(slot.left, slot.top, slot.left + child.getMeasuredWidth(), slot.top + child.getMeasuredHeight());
        }
        if (changed) {
            // After a size change, realigns the scroll to the current page at the new width.
            scrollTo(currentPage * width, 0);
        }
        notifyIndicator();
    }

    /**
     * Where tile i stands while another tile is dragged over hoverIndex: the tiles between close
     * the gap of the dragged one and open one at the hover slot.
     */
    private int slotIndexWhileDragging(int i) {
        // Example: dragging 2 over 5 moves tiles 3, 4, 5 to slots 2, 3, 4 and leaves slot 5 free.
        // Dragging 5 over 2 moves tiles 2, 3, 4 to slots 3, 4, 5.
        if (draggedIndex < 0 || hoverIndex < 0) {
            return i;
        }
        if (draggedIndex < hoverIndex && i > draggedIndex && i <= hoverIndex) {
            return i - 1;
        }
        if (draggedIndex > hoverIndex && i >= hoverIndex && i < draggedIndex) {
            return i + 1;
        }
        return i;
    }

    private static class Slot {
        int left, top;
    }

    private Slot slotOf(int index, int width, int height) {
        int perPage = COL_COUNT * ROW_COUNT;
        int page = index / perPage;
        int pos = index % perPage;
        Slot slot = new Slot();
        slot.left = page * width + (pos % COL_COUNT) * (width / COL_COUNT);
        slot.top = (pos / COL_COUNT) * (height / ROW_COUNT);
        return slot;
    }

    /**
     * Index of the slot at content position (x, y), or -1 outside the grid.
     */
    private int slotAt(float x, float y) {
        int width = getWidth(), height = getHeight();
        // Only the left, top and bottom edges are tested here. Callers bound the result against
        // the child count.
        if (width == 0 || height == 0 || x < 0 || y < 0 || y >= height) {
            return -1;
        }
        int page = (int) (x / width);
        // The min puts the spare remainder pixels into the last column or row.
        int col = Math.min(COL_COUNT - 1, (int) ((x - page * width) / (width / COL_COUNT)));
        int row = Math.min(ROW_COUNT - 1, (int) (y / (height / ROW_COUNT)));
        return page * COL_COUNT * ROW_COUNT + row * COL_COUNT + col;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // the dragged tile is drawn last, above the others
        if (draggedIndex < 0 || draggedIndex >= childCount) {
            return i;
        }
        // Example with 5 children and index 1 dragged: drawing order 0, 2, 3, 4, 1.
        if (i == childCount - 1) {
            return draggedIndex;
        }
        return i >= draggedIndex ? i + 1 : i;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Scroll range runs from 0 to the left edge of the last page.
        if (direction < 0) {
            return getScrollX() > 0;
        }
        return getScrollX() < (getPageCnt() - 1) * getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // tiles take no touches of their own: taps, drags and swipes are all handled here
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A new touch stops a running snap where it is.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            downX = lastX = x;
            downY = y;
            isScrolling = false;
            isMoved = false;
            // Converts to content coordinates so that tiles on later pages are hit.
            int slot = slotAt(x + getScrollX(), y);
            touchedIndex = (slot >= 0 && slot < getChildCount()) ? slot : -1;
            if (touchedIndex >= 0) {
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
            }
            return true;

        case MotionEvent.ACTION_MOVE:
            if (draggedIndex >= 0) {
                dragX = (int) x + getScrollX();
                dragY = (int) y;
                int target = slotAt(dragX, dragY);
                if (target >= 0) {
                    // A hover past the last tile clamps to the last index, so dropping onto an
                    // empty slot moves the tile to the end.
                    hoverIndex = Math.min(target, getChildCount() - 1);
                }
                // holding the tile at the left or right edge turns the page
                if (scroller.isFinished()) {
                    // Edge zones are the outer 10% of the width. Turning only when no snap runs
                    // gives one page per SNAP_DURATION of hold.
                    if (x > getWidth() * 0.9f && currentPage < getPageCnt() - 1) {
                        snapToPage(currentPage + 1);
                    } else if (x < getWidth() * 0.1f && currentPage > 0) {
                        snapToPage(currentPage - 1);
                    }
                }
                // Relayout moves the dragged tile and shifts the tiles around the hover slot.
                requestLayout();
                return true;
            }
            float dx = x - downX;
            // First slop movement cancels the long press and, through isMoved, the tap.
            if (!isMoved && (Math.abs(dx) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                isMoved = true;
                removeCallbacks(longPressRunnable);
            }
            if (!isScrolling && Math.abs(dx) > touchSlop) {
                isScrolling = true;
                // A finger moving right scrolls toward earlier pages (direction -1). The parent
                // may intercept only if the grid cannot scroll further that way, for example a
                // right swipe on page 0.
                getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(dx > 0 ? -1 : 1));
            }
            if (isScrolling) {
                int maxScroll = (getPageCnt() - 1) * getWidth();
                // Scrolls by the step since the last move, clamped to the page range.
                int newScroll = (int) Math.max(0, Math.min(maxScroll, getScrollX() + (lastX - x)));
                scrollTo(newScroll, 0);
            }
            lastX = x;
            return true;

        case MotionEvent.ACTION_UP:
            removeCallbacks(longPressRunnable);
            if (draggedIndex >= 0) {
                drop();
            } else if (isScrolling) {
                float moved = x - downX;
                int page = currentPage;
                // A quarter-width swipe changes page. With width 1080, moving -300 passes -270, so
                // page + 1; snapToPage clamps the result.
                if (moved < -getWidth() / 4f) {
                    page++;
                } else if (moved > getWidth() / 4f) {
                    page--;
                }
                snapToPage(page);
            } else if (!isMoved && touchedIndex >= 0 && onItemClickListener != null) {
                playSoundEffect(android.view.SoundEffectConstants.CLICK);
                onItemClickListener.onItemClick(null, getChildAt(touchedIndex), touchedIndex, touchedIndex);
            }
            touchedIndex = -1;
            isScrolling = false;
            return true;

        case MotionEvent.ACTION_CANCEL:
            removeCallbacks(longPressRunnable);
            if (draggedIndex >= 0) {
                // Dropping back onto its own index means no move is reported.
                hoverIndex = draggedIndex;
                drop();
            } else {
                // Returns a half-swiped strip to the current page.
                snapToPage(currentPage);
            }
            touchedIndex = -1;
            isScrolling = false;
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Puts the dragged tile at the hover slot and reports the move.
     */
    private void drop() {
        int oldIndex = draggedIndex;
        int newIndex = hoverIndex < 0 ? oldIndex : hoverIndex;
        View child = getChildAt(oldIndex);
        child.setScaleX(1f);
        child.setScaleY(1f);
        child.setAlpha(1f);
        draggedIndex = -1;
        hoverIndex = -1;
        if (oldIndex != newIndex) {
            // Removing first shifts the later indices down. So moving 2 to 5 inserts after the
            // tiles laid out at 2 to 4, matching the preview.
            removeViewAt(oldIndex);
            addView(child, newIndex);
            if (onRearrangeListener != null) {
                onRearrangeListener.onRearrange(oldIndex, newIndex);
            }
        }
        requestLayout();
        invalidate();
    }

    private void snapToPage(int page) {
        // Clamps to 0 through pageCount - 1; the animation runs from the current scroll, wherever
        // the finger left it.
        page = Math.max(0, Math.min(getPageCnt() - 1, page));
        currentPage = page;
        int dx = page * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame advances the scroll until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyIndicator();
    }

    private void notifyIndicator() {
        if (getWidth() > 0 && GameFolderMyGameFragment.pageIndicatorView != null) {
            // Fractional page: scrollX 1620 with width 1080 gives 1.5.
            GameFolderMyGameFragment.pageIndicatorView.notifyChangedWindow(getScrollX() / (float) getWidth());
        }
    }
}
