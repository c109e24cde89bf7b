/*
 * Has the same four fee string fields as CommonlyList, kept as a separate type.
 */
package com.dallavan.kayou.Bean

data class WrntList(
    val T0creditCardFee: String,
    val T0debitCardFee: String,
    val T1creditCardFee: String,
    val T1debitCardFee: String
)
