/*
 * Stand-in for SmartRefreshLayout (not served): what a refresh listener may ask of the layout.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    boolean isRefreshing();

    RefreshLayout finishRefresh();
}
