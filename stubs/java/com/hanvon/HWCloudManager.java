/*
 * Stand-in for the cloud OCR client of the Hanvon SDK (com.hanvon.HWCloudManager), which cannot be
 * had. textLanguage reads the picture locally with Debian's tesseract instead of the cloud service
 * and answers in the same shape: {"textResult":"..."} on success, {"code":n,"message":"..."} when
 * the reading fails (it never throws): n is tesseract's exit code, or -1 (it could not be run),
 * -2 (no file at picPath), -3 (it took longer than two minutes).
 */
package com.hanvon;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HWCloudManager {
	private static final long TIMEOUT_SECONDS = 120;

	/** The cloud service's context and key are not needed to read the picture locally. */
	public HWCloudManager(Context context, String appKey) {
	}

	/**
	 * Reads the text of the picture at picPath. lang is the SDK's language code: "chns"
	 * (simplified Chinese, also the default), "chnt" (traditional Chinese), "en"; any other value
	 * is passed to tesseract as its own language name.
	 */
	public String textLanguage(String lang, String picPath) {
		if (picPath == null || !new File(picPath).isFile()) {
			return error(-2, "no picture at " + picPath);
		}
		Process process = null;
		try {
			ProcessBuilder pb = new ProcessBuilder("tesseract", picPath, "stdout", "-l",
					tesseractLanguage(lang), "--psm", "6");
			process = pb.start();
			process.getOutputStream().close();
			final InputStream err = process.getErrorStream();
			final ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
			Thread errReader = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						err.transferTo(errBytes);
					} catch (IOException ignored) {
						// the process ended or was killed; keep what was read
					}
				}
			}, "tesseract-stderr");
			errReader.setDaemon(true);
			errReader.start();
			byte[] outBytes = process.getInputStream().readAllBytes();
			if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				return error(-3, "tesseract took longer than " + TIMEOUT_SECONDS + " s");
			}
			errReader.join(5000);
			int exit = process.exitValue();
			if (exit != 0) {
				String msg = new String(errBytes.toByteArray(), StandardCharsets.UTF_8).trim();
				return error(exit, msg.isEmpty() ? "tesseract exited with " + exit : msg);
			}
			String text = new String(outBytes, StandardCharsets.UTF_8).trim();
			JSONObject reply = new JSONObject();
			reply.put("textResult", text);
			return reply.toString();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return error(-1, "interrupted");
		} catch (IOException | RuntimeException | JSONException e) {
			return error(-1, String.valueOf(e));
		} finally {
			if (process != null && process.isAlive()) {
				process.destroyForcibly();
			}
		}
	}

	static String tesseractLanguage(String lang) {
		if (lang == null || lang.isEmpty() || lang.equalsIgnoreCase("chns")) {
			return "chi_sim";
		}
		if (lang.equalsIgnoreCase("chnt")) {
			return "chi_tra";
		}
		if (lang.equalsIgnoreCase("en")) {
			return "eng";
		}
		return lang;
	}

	private static String error(int code, String message) {
		try {
			JSONObject reply = new JSONObject();
			reply.put("code", code);
			reply.put("message", message);
			return reply.toString();
		} catch (JSONException e) {
			return "{\"code\":" + code + "}";
		}
	}
}
