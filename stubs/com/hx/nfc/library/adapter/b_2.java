// Stands in for the HX NFC SDK's internal class com.hx.nfc.library.adapter.b_2 (RAToken.CREATOR).
package com.hx.nfc.library.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class b_2 implements Parcelable.Creator<RAToken> {

    @Override
    public RAToken createFromParcel(Parcel source) {
        return new RAToken(source);
    }

    @Override
    public RAToken[] newArray(int size) {
        return new RAToken[size];
    }
}
