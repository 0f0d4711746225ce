package com.norlaro.apppaysdk.utils;

import java.io.Serializable;

/**
 * One entry of a Cache: the cached value.
 */
public class CacheObject<V> implements Serializable {

    private V data;

    public V getData() {
        return data;
    }

    public void setData(V data) {
        this.data = data;
    }
}
