/*
 * Declares an empty class with no fields or methods.
 */
package com.gardavio.eng100.word.data;

public class AssertsSQLite {
}
