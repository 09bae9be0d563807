package com.valdenix.ai.library.http.exception

/**
 * A response whose code is not the success code; msg is the server's message.
 */
class ApiException(val code: Int, val msg: String?) : RuntimeException(msg)
