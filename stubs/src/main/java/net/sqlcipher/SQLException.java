/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException: SQLCipher's AAR carries only native
 * libraries for Android devices, which don't load on the JVM. See README, "Stand-ins".
 */
package net.sqlcipher;

public class SQLException extends android.database.SQLException {

    public SQLException(String message) {
        super(message);
    }
}
