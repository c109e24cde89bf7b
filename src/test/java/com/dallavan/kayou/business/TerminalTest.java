/*
 * Checks the merchant's terminal list, the large QR dialog for one terminal, and adding a terminal
 * by SN, either scanned or typed. openTerminals waits until the RecyclerView gets its adapter,
 * taken as the sign that the terminal list has arrived. Adding goes camera permission, then
 * scanner, then a scanner result that fills ed_sn; submit binds that SN to the merchant on the
 * backend. The terminal list then counts one more. The base class restores the terminals and
 * posStock records before each test.
 */
package com.dallavan.kayou.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.AddPosActivity;
import com.dallavan.kayou.activity.AgentActivity;
import com.dallavan.kayou.view.QrAlertDialog;
import com.dallavan.kayou.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** 我的终端 (AgentActivity) and 商户增机 (AddPosActivity). */
@RunWith(RobolectricTestRunner.class)
public class TerminalTest extends BusinessTestBase {

    /**
     * Blocks until the list has an adapter; the item count is checked afterwards, not here.
     */
    private static AgentActivity openTerminals(Intent intent) throws InterruptedException {
        AgentActivity a = Robolectric.buildActivity(AgentActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.agent_list);
        idleUntil(() -> list.getAdapter() != null);
        return a;
    }

    /**
     * Reads the text of the TextView with this id inside root; it fails if that view is not a
     * TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** 我的 › 我的终端 lists the merchant's terminals. */
    @Test
    public void openFromMeListsTerminals() throws Exception {
        Intent started = tapEntry(R.id.rl_agent);
        assertEquals(AgentActivity.class.getName(), started.getComponent().getClassName());
        AgentActivity a = openTerminals(started);
        RecyclerView list = a.findViewById(R.id.agent_list);
        // Two terminals are seeded; row lays the list out so the RecyclerView creates its row
        // views before they are searched.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, "T8800001");
        assertEquals("新大陆 ME31", text(first, R.id.agent_model));
        assertEquals("00000001", text(first, R.id.agent_number));
        assertEquals("收银台收款", text(first, R.id.uses_desc));
        // The first terminal has a static QR, so its QR area shows with an image; the second
        // terminal's area is hidden.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_qr).getVisibility());
        assertNotNull(((ImageView) first.findViewById(R.id.show_qr)).getDrawable());
        assertEquals(View.GONE, row(list, "T8800002").findViewById(R.id.ll_qr).getVisibility());
    }

    /** Tapping a terminal's QR opens it large with the terminal's SN; 确定 closes it. */
    @Test
    public void qrDialogShowsStaticCode() throws Exception {
        login();
        // This opens through an explicit intent after login, not through the 我的 entry.
        AgentActivity a = openTerminals(new Intent(RuntimeEnvironment.getApplication(), AgentActivity.class));
        // Tapping the first row's QR area opens a QrAlertDialog.
        row(a.findViewById(R.id.agent_list), "T8800001").findViewById(R.id.ll_qr).performClick();
        Dialog d = latestDialog();
        assertTrue(d instanceof QrAlertDialog);
        assertTrue(d.isShowing());
        // The dialog's label is a fixed prefix followed by the terminal's SN.
        assertEquals("终端S/N :T8800001", text(d.getWindow().getDecorView(), R.id.qr_info));
        assertNotNull(((ImageView) d.findViewById(R.id.qr_image)).getDrawable());
        d.findViewById(R.id.qr_yes).performClick();
        assertFalse(d.isShowing());
    }

    /** 我的 › 商户增机 › 扫码 asks for the camera first, then scans; the SN lands in the box. */
    @Test
    public void scanFillsSn() throws Exception {
        Intent started = tapEntry(R.id.add_pos);
        assertEquals(AddPosActivity.class.getName(), started.getComponent().getClassName());
        AddPosActivity a = Robolectric.buildActivity(AddPosActivity.class, started).setup().get();
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.iv_scan).performClick();
        // The first tap, without the camera, only asks for permission; Robolectric records the
        // system's permission screen as a started activity, and no scanner follows it.
        assertEquals(Manifest.permission.CAMERA, sa.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", sa.getNextStartedActivity().getAction());
        assertNull("no scanner before the camera is granted", sa.getNextStartedActivity());

        // The camera is granted on the application, so the second tap passes the check and starts
        // CaptureActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.iv_scan).performClick();
        Intent scan = sa.getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner returns the SN under the extra "result", and it lands in ed_sn.
        sa.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "T8800101"));
        assertEquals("T8800101", ((EditText) a.findViewById(R.id.ed_sn)).getText().toString());
    }

    /** 提交 binds the SN to the merchant; it then shows among the terminals. */
    @Test
    public void submitAddsTerminal() throws Exception {
        login();
        AddPosActivity a = Robolectric.buildActivity(AddPosActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.ed_sn)).setText(" T8800102 ");
        // The SN was typed with spaces around it; the backend stores it as "T8800102", so the
        // spaces are gone before it is bound.
        a.findViewById(R.id.submit).performClick();
        idleUntil(a::isFinishing);
        assertTrue(toasted("操作成功!"));
        JSONObject t = server.find("terminals", "posNum", "T8800102");
        assertEquals(MERC_NUM, t.getString("mercNum"));
        // Once bound, the SN is no longer found in posStock.
        assertNull(server.find("posStock", "posNum", "T8800102"));
        AgentActivity list = openTerminals(new Intent(RuntimeEnvironment.getApplication(), AgentActivity.class));
        // The list now counts the two seeded terminals plus the new one.
        assertEquals(3, list.<RecyclerView>findViewById(R.id.agent_list).getAdapter().getItemCount());
    }

    /** Rules: an empty SN is refused before asking; unknown and already bound SNs are refused by the backend; no merchant. */
    @Test
    public void addPosAndTerminalRules() throws Exception {
        // Without a login, the terminal list refuses with the missing-merchant toast.
        Robolectric.buildActivity(AgentActivity.class).setup();
        assertTrue(toasted("商户号为空，请重新登陆！"));

        login();
        AddPosActivity a = Robolectric.buildActivity(AddPosActivity.class).setup().get();
        EditText sn = a.findViewById(R.id.ed_sn);
        // Input of spaces only counts as empty and is refused on the screen, with no request.
        sn.setText("   ");
        a.findViewById(R.id.submit).performClick();
        assertTrue(toasted("请输入SN号"));

        // An unknown SN and an SN that is already bound are both refused by the backend; the
        // screen stays open, and the terminal count is unchanged.
        sn.setText("T0000000");
        a.findViewById(R.id.submit).performClick();
        idleUntil(() -> toasted("终端不存在"));
        sn.setText("T8800002");
        a.findViewById(R.id.submit).performClick();
        idleUntil(() -> toasted("该终端已绑定"));
        assertFalse(a.isFinishing());
        assertEquals(2, server.list("terminals").size());
    }
}
