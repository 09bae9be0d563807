package com.valdenix.ai.library.base

/**
 * des:Fragment、Activity
 */
interface IBaseView {
    /**
     * 初始化参数
     */
    fun initParam()

    /**
     * 初始化数据
     */
    fun initData()

    /**
     * 同步 ViewModel 数据
     */
    fun initViewObservable()
}
