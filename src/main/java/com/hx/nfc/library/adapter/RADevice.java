/*
 * Holds one device object in a static field and forwards connect, disconnect, APDU transmit and
 * release calls to it. Each call returns 1 when no device is set.
 */
package com.hx.nfc.library.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 内置NFC读写设备适配器
 */
public class RADevice{
	public static String TAG = RADevice.class.getSimpleName();
	/**
	 * Static, so every RADevice instance shares one device, and destroyResource clears it for all
	 * of them.
	 */
	public static a_2 mDevice = null;
	public RADevice(Context mContext){
		super();
		// Sets the shared device only when none exists, so later instances reuse the current one
		// rather than replacing it.
		if(mDevice == null){
			setDevice(a_2.a());
		}
	}
    
    public static void setDevice(a_2 device) {
        mDevice = device;
    }
    
    /**
     * 连接设备
     */
    public int connectDevice(Intent intent){
		if(mDevice == null){
			return 1;
		}
		return mDevice.a(intent);
    }
    /**
     * 断开连接设备
     */
    public int disconnectDevice(){
		if(mDevice == null){
			return 1;
		}
		return mDevice.b();
    	
    }
    /**
     * 透传数据(发送)
     * @param sendData
     * @param sendLen
     * @param recvData
     * @param recvDataMaxLen
     */
    public int transmitAPDU(byte[] sendData, int sendLen, byte[] recvData, int recvDataMaxLen){
		Log.i(TAG, "transmitAPDU Enter");
		if(mDevice == null){
			Log.e(TAG, "transmitAPDU.(m_deviceTrans == null)");
			return 1;
		}
    	return mDevice.a(sendData, sendLen, recvData, recvDataMaxLen);
    }
    /**
     * 释放资源
     * @return 0, or 1 when no device is set
     */
	public int  destroyResource(){
		if(mDevice == null){
			return 1;
		}
    	mDevice.c();
    	// After clearing, every call returns 1 until a new RADevice or setDevice supplies a
    	// device.
    	mDevice = null;
		return 0;
    }

}
