package com.dallavan.kayou;

/**
 * 全局事件：服务端返回需要重新登录（code 为 A0798）时发出
 */
public class LoginRequiredEvent {
}
