package com.elvarex.common.security;

/**
 * 安全编码组件
 */
public interface Coder {
	
	/**
	 * This is a charset name. The key constants below also hold dotted names, not key values.
	 * According to the method docs, keys passed to sign, verify and the encrypt and decrypt
	 * methods are Base64 text.
	 */
	public static final String DEFAULT_CHARSET_NAME = "UTF-8";
	
	/**
	 * 公钥
	 */
	public static final String PUBLIC_KEY = "com.elvarex.common.security.public.key";
	
	/**
	 * 私钥
	 */
	public static final String PRIVATE_KEY = "com.elvarex.common.security.private.key";
	
	/**
	 * AES key
	 */
	public static final String AES_PRIVATE_KEY = "com.elvarex.common.security.aes.private.key";
	
	/**
	 * 初始化秘钥对等
	 */
	public void generateKey() throws Exception;
	
	/**
	 * 用私钥对信息生成数字签名
	 *
	 * @param data	已加密数据
	 * @param privateKey	私钥(BASE64编码)
	 * @return
	 * @throws Exception
	 */
	public String sign(String data, String privateKey) throws Exception;
	
	/**
	 * 校验数字签名
	 *
	 * @param data	已加密数据
	 * @param sign	数字签名
	 * @param publicKey	公钥(BASE64编码)
	 * @return
	 * @throws Exception
	 */
	public boolean verify(String data, String sign, String publicKey) throws Exception;
	
	
	/**
	 * 公钥加密
	 *
	 * @param data	源数据
	 * @param publicKey
	 * @return
	 * @throws Exception
	 */
	public String encryptByPublicKey(String data, String publicKey) throws Exception;
	
	/**
	 * 私钥加密
	 *
	 * @param data	源数据
	 * @param privateKey	私钥(BASE64编码)
	 * @return
	 * @throws Exception
	 */
	public String encryptByPrivateKey(String data, String privateKey) throws Exception;
	
	/**
	 * 公钥解密
	 *
	 * @param data	已加密数据
	 * @param publicKey	公钥(BASE64编码)
	 * @return
	 * @throws Exception
	 */
	public String decryptByPublicKey(String data, String publicKey) throws Exception;
	
	/**
	 * 私钥解密
	 * @param data	已加密数据
	 * @param privateKey	私钥(BASE64编码)
	 * @return
	 * @throws Exception
	 */
	public String decryptByPrivateKey(String data, String privateKey) throws Exception;
	
	/**
	 * 获取公钥
	 *
	 * @return
	 * @throws Exception
	 */
	public String getPublicKey() throws Exception;
	
	/**
	 * 获取私钥
	 *
	 * @return
	 * @throws Exception
	 */
	public String getPrivateKey() throws Exception;
}
