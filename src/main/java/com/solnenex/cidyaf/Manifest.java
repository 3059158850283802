/*
 * Exposes this package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.solnenex.cidyaf;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.solnenex.cidyaf.permission.C2D_MESSAGE";
    }
}
