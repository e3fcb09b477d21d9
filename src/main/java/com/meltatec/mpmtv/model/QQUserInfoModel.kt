package com.meltatec.mpmtv.model

/**
 * Field names match the JSON keys, so Gson maps them without annotations; a missing key keeps its
 * default.
 */
class QQUserInfoModel {
//    返回码
    var ret:Int = 0
//    错误信息提示
    var msg:String = ""
//    用户在QQ空间的昵称
    var nickname:String = ""
//    QQ空间用户头像URL
    var figureurl:String = ""
//    QQ空间用户头像URL
    var figureurl_1:String = ""
//    QQ空间用户头像URL
    var figureurl_2:String = ""
//    QQ头像URL
    var figureurl_qq_1:String = ""
//    QQ头像URL
    var figureurl_qq_2:String = ""
//    性别
    var gender:String = ""
//    等级
    var level:String = ""
//    标识用户是否为黄钻用户
    var is_yellow_vip:String = ""
//    标识用户是否为VIP用户
    var vip:String = ""
//    黄钻等级
    var yellow_vip_level:String = ""
//    标识是否为年费黄钻用户
    var is_yellow_year_vip:String = ""
//    省
    var province:String = ""
    //    市
    var city:String = ""
//    是否丢失
    var is_lost:Int = 0
}
