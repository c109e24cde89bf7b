package com.dallavan.kayou.Bean

/**
 * All fields are non-null Strings; equals and copy cover every one.
 */
data class CResponse(
    val mccCd: String,//行业号
    val mercName: String,//商户名称
    val mercNum: String,
    val mercNamePre: String,
    val mccName: String,
    val midName: String,
    val scsfz: String,//身份证正面照
    val mtzzp: String,//门头照
    val dpqjzp: String,//店内照
    val sytzp: String,//收银台照
    val scanAudit: String//审核状态
)
