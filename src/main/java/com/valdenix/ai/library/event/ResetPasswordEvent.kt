package com.valdenix.ai.library.event

/**
 * 需要重置密码
 */
class ResetPasswordEvent
