/*
 * Declares a repository interface for common endpoints that has no methods.
 */
package com.valdenix.ai.repo

interface IMainApiRepository {

    // 通用接口数据

}
