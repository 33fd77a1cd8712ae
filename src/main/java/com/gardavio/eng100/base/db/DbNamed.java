/*
 * A type that exposes the string name used for it in SQL; DBTable implements it.
 */
package com.gardavio.eng100.base.db;

public interface DbNamed {
    String value();
}
