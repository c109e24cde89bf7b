/*
 * Collects the app's server addresses as static string constants, plus a few request keys and
 * codes. Nearly every endpoint is BaseUrl followed by a controller folder and an .action name, so
 * changing BaseUrl moves them all at once. ocrUrl hangs off managerUrl instead, and the two
 * agreement pages are written out as full addresses. Since the concatenated strings are
 * compile-time constants, Java copies their values into any class that uses them, so a changed
 * address takes effect there only after that class is rebuilt too.
 */
package com.dallavan.kayou;

public class URLManager {

    /**
     * Separate host that only ocrUrl builds on in this class; every other endpoint starts from
     * BaseUrl.
     */
    public static final String managerUrl = "https://manager.merchant.example/";

    /**
     * Ends with a slash, so each path joined below starts without one; for example LoginUrl
     * becomes BaseUrl plus merController/loginUser.action with a single slash between host and
     * path.
     */
    public static final String BaseUrl = "https://api.merchant.example/";
    /**
     * Distinct from PhoneLoginUrl and merchantLogin further down, which call other actions of the
     * same merController folder.
     */
    public static final String LoginUrl = BaseUrl + "merController/loginUser.action";
    public static final String CardUrl = BaseUrl + "merController/selectAccCardInfoBymercNum.action";
    public static final String SelectBusinessUrl = BaseUrl + "merController/findMerByPhone.action";
    public static final String captchaUrl = BaseUrl + "merController/captcha.action";
    public static final String InfoUrl = BaseUrl + "merController/findByMercNum.action";
    public static final String TransUrl = BaseUrl + "merController/findMercTransInfo.action";//交易明细
    public static final String ChangePwbUrl = BaseUrl + "merController/changeMercPassword.action";
    public static final String MercJoinProvice = BaseUrl + "tsysprovince/findMercJoinList.action";//查询进件省市区
    public static final String  PhoneLoginUrl = BaseUrl + "merController/phoneLogin.action";//快捷登录
    public static final String  D0Url = BaseUrl + "posptransinfo/selectMercPosition.action";//定位
    public static final String AgentInfoUrl = BaseUrl + "pmsmerchantpos/selectTerminalInfo.action";//代理商
    public static final String addPos = BaseUrl + "pmsmerchantpos/posSubmitted.action";
    public static final String scan = BaseUrl + "posptransinfo/scan.action";
    public static final String nfc = BaseUrl + "posptransinfo/nfc.action";
    public static final String ScanUrl = BaseUrl + "Pmsimage/findImageInfo.action";//流水图片
    public static final String MessageUrl = BaseUrl + "tsysnoticeinfo/selectlist.action";//消息中心
    public static final String bannerUrl = BaseUrl + "merController/getBanner.action";//轮播图
    public static final String unbindCardUrl = BaseUrl + "quickbindcard/unbindCard.action";//解绑银行卡
    public static final String bandCardUrl = BaseUrl + "quickbindcard/addQuickBindCard.action";//绑定储蓄卡
    public static final String bandCardSubUrl = BaseUrl + "quickbindcard/quickBindCardConfirm.action";//绑定储蓄卡验证码提交
    public static final String CreditCardListUrl = BaseUrl + "quickbindcard/getQuickBindCardList.action";//银行卡列表
    public static final String TransSearchUrl = BaseUrl + "posptransinfo/selectTransactionDetails.action";//流水详情
    public static final String TransDetailUrl = BaseUrl + "posptransinfo/selectTransSingleDetails.action";//流水详情单条
    public static final String SearchResourceUrl = BaseUrl + "customBilling/resourcePool.action";//商户定位
    public static final String FocusUrl = BaseUrl + "customBilling/setDefaultMerchant.action";//设置默认数据
    public static final String FocusedUrl = BaseUrl + "customBilling/searchDefaultBus.action";//获取默认数据
    public static final String DefaultUrl = BaseUrl + "customBilling/locationResourcePool.action";//默认获取
    public static final String ProvinceUrl = BaseUrl + "customBilling/province.action";//省
    public static final String CityUrl = BaseUrl + "customBilling/city.action";//市
    public static final String MccUrl = BaseUrl + "customBilling/mcc.action";//定位默认类目和费率
    public static final String ContinuousUrl = BaseUrl + "merController/mercContinuousActive.action";//连续认证
    public static final String UpdateUrl = BaseUrl + "pmsmerchantcreditcard/upDate.action";//修改认证信息
    public static final String SaveUrl = BaseUrl + "pmsmerchantcreditcard/save.action";//认证信息
    public static final String AreaUrl = BaseUrl + "customBilling/area.action";//区
    public static final String bankInfo = BaseUrl + "pmssupportbankinfo/bankInfo.action";
    public static final String authCard = BaseUrl + "quickbindcard/authCard.action";
    public static final String sendAuthSms = BaseUrl + "quickbindcard/sendAuthSms.action";//获取绑卡验证码
    /**
     * BankUrl and QuickBankUrl share the pmssupportbankinfo folder with bankInfo but call
     * different actions, so the three are not interchangeable.
     */
    public static final String BankUrl = BaseUrl + "pmssupportbankinfo/findPSBankInfo.action";//获取所有银行列表
    public static final String balanceUrl = BaseUrl + "merController/rewardBalance.action";//余额统计
    public static final String withdrawUrl =  BaseUrl + "merController/walletWithdrawal.action";//提现
    public static final String requestMercSysNo = BaseUrl + "posptransinfo/requestMercSysNo.action";//领取流水
    public static final String electronicPicUpload = BaseUrl + "posptransinfo/electronicPicUpload.action";//提交流水
    public static final String settleApply = BaseUrl + "pmsmerchantinfo/settleApply.action";//开通分润
    public static final String merchantLogin = BaseUrl + "merController/merchantLogin.action";//登录
    public static final String noSettleQry = BaseUrl + "pmsmerchantinfo/noSettleQry.action";//查询是否未离线分润
    public static final String settleMode = BaseUrl + "pmsmerchantinfo/settleMode.action";//分润方式下拉框
    public static final String QuickBankUrl = BaseUrl + "pmssupportbankinfo/findQuickBankInfo.action";//快捷支持银行

    /**
     * Full page addresses rather than BaseUrl concatenations, so they keep the host written here
     * even if BaseUrl changes.
     */
    public static final String UserPrivate = "https://api.merchant.example/privacyagree.html";//隐私协议
    public static final String UserAgree = "https://api.merchant.example/useragreement.html";//用户协议
    /**
     * The only endpoint built on managerUrl, and its path has no .action suffix.
     */
    public static final String ocrUrl = managerUrl + "cface/cardOcr";
    /**
     * Stored as a String holding hex text, not as an int like the codes below, so it cannot be
     * compared with them numerically.
     */
    public static String REQUEST_MER_TYPE = "0x1008";
    /**
     * Code that puts data under this key and code that reads it back should both use this constant
     * so the key names match.
     */
    public static final String REQUESE_DATA = "requestData";

    /**
     * These int codes are static but not final, so any code can reassign them at run time; each
     * starts with a distinct value so they can be told apart.
     */
    public static int REQUEST_FROM_PROVINCE = 0x1006;
    public static int REQUEST_FROM_CITY = 0x1007;

    public static int REQUEST_AUTH_TYPE = 0x1009; // 认证界面


}
