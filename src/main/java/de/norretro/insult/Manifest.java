/*
 * Exposes the C2D_MESSAGE permission name as a compile-time string constant.
 */
package de.norretro.insult;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="org.sampledev.compliment.permission.C2D_MESSAGE";
    }
}
