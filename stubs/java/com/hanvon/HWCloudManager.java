/*
 * Stand-in for the cloud OCR client of the Hanvon SDK (com.hanvon.HWCloudManager), which cannot be
 * had. textLanguage runs Debian's `tesseract <picPath> stdout -l chi_sim --psm 6` and answers
 * {"textResult":"..."}; on any failure it answers JSON without textResult (it never throws).
 */
package com.hanvon;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class HWCloudManager {

	/** The cloud service's context and key are not needed to read the picture locally. */
	public HWCloudManager(Context context, String appKey) {
	}

	/** Reads the text of the picture at picPath; lang is not read, the app only asks for "chns". */
	public String textLanguage(String lang, String picPath) {
		try {
			ProcessBuilder pb = new ProcessBuilder("tesseract", picPath, "stdout", "-l", "chi_sim",
					"--psm", "6");
			pb.redirectError(ProcessBuilder.Redirect.DISCARD);
			Process process = pb.start();
			process.getOutputStream().close();
			String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0) {
				return "{}";
			}
			JSONObject reply = new JSONObject();
			reply.put("textResult", text.trim());
			return reply.toString();
		} catch (Exception e) {
			return "{}";
		}
	}
}
