/*
 * Declares RxUtil as a singleton object that has no members.
 */
package com.valdenix.ai.library.utils

object RxUtil {
}
