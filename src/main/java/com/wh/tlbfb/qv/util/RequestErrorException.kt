/*
 * Throwable subclass carrying a nullable message and optional cause.
 */
package com.wh.tlbfb.qv.util

/**
 * JvmOverloads adds a message-only constructor for Java; Exception catches miss it.
 */
class RequestErrorException @JvmOverloads constructor(message: String?, cause: Throwable? = null) :
    Throwable(message, cause) {
}
