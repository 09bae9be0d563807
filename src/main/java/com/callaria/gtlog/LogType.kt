/*
 * Names the two log kinds, exception and user, as plain constants.
 */
package com.callaria.gtlog

enum class LogType {
    EXCEPTION,
    USER
}
