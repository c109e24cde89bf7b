/*
 * Part of the backend stand-in (see BackendServer): the NFC card payment, the slip upload and the NFC SDK's key service /sdk/getkey, /sdk/getAuthorize.
 *
 * Key service (the SDK's own server, any caller): an app is known by certNo in s.list("sdkApps") {appId, certNo,
 * appSecret, packageName}. Requests carry "data" = AES(key, JSON) as the SDK's b.a.a.c.d writes it (AES-128/ECB/PKCS5,
 * key = UTF-8 bytes zero-padded/cut to 16, Base64), "certNo" and "sign".
 *   sdk/getkey: data under the appSecret {appId, deviceId, configKey, mercId (UnionPay merchant number), idCard
 *     (legal person's ID), timestamp, platformId}; answers {"code":"0000","msg","data": AES(appSecret, {"aaKey"})} and
 *     keeps the key in s.list("sdkKeys").
 *   sdk/getAuthorize: sign = AES(aaKey, aKey), data under aKey {…, mercId, idCard, orderId}; answers
 *     {"code":"0000","msg","data": AES(aKey, {"grantCode"})} and keeps the grant in s.list("sdkGrants").
 * Payment (merchant session): s.list("nfcCards") holds the cards the acquirer knows (seed-nfc.json, also read by the
 * test card reader): cardNo, pin, expired YYMM, cardSeqNo, serviceCode, cardType, bankName, bnkNum, needPin, balance.
 *   posptransinfo/nfc.action: the card data, cardPin (RSA/ECB/PKCS1 hex, private key pin_key.txt), transamt (yuan),
 *     mercNum, latitude, longitude; records the payment in s.list("transactions") (shape: Trans.java) and answers
 *     {"code":"0000","message","data": mercSysNo}.
 *   posptransinfo/electronicPicUpload.action: mercNum, mercSysNo, electronicPic (Base64 JPEG/PNG) → the
 *     transaction's signImage.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class Nfc {

    static final BigDecimal MIN = new BigDecimal("10");
    static final BigDecimal MAX = new BigDecimal("50000");
    /** How far a key-service request's timestamp may be from the server's clock. */
    static final long MAX_SKEW_MS = 5 * 60 * 1000L;

    static void register(BackendServer s) {

        s.openRoute("sdk/getkey", c -> {
            JSONObject app = s.find("sdkApps", "certNo", c.p("certNo"));
            if (app == null) {
                return sdkAnswer("1002", "应用未授权");
            }
            String plain = aesDecrypt(app.getString("appSecret"), c.p("data"));
            JSONObject req = plain == null ? null : parse(plain);
            if (req == null) {
                return sdkAnswer("1001", "请求数据解密失败");
            }
            String refused = checkRequest(s, app, req);
            if (refused != null) {
                return sdkAnswer("1003", refused);
            }
            JSONObject merc = s.find("merchants", "yinlianMercNum", req.getString("mercId"));
            String aaKey = randomKey(s);
            JSONObject key = new JSONObject(true);
            key.put("aaKey", aaKey);
            key.put("certNo", app.getString("certNo"));
            key.put("appId", app.getString("appId"));
            key.put("mercId", req.getString("mercId"));
            key.put("mercNum", merc.getString("mercNum"));
            key.put("deviceId", req.getString("deviceId"));
            key.put("configKey", req.getString("configKey"));
            key.put("issued", System.currentTimeMillis());
            s.list("sdkKeys").add(key);
            JSONObject out = sdkAnswer("0000", "初始化成功");
            out.put("data", aesEncrypt(app.getString("appSecret"), new JSONObject().fluentPut("aaKey", aaKey).toJSONString()));
            return out;
        });

        s.openRoute("sdk/getAuthorize", c -> {
            JSONObject app = s.find("sdkApps", "certNo", c.p("certNo"));
            if (app == null) {
                return sdkAnswer("1002", "应用未授权");
            }
            // the sign is the one-off aKey under an aaKey this service issued to this app
            JSONObject key = null;
            String aKey = null;
            JSONObject req = null;
            for (Object o : s.list("sdkKeys")) {
                JSONObject k = (JSONObject) o;
                if (!app.getString("certNo").equals(k.getString("certNo"))) {
                    continue;
                }
                String candidate = aesDecrypt(k.getString("aaKey"), c.p("sign"));
                String plain = candidate == null ? null : aesDecrypt(candidate, c.p("data"));
                JSONObject r = plain == null ? null : parse(plain);
                if (r != null && k.getString("mercId").equals(r.getString("mercId"))) {
                    key = k;
                    aKey = candidate;
                    req = r;
                    break;
                }
            }
            if (key == null) {
                return sdkAnswer("1001", "签名校验失败");
            }
            String refused = checkRequest(s, app, req);
            if (refused != null) {
                return sdkAnswer("1003", refused);
            }
            JSONObject trans = s.find("transactions", "mercSysNo", req.getString("orderId"));
            if (trans == null || !key.getString("mercNum").equals(trans.getString("mercNum"))) {
                return sdkAnswer("1004", "订单不存在");
            }
            String grantCode = s.newCode(8);
            JSONObject grant = new JSONObject(true);
            grant.put("grantCode", grantCode);
            grant.put("orderId", req.getString("orderId"));
            grant.put("mercId", key.getString("mercId"));
            grant.put("mercNum", key.getString("mercNum"));
            grant.put("issued", System.currentTimeMillis());
            s.list("sdkGrants").add(grant);
            JSONObject out = sdkAnswer("0000", "授权成功");
            out.put("data", aesEncrypt(aKey, new JSONObject().fluentPut("grantCode", grantCode).toJSONString()));
            return out;
        });

        s.route("posptransinfo/nfc.action", c -> {
            String mercNum = c.session.mercNum;
            if (!c.p("mercNum").equals(mercNum)) {
                return fail("0003", "商户号有误");
            }
            JSONObject merc = s.find("merchants", "mercNum", mercNum);
            BigDecimal amount;
            try {
                amount = new BigDecimal(c.p("transamt")).setScale(2, RoundingMode.UNNECESSARY);
            } catch (Exception e) {
                return fail("0013", "交易金额有误");
            }
            if (amount.compareTo(MIN) < 0 || amount.compareTo(MAX) > 0) {
                return fail("0013", "交易金额超出单笔限额");
            }
            if (c.p("latitude").isEmpty() || c.p("longitude").isEmpty()) {
                return fail("0030", "缺少交易定位信息");
            }
            JSONObject card = s.find("nfcCards", "cardNo", c.p("cardNo"));
            String track2 = c.p("track2Data");
            if (card == null || !track2.startsWith(card.getString("cardNo") + "D")
                    || !String.valueOf(track2.length()).equals(c.p("track2Length"))) {
                return fail("0014", "无效卡号");
            }
            if (!card.getString("expired").equals(c.p("expired")) || !track2.startsWith(card.getString("cardNo") + "D" + card.getString("expired"))) {
                return fail("0030", "卡片数据有误");
            }
            if (card.getString("expired").compareTo(new SimpleDateFormat("yyMM").format(new Date())) < 0) {
                return fail("0054", "卡片已过期");
            }
            Map<String, String> ic = tlv(c.p("icdata"));
            if (ic == null || !ic.containsKey("9F26") || !ic.containsKey("9F02")) {
                return fail("0030", "IC卡数据有误");
            }
            if (new BigDecimal(ic.get("9F02")).movePointLeft(2).compareTo(amount) != 0) {
                return fail("0030", "交易金额与卡片数据不符");
            }
            if ("1".equals(card.getString("needPin"))) {
                String pin;
                try {
                    pin = rsaDecrypt(s, c.p("cardPin"));
                } catch (Exception e) {
                    return fail("0055", "密码错误");
                }
                if (!card.getString("pin").equals(pin)) {
                    record(s, merc, card, amount, "0055", "密码错误", c);
                    return fail("0055", "密码错误");
                }
            }
            BigDecimal balance = card.getBigDecimal("balance");
            if (balance.compareTo(amount) < 0) {
                record(s, merc, card, amount, "0051", "余额不足", c);
                return fail("0051", "余额不足");
            }
            card.put("balance", balance.subtract(amount).setScale(2).toPlainString());
            JSONObject t = record(s, merc, card, amount, "0000", "交易成功", c);
            JSONObject out = new JSONObject(true);
            out.put("code", "0000");
            out.put("message", "交易成功");
            out.put("data", t.getString("mercSysNo"));
            return out;
        });

        s.route("posptransinfo/electronicPicUpload.action", c -> {
            if (!c.p("mercNum").equals(c.session.mercNum)) {
                return fail("0003", "商户号有误");
            }
            JSONObject t = s.find("transactions", "mercSysNo", c.p("mercSysNo"));
            if (t == null || !c.session.mercNum.equals(t.getString("mercNum")) || !"0000".equals(t.getString("status"))) {
                return fail("0025", "交易不存在");
            }
            byte[] pic;
            try {
                pic = Base64.getMimeDecoder().decode(c.p("electronicPic"));
            } catch (IllegalArgumentException e) {
                pic = new byte[0];
            }
            boolean jpeg = pic.length > 3 && (pic[0] & 0xFF) == 0xFF && (pic[1] & 0xFF) == 0xD8;
            boolean png = pic.length > 8 && (pic[0] & 0xFF) == 0x89 && pic[1] == 'P' && pic[2] == 'N' && pic[3] == 'G';
            if (!jpeg && !png) {
                return fail("0030", "签名图片有误");
            }
            t.put("signImage", s.keepImage(pic));
            JSONObject out = new JSONObject(true);
            out.put("code", "0000");
            out.put("message", "签名上传成功");
            return out;
        });
    }

    /** The checks both key-service calls make on the decrypted request; null when it passes. */
    private static String checkRequest(BackendServer s, JSONObject app, JSONObject req) {
        if (!app.getString("appId").equals(req.getString("appId"))) {
            return "应用编号有误";
        }
        if (!"Android".equals(req.getString("platformId"))
                || req.getString("configKey") == null || !req.getString("configKey").startsWith(app.getString("packageName"))) {
            return "应用信息有误";
        }
        if (Math.abs(System.currentTimeMillis() - req.getLongValue("timestamp")) > MAX_SKEW_MS) {
            return "请求已过期";
        }
        JSONObject merc = s.find("merchants", "yinlianMercNum", req.getString("mercId"));
        if (merc == null) {
            return "商户未开通银联业务";
        }
        if (!String.valueOf(merc.getString("crpIdNo")).equals(req.getString("idCard"))) {
            return "法人身份信息不符";
        }
        return null;
    }

    /** Stores one NFC payment attempt in the shape Trans.java documents. */
    private static JSONObject record(BackendServer s, JSONObject merc, JSONObject card, BigDecimal amount,
                                     String status, String statusText, BackendServer.Call c) {
        Date now = new Date();
        String mercSysNo;
        do {
            mercSysNo = new SimpleDateFormat(Trans.TIME).format(now) + s.newCode(4);
        } while (s.find("transactions", "mercSysNo", mercSysNo) != null);
        int seq = 1;
        for (Object o : s.list("transactions")) {
            JSONObject t = (JSONObject) o;
            if ("NFC".equals(t.getString("transWay")) && merc.getString("mercNum").equals(t.getString("mercNum"))) {
                seq++;
            }
        }
        String fee = "";
        if ("0000".equals(status)) {
            String clear = merc.getString("cleartype") == null ? "T1" : merc.getString("cleartype");
            String rate = merc.getString(clear + ("01".equals(card.getString("cardType")) ? "creditCardFee" : "debitCardFee"));
            if (rate != null && !rate.isEmpty()) {
                fee = amount.multiply(new BigDecimal(rate)).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
            }
        }
        JSONObject t = new JSONObject(true);
        t.put("mercSysNo", mercSysNo);
        t.put("mercNum", merc.getString("mercNum"));
        t.put("mercName", merc.getString("mercName"));
        t.put("transamt", amount.toPlainString());
        t.put("fee", fee);
        t.put("sendTime", new SimpleDateFormat(Trans.TIME).format(now));
        t.put("status", status);
        t.put("statusText", "0000".equals(status) ? statusText : "交易失败");
        t.put("settleText", "未代付");
        t.put("transWay", "NFC");
        t.put("transType", "消费");
        t.put("cardNo", card.getString("cardNo"));
        t.put("cardType", card.getString("cardType"));
        t.put("bankName", card.getString("bankName"));
        t.put("bnkCd", String.valueOf(merc.getString("acquirerCode")));
        t.put("bnkNum", card.getString("bnkNum"));
        t.put("posNum", String.valueOf(merc.getString("nfcPosNum")));
        t.put("batNo", "000001");
        t.put("seqNo", String.format("%06d", seq));
        t.put("operator", "01");
        t.put("mcc", merc.getString("mccCd"));
        t.put("signImage", "");
        t.put("latitude", c.p("latitude"));
        t.put("longitude", c.p("longitude"));
        s.list("transactions").add(t);
        return t;
    }

    private static JSONObject fail(String code, String msg) {
        JSONObject o = BackendServer.fail(msg);
        o.put("code", code);
        return o;
    }

    private static JSONObject sdkAnswer(String code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    private static JSONObject parse(String text) {
        try {
            return JSON.parseObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static String randomKey(BackendServer s) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        String digits = s.newCode(32);
        for (int i = 0; i < 16; i++) {
            b.append(chars.charAt(Integer.parseInt(digits.substring(2 * i, 2 * i + 2)) % chars.length()));
        }
        return b.toString();
    }

    private static SecretKeySpec aesKey(String key) {
        byte[] raw = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        return new SecretKeySpec(Arrays.copyOf(raw, 16), "AES");
    }

    static String aesEncrypt(String key, String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(key));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** null when the text is not AES under this key. */
    static String aesDecrypt(String key, String b64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key));
            return new String(cipher.doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The PIN block the app's RsaUtils made (RSA/ECB/PKCS1Padding, hex) read with the private key in pin_key.txt. */
    static String rsaDecrypt(BackendServer s, String hex) throws Exception {
        File f = new File(System.getProperty("kayou.seed", "stubs/server"), "pin_key.txt");
        byte[] der = Base64.getMimeDecoder().decode(new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII).trim());
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    /** Field 55 (BER-TLV hex) as tag → value hex; null when it does not parse. */
    static Map<String, String> tlv(String hex) {
        Map<String, String> out = new LinkedHashMap<>();
        try {
            int i = 0;
            while (i < hex.length()) {
                int tagStart = i;
                int first = Integer.parseInt(hex.substring(i, i + 2), 16);
                i += 2;
                if ((first & 0x1F) == 0x1F) {
                    while ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x80) != 0) {
                        i += 2;
                    }
                    i += 2;
                }
                String tag = hex.substring(tagStart, i).toUpperCase();
                int len = Integer.parseInt(hex.substring(i, i + 2), 16);
                i += 2;
                out.put(tag, hex.substring(i, i + 2 * len));
                i += 2 * len;
            }
            return out;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
