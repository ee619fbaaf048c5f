package com.tencent.mdnf_icreate.share

/**
 * content and extInfo carry JSON as raw strings; nothing here parses or validates them.
 */
data class DzExtraInfo (
    //微天地appid
    var appid: String,
    //微天地_content信息 json格式 orientation 横竖:0 横 1 虚 width 宽 height 高 duration 时长
    var content: String,
    //分享参数json格式 返回 shareQRC_url 小程序跳转二维码的参数 instructions 小程序分享链接 ；返回 shareurl 短链接分享 currentKey 查询 key
    var extInfo: String,
    //微天地用户ID
    var gopenid: String,
    //微天地渠道号
    var partition: String,
    //游戏id（uid+大区+服务器）
    var roleID:String,
    //配图文案
    var text: String
)
