/*
 * Encodes a string by XOR-ing its default-charset bytes with a repeating key, then Base64 without
 * line breaks. decodeString reverses both steps with the same key.
 */
package jp.co.alvador.trimtab_frame.util;

import android.util.Base64;

public class XorCodec {

	/**
	 * 文字列をXOR暗号化します。
	 * @param str 暗号化する文字列
	 * @param secret XORに使う鍵
	 * @return 暗号化してBase64エンコードした文字列
	 */
	public static String encodeString(String str, byte[] secret) {
		byte[] rawData = str.getBytes();
		byte[] encryptedData = XorCodec.xorBytes(rawData, secret);
		String base64EncodedData = XorCodec.base64Encode(encryptedData);
		return base64EncodedData;
	}
	
	/**
	 * バイト列をBase64でエンコードします。
	 * @param rawBytes エンコードするバイト列
	 * @return Base64文字列
	 */
	private static String base64Encode(byte[] rawBytes) {
		return Base64.encodeToString(rawBytes, Base64.NO_WRAP);
	}
	
	private static byte[] base64Decode(String str) {
		return Base64.decode(str.getBytes(), Base64.NO_WRAP);
	}

	private static byte[] xorBytes(byte[] rawBytes, byte[] secret) {
		byte[] encBytes = new byte[rawBytes.length];
		for (int i = 0; i < rawBytes.length; i++) {
			// The key repeats: with a 3-byte key, byte 3 uses secret[0] again. Because XOR undoes
			// itself, the same routine both encodes and decodes.
			encBytes[i] = (byte) (rawBytes[i] ^ secret[i % secret.length]);
		}
		return encBytes;
	}

	/**
	 * 文字列をXOR復号化します。
	 * @param str Base64エンコードされた暗号文
	 * @param secret XORに使う鍵
	 * @return 復号化した文字列
	 */
	public static String decodeString(String str, byte[] secret) {
		byte[] encryptedData =  XorCodec.base64Decode(str);
		byte[] rawData = XorCodec.xorBytes(encryptedData, secret);
		// The bytes are decoded with the platform default charset, the same one getBytes used in
		// encodeString.
		return new String(rawData);
	}

}
