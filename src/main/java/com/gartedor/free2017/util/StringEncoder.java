/*
 * Converts bytes to uppercase hexadecimal text and builds MD5 digests with it. encode hashes a
 * string and lowercases the result, while fileMD5 streams a file through a digesting reader and
 * keeps it uppercase; each yields 32 characters.
 */
package com.gartedor.free2017.util;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringEncoder {
	/**
	 * 把一个byte[]转为一个hex String（所有字母都是大写的）。
	 */
	public static String byteArrayToHex(byte[] b) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		char[] resultCharArray = new char[b.length * 2];
		int index = 0;
		for (byte aB : b) {
			// The unsigned shift and mask take the high nibble even from negative bytes: 0xAB
			// (-85) widens to 0xFFFFFFAB, shifts to 0x0FFFFFFA and masks to 10, giving 'A', then
			// the low nibble gives 'B'.
			resultCharArray[index++] = hexDigits[aB >>> 4 & 0xf];
			resultCharArray[index++] = hexDigits[aB & 0xf];
		}

		return new String(resultCharArray);
	}

	/**
	 * 对一个String使用MD5得到的结果进行编码（所有字母都是小写的）。
	 * 
	 * @param str
	 *            要编码的String
	 */
	public static String encode(String str) {
		if (TextUtils.isEmpty(str))
			return "";

		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so digests of non-ASCII text depend on
			// it.
			md.update(str.getBytes());
			s = byteArrayToHex(md.digest());
			return s.toLowerCase();
		} catch (NoSuchAlgorithmException ex) {
		}
		// Reached only when MD5 is unavailable, so s is still null.
		return s;
	}

	/**
	 * 获取指定文件的md5摘要（以字母0-F标识）<br>
	 * 所有字母都是大写的。
	 * 
	 * @param absPath
	 *            文件的绝对路径
	 */
	public static String fileMD5(String absPath) throws IOException {
		DigestInputStream in = null;
		String str = null;
		FileInputStream fis = null;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(absPath);
			in = new DigestInputStream(fis, md);
			byte[] buffer = new byte[0x40000];
			// Each read also updates the digest; the loop ends when read returns -1 at end of
			// file.
			while (in.read(buffer) > 0)
				;
			str = byteArrayToHex(in.getMessageDigest().digest());
		} catch (NoSuchAlgorithmException e) {
			// do nothing
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}

			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return str;
	}
}
