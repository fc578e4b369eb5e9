/*
 * Blends two packed 32-bit ARGB colours. Each is split into four 8-bit channels, and each channel
 * is interpolated linearly by fraction.
 */
package com.teltenor.animation;

public class ArgbEvaluator implements TypeEvaluator {

    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each channel is start + (int)(fraction × difference), shifted back into place. For
        // example, 0xFF000000 to 0xFFFFFFFF at 0.5 gives 127 for each of R, G and B, which is
        // 0xFF7F7F7F.
        return (int)((startA + (int)(fraction * (endA - startA))) << 24) |
                (int)((startR + (int)(fraction * (endR - startR))) << 16) | 
                (int)((startG + (int)(fraction * (endG - startG))) << 8) | 
                (int)((startB + (int)(fraction * (endB - startB))));

    }
}
