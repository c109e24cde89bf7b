/*
 * Holds three payment values as strings, one each for wx, yun and zfb.
 */
package com.dallavan.kayou.Bean

data class MovePayList(
    val wx_pay: String,
    val yun_pay: String,
    val zfb_pay: String
)
