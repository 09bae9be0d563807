/*
 * Runtime exception built from either a cause or a message; only the message constructor fills
 * msg.
 */
package com.valdenix.ai.library.http.exception

class NoNetworkException : RuntimeException {
    var msg: String? = null
    constructor(throwable: Throwable) : super(throwable) {}
    constructor(msg:String):super(Throwable(msg)){
        this.msg=msg
    }
}
