package com.valdenix.ai.common

/**
 * 自建词库列表需要刷新
 */
class RefreshSelfBuildDictionaryListEvent
