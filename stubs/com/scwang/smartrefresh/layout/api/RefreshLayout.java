/*
 * Small replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which is not
 * served: only the members the app calls.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A layout that can be pulled down to refresh.
 */
public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    boolean isRefreshing();

    RefreshLayout finishRefresh();
}
