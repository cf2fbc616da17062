/*
 * Declares two process-wide mutable lists that start empty and are shared globally.
 */
package com.allalia.splice.constant

import com.allalia.splice.entity.ItemData

val allResItems = ArrayList<ItemData>()

val allClassImages = ArrayList<Int>()
