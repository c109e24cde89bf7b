/*
 * Checks that the scan-pay screen opens with its title and amount entry shown and the QR image
 * area hidden, and that its back control finishes it.
 */
package com.dallavan.kayou.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.ScanPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanPayTest extends TransTestBase {

    /** The scan-pay screen shows its title and amount entry; 返回 closes it (no QR is ever generated). */
    @Test
    public void backCloses() {
        ScanPayActivity a = open(ScanPayActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanPayActivity.class));
        assertEquals("扫码支付", text(a, R.id.top_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_content).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_image).getVisibility());
        // The back control is found by its text "‹ 返回" anywhere in the window.
        find(a.getWindow().getDecorView(), android.widget.TextView.class, "‹ 返回").performClick();
        assertTrue(a.isFinishing());
    }
}
