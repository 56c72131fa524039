/*
 * Stand-in for Beloo's ChipsLayoutManager (com.beloo.widget:ChipsLayoutManager), which no registry
 * serves. A RecyclerView layout manager that lays the items out in rows, left to right, starting a
 * new row when the next item does not fit, each item
 * centred vertically in its row; the rows scroll vertically. STRATEGY_CENTER centres each row.
 */
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ChipsLayoutManager extends RecyclerView.LayoutManager {
    public static final int STRATEGY_DEFAULT = 1;
    public static final int STRATEGY_CENTER = 5;

    private final int mRowStrategy;
    private int mScrollY;
    private int mContentHeight;

    private ChipsLayoutManager(Builder builder) {
        mRowStrategy = builder.mRowStrategy;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private int mRowStrategy = STRATEGY_DEFAULT;

        Builder() {
        }

        public Builder setRowStrategy(int rowStrategy) {
            mRowStrategy = rowStrategy;
            return this;
        }

        public ChipsLayoutManager build() {
            return new ChipsLayoutManager(this);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int available = getWidth() - getPaddingRight() - left;
        int top = getPaddingTop() - mScrollY;
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int rowHeight = 0;
        // Every item is bound and laid out on each pass, even far off screen, unlike the library,
        // which recycles views outside the visible area; a long list keeps one view per item.
        for (int position = 0; position < state.getItemCount(); position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = width(view);
            if (!row.isEmpty() && (rowWidth + width > available)) {
                layoutRow(row, left + offsetInRow(available, rowWidth), top, rowHeight);
                top += rowHeight;
                row.clear();
                rowWidth = 0;
                rowHeight = 0;
            }
            row.add(view);
            rowWidth += width;
            rowHeight = Math.max(rowHeight, height(view));
        }
        layoutRow(row, left + offsetInRow(available, rowWidth), top, rowHeight);
        top += rowHeight;
        mContentHeight = top + mScrollY + getPaddingBottom();
        int maxScroll = maxScroll();
        if (mScrollY > maxScroll) {
            offsetChildrenVertical(mScrollY - maxScroll);
            mScrollY = maxScroll;
        }
    }

    /** The adapter position of the first item that shows, or RecyclerView.NO_POSITION. */
    public int findFirstVisibleItemPosition() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getDecoratedBottom(child) > 0 && getDecoratedTop(child) < getHeight()) {
                return getPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int scrollY = Math.max(0, Math.min(maxScroll(), mScrollY + dy));
        int consumed = scrollY - mScrollY;
        offsetChildrenVertical(-consumed);
        mScrollY = scrollY;
        return consumed;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScrollY;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mContentHeight;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    private int maxScroll() {
        return Math.max(0, mContentHeight - getHeight());
    }

    private int offsetInRow(int available, int rowWidth) {
        // Any strategy other than STRATEGY_CENTER starts each row at the left padding, so the
        // library's fill strategies do not stretch items or gaps here.
        return mRowStrategy == STRATEGY_CENTER ? Math.max(0, (available - rowWidth) / 2) : 0;
    }

    private void layoutRow(List<View> row, int x, int top, int rowHeight) {
        for (View view : row) {
            int width = width(view);
            int height = height(view);
            int childTop = top + (rowHeight - height) / 2;
            layoutDecoratedWithMargins(view, x, childTop, x + width, childTop + height);
            x += width;
        }
    }

    private int width(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    private int height(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }
}
