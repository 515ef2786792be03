/*
 * Registration states a response can report; Gson maps each lowercase wire string, such as
 * "errorauth", to its constant.
 */
package com.allaza.b5000pushapi

import com.google.gson.annotations.SerializedName

enum class RegisterStatus
{
    @SerializedName("on")
    ON,

    @SerializedName("off")
    OFF,

    @SerializedName("proceeding")
    PROCEEDING,

    @SerializedName("errorauth")
    ERROR_AUTH,

    @SerializedName("error")
    ERROR,

    @SerializedName("nothing")
    NOTHING
}
