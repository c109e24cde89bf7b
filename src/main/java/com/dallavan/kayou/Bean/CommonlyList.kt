/*
 * Holds four fee values as strings, split by T0/T1 and by credit/debit card.
 */
package com.dallavan.kayou.Bean

data class CommonlyList(
    val T0creditCardFee: String,
    val T0debitCardFee: String,
    val T1creditCardFee: String,
    val T1debitCardFee: String
)
