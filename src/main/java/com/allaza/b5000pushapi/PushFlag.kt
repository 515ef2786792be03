/*
 * On/off push flag; Gson writes it as "on" or "off".
 */
package com.allaza.b5000pushapi

import com.google.gson.annotations.SerializedName

enum class PushFlag
{
    @SerializedName("on")
    ON,

    @SerializedName("off")
    OFF
}
