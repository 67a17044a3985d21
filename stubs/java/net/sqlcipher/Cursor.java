// Stand-in for SQLCipher's net.sqlcipher.Cursor (the native SQLCipher library cannot load on this host); greenDAO's EncryptedDatabase hands it on as an android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
