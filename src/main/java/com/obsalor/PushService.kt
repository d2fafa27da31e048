package com.obsalor

import cn.jpush.android.service.JCommonService

/**
 * 说明：自定义后台Service，继承JCommonService
 */
class PushService : JCommonService() {
}
