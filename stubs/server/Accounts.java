/*
 * Part of the backend stand-in (see BackendServer): app update info, captchas, SMS codes, users, passwords
 * and the merchant login that opens a session.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.utils.Des3Util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Registers the account routes: app update info, a per-session image captcha, password and phone
 * logins that set the session's phone and mercNum, SMS codes kept in the db's smsCodes object,
 * registration, password resets and two fixed HTML pages. Passwords arrive Des3-encoded and are
 * stored decoded, so each comparison decodes the request field first.
 */
class Accounts {

    static void register(BackendServer s) {
        s.openRoute("appstore/info.action", c -> {
            JSONObject o = BackendServer.ok();
            JSONObject app = (JSONObject) s.db.getJSONObject("app").clone();
            app.put("url", s.address() + "/" + app.getString("url"));
            o.put("response", new JSONObject().fluentPut("app", app));
            return o;
        });
        s.openRoute("merController/captcha.action", c -> {
            BackendServer.Session session = s.ensureSession(c);
            String text = s.newCode(4);
            session.captchas.put(c.p("uuid"), text);
            JSONObject o = BackendServer.ok();
            o.put("data", new JSONObject().fluentPut("captchaString", captchaImage(text)));
            return o;
        });
        s.openRoute("merController/loginUser.action", c -> {
            BackendServer.Session session = s.ensureSession(c);
            String want = session.captchas.get(c.p("uuid"));
            if (want == null || !want.equalsIgnoreCase(c.p("captcha"))) {
                return BackendServer.fail("验证码错误");
            }
            JSONObject user = s.find("users", "phone", c.p("phone"));
            if (user == null || !user.getString("password").equals(Des3Util.decode(c.p("passWord")))) {
                return BackendServer.fail("手机号或密码错误");
            }
            // The captcha is removed only after the phone and password also match, so a wrong
            // password lets the same captcha be tried again.
            session.captchas.remove(c.p("uuid"));
            session.phone = user.getString("phone");
            JSONArray list = new JSONArray();
            for (Object m : s.list("merchants")) {
                JSONObject merc = (JSONObject) m;
                if (session.phone.equals(merc.getString("loginPhone"))) {
                    list.add(new JSONObject(true).fluentPut("mercName", merc.getString("mercName")).fluentPut("mercNum", merc.getString("mercNum")));
                }
            }
            JSONObject o = BackendServer.ok();
            o.put("response", list);
            return o;
        });
        s.openRoute("merController/merchantLogin.action", c -> {
            BackendServer.Session session = c.session;
            JSONObject merc = s.find("merchants", "mercNum", c.p("mercNum"));
            if (session == null || session.phone == null || merc == null || !session.phone.equals(merc.getString("loginPhone"))) {
                return BackendServer.fail("请先登录");
            }
            session.mercNum = merc.getString("mercNum");
            s.ensureSession(c);
            return BackendServer.ok();
        });
        s.openRoute("merController/phoneLogin.action", c -> {
            JSONObject user = s.find("users", "phone", c.p("mobile"));
            if (user == null || !user.getString("password").equals(Des3Util.decode(c.p("passWord")))) {
                return BackendServer.fail("手机号或密码错误");
            }
            JSONArray owned = new JSONArray();
            for (Object m : s.list("merchants")) {
                if (user.getString("phone").equals(((JSONObject) m).getString("loginPhone"))) {
                    owned.add(m);
                }
            }
            // a phone login opens the merchant only when the phone owns exactly one
            if (owned.size() != 1) {
                return BackendServer.fail("信息错误");
            }
            BackendServer.Session session = s.ensureSession(c);
            session.phone = user.getString("phone");
            session.mercNum = owned.getJSONObject(0).getString("mercNum");
            return BackendServer.ok();
        });
        s.openRoute("commsmscaptcha/sms/send.action", c -> sendSms(s, c.p("mobile")));
        s.openRoute("commsmscaptcha/smsSend.action", c -> {
            String want = c.session == null ? null : c.session.captchas.get(c.p("uuid"));
            if (want == null || !want.equalsIgnoreCase(c.p("captcha"))) {
                return BackendServer.fail("图形验证码错误");
            }
            return sendSms(s, c.p("mobile"));
        });
        s.openRoute("merController/register.action", c -> {
            if (!checkSms(s, c.p("mobile"), c.p("captcha"))) {
                return BackendServer.fail("短信验证码错误");
            }
            if (s.find("users", "phone", c.p("mobile")) != null) {
                return BackendServer.fail("该手机号已注册");
            }
            s.list("users").add(new JSONObject(true).fluentPut("phone", c.p("mobile")).fluentPut("password", Des3Util.decode(c.p("passWord"))));
            return BackendServer.ok();
        });
        s.openRoute("merController/forgetPassword.action", c -> {
            JSONObject user = s.find("users", "phone", c.p("mobile"));
            if (user == null) {
                return BackendServer.fail("该手机号未注册");
            }
            if (!checkSms(s, c.p("mobile"), c.p("captcha"))) {
                return BackendServer.fail("短信验证码错误");
            }
            user.put("password", Des3Util.decode(c.p("newPassWord")));
            return BackendServer.ok();
        });
        s.route("merController/changeMercPassword.action", c -> {
            JSONObject data = JSONObject.parseObject(c.p("requestData"));
            for (String k : data.keySet()) {
                if (data.get(k) instanceof JSONObject) {
                    data = data.getJSONObject(k);
                    break;
                }
            }
            JSONObject merc = s.find("merchants", "mercNum", c.session.mercNum);
            JSONObject user = s.find("users", "phone", merc.getString("loginPhone"));
            if (!user.getString("password").equals(Des3Util.decode(data.getString("oPassWord")))) {
                return BackendServer.fail("原密码错误");
            }
            user.put("password", Des3Util.decode(data.getString("nPassWord")));
            return BackendServer.ok();
        });
        s.openRoute("kayoukuaishua.html", c -> s.db.getJSONObject("pages").getString("service"));
        s.openRoute("privacyagree.html", c -> s.db.getJSONObject("pages").getString("privacy"));
    }

    private static JSONObject sendSms(BackendServer s, String mobile) {
        if (mobile.length() != 11) {
            return BackendServer.fail("手机号格式错误");
        }
        JSONObject codes = s.db.getJSONObject("smsCodes");
        if (codes == null) {
            codes = new JSONObject();
            s.db.put("smsCodes", codes);
        }
        codes.put(mobile, s.newCode(6));
        JSONObject o = BackendServer.ok();
        o.put("msg", "发送成功");
        return o;
    }

    /**
     * A code matches once: a hit removes it from smsCodes, while a miss leaves it in place for
     * another try.
     */
    private static boolean checkSms(BackendServer s, String mobile, String code) {
        String want = s.smsCodeOf(mobile);
        if (want != null && want.equals(code)) {
            s.db.getJSONObject("smsCodes").remove(mobile);
            return true;
        }
        return false;
    }

    /** The captcha text drawn on a small PNG, Base64 as the app decodes it. */
    private static String captchaImage(String text) throws Exception {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x2E4A8C));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(text, 14, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
