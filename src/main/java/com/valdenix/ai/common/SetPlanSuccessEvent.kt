package com.valdenix.ai.common

/**
 * 学习计划设置或删除成功
 */
class SetPlanSuccessEvent
