package com.solrora.a500pxdownloader.ui.greedolayout;

import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.greedo.ItemSize;
import app.ui.greedo.RowCalculator;

/**
 * Lays items out in rows whose item sizes come from RowCalculator, reusing attached views while
 * scrolling.
 */
public class GreedoLayoutManager extends RecyclerView.LayoutManager {
    public enum Direction {
        NONE,
        UP,
        DOWN
    }

    public RowCalculator rowCalculator;

    public int firstVisibleRow; // row index of the first visible row on screen
    public int firstVisiblePosition;     // adapter position of the first visible item
    public boolean skipNextOffset; // if true, the next layout starts at offset 0
    /**
     * rowNum is at least 1 when compared, so -1 never matches and no row limit applies.
     */
    public int maxRows = -1; // max number of rows to display; includes partially displayed rows
    /**
     * -1 means no deferred scroll is waiting.
     */
    public int pendingPosition = -1;

    public GreedoLayoutManager(final RowCalculator.AspectRatioProvider aspectRatioProvider) {
        rowCalculator = new RowCalculator(aspectRatioProvider);
    }

    @Override public void scrollToPosition(final int position) {
        if (position >= getItemCount()) {
            Log.w("GreedoLayoutManager",
                    String.format("Cannot scroll to %d, item count is %d", position, getItemCount()));
            return;
        }

        // Defer until a layout pass has set the content width.
        if (rowCalculator.contentWidth <= 0) {
            pendingPosition = position;
            return;
        }

        // Forces the next layout to put the anchor row at top 0 instead of keeping the current
        // child offset.
        skipNextOffset = true;

        // Use arithmetic to figure out where the item would have been placed.
        firstVisibleRow = rowCalculator.getRowIndex(position);
        firstVisiblePosition = rowCalculator.getRowStart(firstVisibleRow);

        requestLayout();
    }

    /**
     * @return The full available height for this RecyclerView
     */
    public final int getAvailableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public final ItemSize getRowItem(int position) {
        // Rows are computed lazily up to the requested position before it is read.
        if (position >= rowCalculator.items.size()) {
            rowCalculator.computeRows(position);
        }
        return rowCalculator.items.get(position);
    }

    @Override
    public void onAdapterChanged(final RecyclerView.Adapter oldAdapter,
                   final RecyclerView.Adapter newAdapter) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            removeViewAt(i);
        }
        // Sizes from the previous adapter must not be reused.
        rowCalculator.clear();
    }

    @Override public void onLayoutChildren(final RecyclerView.Recycler recycler,
                                 final RecyclerView.State state) {
        // With no items, views are only handed back and nothing is laid out.
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            return;
        }

        final int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (rowCalculator.contentWidth != contentWidth) {
            rowCalculator.contentWidth = contentWidth;
            rowCalculator.clear();
        }

        rowCalculator.clear();

        int top;
        if (getChildCount() == 0) {
            firstVisibleRow = 0;
            firstVisiblePosition = 0;
            top = 0;
        } else {
            View view = getChildAt(0);
            if (skipNextOffset) {
                top = 0;
                skipNextOffset = false;
            } else {
                // Keeps the first child's current offset so a relayout does not jump the scroll
                // position.
                top = getDecoratedTop(view);
            }
        }

        detachAndScrapAttachedViews(recycler);

        fillRows(Direction.NONE, 0, top, recycler, state);
    }


    @Override
    public int computeVerticalScrollOffset(final RecyclerView.State state) {
        final View view = getChildAt(0);
        return view != null ? Math.abs(getDecoratedTop(view)) : 0;
    }


    @Override
    public boolean canScrollVertically() {
        return true;
    }


    @Override
    public int computeVerticalScrollRange(final RecyclerView.State state) {
        final View view = getChildAt(getChildCount() - 1);
        return view == null ? 0 : getDecoratedBottom(view);
    }


    /**
     * Query for more rows and add them into this layout.
     * @return the bottom of the last child view, or 0 if there are no children.
     */
    public final int fillRows(final Direction direction, final int dy, final int top,
                         final RecyclerView.Recycler recycler,
                         final RecyclerView.State state) {

        int startRow = firstVisibleRow;
        int startPosition = rowCalculator.getRowStart(startRow);
        // Maintain a reference to all children so we can remove them once this is done.
        final SparseArray<View> reusableChildren =
                new SparseArray<View>(getChildCount());

        int left = getPaddingLeft();
        int currentTop = getPaddingTop() + top;

        if (getChildCount() != 0) {
            // When the anchor row moved, the start top is shifted by one row. For example, a first
            // child at -120 with a 300 px row moving DOWN gives 180.
            currentTop = getDecoratedTop(getChildAt(0));

            // If the first visible position has changed, adjust the offset to match.
            if (firstVisiblePosition != startPosition) {
                switch (direction) {
                    case UP:
                        currentTop -= getRowItem(firstVisiblePosition - 1).height;
                        break;
                    case DOWN:
                        currentTop += getRowItem(firstVisiblePosition).height;
                        break;
                }
            }

            for (int i = 0; i < getChildCount(); i++) {
                // Keys children by adapter position, assuming they are attached in order starting
                // at firstVisiblePosition.
                reusableChildren.put(firstVisiblePosition + i, getChildAt(i));
            }

            for (int i = 0; i < reusableChildren.size(); i++) {
                final View view = reusableChildren.valueAt(i);
                // detachView looks up the child's index and detaches it only when the index is 0
                // or more.
                detachView(view);
            }
        }

        // Now we can update indices, as we've finished calculating.
        firstVisiblePosition = startPosition;

        // Counts row wraps. With maxRows = 2 the second wrap breaks, so two rows are laid out.
        int rowNum = 0;
        int bottom = currentTop;

        int position = startPosition;

        // Work through the items until we've hit the end of the viewport or item list.
        while (position >= 0 && position < state.getItemCount()) {
            // try to recycle a view in this row matching the position.
            View view = reusableChildren.get(position);
            boolean recycled;
            if (view == null) {
                view = recycler.getViewForPosition(position);
                recycled = false;
            } else {
                recycled = true;
            }

            ItemSize itemSize = getRowItem(position);

            // Wrap to the next row when the item doesn't fit in the remaining width.
            if (left + itemSize.width > getWidth() - getPaddingLeft() - getPaddingRight()) {
                rowNum += 1;
                if (rowNum == maxRows) {
                    break;
                }
                left = getPaddingLeft();
                // The row height is taken from the last item of the finished row.
                currentTop += getRowItem(position - 1).height;
            }

            // When scrolling down, the fill goes dy px past the viewport so the scroll has content
            // to move into.
            final boolean finishedWithScroll = currentTop >= (getAvailableHeight() + dy);
            final boolean finishedInView = currentTop >= getAvailableHeight();
            boolean finished;
            switch (direction) {
                case DOWN:
                    finished = finishedWithScroll;
                    break;
                case UP:
                    finished = finishedInView;
                    break;
                default:
                    finished = finishedInView;
                    break;
            }

            if (finished) {
                break;
            }
            // A reused view keeps its old measure and layout; bottom is only advanced for new
            // views.
            if (recycled) {
                // Quick reattach, as the view is about to be put in the same position.
                attachView(view, -1);
                reusableChildren.remove(position);
            } else {
                addView(view);

                measureChildWithMargins(view, 0, 0);
                bottom = currentTop + itemSize.height;
                final int right = left + itemSize.width;

                final Rect decorInsets = new Rect(getLeftDecorationWidth(view), getTopDecorationHeight(view),
                        getRightDecorationWidth(view), getBottomDecorationHeight(view));
                view.layout(
                        left + decorInsets.left,
                        currentTop + decorInsets.top,
                        right - decorInsets.right,
                        bottom - decorInsets.bottom
                );
            }

            left += itemSize.width;
            position++;
        }


        // Children not reused in this pass go back to the recycler.
        for (int i = 0; i < reusableChildren.size(); i++) {
            recycler.recycleView(reusableChildren.valueAt(i));
        }

        // scrollVerticallyBy uses this bottom as the scroll limit after a fill.
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1).getBottom() : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        // Keep these around, as they may change.
        final View firstView = getChildAt(0);
        final View lastView = getChildAt(getChildCount() - 1);

        int maxOverscrollDistance = getAvailableHeight();

        if (dy > 0) {
            // The last item is attached once the child count plus firstVisiblePosition reaches the
            // item count.
            final boolean hasReachedLastPosition = getChildCount() + firstVisiblePosition >= getItemCount();
            if (hasReachedLastPosition) {
                // Limits scrolling to the part of the last view below the viewport. A bottom at
                // 1050 with 1000 px available allows 50, so dy 80 becomes 50.
                maxOverscrollDistance = Math.max(getDecoratedBottom(lastView) - getAvailableHeight(), 0);
            } else {
                // The first row scrolls fully out, so the anchor advances one row.
                final boolean moveToNextRow = getDecoratedBottom(firstView) - dy <= 0;
                if (moveToNextRow) {
                    firstVisibleRow++;
                    maxOverscrollDistance = fillRows(Direction.DOWN, Math.abs(dy), 0, recycler,
                            state);
                } else {
                    // we need to fill rows in order to have the correct measurement.
                    final boolean needMoreViews = getDecoratedBottom(lastView) - dy < getAvailableHeight();
                    if (needMoreViews) {
                        maxOverscrollDistance = fillRows(Direction.DOWN, Math.abs(dy), 0,
                                recycler, state);
                    }
                }
            }
        } else {
            if (firstVisibleRow == 0 && getDecoratedTop(firstView) - dy >= 0) {
                // At the first row, scrolling up stops with the first view at top 0. A top of -30
                // with dy -50 gives dy -30.
                maxOverscrollDistance = -getDecoratedTop(firstView);
            } else if (getDecoratedTop(firstView) - dy >= 0) {
                firstVisibleRow--;
                maxOverscrollDistance = fillRows(Direction.UP, Math.abs(dy) , 0,
                        recycler, state);
            } else {
                // we need to fill rows in order to have the correct measurement.
                if (getDecoratedTop(lastView) - dy > getAvailableHeight()) {
                    maxOverscrollDistance = fillRows(Direction.UP, Math.abs(dy), 0,
                            recycler, state);
                }
            }
        }
        // dy keeps its sign and is cut to the allowed distance; the clamped value is returned as
        // the amount consumed.
        if (Math.abs(dy) > maxOverscrollDistance) {
            dy = (int) Math.signum(dy) * maxOverscrollDistance;
        }

        offsetChildrenVertical(-dy);

        return dy;
    }


    @Override
    public void onLayoutCompleted(final RecyclerView.State state) {
        // Replays a scroll that arrived before the content width was known, then clears it so it
        // runs only once.
        if (pendingPosition != -1) {
            scrollToPosition(pendingPosition);
            pendingPosition = -1;
        }
    }


    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
