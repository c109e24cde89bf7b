/*
 * Part of the backend stand-in (see BackendServer): quick-bind cards: bind with SMS confirm, list, unbind, update.
 * A bind request (addQuickBindCard) keeps a pending bind and sends an SMS code to the card's phone; only
 * quickBindCardConfirm with that code turns it into a bound card (list "quickBindCards"). Lists and the card
 * number inside them go out Des3-wrapped; a card's spending (transMoney) is the sum of its quick-pay orders.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.utils.Des3Util;

import java.math.BigDecimal;
import java.util.Iterator;

class Wallet {

    static void register(BackendServer s) {
        s.route("quickbindcard/getQuickBindCardList.action", c -> {
            JSONObject req = request(c);
            JSONObject reply;
            if (req == null || !c.session.mercNum.equals(req.getString("mercNum"))) {
                reply = BackendServer.fail(req == null ? "请求数据有误" : "商户号不符");
            } else {
                String type = req.getString("bindType");
                String value = req.getString("cardValue") == null ? "" : req.getString("cardValue").trim();
                JSONArray out = new JSONArray();
                for (Object o : s.list("quickBindCards")) {
                    JSONObject card = (JSONObject) o;
                    if (card.getString("mercNum").equals(c.session.mercNum)
                            && (type == null || type.isEmpty() || type.equals(card.getString("bindType")))
                            && matches(card, value)) {
                        out.add(view(s, card));
                    }
                }
                reply = BackendServer.ok().fluentPut("response", out);
            }
            return new JSONObject().fluentPut("responseData", Des3Util.encode(reply.toJSONString()));
        });
        s.route("quickbindcard/addQuickBindCard.action", c -> {
            JSONObject req = request(c);
            String bad = check(c, req);
            if (bad != null) {
                return BackendServer.fail(bad);
            }
            String bindType = req.getString("bindType") == null || req.getString("bindType").isEmpty() ? "0" : req.getString("bindType");
            String cardNum = req.getString("cardNum");
            if ("1".equals(bindType) && (req.getString("crpIdNo") == null || !req.getString("crpIdNo").matches("\\d{17}[\\dXx]"))) {
                return BackendServer.fail("持卡人身份证号格式错误");
            }
            if (req.getString("creditCvv") != null && !req.getString("creditCvv").matches("\\d{3}")) {
                return BackendServer.fail("CVV2格式错误");
            }
            if (bound(s, c.session.mercNum, cardNum, bindType) != null) {
                return BackendServer.fail("该卡已绑定");
            }
            for (Iterator<Object> it = s.list("quickBindPending").iterator(); it.hasNext(); ) {
                JSONObject p = (JSONObject) it.next();
                if (p.getString("mercNum").equals(c.session.mercNum) && p.getString("cardNum").equals(cardNum)) {
                    it.remove();
                }
            }
            JSONObject p = new JSONObject(true);
            p.put("orderId", "QB" + System.currentTimeMillis() + s.newCode(4));
            p.put("mercNum", c.session.mercNum);
            p.put("bindType", bindType);
            p.put("cardNum", cardNum);
            p.put("cardName", req.getString("username"));
            p.put("cardPhone", req.getString("cardPhone"));
            p.put("crpIdNo", req.getString("crpIdNo"));
            String bankName = req.getString("bankName");
            if (bankName == null || bankName.isEmpty()) {
                JSONObject bank = Join.cardBank(s, cardNum);
                bankName = bank == null ? "" : bank.getJSONObject("bankInfo").getString("bankname");
            }
            p.put("bankName", bankName);
            copyCreditFields(req, p);
            s.list("quickBindPending").add(p);
            smsCodes(s).put(p.getString("cardPhone"), s.newCode(6));
            JSONObject o = BackendServer.ok();
            o.put("msg", "验证码已发送至" + p.getString("cardPhone").substring(7) + "尾号手机");
            o.put("response", p.getString("orderId"));
            return o;
        });
        s.route("quickbindcard/quickBindCardConfirm.action", c -> {
            JSONObject req = request(c);
            if (req == null || !c.session.mercNum.equals(req.getString("mercNum"))) {
                return BackendServer.fail(req == null ? "请求数据有误" : "商户号不符");
            }
            JSONObject pending = null;
            for (Object o : s.list("quickBindPending")) {
                JSONObject p = (JSONObject) o;
                if (p.getString("mercNum").equals(c.session.mercNum) && p.getString("cardNum").equals(req.getString("cardNum"))) {
                    pending = p;
                }
            }
            if (pending == null) {
                return BackendServer.fail("请先提交绑卡信息");
            }
            String want = s.smsCodeOf(pending.getString("cardPhone"));
            if (want == null || !want.equals(req.getString("smsCode"))) {
                return BackendServer.fail("短信验证码错误");
            }
            smsCodes(s).remove(pending.getString("cardPhone"));
            s.list("quickBindPending").remove(pending);
            pending.remove("orderId");
            s.list("quickBindCards").add(pending);
            return BackendServer.ok().fluentPut("msg", "绑卡成功");
        });
        s.route("quickbindcard/unbindCard.action", c -> {
            JSONObject req = request(c);
            if (req == null || !c.session.mercNum.equals(req.getString("mercNum"))) {
                return BackendServer.fail(req == null ? "请求数据有误" : "商户号不符");
            }
            boolean removed = false;
            for (Iterator<Object> it = s.list("quickBindCards").iterator(); it.hasNext(); ) {
                JSONObject card = (JSONObject) it.next();
                if (card.getString("mercNum").equals(c.session.mercNum) && card.getString("cardNum").equals(req.getString("cardNum"))) {
                    it.remove();
                    removed = true;
                }
            }
            return removed ? BackendServer.ok().fluentPut("msg", "解绑成功") : BackendServer.fail("该卡未绑定");
        });
        s.route("pmsmerchantcreditcard/upDate.action", c -> {
            JSONObject req = request(c);
            String bad = check(c, req);
            if (bad != null) {
                return BackendServer.fail(bad);
            }
            JSONObject card = bound(s, c.session.mercNum, req.getString("cardNum"), "0");
            if (card == null) {
                return BackendServer.fail("该信用卡未绑定，无法修改");
            }
            card.put("cardName", req.getString("username"));
            card.put("cardPhone", req.getString("cardPhone"));
            if (req.getString("bankName") != null && !req.getString("bankName").isEmpty()) {
                card.put("bankName", req.getString("bankName"));
            }
            copyCreditFields(req, card);
            JSONObject o = BackendServer.ok();
            o.put("code", "00");
            o.put("msg", "修改成功");
            return o;
        });
        s.route("Pmsimage/findImageInfo.action", c -> {
            JSONObject data = Join.data(c);
            if (!"bankcard".equals(data.getString("action"))) {
                return BackendServer.fail("不支持的识别类型").fluentPut("response", new JSONObject());
            }
            JSONObject ocr = Cards.ocr(data.getString("base64") == null ? "" : data.getString("base64"), "2");
            String number = "1".equals(ocr.getString("resultCode"))
                    ? ocr.getJSONObject("data").getJSONObject("info").getString("card_number") : "";
            return BackendServer.ok().fluentPut("response",
                    new JSONObject().fluentPut("cardno", number.matches("\\d{12,19}") ? number : "[]"));
        });
    }

    /** The Des3 requestData as JSON, or null when it is missing or does not decode. */
    private static JSONObject request(BackendServer.Call c) {
        try {
            return JSONObject.parseObject(Des3Util.decode(c.p("requestData")));
        } catch (Exception e) {
            return null;
        }
    }

    /** What is wrong with a bind or update request (merchant, holder, phone, card number), or null. */
    private static String check(BackendServer.Call c, JSONObject req) {
        if (req == null) {
            return "请求数据有误";
        }
        if (!c.session.mercNum.equals(req.getString("mercNum"))) {
            return "商户号不符";
        }
        if (req.getString("username") == null || req.getString("username").trim().isEmpty()) {
            return "持卡人姓名不能为空";
        }
        if (req.getString("cardPhone") == null || !req.getString("cardPhone").matches("1\\d{10}")) {
            return "手机号格式错误";
        }
        if (req.getString("cardNum") == null || !req.getString("cardNum").matches("\\d{12,19}")) {
            return "卡号格式错误";
        }
        return null;
    }

    /** The credit-card extras WalletAddActivity sends (kept only when sent). */
    private static void copyCreditFields(JSONObject req, JSONObject into) {
        String[][] names = {{"creditDay", "creditDay"}, {"repaymentDay", "orderDate"}, {"billDay", "billDay"},
                {"creditCvv", "creditCvv"}, {"limit", "limit"}, {"bankProvinceCity", "bankProvinceCity"},
                {"shortBankName", "shortBankName"}, {"bankSysNum", "bankSysNum"}};
        for (String[] n : names) {
            if (req.containsKey(n[0])) {
                into.put(n[1], req.getString(n[0]));
            }
        }
        if (req.getString("creditBase") != null && !req.getString("creditBase").isEmpty()) {
            into.put("hasPhoto", true);
        }
    }

    private static JSONObject bound(BackendServer s, String mercNum, String cardNum, String bindType) {
        for (Object o : s.list("quickBindCards")) {
            JSONObject card = (JSONObject) o;
            if (card.getString("mercNum").equals(mercNum) && card.getString("cardNum").equals(cardNum)
                    && card.getString("bindType").equals(bindType)) {
                return card;
            }
        }
        return null;
    }

    /** Search text: empty matches all; else part of the card number or holder, or the repayment/bill day. */
    private static boolean matches(JSONObject card, String value) {
        return value.isEmpty() || card.getString("cardNum").contains(value)
                || (card.getString("cardName") != null && card.getString("cardName").contains(value))
                || value.equals(card.getString("orderDate")) || value.equals(card.getString("billDay"));
    }

    /** A bound card as the app reads it: number Des3-encoded, spending summed from its quick-pay orders. */
    private static JSONObject view(BackendServer s, JSONObject card) throws Exception {
        BigDecimal spent = BigDecimal.ZERO;
        for (Object o : s.list("quickPayOrders")) {
            JSONObject order = (JSONObject) o;
            if (order.getString("mercNum").equals(card.getString("mercNum")) && order.getString("cardNum").equals(card.getString("cardNum"))) {
                spent = spent.add(order.getBigDecimal("amount"));
            }
        }
        JSONObject v = new JSONObject(true);
        v.put("cardNum", Des3Util.encode(card.getString("cardNum")));
        v.put("cardName", card.getString("cardName"));
        v.put("cardPhone", card.getString("cardPhone"));
        // the list names the bill day "creditDay" (the bind request's creditDay is the card's expiry, not listed)
        v.put("creditDay", card.getString("billDay") == null ? "" : card.getString("billDay"));
        v.put("orderDate", card.getString("orderDate") == null ? "" : card.getString("orderDate"));
        v.put("creditCvv", card.getString("creditCvv") == null ? "" : card.getString("creditCvv"));
        v.put("bankName", card.getString("bankName"));
        v.put("transMoney", spent.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        return v;
    }

    private static JSONObject smsCodes(BackendServer s) {
        JSONObject codes = s.db.getJSONObject("smsCodes");
        if (codes == null) {
            codes = new JSONObject();
            s.db.put("smsCodes", codes);
        }
        return codes;
    }
}
