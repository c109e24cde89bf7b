/*
 * Robolectric tests for the signed-merchant information screen, reached from the me tab after
 * login. They check that personal numbers are masked and that fee sections and rates appear only
 * when the merchant record holds them. They also check that the MCC picker dialog saves a picked
 * industry. The picker test sets the screen's list field and calls showCode through reflection. It
 * changes merchant A's industry on the shared server record and restores it in a finally block.
 */
package com.dallavan.kayou.info;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.Bean.IndustryNumResponseDTO;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.InfoActivity;
import com.dallavan.kayou.fragment.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest extends InfoTestBase {

    /** Opens 商户签约信息 from the "me" tab and waits for the merchant record. */
    private static InfoActivity open(android.content.Intent login) throws Exception {
        // Takes the login intent, so a test can open the screen as the default user through
        // login() or as one of this area's merchants through loginAs.
        MainActivity main = openMain(login);
        main.findViewById(R.id.ll_setting).performClick();
        settle();
        fragment(main, MeFragment.class).getView().findViewById(R.id.rl_me_info).performClick();
        InfoActivity a = Robolectric.buildActivity(InfoActivity.class, started(main, InfoActivity.class)).setup().get();
        // The tip dialog covers the merchant fetch; waiting for it to close keeps the assertions
        // from reading the screen before the record arrives.
        idleUntil(() -> !a.getMTipDialog().isShowing());
        return a;
    }

    private static String text(InfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The seeded merchant's record, with personal numbers masked, and its fee sections. */
    @Test
    public void showsMerchantRecordMaskedWithFees() throws Exception {
        InfoActivity a = open(login());
        assertEquals(MERC_NUM, text(a, R.id.business_number));
        assertEquals("个体户张三便利店", text(a, R.id.business_name));
        // Masking as shown: the legal name keeps its first character, the ID its first 6 and last
        // 4 digits, the phone its first 3 and last 4, and the card its first 6 and last 4.
        assertEquals("张*", text(a, R.id.legal_name));
        assertEquals("110101********1234", text(a, R.id.id_number));
        assertEquals("138****0001", text(a, R.id.phone));
        assertEquals("622202*********4567", text(a, R.id.card_number));
        assertEquals("中国工商银行北京朝阳支行", text(a, R.id.card_bank_branch));
        assertEquals("北京市-北京市", text(a, R.id.province_city));
        // Credit and debit rates share one line, separated by spaces, as in 贷0.63      借0.58.
        assertEquals("贷0.63      借0.58", text(a, R.id.common_d0));
        assertEquals("贷0.55      借0.50", text(a, R.id.double_d1));
        assertEquals("0.38%", text(a, R.id.tv_alipay));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_double).getVisibility());
    }

    /** Rule: fee sections and rates the record lacks are hidden (A has no 双免 fees and no 云闪付 rate). */
    @Test
    public void missingFeeSectionsAreHidden() throws Exception {
        InfoActivity a = open(loginAs(MERC_A));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_common).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_double).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_mobile).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_thunder).getVisibility());
        assertEquals("0.38%", text(a, R.id.tv_wechat));
    }

    /**
     * Nothing opens the MCC dialog and nothing fills its list; with the list given, a searched and picked
     * industry is saved through updateMccCode and the backend's message shown.
     */
    @Test
    public void pickedMccIsSaved() throws Exception {
        InfoActivity a = open(loginAs(MERC_A));
        JSONObject m = merchant(MERC_A);
        String mcc = m.getString("mccCd");
        String mccName = m.getString("mccName");
        try {
            Field list = InfoActivity.class.getDeclaredField("industryDTOList");
            list.setAccessible(true);
            // The list is filled with the server's mccs rows, turned into IndustryNumResponseDTO
            // objects through a JSON round trip.
            list.set(a, JSON.parseArray(server.list("mccs").toJSONString(), IndustryNumResponseDTO.class));
            Method show = InfoActivity.class.getDeclaredMethod("showCode");
            show.setAccessible(true);
            show.invoke(a);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((TextView) d.findViewById(R.id.station_key_words)).setText("5812");
            d.findViewById(R.id.search).performClick();
            ListView rows = d.findViewById(R.id.listView);
            // Searching by the code 5812 leaves exactly one row.
            assertEquals(1, rows.getAdapter().getCount());
            rows.performItemClick(null, 0, 0);
            // The save goes through a request, so both the server record and the toast are waited
            // for; the toast begins with the backend's confirmation text.
            idleUntil(() -> "5812".equals(m.getString("mccCd")));
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("行业类别已修改为5812"));
            // The saved industry also renames the merchant: the prefix and middle stay, and the
            // new industry name, here 餐厅, replaces the old one.
            assertEquals("个体户王五" + m.getString("midName") + "餐厅", m.getString("mercName"));
        } finally {
            // Puts A's original code and industry name back and rebuilds mercName from the current
            // middle and that name, so later tests see the seeded record even if an assertion
            // failed.
            m.put("mccCd", mcc);
            m.put("mccName", mccName);
            m.put("mercName", "个体户王五" + m.getString("midName") + mccName);
        }
    }
}
