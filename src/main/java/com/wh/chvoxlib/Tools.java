/*
 * Declares an empty final class; it has no fields or methods.
 */
package com.wh.chvoxlib;

public final class Tools {
}
