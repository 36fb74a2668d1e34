/*
 * Hooks AppBarLayout offset changes inside a CoordinatorLayout to a listener of type a.
 */
package com.scwang.smartrefresh.layout.g;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.a.l;

public class d {

    /** 在CoordinatorLayout中监听AppBarLayout的滚动偏移 */
    public static void a(View rootView, k kernel, a listener) {
        // Does nothing unless rootView is a CoordinatorLayout; any Throwable, errors included, is
        // swallowed, so a failure leaves no listener attached.
        try {
            if (rootView instanceof CoordinatorLayout) {
                kernel.a().o(false);
                a((ViewGroup) rootView, kernel.a(), listener);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void a(ViewGroup vg, final l refreshLayout, final a listener) {
        // Scans only the direct children, last to first, and registers on every AppBarLayout
        // found.
        int i = vg.getChildCount() - 1;
        for (; i >= 0; i--) {
            View child = vg.getChildAt(i);
            if (child instanceof AppBarLayout) {
                ((AppBarLayout) child).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout layout, int offset) {
                        // The first flag is offset >= 0. The second needs refreshLayout.o() and
                        // the bar scrolled through its whole range: a range of 200 with an offset
                        // of -200 gives 0 <= 0.
                        listener.a(offset >= 0, refreshLayout.o() && layout.getTotalScrollRange() + offset <= 0);
                    }
                });
            }
        }
    }
}
