/*
 * Encrypts, decrypts, signs and verifies strings with RSA, turning each Base64 key text into a key
 * object anew on every call. The encrypt methods take the text's bytes in DEFAULT_CHARSET_NAME,
 * and the decrypt methods take cipher text through stringToBytes; both run the bytes through crypt
 * and convert the result back. sign and verify use SHA256withRSA over the same charset bytes. Key
 * text comes from the caller, or from getPublicKey and getPrivateKey, which read what generateKey
 * last stored in the shared memcachedHandler.
 */
package com.elvarex.common.security;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with keys as Base64 text (public keys X.509, private keys PKCS#8). A text longer than one RSA
 * block is encrypted block by block; cipher texts and signatures are written with bytesToString.
 * generateKey keeps the new pair in the memcached handler under PUBLIC_KEY and PRIVATE_KEY.
 */
public class RSACoder extends BaseCoder implements Coder {
	private static final String ALGORITHM = "RSA";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
	/** Bytes PKCS#1 padding takes from each block. */
	private static final int PADDING = 11;

	/**
	 * One shared instance; the coder keeps no per-call state, only the handler it inherits.
	 */
	private static final RSACoder instance = new RSACoder();

	public static RSACoder getInstance() {
		return instance;
	}

	@Override
	public void generateKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
		// A 2048-bit key makes 256-byte blocks: 245 input bytes per encrypted block, each giving
		// 256 bytes of cipher text.
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		memcachedHandler.set(PUBLIC_KEY, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
		memcachedHandler.set(PRIVATE_KEY, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
	}

	@Override
	public String getPublicKey() throws Exception {
		return (String) memcachedHandler.get(PUBLIC_KEY);
	}

	@Override
	public String getPrivateKey() throws Exception {
		return (String) memcachedHandler.get(PRIVATE_KEY);
	}

	@Override
	public String sign(String data, String privateKey) throws Exception {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(toPrivateKey(privateKey));
		signature.update(data.getBytes(DEFAULT_CHARSET_NAME));
		return bytesToString(signature.sign());
	}

	@Override
	public boolean verify(String data, String sign, String publicKey) throws Exception {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initVerify(toPublicKey(publicKey));
		signature.update(data.getBytes(DEFAULT_CHARSET_NAME));
		return signature.verify(stringToBytes(sign));
	}

	@Override
	public String encryptByPublicKey(String data, String publicKey) throws Exception {
		return bytesToString(crypt(Cipher.ENCRYPT_MODE, toPublicKey(publicKey), data.getBytes(DEFAULT_CHARSET_NAME)));
	}

	@Override
	public String encryptByPrivateKey(String data, String privateKey) throws Exception {
		return bytesToString(crypt(Cipher.ENCRYPT_MODE, toPrivateKey(privateKey), data.getBytes(DEFAULT_CHARSET_NAME)));
	}

	@Override
	public String decryptByPublicKey(String data, String publicKey) throws Exception {
		return new String(crypt(Cipher.DECRYPT_MODE, toPublicKey(publicKey), stringToBytes(data)), DEFAULT_CHARSET_NAME);
	}

	@Override
	public String decryptByPrivateKey(String data, String privateKey) throws Exception {
		return new String(crypt(Cipher.DECRYPT_MODE, toPrivateKey(privateKey), stringToBytes(data)), DEFAULT_CHARSET_NAME);
	}

	/** Runs the cipher over data one block at a time: the key's size, less the padding when encrypting. */
	private static byte[] crypt(int mode, Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		// The modulus length rounded up to whole bytes: (2048 + 7) / 8 = 256, and a 2047-bit
		// modulus still gives 256.
		int keySize = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		// Each encrypted block comes out exactly keySize bytes long, so decryption must cut the
		// input at keySize. For example, 600 bytes under a 2048-bit key are encrypted as 245 + 245
		// + 110, giving 768 bytes, and those 768 are decrypted as three 256-byte blocks.
		int block = mode == Cipher.ENCRYPT_MODE ? keySize - PADDING : keySize;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Empty data skips the loop and yields an empty array, so "" encrypts to an empty cipher
		// text.
		for (int i = 0; i < data.length; i += block) {
			// doFinal resets the cipher after each block, so the one Cipher is reused for every
			// block; a trailing partial block is passed as it stands.
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		}
		return out.toByteArray();
	}

	private static PublicKey toPublicKey(String key) throws Exception {
		// Base64.DEFAULT decoding accepts both the unwrapped text generateKey stores and
		// line-wrapped key text.
		return KeyFactory.getInstance(ALGORITHM).generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
	}

	private static PrivateKey toPrivateKey(String key) throws Exception {
		return KeyFactory.getInstance(ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
	}
}
