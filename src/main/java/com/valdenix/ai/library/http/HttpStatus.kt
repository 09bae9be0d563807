/*
 * Groups the response status codes as compile-time constants, so callers compare against names
 * instead of bare numbers.
 */
package com.valdenix.ai.library.http

object HttpStatus {
    const val SUCCESS = 0                  // 成功
    const val SUCCESS_CODE_109 = 109       // 成功
    const val MESSAGE_CONTINUE = 111       // 继续处理,进入下一步处理
    const val TOKEN_EXPIRED = 401          // token过期
    const val TOKEN_INVALID = 403          // token无效
}
