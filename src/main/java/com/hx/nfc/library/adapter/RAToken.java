/*
 * Loads the native "token" library and wraps its card-reading calls. init stores the context and
 * listener, builds a c around this instance and passes it to native init as a RATokenListener.
 * connect and disconnect manage the tag link. pboc turns the amount, type, date and time into byte
 * arrays, adds a persisted two-byte counter and calls native PBOC. init must run before pboc,
 * because pboc reads shared preferences through the stored context. Parcel support writes and
 * reads nothing.
 */
package com.hx.nfc.library.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.hx.nfc.library.intel.RANFCControllerListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装底层token库的PBOC读卡接口
 *
 */
public class RAToken implements Parcelable {
	public static String TAG = RAToken.class.getSimpleName();
	public static final String PARCEL_KEY = "com.dynamicode.dctokenkernel.RAToken.serkey";
	public static final Parcelable.Creator<RAToken> CREATOR = new b_2();
	public RANFCControllerListener mListener;
	public Context mContext;
	public c tokenListener = null;
	
	public final Map<String, String> iccardinfo = new HashMap<String, String>();
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	public RAToken(Parcel in) {
	}
	public RAToken() {
		super();
		System.loadLibrary("token");
		Log.i("RAToken.java", "loadLibrary(libtoken.so)");
	}
	public long pboc(String money, String type, String pbocDate, String pbocTime) {
		// Builds a 12-digit amount: the integer part is left-padded with zeros to 10 digits, then
		// two fraction digits are added. For example, "12.5" gives "0000000012" + "50" =
		// "000000001250". Extra fraction digits are cut off, and an amount with no dot gets "00".
		String paraMoney = "";
		if(money != null && money.length() != 0){
			String[] moneyTemp = money.split("\\.");
			int moneyTempLength = moneyTemp.length;
			StringBuffer moneyBuffertemp = new StringBuffer();
			if(moneyTempLength == 1){
				int ZeroNum = 10 - moneyTemp[0].length();
				for(int i = 0;i < ZeroNum;i++){
					moneyBuffertemp.append("0");
				}
				moneyBuffertemp.append(moneyTemp[0]);
				moneyBuffertemp.append("00");
				paraMoney = moneyBuffertemp.toString();
			}else if(moneyTempLength == 2){
				int ZeroNum = 10 - moneyTemp[0].length();
				for(int i = 0;i < ZeroNum;i++){
					moneyBuffertemp.append("0");
				}
				moneyBuffertemp.append(moneyTemp[0]);
				if(moneyTemp[1].length() > 2){
					moneyBuffertemp.append(moneyTemp[1].substring(0, 2));
				}else if(moneyTemp[1].length() == 1){
					moneyBuffertemp.append(moneyTemp[1] + "0");
				}else if(moneyTemp[1].length() == 2){
					moneyBuffertemp.append(moneyTemp[1]);
				}
				paraMoney = moneyBuffertemp.toString();
			}
		}else{
			// A null or empty amount becomes twelve zeros.
			paraMoney = "000000000000";
		}
		// Only type "2" or "4" goes on. It is padded to two characters, for example "2" becomes
		// "02", so its length passed below is 1.
		if(type != null && (type.equals("2") || type.equals("4"))){//0x02/0x04
			if(type.length() == 1){
				type = "0" + type;
			}
			if(pbocDate != null && pbocDate.length() == 6){
				if(pbocTime != null && pbocTime.length() == 6){
					// Reads the counter (default 1) and adds 1, wrapping to 1 once it reaches
					// 0xFFFF so it fits two bytes. For example, a stored 0xFFFE becomes 0xFFFF and
					// then resets to 1. If the new value cannot be committed, the method returns 1
					// and native code is not called.
					int counter = mContext.getSharedPreferences("COM_HX_NFC_LIBRARY_UITL_COUNTER", Context.MODE_PRIVATE).getInt("counter", 1) + 1;
					if(counter >= 0xFFFF){
						counter = 1;
					}
					if(!Boolean.valueOf(mContext.getSharedPreferences("COM_HX_NFC_LIBRARY_UITL_COUNTER", Context.MODE_PRIVATE).edit().putInt("counter", counter).commit())){
						return 1L;
					}
					byte[] recvData = new byte[2];
					// The counter goes in high byte first: 0x1234 gives {0x12, 0x34}.
					recvData[0] = (byte)(counter >> 8);
					recvData[1] = (byte)(counter);
					byte[] paramoney = com.hx.nfc.library.a.a_2.b(paraMoney);
					byte[] paramtype = com.hx.nfc.library.a.a_2.b(type);
					byte[] parapbocDate = com.hx.nfc.library.a.a_2.b(pbocDate);
					byte[] parapbocTime = com.hx.nfc.library.a.a_2.b(pbocTime);
					// Each length is half its string's length: the 12-digit amount gives 6, the
					// type 1, and the date and time 3 each.
					return RAToken_PBOC(paramoney, paraMoney.length()/2, paramtype, type.length()/2, parapbocDate, pbocDate.length()/2, parapbocTime, pbocTime.length()/2, recvData, recvData.length);
				}
			}
		}
		// Reached for any other type, or when the date or time is null or not six characters long.
		return 1L;
	}
	/**
	 * 释放资源
	 */
	public void free(){
		RAToken_Free();
	}
	/**
	 * 连接标签
	 * @param intent
	 */
	public long connect(Intent intent){
		return RAToken_Connect(intent);
	}
	public long disconnect(){
		return RAToken_DisConnect();
	}
	public long cancelReadTag(){
		return RAToken_CancelReadTag();
	}
	
	public long init(Context mContext, RANFCControllerListener mListener){
		this.mContext = mContext;
		this.mListener = mListener;
		// A new c is created on every init and passed to native init.
		tokenListener = new c(this);
		return this.RAToken_Init(mContext,tokenListener);
	}
	
	/**
	 * 底层C++实现的本地方法
	 *
	 */
	private native long RAToken_Init(Context c, RATokenListener tokenListener);
	private native long RAToken_PBOC(byte[] money, int moneyLenght ,byte[]type, int typeLenght , byte[] pbocDate, int pbocDateLength, byte[]pbocTime, int pbocTimeLength, byte[] counter, int counterLength);
	private native void RAToken_Free();
	private native long RAToken_Connect(Intent intent);
	private native long RAToken_DisConnect();
	private native long RAToken_CancelReadTag();
}
