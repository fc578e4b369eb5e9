/*
 * Unchecked exception that carries only a message string.
 */
package com.teltenor.animation.util;

public class NoSuchPropertyException extends RuntimeException {

    public NoSuchPropertyException(String s) {
        super(s);
    }

}
