/*
 * Holds one permission name string as a constant that code can reference.
 */
package com.elnefen.khbstornado;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elnefen.khbstornado.permission.C2D_MESSAGE";
    }
}
