/*
 * Stand-in for SQLCipher's SQLiteDatabaseHook, the callbacks around keying a database. The
 * stand-in applies no key, so it calls neither. See README, "Stand-ins".
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
