/*
 * Holds one merchant record: fee rates for T0 and T1 settlement, bank and settlement details,
 * corporation identity, merchant numbers and flags for which checks apply, ending with three
 * nested objects. As a data class it gets equals, hashCode, toString and copy from these
 * properties.
 */
package com.dallavan.kayou.Bean

/**
 * Every property is a non-null val, so all must be supplied and none can change. Most yes/no flags
 * are Strings of "0" or "1", while eventAmount is an Int where 0 means no event and, say, 50 means
 * the event amount is 50.
 */
data class Response(
    val T0creditCardFee: String,
    val T0debit: String,
    val T0debitCardFee: String,
    val T1credit: Int,
    val T1creditCardFee: String,
    val T1debit: Int,
    val T1debitCardFee: String,
    val agentName: String,
    val agentnum: String,
    val bankProvinceCity: String,
    val bankcity: String,
    val bankname: String,
    val bankpro: String,
    val cleartype: String,
    val clrMerc: String,
    val corporationName: String,
    val corporationPhone: String,
    val crpIdNo: String,
    val headquartersbank: String,
    val id: Long,
    val isSign: String,
    val mccCd: String,
    val mercName: String,
    val mercNum: String,
    val yinlianMercNum: String,
    val minAmount: String,
    val phone: String,
    val provinceCity: String,
    val provinceCityCN: String,
    val routeType: String,

    val settlementname: String,
    val taxCertId: String,
    val videoCheck: String,//是否需要视频认证。

    val isMerge: String,//是否需要绑定SN/IMEI（0 否、1是）

    val needFaceVerify: String,//是否需要人脸识别。（0 否 、1是）

    val needChangeCrp: String,//是否需要法人变更。（0 否 、1是）

    val mercNamePre: String,//商户名称的前缀。

    val mccName: String,//商户类别的中文名称。

    val eventAmount: Int,//是否参与活动（0 否；否则为参与活动的金额）

    val agreeServiceFee: Int,//动账费扣率类型（0 T0、1 T1）

    val creditCardCheck: String,//是否需要检验信用卡（0 否、1是）

    val wrntList: WrntList,//认证信息 基本信息的 结算账号 结算户名。

    val commonlyList: CommonlyList,
    val movePayList: MovePayList
)
