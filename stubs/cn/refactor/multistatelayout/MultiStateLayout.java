// Stand-in for the multistatelayout library (cn.refactor.multistatelayout), which is not served here.
package cn.refactor.multistatelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout showing one state at a time: 0 content (the children declared in XML), 1 empty,
 * 2 loading, 3 error, 4 network error. The view of each non-content state is inflated from its
 * layout attribute (msl_emptyView, msl_loadingView, msl_errorView, msl_networkErrorView) the
 * first time that state is set; a state without a layout shows nothing.
 */
public class MultiStateLayout extends FrameLayout {

    private final int[] stateLayouts = new int[5];
    private final SparseArray<View> stateViews = new SparseArray<>();
    private int state = 0;
    private OnStateViewCreatedListener onStateViewCreatedListener;

    public MultiStateLayout(Context context) {
        this(context, null);
    }

    public MultiStateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateLayout, defStyleAttr, 0);
        try {
            stateLayouts[1] = a.getResourceId(R.styleable.MultiStateLayout_msl_emptyView, 0);
            stateLayouts[2] = a.getResourceId(R.styleable.MultiStateLayout_msl_loadingView, 0);
            stateLayouts[3] = a.getResourceId(R.styleable.MultiStateLayout_msl_errorView, 0);
            stateLayouts[4] = a.getResourceId(R.styleable.MultiStateLayout_msl_networkErrorView, 0);
        } finally {
            a.recycle();
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        if (state < 0 || state >= stateLayouts.length) {
            throw new IllegalArgumentException("Unknown state " + state);
        }
        this.state = state;
        View shown = state == 0 ? null : stateView(state);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isStateView = stateViews.indexOfValue(child) >= 0;
            boolean visible = isStateView ? child == shown : state == 0;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** The error (state 3) view; null until that state has been shown. */
    public View getErrorView() {
        return stateViews.get(3);
    }

    public void setOnStateViewCreatedListener(OnStateViewCreatedListener listener) {
        this.onStateViewCreatedListener = listener;
    }

    private View stateView(int state) {
        View view = stateViews.get(state);
        if (view == null && stateLayouts[state] != 0) {
            view = LayoutInflater.from(getContext()).inflate(stateLayouts[state], this, false);
            stateViews.put(state, view);
            addView(view);
            if (onStateViewCreatedListener != null) {
                onStateViewCreatedListener.onViewCreated(view, state);
            }
        }
        return view;
    }
}
