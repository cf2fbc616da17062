package com.allalia.splice.sub.eneity

/**
 * One membership offer of the goods list; selected marks the row that pay charges.
 */
data class AmountData(
    val goods_id: Int,
    val name: String,
    val amount: String,
    val origin_amount: String,
    var selected: Boolean = false
)
