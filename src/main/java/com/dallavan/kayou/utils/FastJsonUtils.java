package com.dallavan.kayou.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * fastjson conversions between JSON text and beans.
 */
public class FastJsonUtils {

    private FastJsonUtils() {
    }

    public static <T> T getBean(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }

    /** json is a JSON array of objects of cls. */
    public static <T> List<T> getList(String json, Class<T> cls) {
        return JSON.parseArray(json, cls);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
