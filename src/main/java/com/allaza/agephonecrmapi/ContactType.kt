package com.allaza.agephonecrmapi

import com.google.gson.annotations.SerializedName

/**
 * A contact type.
 */
enum class ContactType {
    /**
     * Gets or create all contact types.
     */
    @SerializedName("all")
    ALL,

    /**
     * Gets or creates only personal contacts.
     */
    @SerializedName("personal")
    PERSONAL,

    /**
     * Gets or creates only company contacts.
     */
    @SerializedName("company")
    COMPANY,

    /**
     * Gson reads and writes this constant as "group", so renaming the constant leaves the wire
     * value unchanged.
     */
    @SerializedName("group")
    GROUP,
}
