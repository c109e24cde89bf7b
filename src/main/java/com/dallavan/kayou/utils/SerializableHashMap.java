package com.dallavan.kayou.utils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Carries a String map between screens inside a Bundle.
 */
public class SerializableHashMap implements Serializable {

    private HashMap<String, String> map;

    public SerializableHashMap() {
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }
}
