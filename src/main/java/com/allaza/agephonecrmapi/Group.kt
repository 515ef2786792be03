package com.allaza.agephonecrmapi

/**
 * A contacts group.
 */
data class Group(
    /**
     * A group id.
     */
    val id: Int = -1,

    /**
     * A group name.
     */
    val name: String = "",

    /**
     * A number of contacts in group.
     */
    val contactsCount: Int = -1
)
