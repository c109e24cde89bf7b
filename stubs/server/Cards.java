/*
 * Part of the backend stand-in (see BackendServer): the settlement card and its change, card spending detail, credit-card registration, and card/ID OCR cface/cardOcr.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.dallavan.kayou.utils.Des3Util;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class Cards {

    static void register(BackendServer s) {
        s.openRoute("cface/cardOcr", c -> ocr(c.p("image_base64"), c.p("type")));

        // ---- settlement card and its change ----
        s.route("merController/selectAccCardInfoBymercNum.action", c -> {
            JSONObject merc = ownMerchant(s, c);
            if (merc == null) {
                return BackendServer.fail("商户号错误");
            }
            JSONObject card = new JSONObject(true);
            card.put("CLR_MERC", merc.getString("clrMerc"));
            card.put("HEADQUARTERSBANK", merc.getString("headquartersbank"));
            card.put("CRP_ID_NO", merc.getString("crpIdNo"));
            JSONObject bank = s.find("banks", "bankname", merc.getString("headquartersbank"));
            card.put("iconUrl", bank == null || bank.getString("image") == null ? "" : bank.getString("image"));
            card.put("SETTLEMENTNAME", merc.getString("settlementname"));
            JSONObject change = latest(s, "settlementChanges", merc.getString("mercNum"));
            card.put("status", change == null ? "" : change.getString("status"));
            return BackendServer.ok().fluentPut("response", card);
        });
        s.route("merController/updateCard.action", c -> {
            JSONObject merc = ownMerchant(s, c);
            if (merc == null) {
                return BackendServer.fail("商户号错误");
            }
            String card = c.p("clrMerc");
            if (!c.p("settlementname").equals(merc.getString("settlementname"))) {
                return BackendServer.fail("结算户名须与商户法人一致");
            }
            if (!c.p("crpIdNo").equals(merc.getString("crpIdNo"))) {
                return BackendServer.fail("身份证号与商户法人不一致");
            }
            if (!card.matches("\\d{12,19}")) {
                return BackendServer.fail("银行卡号格式错误");
            }
            if (card.equals(merc.getString("clrMerc"))) {
                return BackendServer.fail("新卡与原结算卡相同");
            }
            if (s.find("banks", "bankname", c.p("headquartersbank")) == null) {
                return BackendServer.fail("不支持的开户总行");
            }
            if (c.p("bankName").isEmpty() || !c.p("bankProvinceCity").matches("[^-]+-[^-]+") || c.p("bankProvinceCity").contains("null")) {
                return BackendServer.fail("请完善开户支行及省市");
            }
            if (c.p("imageStr_z").isEmpty() || c.p("imageStr_f").isEmpty()) {
                return BackendServer.fail("请上传银行卡正反面照片");
            }
            String want = s.smsCodeOf(c.p("corporationPhone"));
            if (want == null || !want.equals(c.p("captcha"))) {
                return BackendServer.fail("短信验证码错误");
            }
            s.db.getJSONObject("smsCodes").remove(c.p("corporationPhone"));
            // a new application takes the place of one still under review
            JSONObject pending = latest(s, "settlementChanges", merc.getString("mercNum"));
            if (pending != null && ("0".equals(pending.getString("status")) || "1".equals(pending.getString("status")))) {
                s.list("settlementChanges").remove(pending);
            }
            JSONObject change = new JSONObject(true);
            change.put("mercNum", merc.getString("mercNum"));
            change.put("clrMerc", card);
            change.put("settlementname", c.p("settlementname"));
            change.put("headquartersbank", c.p("headquartersbank"));
            change.put("bankName", c.p("bankName"));
            change.put("bankSysNumber", c.p("bankSysNumber"));
            change.put("bankProvinceCity", c.p("bankProvinceCity"));
            change.put("corporationPhone", c.p("corporationPhone"));
            // each picture is filed under the face its imageType names
            boolean zBack = "back".equals(c.p("imageType_z"));
            change.put("imageFront", s.keepImage(Base64.getMimeDecoder().decode(c.p(zBack ? "imageStr_f" : "imageStr_z"))));
            change.put("imageBack", s.keepImage(Base64.getMimeDecoder().decode(c.p(zBack ? "imageStr_z" : "imageStr_f"))));
            change.put("status", "0");
            change.put("createTime", now());
            s.list("settlementChanges").add(change);
            return BackendServer.ok().fluentPut("msg", "提交成功，新卡审核中");
        });

        // ---- registered credit cards and their spending ----
        s.route("pmsmerchantcreditcard/ConDetail.action", c -> {
            JSONObject merc = ownMerchant(s, c);
            if (merc == null) {
                return BackendServer.fail("商户号错误");
            }
            if (creditCard(s, merc, c.p("cardNo")) == null) {
                return BackendServer.fail("未找到该卡片");
            }
            String from = c.p("beginDate");
            String to = c.p("endDate");
            for (String d : new String[]{from, to}) {
                if (!d.isEmpty() && !d.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    return BackendServer.fail("日期格式错误");
                }
            }
            if (!from.isEmpty() && !to.isEmpty() && from.compareTo(to) > 0) {
                return BackendServer.fail("开始日期不能晚于结束日期");
            }
            Map<String, JSONObject> groups = new LinkedHashMap<>();
            BigDecimal total = BigDecimal.ZERO;
            int count = 0;
            for (Object o : s.list("cardSpending")) {
                JSONObject t = (JSONObject) o;
                String day = t.getString("transTime").substring(0, 10);
                if (!t.getString("mercNum").equals(merc.getString("mercNum")) || !t.getString("cardNo").equals(c.p("cardNo"))
                        || !t.getString("merchantClass").contains(c.p("merchantClass").trim())
                        || (!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)) {
                    continue;
                }
                BigDecimal money = new BigDecimal(t.getString("transMoney"));
                JSONObject g = groups.computeIfAbsent(t.getString("merchantClass"), k -> new JSONObject(true)
                        .fluentPut("type", k).fluentPut("moneySum", BigDecimal.ZERO).fluentPut("lists", new JSONArray()));
                g.put("moneySum", g.getBigDecimal("moneySum").add(money));
                g.getJSONArray("lists").add(new JSONObject(true).fluentPut("merchantName", t.getString("merchantName"))
                        .fluentPut("transMoney", money.setScale(2).toPlainString()).fluentPut("transTime", t.getString("transTime")));
                total = total.add(money);
                count++;
            }
            JSONArray back = new JSONArray();
            for (JSONObject g : groups.values()) {
                g.put("moneySum", g.getBigDecimal("moneySum").setScale(2).toPlainString());
                back.add(g);
            }
            JSONObject data = new JSONObject(true);
            data.put("countMon", count);
            data.put("traySum", total.setScale(2));
            data.put("conDetailBack", back);
            return BackendServer.ok().fluentPut("msg", "查询成功").fluentPut("data", data);
        });
        s.route("pmsmerchantcreditcard/delete.action", c -> {
            JSONObject merc = ownMerchant(s, c);
            if (merc == null) {
                return BackendServer.fail("商户号错误");
            }
            JSONObject card = creditCard(s, merc, c.p("cardNo"));
            if (card == null) {
                return BackendServer.fail("未找到该卡片");
            }
            s.list("creditCards").remove(card);
            s.list("quickBindCards").remove(card);
            return BackendServer.ok().fluentPut("msg", "删除成功");
        });
        s.route("pmsmerchantcreditcard/isRegister.action", c -> {
            JSONObject merc = ownMerchant(s, c);
            if (merc == null) {
                return BackendServer.fail("商户号错误");
            }
            JSONObject card = latest(s, "creditCards", merc.getString("mercNum"));
            if (card == null) {
                return BackendServer.fail("未登记信用卡");
            }
            JSONObject data = new JSONObject(true);
            data.put("status", card.getString("status"));
            data.put("username", Des3Util.encode(card.getString("userName")));
            data.put("cardNo", Des3Util.encode(card.getString("cardNo")));
            data.put("mobile", Des3Util.encode(card.getString("phone")));
            data.put("bankName", card.getString("bankName"));
            data.put("validity", card.getString("validity") == null ? "" : card.getString("validity"));
            data.put("rejectionMsg", card.getString("rejectionMsg") == null ? "" : card.getString("rejectionMsg"));
            return BackendServer.ok().fluentPut("data", data);
        });
        s.route("pmsmerchantcreditcard/register.action", c -> {
            JSONObject merc = ownMerchant(s, c);
            if (merc == null) {
                return BackendServer.fail("商户号错误");
            }
            String name;
            String phone;
            String card;
            try {
                name = Des3Util.decode(c.p("userName"));
                phone = Des3Util.decode(c.p("phoneNum"));
                card = Des3Util.decode(c.p("cardNo"));
            } catch (Exception e) {
                return BackendServer.fail("参数错误");
            }
            if (!name.equals(merc.getString("corporationName"))) {
                return BackendServer.fail("持卡人须为商户法人本人");
            }
            if (!phone.matches("1\\d{10}")) {
                return BackendServer.fail("手机号格式错误");
            }
            if (!card.matches("\\d{13,19}")) {
                return BackendServer.fail("信用卡号格式错误");
            }
            if (s.find("banks", "bankname", c.p("bankName")) == null) {
                return BackendServer.fail("不支持的银行");
            }
            if (c.p("creditFont").isEmpty()) {
                return BackendServer.fail("请上传信用卡照片");
            }
            JSONObject last = latest(s, "creditCards", merc.getString("mercNum"));
            if (last != null && ("0".equals(last.getString("status")) || "2".equals(last.getString("status")))) {
                return BackendServer.fail("已有登记的信用卡，请勿重复提交");
            }
            JSONObject rec = new JSONObject(true);
            rec.put("mercNum", merc.getString("mercNum"));
            rec.put("cardNo", card);
            rec.put("userName", name);
            rec.put("phone", phone);
            rec.put("bankName", c.p("bankName"));
            rec.put("validity", c.p("validity"));
            rec.put("cardType", c.p("cardType"));
            rec.put("imageFront", s.keepImage(Base64.getMimeDecoder().decode(c.p("creditFont"))));
            if (!c.p("creditBack").isEmpty()) {
                rec.put("imageBack", s.keepImage(Base64.getMimeDecoder().decode(c.p("creditBack"))));
            }
            rec.put("status", "2");
            rec.put("rejectionMsg", "");
            rec.put("createTime", now());
            s.list("creditCards").add(rec);
            return BackendServer.ok().fluentPut("msg", "提交成功，等待审核");
        });
    }

    /** The caller's own merchant when the form's mercNum names it, else null. */
    private static JSONObject ownMerchant(BackendServer s, BackendServer.Call c) {
        if (!c.p("mercNum").equals(c.session.mercNum)) {
            return null;
        }
        return s.find("merchants", "mercNum", c.session.mercNum);
    }

    /** The merchant's most recent record of a list (records are kept in the order made). */
    private static JSONObject latest(BackendServer s, String list, String mercNum) {
        JSONObject found = null;
        for (Object o : s.list(list)) {
            if (mercNum.equals(((JSONObject) o).getString("mercNum"))) {
                found = (JSONObject) o;
            }
        }
        return found;
    }

    /** A saved credit card, or else a card bound in the wallet (WalletActivity opens its detail too). */
    private static JSONObject creditCard(BackendServer s, JSONObject merc, String cardNo) {
        for (String[] in : new String[][]{{"creditCards", "cardNo"}, {"quickBindCards", "cardNum"}}) {
            for (Object o : s.list(in[0])) {
                JSONObject r = (JSONObject) o;
                if (r.getString("mercNum").equals(merc.getString("mercNum")) && r.getString(in[1]).equals(cardNo)) {
                    return r;
                }
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- OCR ----

    /**
     * Reads the card the photo shows. The test photos carry their printed fields as a QR code: JSON such as
     * {"card_number":"6222..."} (bank card), {"side":"front","name":..,"number":..,"address":..} (ID portrait side)
     * or {"side":"back","timelimit":"2016.01.01-2036.01.01","authority":..} (ID emblem side); plain text is taken
     * as the card number (type "2") or ID number. No readable code → resultCode "0".
     */
    static JSONObject ocr(String imageBase64, String type) {
        if (!type.equals("0") && !type.equals("1") && !type.equals("2")) {
            return ocrFail("不支持的识别类型");
        }
        String text = readQr(imageBase64);
        if (text == null) {
            return ocrFail("未识别到证件信息");
        }
        JSONObject fields;
        try {
            Object parsed = JSON.parse(text);
            fields = parsed instanceof JSONObject ? (JSONObject) parsed : null;
        } catch (RuntimeException e) {
            fields = null;
        }
        if (fields == null) {
            fields = new JSONObject();
            fields.put(type.equals("2") ? "card_number" : "number", text.trim());
        }
        if (fields.get("info") instanceof JSONObject) {
            JSONObject merged = new JSONObject();
            merged.putAll(fields.getJSONObject("info"));
            if (fields.containsKey("side")) {
                merged.put("side", fields.getString("side"));
            }
            fields = merged;
        }
        JSONObject info = new JSONObject(true);
        for (String k : new String[]{"name", "number", "address", "timelimit", "authority", "card_number"}) {
            info.put(k, fields.getString(k) == null ? "" : fields.getString(k));
        }
        String side = fields.getString("side");
        if (side == null) {
            if (!info.getString("name").isEmpty() || !info.getString("address").isEmpty()) {
                side = "front";
            } else if (!info.getString("timelimit").isEmpty() || !info.getString("authority").isEmpty()) {
                side = "back";
            } else {
                side = type.equals("0") ? "front" : type.equals("1") ? "back" : "";
            }
        }
        JSONObject validity = new JSONObject(true);
        validity.put("name", !info.getString("name").isEmpty());
        validity.put("number", !info.getString("number").isEmpty());
        validity.put("timelimit", info.getString("timelimit").matches("\\d{4}\\.\\d{2}\\.\\d{2}-(\\d{4}\\.\\d{2}\\.\\d{2}|长期)"));
        validity.put("authority", !info.getString("authority").isEmpty());
        JSONObject data = new JSONObject(true);
        data.put("side", side);
        data.put("validity", validity);
        data.put("info", info);
        JSONObject o = new JSONObject(true);
        o.put("resultCode", "1");
        o.put("errorDesc", "");
        o.put("data", data);
        return o;
    }

    private static JSONObject ocrFail(String why) {
        JSONObject o = new JSONObject(true);
        o.put("resultCode", "0");
        o.put("errorDesc", why);
        return o;
    }

    /** The text of the QR code drawn on a Base64 JPEG/PNG image, or null when there is none. */
    static String readQr(String imageBase64) {
        try {
            String b64 = imageBase64.contains(",") && imageBase64.startsWith("data:")
                    ? imageBase64.substring(imageBase64.indexOf(',') + 1) : imageBase64;
            byte[] bytes = Base64.getMimeDecoder().decode(b64.replace(' ', '+'));
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img == null) {
                return null;
            }
            int w = img.getWidth();
            int h = img.getHeight();
            int[] pixels = img.getRGB(0, 0, w, h, null, 0, w);
            LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            for (int i = 0; i < 2; i++) {
                try {
                    BinaryBitmap bitmap = new BinaryBitmap(i == 0 ? new HybridBinarizer(source) : new GlobalHistogramBinarizer(source));
                    Result r = new QRCodeReader().decode(bitmap, hints);
                    return r.getText();
                } catch (Exception e) {
                    // try the other binarizer
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
