package com.dallalor.zenratia.data

/**
 * 埋点相关的一些常量
 */
object PointConstants {

    /**
     * 首页名称
     */
    const val PAGE_NAME_HOME = "首页"

    /**
     * 个人中心
     */
    const val PAGE_NAME_ME = "个人中心"

    /**
     * 选课中心
     */
    const val PAGE_NAME_COURSE = "选课中心"
}
