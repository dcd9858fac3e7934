// Stand-in for the multistatelayout library (cn.refactor.multistatelayout), which is not served here.
package cn.refactor.multistatelayout;

import android.view.View;

/**
 * Told once for each state view, right after MultiStateLayout inflates it.
 */
public interface OnStateViewCreatedListener {
    void onViewCreated(View view, int state);
}
