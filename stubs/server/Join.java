/*
 * Part of the backend stand-in (see BackendServer): merchant join and the reference data it and other screens use: provinces, cities, counties, banks, branches, MCCs, agents' fee types and events.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.utils.Des3Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;

class Join {

    static void register(BackendServer s) {
        // ---- reference data (open: the join flow runs before login) ----
        BackendServer.Handler provinces = c -> list(pick(s.list("provinces"), null, null, "provinceCode", "provinceName"));
        s.openRoute("tsysprovince/findByList.action", provinces);
        s.openRoute("tsysprovince/findMercJoinList.action", provinces);
        s.openRoute("tsyscity/findByProvinceOne.action",
                c -> list(pick(s.list("cities"), "provinceCode", data(c).getString("provinceCode"), "cityCode", "name")));
        s.openRoute("tsyscitycode/findByCityCode.action",
                c -> list(pick(s.list("counties"), "cityCode", data(c).getString("citynum"), "citycode", "area")));
        s.openRoute("tsyscity/findProvinceCityArea.action", c -> {
            JSONObject area = area(s, data(c).getString("areaCodeS"));
            if (area == null) {
                return BackendServer.fail("未找到该地区");
            }
            return BackendServer.ok().fluentPut("response", new JSONObject().fluentPut("provinceCityArea", area));
        });
        s.openRoute("pmssupportbankinfo/findPSBankInfo.action", c -> list(pick(s.list("banks"), null, null, "bankname", "subBankCode", "image")));
        s.openRoute("pmssupportbankinfo/findQuickBankInfo.action",
                c -> list(pick(s.list("banks"), "quick", "true", "bankname", "subBankCode", "image")));
        s.openRoute("pmssupportbankinfo/bankInfo.action", c -> {
            JSONObject found = cardBank(s, c.p("cardNo"));
            if (found == null) {
                return BackendServer.fail("未识别的卡号");
            }
            return BackendServer.ok().fluentPut("response", new JSONObject().fluentPut("list", found));
        });
        s.openRoute("bankinfo/getSubBranch", c -> {
            JSONArray data = new JSONArray();
            for (Object o : s.list("branches")) {
                JSONObject b = (JSONObject) o;
                if (b.getString("cityCode").equals(c.p("citycode")) && b.getString("bankCode").equals(c.p("mainbank"))) {
                    data.add(new JSONObject(true).fluentPut("branchName", b.getString("branchName")).fluentPut("branchCode", b.getString("branchCode")));
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("response", new JSONObject(true).fluentPut("code", data.isEmpty() ? "1001" : "0000").fluentPut("msg", data.isEmpty() ? "无支行信息" : "查询成功"));
            o.put("data", data);
            return o;
        });
        s.openRoute("pmsmcc/findByMCC.action", c -> list(pick(s.list("mccs"), null, null, "id", "jylb", "jzflfd", "mcccode")));

        // ---- the join form ----
        s.openRoute("pmsagentinfo/findAgentProfitType.action", c -> {
            JSONObject pos = s.find("posTerminals", "sn", c.p("posNum"));
            if (pos == null) {
                return BackendServer.fail("未查询到该机具");
            }
            if (pos.getString("mercNum") != null) {
                return BackendServer.fail("该机具已绑定商户");
            }
            JSONObject agent = s.find("agents", "agentNum", pos.getString("agentNum"));
            JSONArray types = new JSONArray();
            for (Object k : agent.getJSONArray("types")) {
                types.add(new JSONObject().fluentPut("key", k));
            }
            JSONObject r = new JSONObject(true);
            r.put("agentNum", agent.getString("agentNum"));
            r.put("sysAgentNum", agent.getString("sysAgentNum"));
            r.put("joinBonus", agent.getString("joinBonus"));
            r.put("distincMercFee", agent.getString("distincMercFee"));
            r.put("list", types);
            return BackendServer.ok().fluentPut("response", r);
        });
        s.openRoute("pmsevent/getPmsEventList.action", c -> {
            JSONObject req = JSONObject.parseObject(Des3Util.decode(c.p("requestData")));
            JSONObject pos = s.find("posTerminals", "sn", req.getString("posNum"));
            String agentNum = pos != null ? pos.getString("agentNum") : req.getString("agentNum");
            JSONObject reply;
            if (agentNum == null) {
                reply = BackendServer.fail("请先输入正确的SN号");
            } else {
                JSONArray list = new JSONArray();
                for (Object o : s.list("events")) {
                    JSONObject e = (JSONObject) o;
                    if (agentNum.equals(e.getString("agentNum")) && e.getString("mercType").equals(req.getString("mercType"))) {
                        list.add(pick(new JSONArray().fluentAdd(e), null, null, "eventName", "eventNum", "eventChildList").get(0));
                    }
                }
                reply = BackendServer.ok().fluentPut("response", list);
            }
            return des3(reply);
        });
        s.openRoute("pmsagentinfo/mercUpdataFindAgentFeeList.action", c -> {
            JSONObject req = JSONObject.parseObject(Des3Util.decode(c.p("requestData")));
            JSONObject agent = s.find("agents", "agentNum", req.getString("agentNum"));
            if (agent == null) {
                return des3(BackendServer.fail("代理商不存在"));
            }
            JSONObject product = agent.getJSONObject("fees").getJSONObject(req.getString("productType"));
            String fee = product == null ? null : product.getString(req.getString("type"));
            if (fee == null) {
                return des3(BackendServer.fail("代理商未配置该产品费率"));
            }
            String eventNum = req.getString("eventNum");
            if (eventNum != null && !eventNum.isEmpty() && event(s, agent.getString("agentNum"), eventNum, null) == null) {
                return des3(BackendServer.fail("活动不存在"));
            }
            return des3(BackendServer.ok().fluentPut("response", new JSONObject().fluentPut("fee", fee)));
        });
        s.openRoute("pmsmerchantinfo/update.action", c -> submit(s, data(c)));

        // ---- smart matching (ColdActivity) ----
        s.route("pmsmerchantinfosub/selintelligentMatchStatus.action", c -> {
            JSONObject merc = ownMerchant(s, c);
            if (merc == null) {
                return des3(BackendServer.fail("商户不存在"));
            }
            return des3(BackendServer.ok().fluentPut("response", "on".equals(merc.getString("witStatus")) ? "on" : "off"));
        });
        s.route("pmsmerchantinfosub/intelligentMatch.action", c -> {
            JSONObject merc = ownMerchant(s, c);
            String status = JSONObject.parseObject(Des3Util.decode(c.p("requestData"))).getString("witStatus");
            if (merc == null) {
                return des3(BackendServer.fail("商户不存在"));
            }
            if (!"on".equals(status) && !"off".equals(status)) {
                return des3(BackendServer.fail("状态有误"));
            }
            merc.put("witStatus", status);
            return des3(BackendServer.ok().fluentPut("msg", "on".equals(status) ? "智能匹配已开启" : "智能匹配已关闭"));
        });
    }

    static JSONObject des3(JSONObject reply) throws Exception {
        return new JSONObject().fluentPut("responseData", Des3Util.encode(reply.toJSONString()));
    }

    /** The merchant a Des3 request names, if it is the session's own. */
    static JSONObject ownMerchant(BackendServer s, BackendServer.Call c) throws Exception {
        String mercNum = JSONObject.parseObject(Des3Util.decode(c.p("requestData"))).getString("mercNum");
        return mercNum != null && mercNum.equals(c.session.mercNum) ? s.find("merchants", "mercNum", mercNum) : null;
    }

    /** An agent's event (and child event when asked), or null. */
    static JSONObject event(BackendServer s, String agentNum, String eventNum, String childEventNum) {
        for (Object o : s.list("events")) {
            JSONObject e = (JSONObject) o;
            if (agentNum.equals(e.getString("agentNum")) && eventNum.equals(e.getString("eventNum"))) {
                if (childEventNum == null) {
                    return e;
                }
                for (Object ch : e.getJSONArray("eventChildList")) {
                    if (childEventNum.equals(((JSONObject) ch).getString("childEventNum"))) {
                        return e;
                    }
                }
            }
        }
        return null;
    }

    static final String[] PHOTOS = {"idCard_f", "idCard_b", "bankCard_f", "bankCard_b", "mtzzp", "dpqjzp"};

    /** Checks the join form, then stores the new merchant, binds the terminal and links (or makes) the user of its phone. */
    static synchronized JSONObject submit(BackendServer s, JSONObject f) throws Exception {
        JSONObject pos = s.find("posTerminals", "sn", f.getString("posNum"));
        if (pos == null) {
            return BackendServer.fail("未查询到该机具");
        }
        if (pos.getString("mercNum") != null) {
            return BackendServer.fail("该机具已绑定商户");
        }
        String agentNum = pos.getString("agentNum");
        if (f.getString("agentNum") != null && !agentNum.equals(f.getString("agentNum"))) {
            return BackendServer.fail("机具不属于该代理商");
        }
        if (empty(f, "short_name") || empty(f, "busAddr")) {
            return BackendServer.fail("请填写商户名称和经营地址");
        }
        String[] area = f.getString("province_city") == null ? new String[0] : f.getString("province_city").split("-");
        JSONObject prov = area.length > 1 ? s.find("provinces", "provinceCode", area[0]) : null;
        JSONObject city = area.length > 1 ? s.find("cities", "cityCode", area[1]) : null;
        JSONObject county = area.length > 2 ? s.find("counties", "citycode", area[2]) : null;
        if (prov == null || city == null || !area[0].equals(city.getString("provinceCode"))
                || (area.length > 2 && (county == null || !area[1].equals(county.getString("cityCode"))))) {
            return BackendServer.fail("营业区域有误");
        }
        JSONObject mcc = s.find("mccs", "mcccode", f.getString("mcc_cd"));
        if (mcc == null) {
            return BackendServer.fail("行业编码有误");
        }
        if (empty(f, "corporation_name") || !idNumberOk(f.getString("crp_id_no"))) {
            return BackendServer.fail("法人姓名或身份证号有误");
        }
        if (!datesOk(f.getString("card_startdate"), f.getString("card_enddate"))) {
            return BackendServer.fail("身份证有效期有误");
        }
        String phone = f.getString("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return BackendServer.fail("手机号格式错误");
        }
        String card = f.getString("clr_merc");
        JSONObject cardBank = card == null ? null : cardBank(s, card);
        if (card == null || !card.matches("\\d{15,19}")) {
            return BackendServer.fail("结算卡号有误");
        }
        JSONObject bank = s.find("banks", "bankname", f.getString("headquartersbank"));
        if (bank == null || (cardBank != null && !bank.getString("bankname").equals(cardBank.getJSONObject("bankInfo").getString("bankname")))) {
            return BackendServer.fail("结算卡与开户银行不符");
        }
        String[] bankArea = f.getString("bank_province_city") == null ? new String[0] : f.getString("bank_province_city").split("-");
        JSONObject branch = s.find("branches", "branchCode", f.getString("banksysnumber"));
        if (bankArea.length != 2 || branch == null || !branch.getString("bankCode").equals(bank.getString("subBankCode"))
                || !branch.getString("cityCode").equals(bankArea[1]) || !branch.getString("branchName").equals(f.getString("bankname"))) {
            return BackendServer.fail("开户支行有误");
        }
        String eventNum = f.getString("eventNum");
        if (eventNum != null && !eventNum.isEmpty() && event(s, agentNum, eventNum, f.getString("childEventNum")) == null) {
            return BackendServer.fail("活动不存在");
        }
        JSONObject images = new JSONObject(true);
        for (String k : PHOTOS) {
            byte[] img;
            try {
                img = empty(f, k) ? null : Base64.getMimeDecoder().decode(f.getString(k));
            } catch (IllegalArgumentException e) {
                img = null;
            }
            if (img == null || img.length == 0) {
                return BackendServer.fail("请上传完整的证件及门店照片");
            }
            images.put(k, s.keepImage(img));
        }

        JSONObject user = s.find("users", "phone", phone);
        String password = null;
        if (user == null) {
            password = s.newCode(6);
            user = new JSONObject(true).fluentPut("phone", phone).fluentPut("password", password);
            s.list("users").add(user);
        }
        JSONObject agent = s.find("agents", "agentNum", agentNum);
        JSONObject fees = agent.getJSONObject("fees").getJSONObject("commonly");
        String mercNum;
        do {
            mercNum = "M1" + s.newCode(8);
        } while (s.find("merchants", "mercNum", mercNum) != null);
        String name = f.getString("short_name");
        JSONObject m = new JSONObject(true);
        m.put("loginPhone", phone);
        m.put("id", 1001 + s.list("merchants").size());
        m.put("mercNum", mercNum);
        m.put("mercName", name);
        m.put("mercNamePre", name.length() > mcc.getString("jzflfd").length() && name.endsWith(mcc.getString("jzflfd")) ? name.substring(0, name.length() - mcc.getString("jzflfd").length()) : name);
        m.put("mccName", mcc.getString("jzflfd"));
        m.put("mccCd", mcc.getString("mcccode"));
        m.put("taxCertId", f.getString("tax_cert_id"));
        m.put("corporationName", f.getString("corporation_name"));
        m.put("corporationPhone", phone);
        m.put("crpIdNo", f.getString("crp_id_no"));
        m.put("crpStartDate", f.getString("card_startdate"));
        m.put("crpEndDate", f.getString("card_enddate"));
        m.put("crpAddress", f.getString("registeredaddress"));
        m.put("phone", phone);
        m.put("settlementname", f.getString("settlementname"));
        m.put("clrMerc", card);
        m.put("headquartersbank", bank.getString("bankname"));
        m.put("bankname", branch.getString("branchName"));
        m.put("banksysnumber", branch.getString("branchCode"));
        JSONObject bankCity = s.find("cities", "cityCode", bankArea[1]);
        JSONObject bankProv = s.find("provinces", "provinceCode", bankCity.getString("provinceCode"));
        m.put("bankpro", bankProv.getString("provinceName"));
        m.put("bankcity", bankCity.getString("name"));
        m.put("bankProvinceCity", bankProv.getString("provinceName") + bankCity.getString("name"));
        m.put("cleartype", f.getString("naturebusiness"));
        m.put("agentName", agent.getString("agentName"));
        m.put("agentnum", agentNum);
        m.put("provinceCity", f.getString("province_city"));
        m.put("provinceCityCN", prov.getString("provinceName") + city.getString("name") + (county == null ? "" : county.getString("area")));
        m.put("busAddr", f.getString("busAddr"));
        m.put("posNum", pos.getString("sn"));
        m.put("eventNum", f.getString("eventNum"));
        m.put("childEventNum", f.getString("childEventNum"));
        m.put("joinBonus", f.getString("joinBonus"));
        m.put("routeType", "1");
        m.put("isSign", "0");
        m.put("videoCheck", "0");
        m.put("needFaceVerify", "0");
        m.put("needChangeCrp", "0");
        m.put("isMerge", "0");
        m.put("eventAmount", 0);
        m.put("agreeServiceFee", 0);
        m.put("creditCardCheck", "0");
        m.put("witStatus", "off");
        String credit = fees == null ? "0.60" : fees.getString("1");
        String debit = fees == null ? "0.55" : fees.getString("2");
        m.put("T0creditCardFee", credit);
        m.put("T0debitCardFee", debit);
        m.put("T1creditCardFee", credit);
        m.put("T1debitCardFee", debit);
        m.put("images", images);
        s.list("merchants").add(m);
        pos.put("mercNum", mercNum);
        return BackendServer.ok().fluentPut("msg", "提交成功，商户号" + mercNum + (password == null ? "，请使用" + phone + "登录" : "，登录密码已发送至" + phone));
    }

    static boolean empty(JSONObject f, String k) {
        return f.getString(k) == null || f.getString(k).trim().isEmpty();
    }

    /** An 18-character resident ID number with a valid birth date and check digit. */
    static boolean idNumberOk(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            f.parse(id.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** Start and end of an ID's validity as yyyy.MM.dd (end may be 长期), start before end. */
    static boolean datesOk(String start, String end) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
            f.setLenient(false);
            return start != null && end != null && ("长期".equals(end) || f.parse(start).before(f.parse(end))) && f.parse(start) != null;
        } catch (ParseException e) {
            return false;
        }
    }

    /** The object a plain requestData carries, unwrapped from BaseRequestBean's "data" (empty if none). */
    static JSONObject data(BackendServer.Call c) {
        try {
            JSONObject o = JSONObject.parseObject(c.p("requestData"));
            if (o == null) {
                return new JSONObject();
            }
            JSONObject d = o.getJSONObject("data");
            return d == null ? o : d;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    static JSONObject list(JSONArray list) {
        return BackendServer.ok().fluentPut("response", new JSONObject().fluentPut("list", list));
    }

    /** The records whose field equals value (all if field is null), with only the given fields. */
    static JSONArray pick(JSONArray from, String field, String value, String... fields) {
        JSONArray out = new JSONArray();
        for (Object o : from) {
            JSONObject r = (JSONObject) o;
            if (field == null || String.valueOf(r.get(field)).equals(value)) {
                JSONObject v = new JSONObject(true);
                for (String f : fields) {
                    v.put(f, r.get(f));
                }
                out.add(v);
            }
        }
        return out;
    }

    /** Province, city and county (names, F and S codes) of an administrative code, county or city level. */
    static JSONObject area(BackendServer s, String codeS) {
        if (codeS == null || codeS.isEmpty()) {
            return null;
        }
        JSONObject county = s.find("counties", "citycode", codeS);
        JSONObject city = county != null ? s.find("cities", "cityCode", county.getString("cityCode")) : s.find("cities", "codeS", codeS);
        if (city == null) {
            return null;
        }
        JSONObject prov = s.find("provinces", "provinceCode", city.getString("provinceCode"));
        JSONObject a = new JSONObject(true);
        a.put("id", Long.parseLong(county != null ? codeS : city.getString("codeS")));
        a.put("province", prov.getString("provinceName"));
        a.put("provinceCodeF", prov.getString("provinceCode"));
        a.put("provinceCodeS", prov.getString("codeS"));
        a.put("city", city.getString("name"));
        a.put("cityCodeF", city.getString("cityCode"));
        a.put("cityCodeS", city.getString("codeS"));
        a.put("area", county == null ? "" : county.getString("area"));
        a.put("areaCodeF", county == null ? "" : county.getString("citycode"));
        a.put("areaCodeS", county == null ? "" : county.getString("citycode"));
        return a;
    }

    /** The issuing bank of a card number by its longest matching BIN prefix, with the card's city and a branch there when the BIN tells them. */
    static JSONObject cardBank(BackendServer s, String cardNo) {
        JSONObject bin = null;
        for (Object o : s.list("bins")) {
            JSONObject b = (JSONObject) o;
            if (cardNo != null && cardNo.startsWith(b.getString("prefix"))
                    && (bin == null || b.getString("prefix").length() > bin.getString("prefix").length())) {
                bin = b;
            }
        }
        if (bin == null || cardNo.length() < 15 || cardNo.length() > 19 || !cardNo.matches("\\d+")) {
            return null;
        }
        JSONObject bank = s.find("banks", "subBankCode", bin.getString("bankCode"));
        JSONObject out = new JSONObject(true);
        out.put("bankInfo", new JSONObject(true).fluentPut("bankname", bank.getString("bankname")).fluentPut("subBankCode", bank.getString("subBankCode")));
        String cityCode = bin.getString("cityCode");
        if (cityCode != null) {
            JSONObject city = s.find("cities", "cityCode", cityCode);
            JSONObject prov = s.find("provinces", "provinceCode", city.getString("provinceCode"));
            out.put("provinceCity", new JSONObject(true).fluentPut("province", prov.getString("provinceName")).fluentPut("city", city.getString("name"))
                    .fluentPut("provinceCodeF", prov.getString("provinceCode")).fluentPut("cityCodeF", cityCode));
            for (Object o : s.list("branches")) {
                JSONObject b = (JSONObject) o;
                if (b.getString("cityCode").equals(cityCode) && b.getString("bankCode").equals(bank.getString("subBankCode"))) {
                    out.put("bankSubBranchInfo", new JSONObject(true).fluentPut("branchCode", b.getString("branchCode")).fluentPut("branchName", b.getString("branchName")));
                    break;
                }
            }
        }
        return out;
    }
}
