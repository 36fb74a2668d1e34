/*
 * Single-method callback interface whose method a receives an l instance.
 */
package com.scwang.smartrefresh.layout.f;

import com.scwang.smartrefresh.layout.a.l;

public interface b {
    void a(l refreshLayout);
}
