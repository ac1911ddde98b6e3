/*
 * Holds one permission name constant, reachable as Manifest.permission.C2D_MESSAGE.
 */
package drarevio.vaizproduction.com.drarevio;

public final class Manifest {
    public static final class permission {
		public static final String C2D_MESSAGE = "com.bestapp02.ringtone.permission.C2D_MESSAGE";
	}
}
