// Stand-in for Minecraft's PoseStack, which can't be had here.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of 2D transforms (a scale, then an offset); z is ignored. */
public class PoseStack {

    private final Deque<float[]> saved = new ArrayDeque<>();
    private float[] top = {1f, 1f, 0f, 0f}; // scale x, scale y, offset x, offset y

    public void pushPose() { saved.push(top.clone()); }

    public void popPose() { top = saved.pop(); }

    public void translate(float x, float y, float z) {
        top[2] += x * top[0];
        top[3] += y * top[1];
    }

    public void scale(float x, float y, float z) {
        top[0] *= x;
        top[1] *= y;
    }

    /** Where the point (x, y) lands on the screen. */
    public int x(float x) { return Math.round(top[2] + x * top[0]); }

    public int y(float y) { return Math.round(top[3] + y * top[1]); }

    /** A width or height after the scale. */
    public int width(float w) { return Math.round(w * top[0]); }

    public int height(float h) { return Math.round(h * top[1]); }
}
