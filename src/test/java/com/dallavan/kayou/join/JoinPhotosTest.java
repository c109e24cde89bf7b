package com.dallavan.kayou.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.MerchantsJoinActivity;
import com.dallavan.kayou.cards.Photos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The six photos of the join form (camera through PictureSelector) and what OCR reads from the ID and card ones. */
@RunWith(RobolectricTestRunner.class)
public class JoinPhotosTest extends JoinScreens {

    static final String ID_FRONT = "{\"side\":\"front\",\"name\":\"李四\",\"number\":\"110105199203154311\",\"address\":\"北京市朝阳区建国路88号\"}";
    static final String ID_BACK = "{\"side\":\"back\",\"timelimit\":\"2016.01.01-2036.01.01\",\"authority\":\"北京市公安局朝阳分局\"}";
    static final String ICBC_BEIJING_CARD = "{\"card_number\":\"6222020200001234567\"}";

    /**
     * Takes a photo for the slot: a QR picture holding what the "camera" sees, or a blank one when text is null;
     * returns once the slot shows it (PictureSelector has finished with it).
     */
    static void photo(MerchantsJoinActivity a, int slot, String text) throws Exception {
        File f = new File(a.getCacheDir(), "join-" + System.nanoTime() + ".jpg");
        ImageView image = a.findViewById(slot == R.id.fl_dpqjzp ? R.id.iv_dpqjzp : slot);
        android.graphics.drawable.Drawable before = image.getDrawable();
        Photos.takePhoto(a, a.findViewById(slot), "拍照", text == null ? Photos.blank(f) : Photos.qr(f, text));
        idleUntil(() -> image.getDrawable() != null && image.getDrawable() != before);
    }

    @Test
    public void sixPhotosShowInTheirSlots() throws Exception {
        MerchantsJoinActivity a = openJoin();
        int[][] slots = {{R.id.iv_card_back, R.id.iv_card_back}, {R.id.iv_mtzzp, R.id.iv_mtzzp}, {R.id.fl_dpqjzp, R.id.iv_dpqjzp},
                {R.id.iv_id_front, R.id.iv_id_front}, {R.id.iv_id_back, R.id.iv_id_back}, {R.id.iv_card_front, R.id.iv_card_front}};
        for (int[] s : slots) {
            photo(a, s[0], null);
            assertNotNull(((ImageView) a.findViewById(s[1])).getDrawable());
        }
        // the card front went to OCR, which found nothing on a blank picture
        idleUntil(() -> "识别失败，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(a, R.id.et_bank_card_number));
    }

    @Test
    public void idPhotosFillHolderAndValidity() throws Exception {
        MerchantsJoinActivity a = openJoin();
        photo(a, R.id.iv_id_front, ID_FRONT);
        idleUntil(() -> !text(a, R.id.et_id_number).isEmpty());
        assertEquals("李四", text(a, R.id.et_name));
        assertEquals("110105199203154311", text(a, R.id.et_id_number));
        assertEquals("北京市朝阳区建国路88号", text(a, R.id.et_card_address));
        photo(a, R.id.iv_id_back, ID_BACK);
        idleUntil(() -> !text(a, R.id.valid_jieshu).isEmpty());
        assertEquals("2016.01.01", text(a, R.id.valid_kaishi));
        assertEquals("2036.01.01", text(a, R.id.valid_jieshu));
    }

    @Test
    public void cardPhotoFillsCardNumberAndItsBank() throws Exception {
        MerchantsJoinActivity a = openJoin();
        photo(a, R.id.iv_card_front, ICBC_BEIJING_CARD);
        idleUntil(() -> !text(a, R.id.tv_branch_bank).isEmpty());
        assertEquals("6222020200001234567", text(a, R.id.et_bank_card_number));
        assertEquals("北京市", text(a, R.id.tv_province));
        assertEquals("北京市", text(a, R.id.tv_city));
        assertEquals("中国工商银行", text(a, R.id.tv_head_bank));
        assertEquals("中国工商银行北京朝阳支行", text(a, R.id.tv_branch_bank));
    }

    @Test
    public void ocrRejectsWrongSidesAndUnreadableFields() throws Exception {
        MerchantsJoinActivity a = openJoin();
        photo(a, R.id.iv_id_front, ID_BACK);
        idleUntil(() -> "请上传身份证人像面".equals(ShadowToast.getTextOfLatestToast()));
        photo(a, R.id.iv_id_back, ID_FRONT);
        idleUntil(() -> "请上传身份证国徽面".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(a, R.id.valid_kaishi));
        // an emblem side whose validity the OCR cannot read: the dates are left to the user
        photo(a, R.id.iv_id_back, "{\"side\":\"back\",\"timelimit\":\"\",\"authority\":\"北京市公安局\"}");
        idleUntil(() -> "识别有效期失败，请手动输入".equals(ShadowToast.getTextOfLatestToast()));
        // a portrait side with the name but no number
        photo(a, R.id.iv_id_front, "{\"side\":\"front\",\"name\":\"李四\",\"number\":\"\"}");
        idleUntil(() -> "识别失败，请重新上传身份证人像面".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("李四", text(a, R.id.et_name));
        assertEquals("", text(a, R.id.et_id_number));
        // a card the OCR reads but whose BIN the bank lookup does not know: the number only
        photo(a, R.id.iv_card_front, "{\"card_number\":\"6013820000001234\"}");
        idleUntil(() -> !text(a, R.id.et_bank_card_number).isEmpty());
        assertEquals("6013820000001234", text(a, R.id.et_bank_card_number));
        assertEquals("", text(a, R.id.tv_head_bank));
        // a card picture without a number on it
        photo(a, R.id.iv_card_front, "{\"side\":\"\",\"name\":\"李四\"}");
        idleUntil(() -> "识别失败，请重新上传银行卡卡号面".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(a, R.id.et_bank_card_number));
    }
}
