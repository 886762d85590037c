/*
 * Immutable category record; data-class equality compares all three fields.
 */
package com.dallafen.iboapp.models

data class XtreamCategoryModel (
    val category_id: String,
    val category_name: String,
    val parent_id: Int

)
