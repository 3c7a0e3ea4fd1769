/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.melvinex.liveweather;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.melvinex.liveweather.permission.C2D_MESSAGE";
    }
}
