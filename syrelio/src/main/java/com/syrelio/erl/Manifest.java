/*
 * Holds permission name strings; C2D_MESSAGE's value begins with the same text as
 * PERMISSION_PREFIX.
 */
package com.syrelio.erl;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.syrelio.erl.permission.C2D_MESSAGE";
        public static String PERMISSION_PREFIX = "com.syrelio.erl.permission.";
    }
}
