/*
 * Compresses a Bitmap to JPEG at quality 90 into the app cache directory under "upload_" plus
 * fileName. It then hands that file to UpFile.uploadHead and returns its status, or -1.
 */
package com.fenvivex.zdcar.upload_face;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvivex.zdcar.upload.UpFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把 Bitmap 存成 JPEG 后交给 UpFile 上传.
 */
public class Test0100Daopic {
	/** 返回 HTTP 状态码; 没能发出去时返回 -1 */
	public static int uploadHead(String memberId, Bitmap bitmap, Context context, String fileName) {
		if (bitmap == null) {
			return -1;
		}
		// The same fileName overwrites the previous file; the JPEG is left in the cache after the
		// upload.
		File file = new File(context.getCacheDir(), "upload_" + fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// compress returns false when encoding fails, and then nothing is uploaded.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				return -1;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs after the finally block has closed the stream, so every JPEG byte is on disk before
		// the upload reads the file.
		return UpFile.uploadHead(memberId, file, context, fileName);
	}
}
