package com.elvarex.common.memcached;

/**
 * Memcached缓存应用接口
 */
public interface MemcachedHandler {
	
	/**
	 * 设置对象值
	 * @param key
	 * @param obj
	 */
	public void set(String key, Object obj);
	/**
	 * 设置对象值
	 * @param key
	 * @param obj
	 * @param exp 过期时间
	 */
	public void set(String key, Object obj, int exp);	
	/**
	 * 获取对象值
	 * 
	 * @param key
	 */
	public Object get(String key);
	
	/**
	 * key自加1
	 */
	public long incr(String key);
	
	/**
	 * key自加
	 */
	public long incr(String key, int incrNum);
	
	/**
	 * 根据Key删除
	 * @param key
	 */
	public void delete(String key);
}
