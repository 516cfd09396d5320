/*
 * Tests DwItna's static exec entry points under Robolectric, checking that the engine returns the
 * app id, user id, channel and code joined by "|". The user id set through setUdbId is shared
 * static state that later exec calls read, so each test sets it first. Signed code must carry an
 * RSA-encrypted MD5 digest, and init can swap the native library that exec uses.
 */
package com.dw.android.itna;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DwItnaTest {
	// private half of the stand-in engine's key (stubs/androiditna.c), to sign code as the server that sends it would
	static final String KEY = "MIIBVQIBADANBgkqhkiG9w0DYXASPUTPLN9fiiO7MqXZCkIB9KDhsxU5xb9DogOci/dPZF/Krf+G40DUxhRqLKg/KP6BNHc2zBHMGTT7o0iHLQSZvsgi/cJ0bv573v7wU/s/UOHHUHHOWeAUgd5HmwiIXxY3v6X+QnMupW9fZdzq15t+MFOYUk8B06NE81Vw1dIKvutgESdx5iw0BLUCKCf2gRHy1wA+7wInlSDtXR+2o54k5xm4LcJXVYHID31azGg7+vQaQMuT+Ce3OpQCLfVR55i/Db4+f0Sd2ZAph+GnEetjF+CHuZbcCxqoHClqFBNVBDonmWr22TjI6tG77nQ+V02I+3RLt4Th7pzrVNy5kNTEUjZUhZljFDtqdhBfeuH4U82jrRsPoUoE5ZsqfPV/A5cDcEQGJH2L4wU9qhLTVr//7wBEHBoVG7aNTJORFGS5ykZE+9aN";
	/**
	 * Robolectric's application context, passed to every exec call.
	 */
	Context c = RuntimeEnvironment.getApplication();

	@Test
	public void execHandsCodeAppIdChannelAndUserId() {
		DwItna.setUdbId("u1");
		assertEquals("u1", DwItna.getUdbId());
		assertEquals("app|u1|7|code", new String(DwItna.exec(c, "code".getBytes(), "app", 7)));
	}

	@Test
	public void execDefaultsToSdkAndChannelZero() {
		DwItna.setUdbId("u");
		// The two-argument exec fills in app id "sdk" and channel 0.
		assertEquals("sdk|u|0|x", new String(DwItna.exec(c, "x".getBytes())));
	}

	@Test
	public void execSignedRunsOnlyTheSignedCode() throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// Encrypting with the private key under PKCS#1 padding makes a raw RSA signature, which
		// exec can check with the public half.
		rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(KEY, 0))));
		byte[] sig = rsa.doFinal(MessageDigest.getInstance("MD5").digest("code".getBytes()));
		DwItna.setUdbId("u");
		assertEquals("a|u|1|code", new String(DwItna.exec(c, "code".getBytes(), sig, "a", 1)));
		// One changed byte changes the MD5 digest, so the old signature fails and exec returns an
		// empty array.
		assertEquals(0, DwItna.exec(c, "code!".getBytes(), sig, "a", 1).length);
	}

	@Test
	public void initSwapsTheEngine() {
		DwItna.setUdbId("u");
		// A missing library makes init return false and leaves exec with no engine, so it yields
		// an empty array instead of throwing.
		assertFalse(DwItna.init("/no/such/libandroiditna.so"));
		assertEquals(0, DwItna.exec(c, "x".getBytes()).length);
		// Reloading from java.library.path restores the engine, so the shared static state stays
		// usable for other tests.
		assertTrue(DwItna.init(System.getProperty("java.library.path") + "/libandroiditna.so"));
		assertEquals("sdk|u|0|x", new String(DwItna.exec(c, "x".getBytes())));
	}
}
