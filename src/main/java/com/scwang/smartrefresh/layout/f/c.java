/*
 * Groups the callbacks of e and f and adds overloads of a and b for header h and footer i objects.
 * Parameter order differs between the two b overloads: header b ends with startAnimOffset then
 * refreshHeight, while footer b ends with footerHeight then startAnimOffset.
 */
package com.scwang.smartrefresh.layout.f;

import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.a.i;

public interface c extends e,f{

    void a(h header,float fraction, int extendHeight,int startAnimExtendHeight,int headHeight);
    void b(h header,float fraction, int offset,int startAnimOffset,int refreshHeight);
    void a(h header, int headHeight, int refreshHeight);
    void a(h header, boolean success);

    void a(i footer,float fraction, int extendHeight,int startAnimOffset,int footerHeight);
    void b(i footer,float fraction, int offset,int footerHeight,int startAnimOffset);
    void a(i footer, int footerHeight, int startAnimOffset);
    void a(i footer, boolean success);

    void b(h header, int headHeight, int refreshHeight);
    void b(i footer, int footerHeight, int startAnimOffset);
}
