/*
 * Holds this app's cloud-to-device messaging permission name as a constant.
 */
package com.alnetro.fishing3d;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.alnetro.fishing3d.permission.C2D_MESSAGE";
    }
}
