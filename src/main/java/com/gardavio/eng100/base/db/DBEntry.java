/*
 * Declares one method, value(), which returns the string a database entry stands for.
 */
package com.gardavio.eng100.base.db;

public interface DBEntry {

    String value();
}
