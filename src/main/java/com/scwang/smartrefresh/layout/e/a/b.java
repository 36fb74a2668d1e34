/*
 * Drawable that fills a list of Path objects, each in its own colour, and resizes them when its
 * bounds change size. a(String...) keeps the strings and the Path that a.a returns for each. a()
 * then measures their joint bounds into the offset f, g and size d, e, records the first size as
 * the reference h, i, and sizes the bounds to match. Drawing goes straight to the canvas at full
 * alpha; at lower alpha it goes through the cached bitmap n.
 */
package com.scwang.smartrefresh.layout.e.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过Path绘制的Drawable
 */
public class b extends Drawable {

    /**
     * Shared by all instances as scratch space for measuring paths; k spans the whole int range,
     * so setPath clips nothing.
     */
    protected static final Region j = new Region();
    protected static final Region k = new Region(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);

    // 路径区域的宽高
    protected int d = 1;
    protected int e = 1;
    // 路径区域的左上偏移
    protected int f = 0;
    protected int g = 0;
    // 原始路径的宽高，用于缩放
    protected int h;
    protected int i;

    protected Paint a_3;
    // 当前绘制的路径
    protected List<Path> b;
    // 原始路径
    protected List<Path> l;
    // 原始路径字符串
    protected List<String> m;
    // 各路径的颜色
    protected List<Integer> c;

    // 缓存位图是否需要重新绘制
    private boolean o;
    private Bitmap n;

    public b() {
        a_3 = new Paint();
        a_3.setColor(0xff11bbff);
        a_3.setStyle(Paint.Style.FILL);
        a_3.setAntiAlias(true);
    }


    /**
     * If b is null or empty, the offset and size all become 0. Example: paths bounded by
     * (10,20)-(110,70) and (0,30)-(50,90) give f = 0, g = 20, d = 110 and e = 70.
     */
    protected void a() {
        Integer top = null;
        Integer left = null;
        Integer right = null;
        Integer bottom = null;
        if (b != null) {
            for (Path path : b) {
                j.setPath(path, k);
                Rect bounds = j.getBounds();
                top = Math.min(top == null ? bounds.top : top, bounds.top);
                left = Math.min(left == null ? bounds.left : left, bounds.left);
                right = Math.max(right == null ? bounds.right : right, bounds.right);
                bottom = Math.max(bottom == null ? bounds.bottom : bottom, bounds.bottom);
            }
        }
        f = left == null ? 0 : left;
        g = top == null ? 0 : top;
        d = right == null ? 0 : right - f;
        e = bottom == null ? 0 : bottom - g;

        // The reference size is taken only on the first measure after a(String...) zeroes it, so
        // later rescales stay relative to the original paths.
        if (h == 0) h = d;
        if (i == 0) i = e;
        Rect bounds = getBounds();
        // super.setBounds avoids re-entering the scaling override; left and top stay, while width
        // and height become d and e.
        super.setBounds(bounds.left, bounds.top, bounds.left + d, bounds.top + e);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Rescale only when source paths exist and the size differs. With a reference of 110x70,
        // setBounds(0, 0, 220, 140) passes factors 2.0 and 2.0; the requested left and top are not
        // applied, because a() keeps the current ones.
        if (l != null && l.size() > 0 && (width != d || height != e)) {
            b = a.a(width * 1f / h, height * 1f / i, l, m);
            a();
        } else {
            super.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void a(String... pathData) {
        // b and l start out as the same list, so the original paths are drawn until a rescale
        // replaces b.
        h = i = 0;
        m = new ArrayList<>();
        b = l = new ArrayList<>();
        for (String data : pathData) {
            m.add(data);
            l.add(a.a(data));
        }
        a();
    }

    /**
     * The i-th colour paints the i-th path, and paths past the end keep the paint's last colour:
     * with colours red and blue over three paths, the third is drawn blue.
     */
    public void a(int... colorsIntArray){
        c = new ArrayList<>();
        for(int i = 0;i < colorsIntArray.length;i++){
            c.add(colorsIntArray[i]);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Rect bounds = getBounds();
        int w = bounds.width();
        int h = bounds.height();
        // The translation places the top-left of the path area at the top-left of the bounds.
        if (a_3.getAlpha() == 255) {
            canvas.save();
            canvas.translate(bounds.left - f, bounds.top - g);
            if (b != null) {
                for (int i = 0; i < b.size(); i++) {
                    if (c != null && i < c.size()) {
                        a_3.setColor(c.get(i));
                    }
                    canvas.drawPath(b.get(i), a_3);
                }
                // setColor also sets alpha from each colour, so alpha is reset to 255 to keep the
                // next draw on this branch.
                a_3.setAlpha(255);
            }
            canvas.restore();
        } else {
            // b(w, h) allocates n only when it is missing or the wrong size, and only then are the
            // paths redrawn into it; the paint's alpha applies to the composited image.
            b(w, h);
            if (!e()) {
                a(w, h);
                f();
            }
            canvas.drawBitmap(n, bounds.left, bounds.top, a_3);
        }

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        a_3.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        a_3.setColorFilter(cf);
    }

    public int b() {
        return getBounds().width();
    }

    public int c() {
        return getBounds().height();
    }

    /**
     * Scales all four edges so the width becomes the argument: bounds (0,0,110,70) with a(220)
     * become (0,0,220,140). b(int) does the same by height; the current width or height must be
     * nonzero.
     */
    public void a(int width) {
        Rect bounds = getBounds();
        float scale = width * 1.0f / bounds.width();
        setBounds(
                (int) (bounds.left * scale),
                (int) (bounds.top * scale),
                (int) (bounds.right * scale),
                (int) (bounds.bottom * scale)
        );
    }

    public void b(int height) {
        Rect bounds = getBounds();
        float scale = height * 1.0f / bounds.height();
        setBounds(
                (int) (bounds.left * scale),
                (int) (bounds.top * scale),
                (int) (bounds.right * scale),
                (int) (bounds.bottom * scale)
        );
    }

    public Paint d() {
        return a_3;
    }

    /**
     * Both arguments are ignored, and n must already exist, which draw ensures by calling b(w, h)
     * first.
     */
    public void a(int width,int height){
        n.eraseColor(0);
        a(new Canvas(n));
    }

    private void a(Canvas canvas){
        canvas.translate(-f, -g);
        if (b != null) {
            for (int i = 0; i < b.size(); i++) {
                if (c != null && i < c.size()) {
                    a_3.setColor(c.get(i));
                }
                canvas.drawPath(b.get(i), a_3);
            }
        }
    }

    public void b(int width,int height){
        // The null test short-circuits, so c(width, height) reads n only once it exists.
        if(n == null || !c(width,height)) {
            n = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            o = true;
        }
    }

    public boolean c(int width,int height){
        return width == n.getWidth() && height == n.getHeight();
    }

    public boolean e(){
        return !o;
    }

    public void f(){
        o = false;
    }

}
