/*
 * Keeps one shared controller that owns one RAToken and runs one card read at a time.
 * createInstance reuses the static instance, resets its reading flag and overwrites its context,
 * intent and listener. readTag checks its arguments and reports error codes through the listener.
 * It then runs token init, connect, pboc, disconnect and free in that order. The isReading flag
 * blocks a second read and decides whether cancelReadTag goes to the token or straight to the
 * listener.
 */
package com.hx.nfc.library.intel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.hx.nfc.library.adapter.RAToken;

/**
 * 外设厂商适配器
 */
public class RANFCController{
	public static RANFCController nfccontroller = null;
	public RAToken token = null;
	public Context mContext;
	public RANFCControllerListener mListener;
	public Intent mIntent;
	public boolean isReading = false;
    public static final String TAG = "RANFCController";
	/**
	 * 创建适配器实例对象
	 * @param context
	 * @param intent
	 * @param listener
	 */
	public static RANFCController createInstance(Context context,Intent intent, RANFCControllerListener listener){
		if(nfccontroller == null){
			nfccontroller = new RANFCController();
		}
		// Runs on every createInstance, so isReading is reset even if a read was in progress.
		nfccontroller.init();
		nfccontroller.setProperty(context,intent, listener);
		return nfccontroller;
	}
	public boolean isCancel = false;
	/**
	 * 初始化
	 */
	private void init(){
		isReading = false;
		if(token == null)
			token = new RAToken();
	}
	/**
	 * 设置属性
	 * @param listener
	 */
	private void setProperty(Context context, Intent intent,RANFCControllerListener listener){
		this.mContext = context;
		this.mIntent = intent;
		this.mListener = listener;
	}
	/**
	 * 取消读卡
	 */
	public void cancelReadTag(){
		Log.e(TAG, "cancelReadTag enter");
		// During a read, cancellation goes to the native token; otherwise the listener hears at
		// once through onCancelCard.
		if(isReading){
			token.cancelReadTag();
		}else{
			mListener.onCancelCard();
		}
	}
	/**
	 * 触发读卡
	 */
	public void readTag(String money, String type, String date, String time){
		Log.e(TAG, "readTag..., money = " + money + ", type = " + type + ", date = " + date + ", time = " + time);
		if(isReading){
			mListener.onError(1008);
			return;
		}else{
			if(token == null){
				mListener.onError(2009);
				return;
			}
			// Type, date and time must be exactly 1, 6 and 6 characters long; money is not checked
			// here.
			if(type == null || type.length() != 1){
				mListener.onError(2004);
				return;
			}
			if(date == null || date.length() != 6){
				mListener.onError(2004);
				return;
			}
			if(time == null || time.length() != 6){
				mListener.onError(2004);
				return;
			}
			token.init(mContext, mListener);
			// The read starts only when connect returns 0, but free runs either way.
			if(token.connect(mIntent) == 0){
				isReading = true;
				token.pboc(money, type, date, time);
				isReading = false;
				token.disconnect();
			}
			token.free();
		}
	}
	/**
	 * 查询是否正在读卡
	 */
	public boolean isReading(){
		Log.e(TAG, "isReading enter");
		return isReading;
	}
}
