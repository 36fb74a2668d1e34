/*
 * Implements c with every method body left empty, so a subclass overrides only the callbacks it
 * needs and the rest do nothing. The a(l) and a_(l) overrides must come from e, since neither c
 * nor f declares them.
 */
package com.scwang.smartrefresh.layout.f;

import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.l;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * 刷新事件监听接口适配器
 * 针对有选择需要实现部分需求而实现的空类
 */

public class g implements c{
    @Override
    public void a(h header, float fraction, int extendHeight,int startAnimExtendHeight, int headHeight) {}
    @Override
    public void b(h header, float fraction, int offset,int startAnimOffset, int refreshHeight) {}
    @Override
    public void a(h header, int headHeight, int refreshHeight) {}
    @Override
    public void a(h header, boolean success) {}

    @Override
    public void a(i footer, float fraction, int extendHeight,int startAnimOffset, int footerHeight) {}
    @Override
    public void b(i footer, float fraction, int offset,int footerHeight, int startAnimOffset) {}
    @Override
    public void a(i footer, int footerHeight, int startAnimOffset) {}
    @Override
    public void a(i footer, boolean success) {}


    @Override
    public void a(l refreshLayout) {}
    @Override
    public void a(l refreshLayout, RefreshState oldState, RefreshState newState) {}
    @Override
    public void a_(l refreshLayout) {}

    /**
     * The last int is the one c names refreshHeight; only the parameter names differ, because
     * overriding matches by type and order.
     */
    @Override
    public void b(h header, int headHeight, int startAnimOffset) {}
    @Override
    public void b(i footer, int footerHeight, int startAnimOffset) {}
}
