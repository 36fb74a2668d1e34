/*
 * Callback that receives an l together with its old and new RefreshState.
 */
package com.scwang.smartrefresh.layout.f;

import com.scwang.smartrefresh.layout.a.l;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface f {
    void a(l refreshLayout, RefreshState oldState, RefreshState newState);
}
