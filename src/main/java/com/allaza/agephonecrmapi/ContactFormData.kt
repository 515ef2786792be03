package com.allaza.agephonecrmapi

import com.google.gson.annotations.SerializedName

/**
 * An immutable contact data.
 */
data class ContactFormData(
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("phonetic_first_name") val phoneticFirstName: String?,
    @SerializedName("phonetic_last_name") val phoneticLastName: String?,
    @SerializedName("access") val access: String?,
    @SerializedName("group_id") val groupId: Int?,
    @SerializedName("title") val title: String?,
    @SerializedName("department") val department: String?,
    @SerializedName("source") val source: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("alt_email") val altEmail: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("mobile") val mobile: String?,
    @SerializedName("extension") val extension: String?,
    @SerializedName("fax") val fax: String?,
    @SerializedName("blog") val blog: String?,
    @SerializedName("linkedin") val linkedIn: String?,
    @SerializedName("facebook") val facebook: String?,
    @SerializedName("twitter") val twitter: String?,
    @SerializedName("born_on") val bornOn: String?,
    @SerializedName("do_not_call") val doNotCall: Boolean?,
    @SerializedName("background_info") val backgroundInfo: String?,
    @SerializedName("skype") val skype: String?,
    @SerializedName("organization") val organization: String?,
    @SerializedName("street1") val street1: String?,
    @SerializedName("street2") val street2: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("state") val state: String?,
    @SerializedName("zipcode") val zipCode: String?,
    @SerializedName("country") val country: String?
)
