/*
 * Same shape as InfoBean, except that response holds a CResponse instead of a Response.
 */
package com.dallavan.kayou.Bean

data class YinlianInfoBean(
    val code: String,
    val msg: String,
    val response: CResponse,
    val response1: List<Any>
)
