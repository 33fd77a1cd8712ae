/*
 * Carries the server failure message used by request's error path.
 */
package com.wh.tlbfb.question.util

class RequestErrorException @JvmOverloads constructor(
        message: String?, cause: Throwable? = null
) : Throwable(message, cause)
