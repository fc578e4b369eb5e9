package com.teltenor.animation;

/**
 * Implemented by FloatEvaluator for numbers and, without a type argument, by ArgbEvaluator for
 * packed colour ints.
 */
public interface TypeEvaluator<T> {

    /**
     * This function returns the result of linearly interpolating the start and end values, with
     * <code>fraction</code> representing the proportion between the start and end values. 
     * 
     * @param fraction The fraction from the starting to the ending values
     * @param startValue The start value.
     * @param endValue The end value.
     * @return A linear interpolation between the start and end values, given the
     *         <code>fraction</code> parameter.
     */
    T evaluate(float fraction, T startValue, T endValue);
}
