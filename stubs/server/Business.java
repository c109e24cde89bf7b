/*
 * Part of the backend stand-in (see BackendServer): reward wallet, merged settlement, resource pools, optimised fees, terminals and adding a POS.
 *
 * State (seed-business.json):
 *   rewardIncomes     {mercNum, amount, source, date}      the reward wallet's credits
 *   rewardWithdrawals {mercNum, txAmt, signImage, time}    withdrawals; balance = incomes - withdrawals
 *   merchant field rewardNeedSign "1" = a withdrawal needs the merchant's signature (signBase64)
 *   unsettledTrans    {mercNum, orderId, amount, settled}  merged-settlement money; balamt = sum of unsettled
 *   settlements       {mercNum, amount, orders, time}      applied settlements
 *   merchant field isMerge "1"/"0" = merged settlement on/off
 *   poolProvinces {provinceCode, provinceName}, poolCities {cityCode, name, provinceCode},
 *   poolAreas {areaCode, area, citycode}, poolMccs {mccCode, mccName}
 *   resourcePools {businessNum, businessName, provinceCode, cityCode, areaCode, mccCode}
 *   poolTrans     {businessNum, amount}                    a pool's count and volume are computed from these
 *   poolFollows   {mercNum, businessNum}                   the pool a merchant follows (at most one)
 *   feeOffers     {selectNum, selectName, logo, t0DebitCardFee, t0CreditCardFee, sysDaySum, sysDayFinishSum}
 *   feeChoices    {mercNum, selectNum, agentNum}           a merchant's chosen offer (at most one)
 *   feeTrans      {selectNum, amount}                      today's trades at an offer's rate (its realityDayFinishSum)
 *   terminals     {mercNum, posBnum, posNum, posVendorNamePosModel, isQrCode, staticQrcode, usesDesc}
 *   posStock      {posNum, posVendorNamePosModel, isQrCode, usesDesc}  devices not yet bound to a merchant
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.utils.Des3Util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Registers the merchant-session routes for the reward wallet, merged settlement, resource pools,
 * optimised fees and terminals, working on the lists named above. Each route checks through
 * merchant that the mercNum sent equals the session's. Balances, pool volumes and offer totals are
 * summed from the lists on every call rather than stored. Replies take three shapes: plain JSON,
 * responseData holding the JSON as text (wrap), or responseData Des3-encoded (des3).
 */
class Business {

    static void register(BackendServer s) {
        // ---- reward wallet ----
        s.route("merController/rewardBalance.action", c -> {
            JSONObject merc = merchant(s, c, c.p("mercNum"));
            if (merc == null) {
                return BackendServer.fail("商户号错误");
            }
            JSONObject data = new JSONObject(true);
            data.put("balance", money(rewardBalance(s, merc.getString("mercNum"))));
            data.put("needSign", "1".equals(merc.getString("rewardNeedSign")) ? "1" : "0");
            return BackendServer.ok().fluentPut("data", data);
        });
        s.route("merController/walletWithdrawal.action", c -> {
            JSONObject merc = merchant(s, c, c.p("mercNum"));
            if (merc == null) {
                return BackendServer.fail("商户号错误");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(c.p("txAmt").trim());
            } catch (NumberFormatException e) {
                return BackendServer.fail("提现金额错误");
            }
            if (amount.signum() <= 0) {
                return BackendServer.fail("提现金额错误");
            }
            // The balance is incomes minus earlier withdrawals. For example, incomes of 100.00 and
            // a withdrawal of 30 leave 70.00, so asking for 70.01 fails.
            if (amount.compareTo(rewardBalance(s, merc.getString("mercNum"))) > 0) {
                return BackendServer.fail("余额不足");
            }
            String signImage = "";
            if ("1".equals(merc.getString("rewardNeedSign"))) {
                byte[] sign;
                try {
                    // The MIME decoder accepts line breaks in the Base64, and Base64 it can't read
                    // counts the same as no signature.
                    sign = Base64.getMimeDecoder().decode(c.p("signBase64"));
                } catch (IllegalArgumentException e) {
                    sign = new byte[0];
                }
                if (sign.length == 0) {
                    return BackendServer.fail("请先签名");
                }
                if (ImageIO.read(new ByteArrayInputStream(sign)) == null) {
                    return BackendServer.fail("签名图片无效");
                }
                signImage = s.keepImage(sign);
            }
            JSONObject w = new JSONObject(true);
            w.put("mercNum", merc.getString("mercNum"));
            w.put("txAmt", money(amount));
            w.put("signImage", signImage);
            w.put("time", now());
            s.list("rewardWithdrawals").add(w);
            return BackendServer.ok().fluentPut("msg", "提现申请已提交");
        });

        // ---- merged settlement (requestData is plain JSON, responseData a JSON text) ----
        s.route("pmsmerchantinfo/noSettleQry.action", c -> {
            JSONObject merc = merchant(s, c, plain(c).getString("mercNum"));
            if (merc == null) {
                return wrap(BackendServer.fail("商户号错误"));
            }
            JSONObject r = new JSONObject(true).fluentPut("balamt", money(unsettled(s, merc.getString("mercNum"))));
            return wrap(BackendServer.ok().fluentPut("response", r));
        });
        s.route("pmsmerchantinfo/settleMode.action", c -> {
            JSONObject req = plain(c);
            JSONObject merc = merchant(s, c, req.getString("mercNum"));
            if (merc == null) {
                return wrap(BackendServer.fail("商户号错误"));
            }
            String mode = req.getString("isMerge");
            if (!"0".equals(mode) && !"1".equals(mode)) {
                return wrap(BackendServer.fail("结算方式错误"));
            }
            merc.put("isMerge", mode);
            return wrap(BackendServer.ok().fluentPut("msg", "1".equals(mode) ? "已开启合并到账" : "已关闭合并到账"));
        });
        s.route("pmsmerchantinfo/settleApply.action", c -> {
            JSONObject merc = merchant(s, c, plain(c).getString("mercNum"));
            if (merc == null) {
                return wrap(BackendServer.fail("商户号错误"));
            }
            if (!"1".equals(merc.getString("isMerge"))) {
                return wrap(BackendServer.fail("未开启合并到账"));
            }
            String mercNum = merc.getString("mercNum");
            BigDecimal total = unsettled(s, mercNum);
            if (total.signum() <= 0) {
                return wrap(BackendServer.fail("暂无未结算金额"));
            }
            JSONArray orders = new JSONArray();
            for (Object o : s.list("unsettledTrans")) {
                JSONObject t = (JSONObject) o;
                // Marks each unsettled order as settled, so the next noSettleQry sums to zero and
                // a second apply fails.
                if (mercNum.equals(t.getString("mercNum")) && !t.getBooleanValue("settled")) {
                    t.put("settled", true);
                    orders.add(t.getString("orderId"));
                }
            }
            JSONObject st = new JSONObject(true);
            st.put("mercNum", mercNum);
            st.put("amount", money(total));
            st.put("orders", orders);
            st.put("time", now());
            s.list("settlements").add(st);
            return wrap(BackendServer.ok().fluentPut("msg", "提现申请已提交"));
        });

        // ---- resource pools ----
        s.route("customBilling/locationResourcePool.action", c -> {
            JSONObject merc = merchant(s, c, c.p("mercNum"));
            JSONObject o = new JSONObject(true);
            JSONArray pools = new JSONArray();
            // provinceCity is split at dashes into a province code and a city code. A merchant
            // lacking the field gives the text "null" as its province code.
            String[] pc = merc == null ? new String[0] : String.valueOf(merc.getString("provinceCity")).split("-");
            JSONObject prov = pc.length > 0 ? s.find("poolProvinces", "provinceCode", pc[0]) : null;
            JSONObject city = pc.length > 1 ? s.find("poolCities", "cityCode", pc[1]) : null;
            o.put("province", prov);
            o.put("city", city);
            if (city != null) {
                for (Object p : s.list("resourcePools")) {
                    if (city.getString("cityCode").equals(((JSONObject) p).getString("cityCode"))) {
                        pools.add(poolView(s, (JSONObject) p));
                    }
                }
            }
            o.put("resourcePool", pools);
            return o;
        });
        s.route("customBilling/searchDefaultBus.action", c -> {
            JSONObject merc = merchant(s, c, c.p("mercNum"));
            if (merc == null) {
                return BackendServer.fail("商户号错误");
            }
            JSONObject follow = s.find("poolFollows", "mercNum", merc.getString("mercNum"));
            JSONObject pool = follow == null ? null : s.find("resourcePools", "businessNum", follow.getString("businessNum"));
            if (pool == null) {
                return BackendServer.ok().fluentPut("msg", "未关注资源池");
            }
            // the app reads a body without the word "code" as the followed pool
            JSONObject d = new JSONObject(true);
            d.put("businessName", pool.getString("businessName"));
            d.put("provinceName", name(s, "poolProvinces", "provinceCode", pool.getString("provinceCode"), "provinceName"));
            d.put("cityName", name(s, "poolCities", "cityCode", pool.getString("cityCode"), "name"));
            JSONObject v = poolView(s, pool);
            d.put("countNumber", v.getString("countNumber"));
            d.put("totalTransactionVolume", v.getString("totalTransactionVolume"));
            return new JSONObject(true).fluentPut("searchDefault", d);
        });
        s.route("customBilling/setDefaultMerchant.action", c -> {
            JSONObject merc = merchant(s, c, c.p("mercNum"));
            if (merc == null) {
                return new JSONObject().fluentPut("flag", "商户号错误");
            }
            JSONObject pool = s.find("resourcePools", "businessNum", c.p("bussId"));
            if (pool == null) {
                return new JSONObject().fluentPut("flag", "资源池不存在");
            }
            JSONObject follow = s.find("poolFollows", "mercNum", merc.getString("mercNum"));
            if (follow == null) {
                follow = new JSONObject(true).fluentPut("mercNum", merc.getString("mercNum"));
                s.list("poolFollows").add(follow);
            }
            follow.put("businessNum", pool.getString("businessNum"));
            return new JSONObject().fluentPut("flag", "0000");
        });
        s.route("customBilling/cancelDefaultMerchant.action", c -> {
            JSONObject merc = merchant(s, c, c.p("mercNum"));
            if (merc == null) {
                return BackendServer.fail("商户号错误");
            }
            JSONObject follow = s.find("poolFollows", "mercNum", merc.getString("mercNum"));
            if (follow == null) {
                return BackendServer.fail("未关注资源池");
            }
            s.list("poolFollows").remove(follow);
            return BackendServer.ok().fluentPut("msg", "已取消关注");
        });
        s.route("customBilling/province.action", c -> BackendServer.ok().fluentPut("response", s.list("poolProvinces")));
        s.route("customBilling/city.action", c -> {
            if (c.p("province").isEmpty()) {
                return BackendServer.fail("请选择省份");
            }
            return BackendServer.ok().fluentPut("response", where(s, "poolCities", "provinceCode", c.p("province")));
        });
        s.route("customBilling/area.action", c -> {
            if (c.p("cityCode").isEmpty()) {
                return BackendServer.fail("请选择城市");
            }
            return BackendServer.ok().fluentPut("response", where(s, "poolAreas", "citycode", c.p("cityCode")));
        });
        s.route("customBilling/mcc.action", c -> BackendServer.ok().fluentPut("response", s.list("poolMccs")));
        s.route("customBilling/resourcePool.action", c -> {
            if (merchant(s, c, c.p("mercNum")) == null) {
                return BackendServer.fail("商户号错误");
            }
            // mccNum carries the free-text search. When it is empty, every pool that passes the
            // code filters is kept. Otherwise the name must contain the text or the businessNum
            // must equal it. Empty code filters match all.
            String text = c.p("mccNum").trim();
            JSONArray out = new JSONArray();
            for (Object o : s.list("resourcePools")) {
                JSONObject p = (JSONObject) o;
                if (matches(p, "provinceCode", c.p("provinceCode")) && matches(p, "cityCode", c.p("cityCode"))
                        && matches(p, "areaCode", c.p("areaCode")) && matches(p, "mccCode", c.p("mccCode"))
                        && (text.isEmpty() || p.getString("businessName").contains(text) || p.getString("businessNum").equals(text))) {
                    JSONObject v = new JSONObject(true);
                    v.put("businessNum", p.getString("businessNum"));
                    v.put("businessName", p.getString("businessName"));
                    v.put("cityName", name(s, "poolCities", "cityCode", p.getString("cityCode"), "name"));
                    out.add(v);
                }
            }
            return BackendServer.ok().fluentPut("response", out);
        });

        // ---- optimised fees (requestData and responseData Des3-encoded) ----
        s.route("pmsOptimizationFee/getOptimizationFeeList.action", c -> {
            JSONObject merc = merchant(s, c, des3(c).getString("mercNum"));
            if (merc == null) {
                return des3(BackendServer.fail("商户号错误"));
            }
            JSONObject choice = s.find("feeChoices", "mercNum", merc.getString("mercNum"));
            JSONArray selected = new JSONArray();
            JSONArray list = new JSONArray();
            for (Object o : s.list("feeOffers")) {
                JSONObject v = offerView(s, (JSONObject) o);
                if (choice != null && choice.getString("selectNum").equals(v.getString("selectNum"))) {
                    JSONObject sel = new JSONObject(true);
                    for (String k : new String[]{"selectNum", "selectName", "logoUrl", "t0DebitCardFee", "t0CreditCardFee"}) {
                        sel.put(k, v.getString(k));
                    }
                    selected.add(sel);
                }
                list.add(v);
            }
            JSONObject r = new JSONObject(true);
            r.put("optimizationFeeLSelected", selected);
            r.put("optimizationFeeList", list);
            return des3(BackendServer.ok().fluentPut("response", r));
        });
        s.route("pmsOptimizationFee/chooseFee.action", c -> {
            JSONObject req = des3(c);
            JSONObject merc = merchant(s, c, req.getString("mercNum"));
            if (merc == null) {
                return des3(BackendServer.fail("商户号错误"));
            }
            JSONObject offer = s.find("feeOffers", "selectNum", req.getString("selectNum"));
            if (offer == null) {
                return des3(BackendServer.fail("费率不存在"));
            }
            JSONObject choice = s.find("feeChoices", "mercNum", merc.getString("mercNum"));
            if (choice != null && offer.getString("selectNum").equals(choice.getString("selectNum"))) {
                return des3(BackendServer.fail("您已选择该费率"));
            }
            // imageFlage is 1 once sysDayFinishSum plus today's feeTrans reaches sysDaySum. For
            // example, a sum of 1000 with 600 finished and 400 traded marks the offer sold out.
            if ("1".equals(offerView(s, offer).getString("imageFlage"))) {
                return des3(BackendServer.fail("今日额度已抢完"));
            }
            if (choice != null) {
                s.list("feeChoices").remove(choice);
            }
            JSONObject ch = new JSONObject(true);
            ch.put("mercNum", merc.getString("mercNum"));
            ch.put("selectNum", offer.getString("selectNum"));
            ch.put("agentNum", req.getString("agentNum") == null ? "" : req.getString("agentNum"));
            s.list("feeChoices").add(ch);
            return des3(BackendServer.ok().fluentPut("msg", "已选择" + offer.getString("selectName")));
        });
        s.route("pmsOptimizationFee/cancelChooseFee.action", c -> {
            JSONObject req = des3(c);
            JSONObject merc = merchant(s, c, req.getString("mercNum"));
            if (merc == null) {
                return des3(BackendServer.fail("商户号错误"));
            }
            JSONObject choice = s.find("feeChoices", "mercNum", merc.getString("mercNum"));
            if (choice == null || !choice.getString("selectNum").equals(req.getString("selectNum"))) {
                return des3(BackendServer.fail("未选择该费率"));
            }
            s.list("feeChoices").remove(choice);
            return des3(BackendServer.ok().fluentPut("msg", "已取消优选费率"));
        });

        // ---- terminals ----
        s.route("pmsmerchantpos/selectTerminalInfo.action", c -> {
            JSONObject merc = merchant(s, c, c.p("mercNum"));
            if (merc == null) {
                return BackendServer.fail("商户号错误");
            }
            JSONArray list = new JSONArray();
            for (Object o : where(s, "terminals", "mercNum", merc.getString("mercNum"))) {
                JSONObject v = (JSONObject) ((JSONObject) o).clone();
                v.remove("mercNum");
                list.add(v);
            }
            JSONObject r = new JSONObject(true);
            r.put("mercNum", merc.getString("mercNum"));
            r.put("count", list.size());
            return BackendServer.ok().fluentPut("response", r).fluentPut("response1", list);
        });
        s.route("pmsmerchantpos/posSubmitted.action", c -> {
            JSONObject merc = merchant(s, c, c.p("mercNum"));
            String sn = c.p("posNum").trim();
            if (merc == null) {
                return wrap(BackendServer.fail("商户号错误"));
            }
            if (sn.isEmpty()) {
                return wrap(BackendServer.fail("请输入SN号"));
            }
            if (s.find("terminals", "posNum", sn) != null) {
                return wrap(BackendServer.fail("该终端已绑定"));
            }
            JSONObject stock = s.find("posStock", "posNum", sn);
            if (stock == null) {
                return wrap(BackendServer.fail("终端不存在"));
            }
            s.list("posStock").remove(stock);
            JSONObject t = new JSONObject(true);
            t.put("mercNum", merc.getString("mercNum"));
            // posBnum counts the terminals of all merchants plus one, padded to eight digits: with
            // three terminals bound, the new one gets 00000004.
            t.put("posBnum", String.format("%08d", s.list("terminals").size() + 1));
            t.put("posNum", sn);
            t.put("posVendorNamePosModel", stock.getString("posVendorNamePosModel"));
            t.put("isQrCode", "1".equals(stock.getString("isQrCode")) ? "1" : "0");
            t.put("staticQrcode", "1".equals(stock.getString("isQrCode")) ? "https://qr.kayou.example/pay/" + sn : "");
            t.put("usesDesc", stock.getString("usesDesc"));
            s.list("terminals").add(t);
            return wrap(BackendServer.ok().fluentPut("msg", "增机成功"));
        });
    }

    // ---- helpers ----

    /** The logged-in merchant when the number sent is its own, else null. */
    private static JSONObject merchant(BackendServer s, BackendServer.Call c, String mercNum) {
        // A missing mercNum, or one other than the session's, gives null, so each route answers
        // only for the merchant the session logged in.
        if (mercNum == null || mercNum.isEmpty() || !mercNum.equals(c.session.mercNum)) {
            return null;
        }
        return s.find("merchants", "mercNum", mercNum);
    }

    private static JSONObject plain(BackendServer.Call c) {
        String t = c.p("requestData");
        JSONObject o = t.isEmpty() ? null : JSONObject.parseObject(t);
        return o == null ? new JSONObject() : o;
    }

    private static JSONObject des3(BackendServer.Call c) throws Exception {
        String t = c.p("requestData");
        JSONObject o = t.isEmpty() ? null : JSONObject.parseObject(Des3Util.decode(t));
        return o == null ? new JSONObject() : o;
    }

    private static JSONObject des3(JSONObject reply) throws Exception {
        return new JSONObject().fluentPut("responseData", Des3Util.encode(reply.toJSONString()));
    }

    private static JSONObject wrap(JSONObject reply) {
        return new JSONObject().fluentPut("responseData", reply.toJSONString());
    }

    private static BigDecimal dec(Object v) {
        try {
            return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal v) {
        // Rounds HALF_UP to two places: 12.345 gives 12.35 and 7 gives 7.00.
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static BigDecimal rewardBalance(BackendServer s, String mercNum) {
        BigDecimal b = BigDecimal.ZERO;
        for (Object o : where(s, "rewardIncomes", "mercNum", mercNum)) {
            b = b.add(dec(((JSONObject) o).get("amount")));
        }
        for (Object o : where(s, "rewardWithdrawals", "mercNum", mercNum)) {
            b = b.subtract(dec(((JSONObject) o).get("txAmt")));
        }
        return b;
    }

    private static BigDecimal unsettled(BackendServer s, String mercNum) {
        BigDecimal b = BigDecimal.ZERO;
        for (Object o : where(s, "unsettledTrans", "mercNum", mercNum)) {
            if (!((JSONObject) o).getBooleanValue("settled")) {
                b = b.add(dec(((JSONObject) o).get("amount")));
            }
        }
        return b;
    }

    private static JSONArray where(BackendServer s, String list, String field, String value) {
        JSONArray out = new JSONArray();
        for (Object o : s.list(list)) {
            if (value != null && value.equals(((JSONObject) o).getString(field))) {
                out.add(o);
            }
        }
        return out;
    }

    private static boolean matches(JSONObject p, String field, String want) {
        return want == null || want.isEmpty() || want.equals(p.getString(field));
    }

    private static String name(BackendServer s, String list, String field, String code, String nameField) {
        JSONObject o = s.find(list, field, code);
        return o == null ? "" : o.getString(nameField);
    }

    /** A pool with its trade count and volume summed from poolTrans. */
    private static JSONObject poolView(BackendServer s, JSONObject pool) {
        int count = 0;
        BigDecimal volume = BigDecimal.ZERO;
        for (Object o : where(s, "poolTrans", "businessNum", pool.getString("businessNum"))) {
            count++;
            volume = volume.add(dec(((JSONObject) o).get("amount")));
        }
        JSONObject v = new JSONObject(true);
        v.put("businessNum", pool.getString("businessNum"));
        v.put("businessName", pool.getString("businessName"));
        v.put("countNumber", String.valueOf(count));
        v.put("totalTransactionVolume", money(volume));
        return v;
    }

    /** An offer as the app reads it: today's trades at its rate summed, sold out once the day's sum is used. */
    private static JSONObject offerView(BackendServer s, JSONObject offer) {
        BigDecimal reality = BigDecimal.ZERO;
        for (Object o : where(s, "feeTrans", "selectNum", offer.getString("selectNum"))) {
            reality = reality.add(dec(((JSONObject) o).get("amount")));
        }
        BigDecimal daySum = dec(offer.get("sysDaySum"));
        BigDecimal sys = dec(offer.get("sysDayFinishSum"));
        JSONObject v = new JSONObject(true);
        v.put("selectNum", offer.getString("selectNum"));
        v.put("selectName", offer.getString("selectName"));
        v.put("logoUrl", logo(s, offer));
        v.put("t0DebitCardFee", offer.getString("t0DebitCardFee"));
        v.put("t0CreditCardFee", offer.getString("t0CreditCardFee"));
        v.put("sysDaySum", money(daySum));
        v.put("sysDayFinishSum", money(sys));
        v.put("realityDayFinishSum", money(reality));
        v.put("imageFlage", sys.add(reality).compareTo(daySum) >= 0 ? "1" : "0");
        return v;
    }

    /** An offer's logo, drawn once in its colour and served by the stand-in. */
    private static String logo(BackendServer s, JSONObject offer) {
        // The drawn logo's URL is stored on the offer, so later calls reuse it. A logo colour that
        // Color.decode can't read leaves an empty URL, which is stored as well.
        String url = offer.getString("logoUrl");
        if (url == null) {
            try {
                BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.decode(offer.getString("logo")));
                g.fillOval(0, 0, 48, 48);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                url = s.keepImage(out.toByteArray());
            } catch (Exception e) {
                url = "";
            }
            offer.put("logoUrl", url);
        }
        return url;
    }
}
