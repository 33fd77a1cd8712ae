// Stand-in for SQLCipher for Android (net.sqlcipher, native-only: loadLibs needs its .so): the
// cursor type its queries return; it is a plain android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
