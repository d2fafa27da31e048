package com.dallalor.zenratia.ui.paper

/**
 * check defaults to false. valueType defaults to 1, which means text.
 */
class AnswerOptionBean (
    // -1:不正确 0:选择题答案正确(没答案) -2:填空题答案不正确 1:答案正确
    var key:Int, //题号
    var correct:Int, //正确答案
    var value:String?, //答案值
    var valueType:Int? = 1, //答案类型 1:文本 2图片
    var check:Boolean = false
)
