package com.dallavan.kayou.Bean;

import java.io.Serializable;

/**
 * Wraps a request DTO; its JSON (Gson or fastjson) is sent as the requestData form field.
 */
public class BaseRequestBean<T> implements Serializable {
    private T data;

    public BaseRequestBean() {
    }

    public BaseRequestBean(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
