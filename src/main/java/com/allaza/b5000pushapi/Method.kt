/*
 * Request methods; Gson writes them as the lowercase names in @SerializedName.
 */
package com.allaza.b5000pushapi

import com.google.gson.annotations.SerializedName

enum class Method
{
    @SerializedName("register")
    REGISTER,

    @SerializedName("get")
    GET
}
