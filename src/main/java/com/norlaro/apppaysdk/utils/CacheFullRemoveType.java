/*
 * A serializable comparison over CacheObject entries that decides which entries a full cache
 * removes first.
 */
package com.norlaro.apppaysdk.utils;

import java.io.Serializable;

/**
 * <pre>
 * 缓存满时决定移除顺序的比较方式
 * </pre>
 */
public interface CacheFullRemoveType<V> extends Serializable {

	public abstract int compare(CacheObject<V> obj1, CacheObject<V> obj2);

}
