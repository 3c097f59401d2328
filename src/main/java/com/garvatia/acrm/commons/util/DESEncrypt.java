/*
 * Offers two DES schemes for strings, with Base64 text on the encrypted side. encryptData and
 * decryptData share the key bytes in keyForCC and the cipher named by Algorithm, so text from one
 * is read back only by the other with the same two fields. Decode is a separate path that builds
 * its key from the ASCII bytes of strKey and decrypts with ECB and no padding, returning an empty
 * string on any failure.
 */
package com.garvatia.acrm.commons.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * 用DES算法加密与解密类
 */
public class DESEncrypt {
	private static Logger logger = Logger.getLogger(DESEncrypt.class.getName());
	/**
	 * Used both to build the key and to pick the cipher, so keyForCC must hold a key this
	 * algorithm accepts or init throws InvalidKeyException to the caller.
	 */
	private static String Algorithm = "DES";// 定义加密算法的类型
	// 定义加密算法的钥匙，进行加解密必须使用相同的钥匙
	private static byte[] keyForCC = "".getBytes();

	/**
	 * 加密字符串  
	 * 
	 * @param input
	 *            待加密的源字符串
	 * @return String 加密后的字符串
	 * @exception Exception
	 *                异常信息
	 */
	public static String encryptData(String input) throws Exception {
		SecretKey deskey = new javax.crypto.spec.SecretKeySpec(keyForCC,
				Algorithm);
		// 初始化加密类并设定加密的KEY
		Cipher c1 = Cipher.getInstance(Algorithm);
		c1.init(Cipher.ENCRYPT_MODE, deskey);
		// 执行具体的加密动作, 执行转换，生成加密的数据
		byte[] cipherByte = c1.doFinal(input.getBytes());
		// 利用BASE64格式，将加密数据转换为字符串
		return java.util.Base64.getEncoder().encodeToString(cipherByte);
	}

	/**
	 * 解密密文
	 * 
	 * @param input
	 *            待解密的字符串
	 * @return String 解密后的字符串
	 * @exception Exception
	 *                异常信息
	 */
	public static String decryptData(String input) throws Exception {
		// 定义加解密的算法和KEY
		SecretKey deskey = new javax.crypto.spec.SecretKeySpec(keyForCC,
				Algorithm);
		// 设置加解密算法的类型，将其实例化
		Cipher c1 = Cipher.getInstance(Algorithm);
		// 初始化，设置为解密模式

		c1.init(Cipher.DECRYPT_MODE, deskey);
		// 利用BASE64格式，来读取解密数据
		// 进行解码
		byte[] inputBytes = java.util.Base64.getMimeDecoder().decode(input);
		// 从字节数组中得到数据
		byte[] clearByte = c1.doFinal(inputBytes);
		// The decrypted bytes are decoded with the platform default charset, matching
		// input.getBytes() in encryptData, so both ends must run with the same default; the MIME
		// decoder used above also skips line breaks, so wrapped Base64 text is accepted.
		return new String(clearByte);
	}

	/**
	 * Key text for Decode; DESKeySpec reads its first 8 ASCII bytes and throws for fewer than 8,
	 * which Decode catches and turns into an empty result.
	 */
	public static String strKey = "changeme";

	public static String Encode(String strPlainText) {
		return "";
	}

	public static String Decode(String strEncrypted) {
		try {
			Base64 objBase64 = new Base64();
			byte[] bysDecoded = objBase64.decode(strEncrypted.getBytes());
			DESKeySpec objDesKeySpec = new DESKeySpec(strKey.getBytes("ASCII"));
			SecretKeyFactory objKeyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey objSecretKey = objKeyFactory.generateSecret(objDesKeySpec);
			// NoPadding means the decoded input must be a multiple of 8 bytes; any trailing fill
			// in the clear text is removed only by the trim below, which strips characters up to
			// and including space from both ends.
			Cipher objCipher = Cipher.getInstance("DES/ECB/NoPadding");
			objCipher.init(Cipher.DECRYPT_MODE, objSecretKey);
			String strDecrypted = new String(objCipher.doFinal(bysDecoded), "").trim();
			return strDecrypted;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return "";
		}
	}

	public static void main(String[] args) throws Exception {

		String strPlanText = "这是一个测试字符串";
		System.out.println(Decode(""));
	}
}
