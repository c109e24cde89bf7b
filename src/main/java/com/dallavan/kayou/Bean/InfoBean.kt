/*
 * Wraps a reply with a code, a msg, a Response and an untyped list.
 */
package com.dallavan.kayou.Bean

data class InfoBean(
    val code: String,
    val msg: String,
    val response: Response,
    val response1: List<Any>
)
