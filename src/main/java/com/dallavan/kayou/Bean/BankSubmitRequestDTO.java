/*
 * Collects every value of a merchant join form into one flat bean. All its fields are Strings, so
 * numbers, dates, flags and codes all travel as text, and this class neither parses nor validates
 * any of them. The caller creates it empty, fills it through setters and serialises it to JSON by
 * field name, so the spelling of each field is part of the request. toString lists every field.
 * With Gson's default settings, a field left null is left out of the JSON instead of being sent as
 * null.
 */
package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * Merchant join submission (pmsmerchantinfo/update.action); field names are the JSON keys sent.
 */
public class BankSubmitRequestDTO implements Serializable {
    /**
     * No default: id stays null until setId is called, and nothing here links it to any other
     * field.
     */
    private String id;
    private String platform;
    /**
     * short_name and shortName further down are two different fields and two different JSON keys.
     * Setting one does not fill the other, so each one must be set for its key to be sent.
     */
    private String short_name;
    /**
     * commerce_name, tax_cert_id, customertype and registeredaddress are free text. This class
     * puts no length or format limit on them, and an empty string is sent as an empty string.
     */
    private String commerce_name;
    private String tax_cert_id;
    private String customertype;
    private String registeredaddress;
    /**
     * startbusinessdate and normalbusinessdate are Strings, so their date format is whatever the
     * caller writes. Nothing here parses them or checks the order between them.
     */
    private String startbusinessdate;
    private String mainbusiness;
    private String shortName;
    private String busAddr;
    /**
     * An amount kept as text: "100.00" is sent exactly as given, and "100" stays "100", with no
     * rounding or scaling here.
     */
    private String activityReturnAmount;
    private String normalbusinessdate;
    /**
     * corporation_name, crp_id_no, corporation_phone and crp_id_typ are set independently. Nothing
     * here checks that crp_id_no suits crp_id_typ.
     */
    private String corporation_name;
    private String crp_id_no;
    private String corporation_phone;
    /**
     * phone is a different key from corporation_phone. If both should carry the same number, both
     * setters must be called.
     */
    private String phone;
    /**
     * card_startdate and card_enddate are text in the caller's format. An empty or reversed range
     * passes through unchanged.
     */
    private String card_startdate;
    private String card_enddate;
    private String crp_id_typ;
    /**
     * headquartersbank, bankname and banksysnumber are stored side by side without cross-checks. A
     * branch number from one bank can therefore end up next to another bank's name if the caller
     * mixes them.
     */
    private String headquartersbank;
    private String bankname;
    private String banksysnumber;
    /**
     * bank_province_city and province_city further down are distinct keys, and neither is filled
     * from the other.
     */
    private String bank_province_city;
    private String settlementname;
    /**
     * clr_merc, bankTwoFlag and card_type are opaque values as far as this class goes. Any value,
     * including an empty string, is sent as given.
     */
    private String clr_merc;
    private String bankTwoFlag;
    private String card_type;
    private String mcc_cd;
    private String province_city;
    private String mer_type;
    private String naturebusiness;
    /**
     * transCardType, debitCardFixed, childEventNum and eventNum are likewise plain text. One left
     * null is dropped from Gson's default output instead of being sent empty.
     */
    private String transCardType;
    private String debitCardFixed;
    private String childEventNum;
    private String eventNum;
    /**
     * add_card_fee, poscount, yaJin and joinBonus hold numbers as text, so a poscount of 2 is the
     * string "2". Any arithmetic on them needs parsing first.
     */
    private String add_card_fee;
    private String poscount;
    private String posType;
    private String yaJin;
    private String joinBonus;
    /**
     * businessAera and shortAera keep this spelling because it is the JSON key; respelling them
     * would change the keys sent.
     */
    private String businessAera;
    private String shortAera;
    private String flag;
    /**
     * posNum, sysAgentNum and agentNum, together with joinBonus above, share their names with
     * fields of BusinessTypeBean.ResponseBean, so values from that reply can be copied across
     * through matching getters and setters.
     */
    private String posNum;
    private String sysAgentNum;
    private String agentNum;
    /**
     * idCard_f, idCard_b, bankCard_f, bankCard_b, mtzzp and dpqjzp are Strings like the rest. This
     * class neither loads nor checks what they hold.
     */
    private String idCard_f;
    private String idCard_b;
    private String bankCard_f;
    private String bankCard_b;
    private String mtzzp;
    private String dpqjzp;

    public BankSubmitRequestDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getCommerce_name() {
        return commerce_name;
    }

    public void setCommerce_name(String commerce_name) {
        this.commerce_name = commerce_name;
    }

    public String getTax_cert_id() {
        return tax_cert_id;
    }

    public void setTax_cert_id(String tax_cert_id) {
        this.tax_cert_id = tax_cert_id;
    }

    public String getCustomertype() {
        return customertype;
    }

    public void setCustomertype(String customertype) {
        this.customertype = customertype;
    }

    public String getRegisteredaddress() {
        return registeredaddress;
    }

    public void setRegisteredaddress(String registeredaddress) {
        this.registeredaddress = registeredaddress;
    }

    public String getStartbusinessdate() {
        return startbusinessdate;
    }

    public void setStartbusinessdate(String startbusinessdate) {
        this.startbusinessdate = startbusinessdate;
    }

    public String getMainbusiness() {
        return mainbusiness;
    }

    public void setMainbusiness(String mainbusiness) {
        this.mainbusiness = mainbusiness;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getBusAddr() {
        return busAddr;
    }

    public void setBusAddr(String busAddr) {
        this.busAddr = busAddr;
    }

    public String getActivityReturnAmount() {
        return activityReturnAmount;
    }

    public void setActivityReturnAmount(String activityReturnAmount) {
        this.activityReturnAmount = activityReturnAmount;
    }

    public String getNormalbusinessdate() {
        return normalbusinessdate;
    }

    public void setNormalbusinessdate(String normalbusinessdate) {
        this.normalbusinessdate = normalbusinessdate;
    }

    public String getCorporation_name() {
        return corporation_name;
    }

    public void setCorporation_name(String corporation_name) {
        this.corporation_name = corporation_name;
    }

    public String getCrp_id_no() {
        return crp_id_no;
    }

    public void setCrp_id_no(String crp_id_no) {
        this.crp_id_no = crp_id_no;
    }

    public String getCorporation_phone() {
        return corporation_phone;
    }

    public void setCorporation_phone(String corporation_phone) {
        this.corporation_phone = corporation_phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCard_startdate() {
        return card_startdate;
    }

    public void setCard_startdate(String card_startdate) {
        this.card_startdate = card_startdate;
    }

    public String getCard_enddate() {
        return card_enddate;
    }

    public void setCard_enddate(String card_enddate) {
        this.card_enddate = card_enddate;
    }

    public String getCrp_id_typ() {
        return crp_id_typ;
    }

    public void setCrp_id_typ(String crp_id_typ) {
        this.crp_id_typ = crp_id_typ;
    }

    public String getHeadquartersbank() {
        return headquartersbank;
    }

    public void setHeadquartersbank(String headquartersbank) {
        this.headquartersbank = headquartersbank;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getBanksysnumber() {
        return banksysnumber;
    }

    public void setBanksysnumber(String banksysnumber) {
        this.banksysnumber = banksysnumber;
    }

    public String getBank_province_city() {
        return bank_province_city;
    }

    public void setBank_province_city(String bank_province_city) {
        this.bank_province_city = bank_province_city;
    }

    public String getSettlementname() {
        return settlementname;
    }

    public void setSettlementname(String settlementname) {
        this.settlementname = settlementname;
    }

    public String getClr_merc() {
        return clr_merc;
    }

    public void setClr_merc(String clr_merc) {
        this.clr_merc = clr_merc;
    }

    public String getBankTwoFlag() {
        return bankTwoFlag;
    }

    public void setBankTwoFlag(String bankTwoFlag) {
        this.bankTwoFlag = bankTwoFlag;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getMcc_cd() {
        return mcc_cd;
    }

    public void setMcc_cd(String mcc_cd) {
        this.mcc_cd = mcc_cd;
    }

    public String getProvince_city() {
        return province_city;
    }

    public void setProvince_city(String province_city) {
        this.province_city = province_city;
    }

    public String getMer_type() {
        return mer_type;
    }

    public void setMer_type(String mer_type) {
        this.mer_type = mer_type;
    }

    public String getNaturebusiness() {
        return naturebusiness;
    }

    public void setNaturebusiness(String naturebusiness) {
        this.naturebusiness = naturebusiness;
    }

    public String getTransCardType() {
        return transCardType;
    }

    public void setTransCardType(String transCardType) {
        this.transCardType = transCardType;
    }

    public String getDebitCardFixed() {
        return debitCardFixed;
    }

    public void setDebitCardFixed(String debitCardFixed) {
        this.debitCardFixed = debitCardFixed;
    }

    public String getChildEventNum() {
        return childEventNum;
    }

    public void setChildEventNum(String childEventNum) {
        this.childEventNum = childEventNum;
    }

    public String getEventNum() {
        return eventNum;
    }

    public void setEventNum(String eventNum) {
        this.eventNum = eventNum;
    }

    public String getAdd_card_fee() {
        return add_card_fee;
    }

    public void setAdd_card_fee(String add_card_fee) {
        this.add_card_fee = add_card_fee;
    }

    public String getPoscount() {
        return poscount;
    }

    public void setPoscount(String poscount) {
        this.poscount = poscount;
    }

    public String getPosType() {
        return posType;
    }

    public void setPosType(String posType) {
        this.posType = posType;
    }

    public String getYaJin() {
        return yaJin;
    }

    public void setYaJin(String yaJin) {
        this.yaJin = yaJin;
    }

    public String getJoinBonus() {
        return joinBonus;
    }

    public void setJoinBonus(String joinBonus) {
        this.joinBonus = joinBonus;
    }

    public String getBusinessAera() {
        return businessAera;
    }

    public void setBusinessAera(String businessAera) {
        this.businessAera = businessAera;
    }

    public String getShortAera() {
        return shortAera;
    }

    public void setShortAera(String shortAera) {
        this.shortAera = shortAera;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getPosNum() {
        return posNum;
    }

    public void setPosNum(String posNum) {
        this.posNum = posNum;
    }

    public String getSysAgentNum() {
        return sysAgentNum;
    }

    public void setSysAgentNum(String sysAgentNum) {
        this.sysAgentNum = sysAgentNum;
    }

    public String getAgentNum() {
        return agentNum;
    }

    public void setAgentNum(String agentNum) {
        this.agentNum = agentNum;
    }

    public String getIdCard_f() {
        return idCard_f;
    }

    public void setIdCard_f(String idCard_f) {
        this.idCard_f = idCard_f;
    }

    public String getIdCard_b() {
        return idCard_b;
    }

    public void setIdCard_b(String idCard_b) {
        this.idCard_b = idCard_b;
    }

    public String getBankCard_f() {
        return bankCard_f;
    }

    public void setBankCard_f(String bankCard_f) {
        this.bankCard_f = bankCard_f;
    }

    public String getBankCard_b() {
        return bankCard_b;
    }

    public void setBankCard_b(String bankCard_b) {
        this.bankCard_b = bankCard_b;
    }

    public String getMtzzp() {
        return mtzzp;
    }

    public void setMtzzp(String mtzzp) {
        this.mtzzp = mtzzp;
    }

    public String getDpqjzp() {
        return dpqjzp;
    }

    public void setDpqjzp(String dpqjzp) {
        this.dpqjzp = dpqjzp;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, with null fields printed as 'null'. The result
        // includes ID, phone and bank card numbers, so wherever this string is printed, those
        // values appear. A new field shows up here only if it is added to this list by hand.
        return "BankSubmitRequestDTO{" +
                "id='" + id + '\'' +
                ", platform='" + platform + '\'' +
                ", short_name='" + short_name + '\'' +
                ", commerce_name='" + commerce_name + '\'' +
                ", tax_cert_id='" + tax_cert_id + '\'' +
                ", customertype='" + customertype + '\'' +
                ", registeredaddress='" + registeredaddress + '\'' +
                ", startbusinessdate='" + startbusinessdate + '\'' +
                ", mainbusiness='" + mainbusiness + '\'' +
                ", shortName='" + shortName + '\'' +
                ", busAddr='" + busAddr + '\'' +
                ", activityReturnAmount='" + activityReturnAmount + '\'' +
                ", normalbusinessdate='" + normalbusinessdate + '\'' +
                ", corporation_name='" + corporation_name + '\'' +
                ", crp_id_no='" + crp_id_no + '\'' +
                ", corporation_phone='" + corporation_phone + '\'' +
                ", phone='" + phone + '\'' +
                ", card_startdate='" + card_startdate + '\'' +
                ", card_enddate='" + card_enddate + '\'' +
                ", crp_id_typ='" + crp_id_typ + '\'' +
                ", headquartersbank='" + headquartersbank + '\'' +
                ", bankname='" + bankname + '\'' +
                ", banksysnumber='" + banksysnumber + '\'' +
                ", bank_province_city='" + bank_province_city + '\'' +
                ", settlementname='" + settlementname + '\'' +
                ", clr_merc='" + clr_merc + '\'' +
                ", bankTwoFlag='" + bankTwoFlag + '\'' +
                ", card_type='" + card_type + '\'' +
                ", mcc_cd='" + mcc_cd + '\'' +
                ", province_city='" + province_city + '\'' +
                ", mer_type='" + mer_type + '\'' +
                ", naturebusiness='" + naturebusiness + '\'' +
                ", transCardType='" + transCardType + '\'' +
                ", debitCardFixed='" + debitCardFixed + '\'' +
                ", childEventNum='" + childEventNum + '\'' +
                ", eventNum='" + eventNum + '\'' +
                ", add_card_fee='" + add_card_fee + '\'' +
                ", poscount='" + poscount + '\'' +
                ", posType='" + posType + '\'' +
                ", yaJin='" + yaJin + '\'' +
                ", joinBonus='" + joinBonus + '\'' +
                ", businessAera='" + businessAera + '\'' +
                ", shortAera='" + shortAera + '\'' +
                ", flag='" + flag + '\'' +
                ", posNum='" + posNum + '\'' +
                ", sysAgentNum='" + sysAgentNum + '\'' +
                ", agentNum='" + agentNum + '\'' +
                ", idCard_f='" + idCard_f + '\'' +
                ", idCard_b='" + idCard_b + '\'' +
                ", bankCard_f='" + bankCard_f + '\'' +
                ", bankCard_b='" + bankCard_b + '\'' +
                ", mtzzp='" + mtzzp + '\'' +
                ", dpqjzp='" + dpqjzp + '\'' +
                '}';
    }
}
