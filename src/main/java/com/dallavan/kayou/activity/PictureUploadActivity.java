/*
 * Declares an empty class with no members or behaviour.
 */
package com.dallavan.kayou.activity;

public class PictureUploadActivity {
}
