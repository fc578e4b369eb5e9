/*
 * Holds the custom JPUSH_MESSAGE permission name as a compile-time string constant.
 */
package com.bradavo.mall.ui;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.bradavo.mall.ui.permission.JPUSH_MESSAGE";
    }
}
