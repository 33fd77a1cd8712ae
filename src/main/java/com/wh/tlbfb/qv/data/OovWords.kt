/*
 * Declares an empty class with no fields, constructor parameters or members.
 */
package com.wh.tlbfb.qv.data

class OovWords
