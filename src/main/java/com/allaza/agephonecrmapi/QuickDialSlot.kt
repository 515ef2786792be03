/*
 * A numbered quick-dial position whose contact may be null; position and updatedAt are required.
 */
package com.allaza.agephonecrmapi

import java.util.Date

data class QuickDialSlot(
    val position: Int,
    val contact: Contact? = null,
    val updatedAt: Date,
)
