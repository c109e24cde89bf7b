/*
 * Part of the backend stand-in (see BackendServer): transactions, their detail, the e-slip, orders and the pay request.
 *
 * Transaction record, one JSONObject per payment in s.list("transactions") (seed: seed-trans.json); all values strings:
 *   mercSysNo    unique system/order number (the key the app passes around as "order" / "mercSysNo")
 *   mercNum      merchant number (e.g. "M100000001")        mercName  merchant name shown in lists
 *   transamt     amount in yuan, "100.00"                    fee       poundage in yuan, "0.60" ("" = none)
 *   sendTime     local time "yyyyMMddHHmmss" (today/yesterday/month totals and date searches use its date)
 *   status       "0000" = success, anything else = failed    statusText  e.g. "交易成功" / "交易失败"
 *   settleText   settlement text, e.g. "代付成功" / "未代付"
 *   transWay     e.g. "NFC", "POS"                            transType "消费"
 *   cardNo       plain card number (PAN)                      cardType  "00" debit, "01" credit, "02" semi-credit, else prepaid
 *   bankName     issuer name        bnkCd  acquirer code     bnkNum    issuer code
 *   posNum       terminal number    batNo  batch number      seqNo     voucher number    operator  "01"
 *   mcc          MCC text (mccValue)
 *   signImage    URL of the cardholder's signature (s.keepImage); "" = no e-slip yet (the detail offers the e-slip only
 *                when set); in the seed, "drawn" = a signature picture drawn on first use.
 * Seed convenience: a seeded record may carry "daysAgo" (and "time" HHmmss) instead of sendTime; it is turned into
 * sendTime relative to the server's start.
 *
 * Cash-back activity record (s.list("activities")), fields as the app reads them: eventRecordNum (key), mercNum,
 * eventNum, eventName, childEventName, posNum, transamt, activeTarget, money, startCreateTime, endCreateTime,
 * thowStatus "是|否", standardStatus "0" met (may withdraw) / "1" withdrawal under review / "2" paid / "4" zero cash-back
 * / else not met.
 *
 * consum.action (the signed card payment): requestData = Des3(JSON {transamt, sign (Base64 image), cardNo?, ...});
 * it stores a successful "POS" transaction with the signature as its e-slip.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.utils.Des3Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

class Trans {

    static final String TIME = "yyyyMMddHHmmss";

    static void register(BackendServer s) {
        for (Object o : s.list("transactions")) {
            JSONObject t = (JSONObject) o;
            if (t.containsKey("daysAgo")) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, -t.getIntValue("daysAgo"));
                String time = t.containsKey("time") ? t.getString("time") : "100000";
                t.put("sendTime", day(cal.getTime()) + time);
                t.remove("daysAgo");
                t.remove("time");
            }
        }

        s.route("merController/findMercTransInfo.action", c -> {
            if (!c.p("mercNum").equals(c.session.mercNum)) {
                return BackendServer.fail("商户号有误");
            }
            Calendar cal = Calendar.getInstance();
            String today = day(cal.getTime());
            String month = today.substring(0, 6);
            cal.add(Calendar.DAY_OF_MONTH, -1);
            String yesterday = day(cal.getTime());
            BigDecimal todaySum = BigDecimal.ZERO, yesterdaySum = BigDecimal.ZERO, monthSum = BigDecimal.ZERO;
            int todayCount = 0;
            for (JSONObject t : successes(s, c.session.mercNum)) {
                String d = t.getString("sendTime").substring(0, 8);
                BigDecimal amt = new BigDecimal(t.getString("transamt"));
                if (d.equals(today)) {
                    todaySum = todaySum.add(amt);
                    todayCount++;
                }
                if (d.equals(yesterday)) {
                    yesterdaySum = yesterdaySum.add(amt);
                }
                if (d.startsWith(month)) {
                    monthSum = monthSum.add(amt);
                }
            }
            JSONObject r = new JSONObject(true);
            r.put("todayAmount", money(todaySum));
            r.put("todayNumber", String.valueOf(todayCount));
            r.put("yesterdayAmount", money(yesterdaySum));
            r.put("monthAmount", money(monthSum));
            r.put("incentiveList", new JSONArray());
            return BackendServer.ok().fluentPut("response", r);
        });

        s.route("posptransinfo/selectTransactionDetails.action", c -> {
            if (!c.p("mercNum").equals(c.session.mercNum)) {
                return BackendServer.fail("商户号有误");
            }
            // TransActivity sends startDate/endDate, TransFragment one day as senddate (yyyy-MM-dd, "" = any)
            String from = c.p("startDate"), to = c.p("endDate");
            if (!c.p("senddate").isEmpty()) {
                from = c.p("senddate");
                to = c.p("senddate");
            }
            String fromDay, toDay;
            try {
                fromDay = from.isEmpty() ? "" : day(parseDay(from));
                toDay = to.isEmpty() ? "" : day(parseDay(to));
            } catch (ParseException e) {
                return BackendServer.fail("日期格式有误");
            }
            if (!fromDay.isEmpty() && !toDay.isEmpty() && fromDay.compareTo(toDay) > 0) {
                return BackendServer.fail("开始日期不能晚于结束日期");
            }
            List<JSONObject> hits = new ArrayList<>();
            for (Object o : s.list("transactions")) {
                JSONObject t = (JSONObject) o;
                String d = t.getString("sendTime").substring(0, 8);
                if (c.session.mercNum.equals(t.getString("mercNum"))
                        && (c.p("transStatus").isEmpty() || c.p("transStatus").equals(t.getString("status")))
                        && (c.p("transWay").isEmpty() || c.p("transWay").equals(t.getString("transWay")))
                        && (c.p("cardType").isEmpty() || c.p("cardType").equals(t.getString("cardType")))
                        && (fromDay.isEmpty() || d.compareTo(fromDay) >= 0)
                        && (toDay.isEmpty() || d.compareTo(toDay) <= 0)) {
                    hits.add(t);
                }
            }
            hits.sort((a, b) -> b.getString("sendTime").compareTo(a.getString("sendTime")));
            BigDecimal sum = BigDecimal.ZERO;
            JSONArray list = new JSONArray();
            for (JSONObject t : hits) {
                sum = sum.add(new BigDecimal(t.getString("transamt")));
                JSONObject row = new JSONObject(true);
                row.put("MERCNAME", t.getString("mercName"));
                row.put("TRANSAMOUNT", t.getString("transamt"));
                row.put("MERCSYSNO", t.getString("mercSysNo"));
                row.put("mccValue", t.getString("mcc"));
                list.add(row);
            }
            JSONObject r = new JSONObject(true);
            r.put("count", String.valueOf(hits.size()));
            r.put("transamount", money(sum));
            r.put("list", list);
            return BackendServer.ok().fluentPut("response", r);
        });

        s.route("posptransinfo/selectTransSingleDetails.action", c -> {
            JSONObject t = mine(s, c, c.p("mercSysNo"));
            if (t == null) {
                return BackendServer.fail("交易不存在");
            }
            JSONObject r = new JSONObject(true);
            r.put("SENDDATE", t.getString("sendTime"));
            r.put("BNK_NM", t.getString("bankName"));
            r.put("CARD_NO", Des3Util.encode(t.getString("cardNo")));
            r.put("POUNDAGE", t.getString("fee"));
            r.put("MERC_SYS_NO", t.getString("mercSysNo"));
            r.put("SYSERRCODE", t.getString("statusText"));
            r.put("isPop", String.valueOf(!empty(t.getString("signImage"))));
            r.put("CRD_TYP", t.getString("cardType"));
            r.put("PAYFORANTHOR", t.getString("settleText"));
            return BackendServer.ok().fluentPut("response", r);
        });

        s.route("posptransinfo/electronicPurchaseOrderMp.action", c -> {
            JSONObject reply;
            JSONObject req = c.p("requestData").isEmpty() ? null : JSONObject.parseObject(c.p("requestData"));
            JSONObject t = req == null ? null : mine(s, c, req.getString("mercSysNo"));
            if (t == null) {
                reply = BackendServer.fail("交易不存在");
            } else if (empty(t.getString("signImage"))) {
                reply = BackendServer.fail("该交易暂无电子签购单");
            } else {
                if ("drawn".equals(t.getString("signImage"))) {
                    t.put("signImage", s.keepImage(drawSignature()));
                }
                JSONObject r = new JSONObject(true);
                r.put("mercSysNo", t.getString("mercSysNo"));
                r.put("batNo", t.getString("batNo"));
                r.put("seqNo", t.getString("seqNo"));
                r.put("mercNum", t.getString("mercNum"));
                r.put("cardNo", t.getString("cardNo"));
                r.put("senddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat(TIME).parse(t.getString("sendTime"))));
                r.put("transamt", t.getString("transamt"));
                r.put("posNum", t.getString("posNum"));
                r.put("operator", t.getString("operator"));
                r.put("mercName", t.getString("mercName"));
                r.put("signImagePath", t.getString("signImage"));
                r.put("bnkCd", t.getString("bnkCd"));
                r.put("bnkNum", t.getString("bnkNum"));
                r.put("outMerchant", "");
                r.put("transType", t.getString("transType"));
                reply = BackendServer.ok().fluentPut("response", r);
            }
            return new JSONObject().fluentPut("responseData", reply.toJSONString());
        });

        s.route("mPosController/consum.action", c -> {
            JSONObject r = new JSONObject(true);
            JSONObject req;
            try {
                req = JSONObject.parseObject(Des3Util.decode(c.p("requestData")));
            } catch (Exception e) {
                req = null;
            }
            BigDecimal amt = null;
            byte[] sign = null;
            try {
                amt = new BigDecimal(req.getString("transamt")).setScale(2, BigDecimal.ROUND_DOWN);
                sign = Base64.getMimeDecoder().decode(req.getString("sign"));
            } catch (Exception e) {
                // reported below
            }
            if (req == null) {
                r.put("code", "9001");
                r.put("response", "请求数据无法解密");
                r.put("msg", "交易失败");
            } else if (amt == null || amt.signum() <= 0 || amt.compareTo(new BigDecimal("50000")) > 0) {
                r.put("code", "9002");
                r.put("response", "交易金额有误");
                r.put("msg", "交易失败");
            } else if (sign == null || sign.length == 0 || ImageIO.read(new java.io.ByteArrayInputStream(sign)) == null) {
                r.put("code", "9003");
                r.put("response", "签名无效");
                r.put("msg", "交易失败");
            } else {
                JSONObject merc = s.find("merchants", "mercNum", c.session.mercNum);
                JSONObject t = record(s, merc, money(amt), "POS");
                if (!empty(req.getString("cardNo"))) {
                    t.put("cardNo", req.getString("cardNo"));
                }
                t.put("signImage", s.keepImage(sign));
                s.list("transactions").add(t);
                r.put("code", "0000");
                r.put("response", "收款 " + t.getString("transamt") + " 元，流水号 " + t.getString("mercSysNo"));
                r.put("msg", "交易成功");
            }
            return new JSONObject().fluentPut("responseData", Des3Util.encode(r.toJSONString()));
        });

        s.route("merController/findActivitySubByMercNum.action", c -> {
            if (!c.p("mercNum").equals(c.session.mercNum)) {
                return BackendServer.fail("商户号有误");
            }
            JSONArray list = new JSONArray();
            for (Object o : s.list("activities")) {
                if (c.session.mercNum.equals(((JSONObject) o).getString("mercNum"))) {
                    list.add(o);
                }
            }
            return BackendServer.ok().fluentPut("response", list);
        });

        s.route("merController/agentFeeShow.action", c -> {
            if (!"merchant".equals(c.p("msgType"))) {
                return BackendServer.fail("不支持的查询类型");
            }
            JSONObject merc = s.find("merchants", "mercNum", c.session.mercNum);
            JSONObject w = merc.getJSONObject("wrntList");
            String rate = "贷记卡 " + w.getString("T0creditCardFee") + "%，借记卡 " + w.getString("T0debitCardFee") + "%";
            return BackendServer.ok().fluentPut("response", rate);
        });

        s.route("merController/mercActivWithdraw.action", c -> {
            JSONObject a = s.find("activities", "eventRecordNum", c.p("eventRecordNum"));
            if (a == null || !c.session.mercNum.equals(a.getString("mercNum")) || !c.p("mercNum").equals(a.getString("mercNum"))) {
                return BackendServer.fail("活动记录不存在");
            }
            if (!c.p("type").equals(a.getString("eventNum")) || !c.p("money").equals(a.getString("money"))) {
                return BackendServer.fail("提现信息有误");
            }
            if (!"0".equals(a.getString("standardStatus"))) {
                return BackendServer.fail("该活动当前不可提现");
            }
            a.put("standardStatus", "1");
            return BackendServer.ok().fluentPut("msg", "提现申请已提交，请等待审核");
        });
    }

    /** A new successful transaction of the merchant, today, in the record shape above (not yet stored). */
    static JSONObject record(BackendServer s, JSONObject merc, String transamt, String way) {
        Date now = new Date();
        JSONObject t = new JSONObject(true);
        t.put("mercSysNo", new SimpleDateFormat(TIME).format(now) + s.newCode(6));
        t.put("mercNum", merc.getString("mercNum"));
        t.put("mercName", merc.getString("mercName"));
        t.put("transamt", transamt);
        t.put("fee", money(new BigDecimal(transamt).multiply(new BigDecimal("0.006"))));
        t.put("sendTime", new SimpleDateFormat(TIME).format(now));
        t.put("status", "0000");
        t.put("statusText", "交易成功");
        t.put("settleText", "未代付");
        t.put("transWay", way);
        t.put("transType", "消费");
        t.put("cardNo", "");
        t.put("cardType", "00");
        t.put("bankName", "");
        t.put("bnkCd", "01020000");
        t.put("bnkNum", "");
        t.put("posNum", "");
        t.put("batNo", "000001");
        t.put("seqNo", s.newCode(6));
        t.put("operator", "01");
        t.put("mcc", merc.getString("mccCd"));
        t.put("signImage", "");
        return t;
    }

    private static List<JSONObject> successes(BackendServer s, String mercNum) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("transactions")) {
            JSONObject t = (JSONObject) o;
            if (mercNum.equals(t.getString("mercNum")) && "0000".equals(t.getString("status"))) {
                out.add(t);
            }
        }
        return out;
    }

    /** The caller's own transaction with that number, or null. */
    private static JSONObject mine(BackendServer s, BackendServer.Call c, String mercSysNo) {
        JSONObject t = s.find("transactions", "mercSysNo", mercSysNo);
        return t != null && c.session.mercNum.equals(t.getString("mercNum")) ? t : null;
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyyMMdd").format(d);
    }

    private static Date parseDay(String text) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        return f.parse(text);
    }

    static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** A plain signature-like stroke on white, for seeded e-slips. */
    private static byte[] drawSignature() throws java.io.IOException {
        BufferedImage img = new BufferedImage(240, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 80);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setStroke(new BasicStroke(3));
        g.drawPolyline(new int[]{20, 50, 70, 95, 120, 150, 175, 210}, new int[]{55, 20, 60, 25, 58, 22, 50, 30}, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
