package com.meltatec.mpmtv.model

/**
 * A page's bridge message: {"func": ..., "callback": ..., "params": {...}}.
 */
class WebModel {
    var func: String = ""
    var callback: String = ""
    var params: Params = Params()

    /**
     * The params of all funcs in one class; a page sends only those its func reads.
     * The nullable ones are tested against null by their readers.
     */
    class Params {
        var navBarHidden: Int = 0
        var show: String = ""
        var titles: String = ""
        var images: String = ""
        var webString1: String = ""
        var mode: String = ""
        var key: String = ""
        var value: String = ""
        var gender: String = ""
        var text: String = ""
        var type: String = ""
        var username: String = ""
        var password: String = ""
        var companyCode: String? = null
        var imgCount: String = ""
        var orgId: String = ""
        var memberId: String = ""
        var appCode: String = ""
        var uploadImgUrl: String = ""
        var num: Int = 0
        var badgeNum: String = ""
        var rValue: Int? = null
        var gValue: Int? = null
        var bValue: Int? = null
        var refreshIdentifier: String = ""
        var url: String = ""
        var titleRGB: String? = null
        var bgRGB: String? = null
        var needExitBtn: Int = 0
        var title: String? = null
        var callLastViewJS: String = ""
        var callNowViewJS: String = ""
        var taskTheme: String = ""
        var taskRemark: String = ""
        var taskPlace: String = ""
        var packageName: String = ""
        var homeName: String = ""
        var messageName: String = ""
        var myName: String = ""
        var homeURL: String = ""
        var messageURL: String = ""
        var myURL: String = ""
        var lang: String = ""
    }

    companion object {
        /** The raw JSON text of the last message parsed by WebModelParser. */
        var paramsString: String = ""
    }
}
