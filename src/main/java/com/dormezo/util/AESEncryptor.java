/*
 * Encrypts and decrypts chapter files and strings with AES, always in one byte layout: a 16-byte
 * IV followed by the cipher text. The public methods differ only in what goes in and comes out.
 * getStr replaces raw file bytes in place, and getStr2 decrypts file bytes into the shared reading
 * copy and also sets path. encrypt and decrypt work on Base64 text, and readingCopy builds on
 * decrypt. There is one reading copy per folder, so each decryption overwrites the one before.
 */
package com.dormezo.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (128 bit, CBC, PKCS5 padding) over chapter files and text. The key is the MD5 of the seed;
 * each encryption draws a random 16-byte IV and writes it before the cipher text.
 * getStr encrypts a downloaded chapter file in place; getStr2 decrypts one into the single
 * reading copy ".reading.txt" in the same folder and publishes its path in {@link #path};
 * readingCopy does the same for a file of {@link #encrypt(String, String)} text (a Wo chapter).
 */
public class AESEncryptor {

	/** The readable copy getStr2 wrote last. */
	public static String path;

	private static final String READING_FILE = ".reading.txt";

	/** Encrypts the file in place; returns its path. */
	public static String getStr(String seed, String filePath) throws Exception {
		byte[] plain = readFile(new File(filePath));
		// The whole cipher text is built before the file is opened for writing, so a failed
		// encryption leaves the file as it was.
		writeFile(new File(filePath), encrypt(seed.getBytes("UTF-8"), plain));
		return filePath;
	}

	/** Decrypts the file into the reading copy and sets {@link #path} to it; returns the path. */
	public static String getStr2(String seed, String filePath) throws Exception {
		File src = new File(filePath);
		byte[] plain = decrypt(seed.getBytes("UTF-8"), readFile(src));
		// The name is always the same in the chapter's folder, so the earlier reading copy there
		// is replaced.
		File out = new File(src.getAbsoluteFile().getParentFile(), READING_FILE);
		writeFile(out, plain);
		path = out.getAbsolutePath();
		return path;
	}

	/** Decrypts a file of encrypt(key, text) into the reading copy; the file itself when that fails. */
	public static File readingCopy(String key, String filePath) {
		File src = new File(filePath);
		try {
			File out = new File(src.getAbsoluteFile().getParentFile(), READING_FILE);
			// The file holds Base64 text, so it is read as a UTF-8 string and decoded before
			// decryption.
			writeFile(out, decrypt(key, new String(readFile(src), "UTF-8")).getBytes("UTF-8"));
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a wrong key or a file that is not Base64, returns the source
			// file so the caller still has something to open.
			return src;
		}
	}

	/** Encrypts UTF-8 text; returns Base64 (no line breaks). */
	public static String encrypt(String key, String text) throws Exception {
		byte[] enc = encrypt(key.getBytes("UTF-8"), text.getBytes("UTF-8"));
		return Base64.encodeToString(enc, Base64.NO_WRAP);
	}

	/** Reverses {@link #encrypt(String, String)}: the text of a Wo chapter file. */
	public static String decrypt(String key, String base64) throws Exception {
		byte[] plain = decrypt(key.getBytes("UTF-8"), Base64.decode(base64, Base64.NO_WRAP));
		return new String(plain, "UTF-8");
	}

	private static SecretKeySpec keyOf(byte[] seed) throws Exception {
		// MD5 always gives 16 bytes, which makes this an AES-128 key whatever the seed's length.
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(seed), "AES");
	}

	private static byte[] encrypt(byte[] seed, byte[] plain) throws Exception {
		byte[] iv = new byte[16];
		// A fresh random IV per call, so encrypting the same text twice gives different output.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keyOf(seed), new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(plain);
		// The IV goes first, then the cipher text; 20 plain bytes pad to 32, giving 48 bytes in
		// all.
		byte[] out = new byte[iv.length + enc.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return out;
	}

	private static byte[] decrypt(byte[] seed, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The first 16 bytes are the IV and the rest is cipher text; data shorter than 16 bytes
		// throws here.
		cipher.init(Cipher.DECRYPT_MODE, keyOf(seed), new IvParameterSpec(data, 0, 16));
		return cipher.doFinal(data, 16, data.length - 16);
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads 8 KB at a time until the end of the stream.
			while ((n = in.read(buf)) != -1)
				bos.write(buf, 0, n);
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void writeFile(File file, byte[] data) throws IOException {
		// FileOutputStream empties an existing file before writing.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
