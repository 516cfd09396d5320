/*
 * Loads a native library when the class initializes and passes byte-array instructions, an app id,
 * the stored user id and a channel to one native executor. The signed exec variant runs the code
 * only if RSA-decrypting the signature with a cached public key gives the code's MD5 digest. The
 * public key comes from native x2. Three statics are shared by all calls: the load flag, the user
 * id and the key. Every path returns an empty array when the library is not loaded or the check
 * fails.
 */
package com.dw.android.itna;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

public class DwItna {

	/**
	 * Set by the static loader and by init; while false, every exec returns an empty array without
	 * calling native code.
	 */
	private static boolean mLoaded = false;
	/**
	 * Sent with every native call and stays empty until setUdbId is called.
	 */
	private static String sUdbId = "";
	/**
	 * Decoded on the first signed exec; if decoding yields null, it stays null and the next call
	 * tries again.
	 */
	private static RSAPublicKey publicKey = null;
	static {
		try {
			System.loadLibrary("androiditna");
			mLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			mLoaded = false;
			Log.e("ipl", "load itna fail, " + e);
			e.printStackTrace();
		}
	}

	private static native byte[] JavaItnaExec(Context c, byte[] by, String str, String udbid, int channel);

	public static native String x2();

	/**
	 * 
	 * @param by
	 *            需要执行的二进制指令
	 * @param str
	 *            appid
	 */
	@YYDTCProtect
	public synchronized static byte[] exec(Context c, byte[] by, String str, int channel) {
		if (!mLoaded)
			return new byte[0];
		return JavaItnaExec(c, by, str, sUdbId, channel);
	}

	@YYDTCProtect
	public synchronized static byte[] exec(Context c, byte[] by) {
		// Uses the app id "sdk" and channel 0 by default.
		return exec(c, by, "sdk", 0);
	}

	@YYDTCProtect
	public synchronized static byte[] exec(Context c, byte[] code, byte[] signature, String str, int channel) {

		if (!mLoaded)
			return new byte[0];

		if (publicKey == null) {
			publicKey = loadPublicKeyByStr(x2());
		}

		if (publicKey != null) {
			byte[] md5_get = decrypt(publicKey, signature);
			byte[] md5_real = md5(code);
			// A null from decrypt or md5 counts as a mismatch and leads to the empty result.
			if (md5_get != null && md5_real != null && Arrays.equals(md5_get, md5_real)) {
				return JavaItnaExec(c, code, str, sUdbId, channel);
			} else {
				Log.e("itna", "verify signatrue error!");
			}
		}

		return new byte[0];
	}

	/**
	 * 
	 * @param soPath
	 *            新的so动态库路径
	 */
	@YYDTCProtect
	public static boolean init(String soPath) {
		try {
			// A failed load sets mLoaded to false, so exec returns empty arrays afterward even if
			// the static load had worked.
			System.load(soPath);
			mLoaded = true;
			return true;
		} catch (Exception | UnsatisfiedLinkError e) {
			mLoaded = false;
			return false;
		}
	}

	public static String getUdbId() {
		return sUdbId;
	}

	public static void setUdbId(String udbId) {
		sUdbId = udbId;
	}

	@YYDTCProtect
	private static byte[] md5(byte[] data) {

		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(data);
			return m.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@YYDTCProtect
	private static RSAPublicKey loadPublicKeyByStr(String publicKeyStr) {
		try {
			// Expects Base64 of an X.509-encoded key; any parse failure returns null.
			byte[] buffer = Base64.decode(publicKeyStr, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
			return (RSAPublicKey) keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@YYDTCProtect
	private static byte[] decrypt(RSAPublicKey publicKey, byte[] content) {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			return cipher.doFinal(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
