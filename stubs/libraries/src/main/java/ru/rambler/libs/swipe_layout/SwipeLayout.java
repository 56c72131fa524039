/*
 * Stand-in for Rambler's SwipeLayout (ru.rambler.android:swipe-layout), which no registry serves.
 * A row that the user drags sideways to reveal its side views. The side of each child comes from
 * its android:layout_gravity: left (or start) and right (or end) children lie beyond the row's
 * edges, and the child without a side fills the row. The offset moves all of them: a negative
 * offset reveals the right view, a positive one the left view. Released halfway or more, the row
 * settles with the side view fully shown (the clamp); else it returns to 0.
 */
package ru.rambler.libs.swipe_layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class SwipeLayout extends ViewGroup {

    public interface OnSwipeListener {
        void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight);

        void onSwipeClampReached(SwipeLayout swipeLayout, boolean moveToRight);

        /**
         * This stub never calls onLeftStickyEdge or onRightStickyEdge, unlike the library, which
         * calls them when a swipe reaches a sticky edge.
         */
        void onLeftStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);

        void onRightStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);
    }

    private static final long SETTLE_DURATION_MILLIS = 200;

    private final int mTouchSlop;
    private OnSwipeListener mSwipeListener;
    private int mOffset;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener swipeListener) {
        mSwipeListener = swipeListener;
    }

    public int getOffset() {
        return mOffset;
    }

    /**
     * Moves the row at once, with no callback.
     */
    public void setOffset(int offset) {
        cancelAnimation();
        moveTo(offset);
    }

    public void reset() {
        mDragging = false;
        setOffset(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                    lp.height == LayoutParams.MATCH_PARENT ? LayoutParams.WRAP_CONTENT : lp.height);
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width), childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
            if (side(child) == 0) {
                width = Math.max(width, child.getMeasuredWidth());
            }
        }
        int measuredWidth = resolveSize(width, widthMeasureSpec);
        int measuredHeight = resolveSize(height, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int side = side(child);
            int left = side < 0 ? mOffset - childWidth : side > 0 ? width + mOffset : mOffset;
            child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handleTouch(event, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event, true);
    }

    private boolean handleTouch(MotionEvent event, boolean own) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelAnimation();
                mDownX = event.getX();
                mDownY = event.getY();
                mLastX = mDownX;
                mDragging = false;
                return own;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                if (!mDragging) {
                    float dx = x - mDownX;
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                        beginSwipe(dx > 0);
                        mLastX = x;
                    }
                    return mDragging;
                }
                int offset = clamp(mOffset + Math.round(x - mLastX));
                mLastX = x;
                moveAndNotify(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragged = mDragging;
                if (mDragging) {
                    mDragging = false;
                    settle();
                }
                return dragged || own;
            default:
                return mDragging;
        }
    }

    private void beginSwipe(boolean moveToRight) {
        mDragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (mSwipeListener != null) {
            mSwipeListener.onBeginSwipe(this, moveToRight);
        }
    }

    private void settle() {
        int target = 0;
        if (mOffset < 0 && -mOffset * 2 >= sideWidth(1)) {
            target = -sideWidth(1);
        } else if (mOffset > 0 && mOffset * 2 >= sideWidth(-1)) {
            target = sideWidth(-1);
        }
        if (target == mOffset) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(SETTLE_DURATION_MILLIS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveAndNotify((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * Moves the row and tells the listener when a side view becomes fully shown.
     */
    private void moveAndNotify(int offset) {
        int old = mOffset;
        moveTo(offset);
        if (mSwipeListener == null || offset == old) {
            return;
        }
        if ((offset < 0 && offset == -sideWidth(1)) || (offset > 0 && offset == sideWidth(-1))) {
            mSwipeListener.onSwipeClampReached(this, offset > old);
        }
    }

    private void moveTo(int offset) {
        int delta = offset - mOffset;
        mOffset = offset;
        if (delta != 0) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(delta);
            }
            invalidate();
        }
    }

    private int clamp(int offset) {
        return Math.max(-sideWidth(1), Math.min(sideWidth(-1), offset));
    }

    /**
     * The width of the side view on the given side (-1 left, 1 right), 0 when there is none.
     */
    private int sideWidth(int side) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && side(child) == side) {
                return child.getMeasuredWidth();
            }
        }
        return 0;
    }

    private int side(View child) {
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return horizontal == Gravity.LEFT ? -1 : horizontal == Gravity.RIGHT ? 1 : 0;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        return new FrameLayout.LayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams lp) {
        return lp instanceof FrameLayout.LayoutParams;
    }
}
