/*
 * Connects MerchantsJoinActivity's view fields to its layout in ButterKnife style. The constructor
 * looks up each view id in the source view and stores it, cast to the expected type, in the
 * matching field of the target. unbind() sets all of those fields back to null. ButterKnife's
 * findRequiredViewAsType throws if a view is missing or of the wrong type, and the quoted field
 * name in the description string appears in that error message.
 */
package com.dallavan.kayou.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.kayou.R;

public class MerchantsJoinActivity_ViewBinding implements Unbinder {
  /**
   * Kept until unbind() runs. Setting it to null there is what lets a second unbind() call be
   * detected.
   */
  private MerchantsJoinActivity target;

  public MerchantsJoinActivity_ViewBinding(MerchantsJoinActivity target) {
    // Uses the window's decor view as the root, so the lookups search the activity's whole view
    // hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  public MerchantsJoinActivity_ViewBinding(MerchantsJoinActivity target, View source) {
    this.target = target;

    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_hint, "field 'top_title'", TextView.class);
    target.et_business_reg_name = Utils.findRequiredViewAsType(source, R.id.et_business_reg_name, "field 'et_business_reg_name'", EditText.class);
    target.et_business_reg_number = Utils.findRequiredViewAsType(source, R.id.et_business_reg_number, "field 'et_business_reg_number'", EditText.class);
    target.ed_sn = Utils.findRequiredViewAsType(source, R.id.ed_sn, "field 'ed_sn'", EditText.class);
    target.et_id_number = Utils.findRequiredViewAsType(source, R.id.et_id_number, "field 'et_id_number'", EditText.class);
    target.et_card_address = Utils.findRequiredViewAsType(source, R.id.et_card_address, "field 'et_card_address'", EditText.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    target.et_bank_card_number = Utils.findRequiredViewAsType(source, R.id.et_bank_card_number, "field 'et_bank_card_number'", EditText.class);
    target.select_business_area = Utils.findRequiredViewAsType(source, R.id.select_business_area, "field 'select_business_area'", TextView.class);
    target.tv_province = Utils.findRequiredViewAsType(source, R.id.tv_province, "field 'tv_province'", TextView.class);
    target.tv_city = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'tv_city'", TextView.class);
    target.valid_kaishi = Utils.findRequiredViewAsType(source, R.id.valid_kaishi, "field 'valid_kaishi'", TextView.class);
    target.valid_jieshu = Utils.findRequiredViewAsType(source, R.id.valid_jieshu, "field 'valid_jieshu'", TextView.class);
    target.iv_dpqjzp = Utils.findRequiredViewAsType(source, R.id.iv_dpqjzp, "field 'iv_dpqjzp'", ImageView.class);
    target.tv_head_bank = Utils.findRequiredViewAsType(source, R.id.tv_head_bank, "field 'tv_head_bank'", TextView.class);
    target.joinBonus = Utils.findRequiredViewAsType(source, R.id.joinBonus, "field 'joinBonus'", TextView.class);
    target.tv_branch_bank = Utils.findRequiredViewAsType(source, R.id.tv_branch_bank, "field 'tv_branch_bank'", TextView.class);
    target.joinBonusLayout = Utils.findRequiredViewAsType(source, R.id.joinBonusLayout, "field 'joinBonusLayout'", LinearLayout.class);
    // These ids are cast to TextView, so the layout may hold a TextView or any subclass such as
    // EditText, and the field must be declared with a type that fits.
    target.et_debit_cards_fees = Utils.findRequiredViewAsType(source, R.id.et_debit_cards_fees, "field 'et_debit_cards_fees'", TextView.class);
    target.et_industry_number = Utils.findRequiredViewAsType(source, R.id.et_industry_number, "field 'et_industry_number'", TextView.class);
    target.et_area_detail = Utils.findRequiredViewAsType(source, R.id.et_area_detail, "field 'et_area_detail'", TextView.class);
    target.et_short_name = Utils.findRequiredViewAsType(source, R.id.et_short_name, "field 'et_short_name'", TextView.class);
    target.tv_name_pre = Utils.findRequiredViewAsType(source, R.id.tv_name_pre, "field 'tv_name_pre'", TextView.class);
    target.tv_mcc_name = Utils.findRequiredViewAsType(source, R.id.tv_mcc_name, "field 'tv_mcc_name'", TextView.class);
    target.rela_huodong_type = Utils.findRequiredViewAsType(source, R.id.rela_huodong_type, "field 'rela_huodong_type'", TextView.class);
    target.ll_feilv = Utils.findRequiredViewAsType(source, R.id.ll_feilv, "field 'll_feilv'", LinearLayout.class);
    target.iv_id_front = Utils.findRequiredViewAsType(source, R.id.iv_id_front, "field 'iv_id_front'", ImageView.class);
    target.iv_id_back = Utils.findRequiredViewAsType(source, R.id.iv_id_back, "field 'iv_id_back'", ImageView.class);
    target.iv_card_front = Utils.findRequiredViewAsType(source, R.id.iv_card_front, "field 'iv_card_front'", ImageView.class);
    target.iv_card_back = Utils.findRequiredViewAsType(source, R.id.iv_card_back, "field 'iv_card_back'", ImageView.class);
    target.iv_mtzzp = Utils.findRequiredViewAsType(source, R.id.iv_mtzzp, "field 'iv_mtzzp'", ImageView.class);
    target.scan_business_license = Utils.findRequiredViewAsType(source, R.id.scan_business_license, "field 'scan_business_license'", ImageView.class);
  }

  /**
   * Copies target into a local and clears this.target before clearing the fields, so a repeated
   * call throws instead of touching the activity again.
   */
  @Override
  public void unbind() {
    MerchantsJoinActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This list should match the assignments in the constructor, so that no view reference is left
    // on the activity after unbinding.
    target.top_title = null;
    target.et_business_reg_name = null;
    target.et_business_reg_number = null;
    target.ed_sn = null;
    target.et_id_number = null;
    target.et_card_address = null;
    target.et_name = null;
    target.et_phone = null;
    target.et_bank_card_number = null;
    target.select_business_area = null;
    target.tv_province = null;
    target.tv_city = null;
    target.valid_kaishi = null;
    target.valid_jieshu = null;
    target.iv_dpqjzp = null;
    target.tv_head_bank = null;
    target.joinBonus = null;
    target.tv_branch_bank = null;
    target.joinBonusLayout = null;
    target.et_debit_cards_fees = null;
    target.et_industry_number = null;
    target.et_area_detail = null;
    target.et_short_name = null;
    target.tv_name_pre = null;
    target.tv_mcc_name = null;
    target.rela_huodong_type = null;
    target.ll_feilv = null;
    target.iv_id_front = null;
    target.iv_id_back = null;
    target.iv_card_front = null;
    target.iv_card_back = null;
    target.iv_mtzzp = null;
    target.scan_business_license = null;
  }
}
