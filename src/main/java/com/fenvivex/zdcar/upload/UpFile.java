/*
 * Uploads a member's picture file as a multipart/form-data POST with two parts, member_id and
 * file, and returns the HTTP status. The body is streamed: UTF-8 part headers, the raw file bytes,
 * then the closing delimiter. The call blocks on the network, so it must run off the main thread.
 */
package com.fenvivex.zdcar.upload;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * 上传头像: multipart/form-data POST 到 /api/membercard/upface.
 */
public class UpFile {
	static final String URL = "http://www.carservice.example/api/membercard/upface";

	/** 返回 HTTP 状态码; 没能发出去(文件不存在, IO 错误)时返回 -1 */
	public static int uploadHead(String memberId, File file, Context context, String fileName) {
		// A missing path or a directory returns -1 before any connection is opened.
		if (file == null || !file.isFile()) {
			return -1;
		}
		// Each part starts with "--" plus this boundary, and the body ends with it followed by
		// "--"; the prefix is fixed and the rest is the current time in milliseconds.
		String boundary = "----zdcar" + System.currentTimeMillis();
		String end = "\r\n";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(URL).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// member_id
			out.write(("--" + boundary + end
					+ "Content-Disposition: form-data; name=\"member_id\"" + end + end
					+ (memberId == null ? "" : memberId) + end).getBytes("UTF-8"));
			// file
			out.write(("--" + boundary + end
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + end
					+ "Content-Type: image/jpeg" + end + end).getBytes("UTF-8"));
			// The file bytes are copied unchanged, and the part is declared image/jpeg whatever
			// fileName says.
			InputStream in = new FileInputStream(file);
			try {
				IOUtils.copy(in, out);
			} finally {
				in.close();
			}
			// The CRLF ends the file data; the boundary followed by "--" closes the multipart
			// body.
			out.write((end + "--" + boundary + "--" + end).getBytes("UTF-8"));
			out.flush();
			out.close();
			// Any status is returned as it is, so a server error such as 500 is reported rather
			// than -1.
			int code = conn.getResponseCode();
			// 读完回应, 连接可以复用
			InputStream rin = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			// getErrorStream can be null when an error response has no body.
			if (rin != null) {
				IOUtils.consume(rin);
				rin.close();
			}
			return code;
		} catch (IOException e) {
			e.printStackTrace();
			// -1 separates "not sent or no response" from every real status code.
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
