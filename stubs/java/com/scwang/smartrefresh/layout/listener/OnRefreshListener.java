package com.scwang.smartrefresh.layout.f;

import com.scwang.smartrefresh.layout.a.l;

public interface d {
    /**
     * The name a_ keeps this apart from a(l), since g implements both.
     */
    void a_(l refreshLayout);
}
