package com.valdenix.ai.library.event

/**
 * 自动登录
 */
class AutoLoginEvent
