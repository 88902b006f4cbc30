package kr.dorlatra.encoreseoul2014;

/**
 * Contains strings used in the AndroidManifest.xml file, so they can also be referenced from code.
 */
public final class Manifest {

    /**
     * Holds the app's own C2D_MESSAGE permission name, prefixed with the package name.
     */
    public static final class permission {

        public static final String C2D_MESSAGE = "kr.dorlatra.encoreseoul2014.permission.C2D_MESSAGE";
    }
}
