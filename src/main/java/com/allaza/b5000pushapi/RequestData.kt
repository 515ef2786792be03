/*
 * Request body for the push API, carried as lowercase properties; osid and ifver are fixed for
 * every request.
 */
package com.allaza.b5000pushapi

abstract class RequestData
/**
 * The private constructor leaves the nested subclasses as the only way to build a request, each
 * fixing method and pushflag.
 */
private constructor
(
    appId: String,
    method: Method,
    pushId: String,
    sipInfo: String,
    uuid: String,
    fqdn: String,
    pushflag: PushFlag
)
{
    val aplid = appId
    val method = method
    val pushid = pushId
    val sipinfo = sipInfo
    val uuid = uuid
    val fqdn = fqdn
    val pushflag = pushflag
    val osid = "android"
    val ifver = "1.0.0"

    // Register and Unregister both send method REGISTER and differ only in pushflag, ON versus
    // OFF.
    class Register(appId: String, pushId: String, sipInfo: String, uuid: String, fqdn: String)
        : RequestData(appId, Method.REGISTER, pushId, sipInfo, uuid, fqdn, PushFlag.ON)
    class Unregister(appId: String, pushId: String, sipInfo: String, uuid: String, fqdn: String)
        : RequestData(appId, Method.REGISTER, pushId, sipInfo, uuid, fqdn, PushFlag.OFF)
    class GetRegisterStatus(appId: String, pushId: String, sipInfo: String, uuid: String, fqdn: String)
        : RequestData(appId, Method.GET, pushId, sipInfo, uuid, fqdn, PushFlag.OFF)
}
