// Stand-in for com.lcodecore.tkrefreshlayout (TwinklingRefreshLayout, not served here): the
// refresh callbacks; every method is an empty default for callers to override.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    /** The user pulled down past the header height (a refresh started). */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** The user pulled up past the footer height, or auto load-more hit the bottom. */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }

    /** finishRefreshing() ended a running refresh. */
    public void onFinishRefresh() {
    }

    /** A pull-up was released before it reached the footer height. */
    public void onLoadmoreCanceled() {
    }
}
