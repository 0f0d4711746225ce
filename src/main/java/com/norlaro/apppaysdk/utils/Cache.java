/*
 * A generic key-value cache contract whose entries are wrapped in CacheObject. Besides get, put
 * and remove, it offers bulk insertion from another cache, size, clearing, a hit rate and map-like
 * views of keys, values and entries.
 */
package com.norlaro.apppaysdk.utils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * 缓存
 * </pre>
 */
public interface Cache<K, V> {

	/**
	 * 保存进入缓存
	 */
	public abstract CacheObject<V> put(K key, CacheObject<V> cacheObject);

	/**
	 * An overload that takes a bare value, leaving the CacheObject wrapping to the implementation.
	 */
	public abstract CacheObject<V> put(K key, V value);
	/**
	 * 增加若干到缓存
	 */
	public abstract void putAll(Cache<K,V> cacheObject) ;

	/**
	 * 根据key从缓存取得CacheObject对象
	 */
	public abstract CacheObject<V> get(K key);

	/**
	 * 删除key对应缓存
	 */
	public abstract CacheObject<V> remove(K key);

	/**
	 * 获取缓存大小
	 */
	public abstract int getSize();

	/**
	 * 清空缓存
	 */
	public abstract void clear();

	/**
	 * 获取命中率
	 */
	public abstract double getHitRate();

	/**
	 * 判断缓存中是否包括KEY
	 */
	public abstract boolean containsKey(K key);

	/**
	 * 取得所有的Entrys
	 */
	public abstract Set<Map.Entry<K, CacheObject<V>>> entrySet();

	/**
	 * 取得所有的KEYS
	 */
	public abstract Set<K> keySet();

	/**
	 * 取得所有的VALUES
	 */
	public abstract Collection<CacheObject<V>> values();

}
