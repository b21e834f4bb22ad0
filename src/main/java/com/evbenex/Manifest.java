/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package com.evbenex;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.evbenex.permission.C2D_MESSAGE";
    }
}
