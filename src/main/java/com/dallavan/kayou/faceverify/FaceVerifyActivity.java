package com.dallavan.kayou.faceverify;

/**
 * The face (video) verification screen MainActivity opens; all of its work is in
 * FaceVerifyBaseActivity.
 */
public class FaceVerifyActivity extends FaceVerifyBaseActivity {
}
