package com.valdenix.ai.common

/**
 * 自建词库单词列表需要刷新
 */
class RefreshSelfBuildWordsListEvent
