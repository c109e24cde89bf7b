/*
 * Part of the backend stand-in (see BackendServer): merchant info, ID update, name change, photos, continuous-activity rewards, face verification.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.utils.Des3Util;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

class Info {

    /** The face service's app id the orders are issued under. */
    static final String FACE_APP_ID = "IDAKAYOU";
    static final String FACE_API_VERSION = "1.0.0";

    static void register(BackendServer s) {
        // ---- merchant photos and name (yinlian) ----
        s.route("pmsmerchantinfo/yinlianInfo.action", c -> photosView(s, c));
        s.route("pmsmerchantinfo/mercImgInfo.action", c -> photosView(s, c));
        s.route("pmsmerchantinfo/updateYinlianInfo.action", c -> plainReply(updateName(s, c)));
        s.route("pmsmerchantinfo/updateMercImg.action", c -> plainReply(updateImages(s, c)));
        s.route("pmsmerchantinfo/updateMccCode.action", c -> {
            JSONObject req = JSONObject.parseObject(Des3Util.decode(c.p("requestData")));
            return new JSONObject().fluentPut("responseData", Des3Util.encode(updateMcc(s, c, req).toJSONString()));
        });

        // ---- legal person's ID card ----
        s.route("merController/updateCrp.action", c -> updateCrp(s, c));

        // ---- continuous-activity rewards ----
        s.route("merController/mercContinuousActive.action", c -> {
            JSONObject merc = own(s, c, c.p("mercNum"));
            if (merc == null) {
                return BackendServer.fail("商户号不正确");
            }
            JSONArray out = new JSONArray();
            for (Object o : terminals(merc)) {
                JSONObject t = (JSONObject) o;
                JSONObject v = new JSONObject(true);
                v.put("posNum", t.getString("posNum"));
                v.put("posbNum", t.getString("posbNum"));
                v.put("canDraw", canDraw(t) ? 1 : 0);
                v.put("amount", t.getString("amount"));
                v.put("incentiveList", t.getJSONArray("incentiveList"));
                out.add(v);
            }
            JSONObject o = BackendServer.ok();
            o.put("msg", out.isEmpty() ? "暂无参与连续活动的终端" : "查询成功");
            o.put("response", new JSONObject().fluentPut("response", out));
            return o;
        });
        s.route("merController/mercContinuousWithdraw.action", c -> {
            JSONObject merc = own(s, c, c.p("mercNum"));
            if (merc == null) {
                return BackendServer.fail("商户号不正确");
            }
            synchronized (s.db) {
                JSONObject t = null;
                for (Object o : terminals(merc)) {
                    if (c.p("posbNum").equals(((JSONObject) o).getString("posbNum"))) {
                        t = (JSONObject) o;
                    }
                }
                if (t == null) {
                    return BackendServer.fail("终端不存在");
                }
                if (t.getBooleanValue("withdrawn")) {
                    return BackendServer.fail("该终端奖励已提取");
                }
                if (!canDraw(t)) {
                    return BackendServer.fail("活动未全部达标，暂不可提现");
                }
                t.put("withdrawn", true);
                JSONObject income = new JSONObject(true);
                income.put("mercNum", merc.getString("mercNum"));
                income.put("amount", new BigDecimal(t.getString("amount")).setScale(2).toPlainString());
                income.put("source", "连续活动奖励");
                income.put("posNum", t.getString("posNum"));
                income.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                s.list("rewardIncomes").add(income);
                JSONObject ok = BackendServer.ok();
                ok.put("msg", "提现成功，奖励" + t.getString("amount") + "元已转入奖励钱包");
                return ok;
            }
        });

        // ---- D0 limit (VideoCheckFragment) ----
        s.route("posptransinfo/selectMercPosition.action", c -> {
            JSONObject merc = own(s, c, c.p("mercNum"));
            if (merc == null || merc.getString("D0limit") == null) {
                return BackendServer.fail("未开通D0");
            }
            BigDecimal limit = new BigDecimal(merc.getString("D0limit"));
            BigDecimal used = BigDecimal.ZERO;
            for (Object o : s.list("transactions")) {
                JSONObject t = (JSONObject) o;
                if (merc.getString("mercNum").equals(t.getString("mercNum")) && t.getIntValue("daysAgo") == 0
                        && "0000".equals(t.getString("status"))) {
                    used = used.add(new BigDecimal(t.getString("transamt")));
                }
            }
            JSONObject r = new JSONObject(true);
            r.put("D0limit", limit.setScale(2).toPlainString());
            r.put("surplusAmount", limit.subtract(used).max(BigDecimal.ZERO).setScale(2).toPlainString());
            return BackendServer.ok().fluentPut("response", r);
        });

        // ---- face verification ----
        s.route("kyReport/getFaceId", c -> {
            JSONObject merc = own(s, c, c.p("mercNum"));
            if (merc == null) {
                return faceFail("商户号不正确");
            }
            if (c.p("deviceId").isEmpty() || !"Android".equals(c.p("platformId"))) {
                return faceFail("设备信息不完整");
            }
            if (!"0".equals(merc.getString("videoCheck"))) {
                return faceFail("商户已完成视频认证");
            }
            JSONObject order = new JSONObject(true);
            order.put("mercNum", merc.getString("mercNum"));
            order.put("deviceId", c.p("deviceId"));
            order.put("orderNo", "FACE" + new SimpleDateFormat(Trans.TIME).format(new Date()) + s.newCode(6));
            order.put("orderId", s.newCode(18));
            order.put("faceId", hex(s.newCode(12) + order.getString("orderNo")).substring(0, 32));
            order.put("nonce", hex(s.newCode(16)).substring(0, 32));
            order.put("userId", merc.getString("mercNum"));
            order.put("pubKey", hex("pub" + s.newCode(16)));
            order.put("licence", hex("licence" + FACE_APP_ID).substring(0, 40));
            order.put("sign", sign(FACE_APP_ID, order.getString("userId"), order.getString("nonce"), FACE_API_VERSION,
                    order.getString("orderNo")));
            order.put("completed", false);
            order.put("videoChecked", false);
            synchronized (s.db) {
                s.list("faceOrders").add(order);
            }
            JSONObject o = new JSONObject(true);
            o.put("resultCode", "1");
            for (String k : new String[]{"licence", "orderNo", "orderId", "sign", "faceId", "userId", "nonce", "pubKey"}) {
                o.put(k, order.getString(k));
            }
            o.put("appId", FACE_APP_ID);
            o.put("apiVersion", FACE_API_VERSION);
            return o;
        });
        s.route("kyReport/searchFaceInfo", c -> {
            synchronized (s.db) {
                JSONObject order = s.find("faceOrders", "orderId", c.p("orderId"));
                if (order == null || !order.getString("pubKey").equals(c.p("pubKey"))
                        || !order.getString("mercNum").equals(c.session.mercNum)) {
                    return faceFail("人脸核身订单不存在");
                }
                if (order.getBooleanValue("completed")) {
                    return faceFail("人脸核身订单已使用");
                }
                if (!facePassed(order)) {
                    return faceFail("人脸比对未通过");
                }
                order.put("completed", true);
                JSONObject o = new JSONObject(true);
                o.put("resultCode", "1");
                o.put("orderNo", order.getString("orderNo"));
                return o;
            }
        });
        s.route("pmsmerchantinfo/mercVedioCheck.action", c -> {
            JSONObject req = JSONObject.parseObject(Des3Util.decode(c.p("requestData")));
            JSONObject reply;
            synchronized (s.db) {
                JSONObject merc = own(s, c, req == null ? "" : req.getString("mercNum"));
                JSONObject order = null;
                for (Object o : s.list("faceOrders")) {
                    JSONObject f = (JSONObject) o;
                    if (merc != null && merc.getString("mercNum").equals(f.getString("mercNum")) && !f.getBooleanValue("videoChecked")
                            && facePassed(f)) {
                        order = f;
                    }
                }
                if (merc == null) {
                    reply = BackendServer.fail("商户号不正确");
                } else if (order == null) {
                    reply = BackendServer.fail("请先完成人脸核身");
                } else {
                    order.put("videoChecked", true);
                    merc.put("videoCheck", "1");
                    reply = BackendServer.ok();
                    reply.put("msg", "认证已通过");
                }
            }
            return new JSONObject().fluentPut("responseData", Des3Util.encode(reply.toJSONString()));
        });
    }

    // ---- name, photos, MCC ----

    private static JSONObject photosView(BackendServer s, BackendServer.Call c) {
        JSONObject merc = own(s, c, c.p("mercNum"));
        if (merc == null) {
            return BackendServer.fail("商户号不正确");
        }
        JSONObject r = new JSONObject(true);
        for (String k : new String[]{"mccCd", "mercName", "mercNum", "mercNamePre", "mccName", "midName",
                "scsfz", "mtzzp", "dpqjzp", "sytzp", "scanAudit"}) {
            r.put(k, merc.getString(k) == null ? "" : merc.getString(k));
        }
        return BackendServer.ok().fluentPut("response", r).fluentPut("response1", new JSONArray());
    }

    /** A reply whose result travels as plain JSON text under responseData. */
    private static JSONObject plainReply(JSONObject result) {
        return new JSONObject().fluentPut("responseData", result.toJSONString());
    }

    private static JSONObject updateName(BackendServer s, BackendServer.Call c) {
        JSONObject req = parse(c.p("requestData"));
        JSONObject merc = own(s, c, req.getString("mercNum"));
        if (merc == null) {
            return BackendServer.fail("商户号不正确");
        }
        String type = req.getString("changeType");
        String mcc = req.getString("mccCode");
        String mccName = mcc != null && mcc.equals(merc.getString("mccCd")) ? merc.getString("mccName") : mccNameOf(s, mcc);
        if (mccName == null) {
            return BackendServer.fail("行业类别不存在");
        }
        String name = req.getString("mercName") == null ? "" : req.getString("mercName");
        String pre = merc.getString("mercNamePre");
        if (!name.startsWith(pre) || !name.endsWith(mccName) || name.length() < pre.length() + mccName.length()) {
            return BackendServer.fail("商户名称与行业不符");
        }
        String mid = name.substring(pre.length(), name.length() - mccName.length());
        synchronized (s.db) {
            if ("0".equals(type)) {
                if (!mid.equals(merc.getString("midName")) || !mcc.equals(merc.getString("mccCd"))) {
                    return BackendServer.fail("商户名称与原名称不一致");
                }
                String id = image(s, req.getString("scsfz"));
                if (id == null) {
                    return BackendServer.fail("商户信息未变更");
                }
                merc.put("scsfz", id);
                return BackendServer.ok();
            }
            if (!"1".equals(type)) {
                return BackendServer.fail("变更类型不正确");
            }
            if (mid.length() < 2 || mid.length() > 3) {
                return BackendServer.fail("修改的商户名称为2至3个字");
            }
            if (mid.equals(merc.getString("midName")) && mcc.equals(merc.getString("mccCd"))) {
                return BackendServer.fail("商户信息未变更");
            }
            String door = image(s, req.getString("mtzzp"));
            String inside = image(s, req.getString("dpqjzp"));
            if (door == null) {
                return BackendServer.fail("请上传门头照");
            }
            if (inside == null) {
                return BackendServer.fail("请上传店内全景照");
            }
            String id = image(s, req.getString("scsfz"));
            merc.put("mtzzp", door);
            merc.put("dpqjzp", inside);
            if (id != null) {
                merc.put("scsfz", id);
            }
            merc.put("midName", mid);
            merc.put("mccCd", mcc);
            merc.put("mccName", mccName);
            merc.put("mercName", name);
            return BackendServer.ok();
        }
    }

    private static JSONObject updateImages(BackendServer s, BackendServer.Call c) {
        JSONObject req = parse(c.p("requestData"));
        JSONObject merc = own(s, c, req.getString("mercNum"));
        if (merc == null) {
            return BackendServer.fail("商户号不正确");
        }
        String[][] slots = {{"mtzzp", "请上传门头照"}, {"dpqjzp", "请上传店内全景照"}, {"scsfz", "请上传手持身份证照"},
                {"sytzp", "请上传收银台照"}};
        String scanName = req.getString("mercName") == null ? "" : req.getString("mercName").trim();
        if (scanName.isEmpty()) {
            return BackendServer.fail("请输入商户名称");
        }
        synchronized (s.db) {
            String[] urls = new String[slots.length];
            for (int i = 0; i < slots.length; i++) {
                String v = req.getString(slots[i][0]);
                urls[i] = "null".equals(v) || v == null || v.isEmpty() ? null : image(s, v);
                if (urls[i] == null && !"null".equals(v) && v != null && !v.isEmpty()) {
                    return BackendServer.fail("图片无法识别，请重新上传");
                }
                String had = merc.getString(slots[i][0]);
                if (urls[i] == null && (had == null || had.isEmpty())) {
                    return BackendServer.fail(slots[i][1]);
                }
            }
            for (int i = 0; i < slots.length; i++) {
                if (urls[i] != null) {
                    merc.put(slots[i][0], urls[i]);
                }
            }
            merc.put("scanMercName", scanName);
            merc.put("scanAudit", "审核中");
            return BackendServer.ok();
        }
    }

    private static JSONObject updateMcc(BackendServer s, BackendServer.Call c, JSONObject req) {
        JSONObject merc = own(s, c, req == null ? "" : req.getString("mercNum"));
        if (merc == null) {
            return BackendServer.fail("商户号不正确");
        }
        String mccName = mccNameOf(s, req.getString("mccCode"));
        if (mccName == null) {
            return BackendServer.fail("行业类别不存在");
        }
        synchronized (s.db) {
            merc.put("mccCd", req.getString("mccCode"));
            merc.put("mccName", mccName);
            merc.put("mercName", merc.getString("mercNamePre") + merc.getString("midName") + mccName);
        }
        JSONObject ok = BackendServer.ok();
        ok.put("msg", "行业类别已修改为" + req.getString("mccCode") + "-" + mccName);
        return ok;
    }

    private static String mccNameOf(BackendServer s, String code) {
        JSONObject m = code == null ? null : s.find("mccs", "mcccode", code);
        return m == null ? null : m.getString("jzflfd");
    }

    // ---- ID card ----

    private static JSONObject updateCrp(BackendServer s, BackendServer.Call c) throws Exception {
        JSONObject merc = own(s, c, c.p("mercNum"));
        if (merc == null) {
            return BackendServer.fail("商户号不正确");
        }
        String idNo;
        try {
            idNo = Des3Util.decode(c.p("crpIdNo"));
        } catch (Exception e) {
            idNo = null;
        }
        if (idNo == null || !idNo.equals(merc.getString("crpIdNo"))) {
            return BackendServer.fail("身份证号与法人身份证不一致");
        }
        String front = image(s, c.p("imageStr_z"));
        if (front == null) {
            return BackendServer.fail("请上传身份证人像面");
        }
        String back = image(s, c.p("imageStr_f"));
        if (back == null) {
            return BackendServer.fail("请上传身份证国徽面");
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
        f.setLenient(false);
        Date start;
        Date end;
        try {
            start = f.parse(c.p("cardStartdate"));
            end = "长期".equals(c.p("cardEnddate")) ? null : f.parse(c.p("cardEnddate"));
        } catch (ParseException e) {
            return BackendServer.fail("身份证有效期格式不正确");
        }
        Date now = new Date();
        if (start.after(now) || (end != null && !end.after(start))) {
            return BackendServer.fail("身份证有效期不正确");
        }
        if (end != null && end.before(now)) {
            return BackendServer.fail("身份证已过期");
        }
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.DAY_OF_MONTH, 90);
        synchronized (s.db) {
            merc.put("crpStartDate", c.p("cardStartdate"));
            merc.put("crpEndDate", c.p("cardEnddate"));
            merc.put("crpFrontImg", front);
            merc.put("crpBackImg", back);
            merc.put("needChangeCrp", end != null && end.before(soon.getTime()) ? "1" : "0");
        }
        return BackendServer.ok();
    }

    // ---- helpers ----

    /** The session's merchant, when the mercNum sent is that merchant's. */
    private static JSONObject own(BackendServer s, BackendServer.Call c, String mercNum) {
        if (mercNum == null || !mercNum.equals(c.session.mercNum)) {
            return null;
        }
        return s.find("merchants", "mercNum", mercNum);
    }

    private static JSONArray terminals(JSONObject merc) {
        JSONArray a = merc.getJSONArray("continuousActive");
        return a == null ? new JSONArray() : a;
    }

    /** A terminal's reward may be drawn once, when every month of the activity is met (flag 1). */
    private static boolean canDraw(JSONObject t) {
        JSONArray months = t.getJSONArray("incentiveList");
        if (t.getBooleanValue("withdrawn") || months == null || months.isEmpty()) {
            return false;
        }
        for (Object m : months) {
            if (((JSONObject) m).getIntValue("flag") != 1) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject parse(String text) {
        try {
            JSONObject o = JSONObject.parseObject(text);
            return o == null ? new JSONObject() : o;
        } catch (RuntimeException e) {
            return new JSONObject();
        }
    }

    /** Keeps a Base64 JPEG/PNG picture and returns its URL; null when the text is no picture. */
    private static String image(BackendServer s, String b64) {
        if (b64 == null || b64.isEmpty() || "null".equals(b64)) {
            return null;
        }
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(b64.replace(' ', '+'));
            if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
                return null;
            }
            return s.keepImage(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the face service reports the order's face comparison as passed. */
    private static boolean facePassed(JSONObject order) {
        return Boolean.TRUE.equals(WbCloudFaceVerifySdk.outcomeOf(order.getString("orderNo")));
    }

    private static JSONObject faceFail(String why) {
        JSONObject o = new JSONObject(true);
        o.put("resultCode", "0");
        o.put("errorDesc", why);
        return o;
    }

    /** The face service's signature: SHA-1 over the sorted values. */
    private static String sign(String... values) {
        List<String> l = new ArrayList<>();
        Collections.addAll(l, values);
        Collections.sort(l);
        return hex(String.join("", l), "SHA-1");
    }

    private static String hex(String text) {
        return hex(text, "SHA-256");
    }

    private static String hex(String text, String algorithm) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
