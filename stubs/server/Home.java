/*
 * Part of the backend stand-in (see BackendServer): the merchant record, service-fee consent, notices,
 * banners and tutorials.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.utils.Des3Util;

import java.text.SimpleDateFormat;
import java.util.Date;

class Home {

    /** Fields of a merchant that the app reads Des3-encoded. */
    static final String[] SECRET = {"corporationName", "crpIdNo", "phone", "settlementname", "corporationPhone", "clrMerc"};

    static void register(BackendServer s) {
        s.route("merController/findByMercNum.action", c -> {
            JSONObject merc = s.find("merchants", "mercNum", c.p("mercNum"));
            if (merc == null) {
                return BackendServer.fail("商户不存在");
            }
            JSONObject o = BackendServer.ok();
            o.put("response", view(merc));
            o.put("response1", new JSONArray());
            return o;
        });
        s.route("pmsmerchantinfo/mercAgreeServiceFee.action", c -> {
            JSONObject req = JSONObject.parseObject(Des3Util.decode(c.p("requestData")));
            JSONObject merc = s.find("merchants", "mercNum", req.getString("mercNum"));
            JSONObject reply = merc == null ? BackendServer.fail("商户不存在") : BackendServer.ok();
            if (merc != null) {
                merc.put("agreeServiceFee", 1);
            }
            return new JSONObject().fluentPut("responseData", Des3Util.encode(reply.toJSONString()));
        });
        s.route("tsysnoticeinfo/today.action", c -> {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            JSONArray list = new JSONArray();
            for (Object n : s.list("notices")) {
                if (((JSONObject) n).getString("creationdate").startsWith(today)) {
                    list.add(n);
                }
            }
            return BackendServer.ok().fluentPut("response", list);
        });
        s.route("tsysnoticeinfo/selectlist.action", c -> BackendServer.ok().fluentPut("response", s.list("notices")));
        s.route("tsysnoticeinfo/advert.action", c -> BackendServer.ok().fluentPut("response", s.list("adverts")));
        s.route("merController/getBanner.action", c -> {
            JSONObject data = new JSONObject(true);
            data.put("shareInfo", s.db.getJSONObject("shareInfo"));
            data.put("banner", s.list("banners"));
            return BackendServer.ok().fluentPut("data", data);
        });
        s.route("sysrole/useTutorial.action", c -> BackendServer.ok().fluentPut("response", s.list("tutorials")));
        s.route("sysrole/tutorialDetails.action", c -> {
            JSONObject t = s.find("tutorials", "contentId", c.p("contentId"));
            if (t == null) {
                return BackendServer.fail("教程不存在");
            }
            return BackendServer.ok().fluentPut("response", t.getJSONArray("images"));
        });
    }

    /** The merchant as the app reads it: the secret fields Des3-encoded. */
    static JSONObject view(JSONObject merc) throws Exception {
        JSONObject v = (JSONObject) merc.clone();
        v.remove("loginPhone");
        for (String k : SECRET) {
            if (v.getString(k) != null) {
                v.put(k, Des3Util.encode(v.getString(k)));
            }
        }
        return v;
    }
}
