/*
 * Shrinks a photo into a JPEG file for upload, and deletes files by path; compressFile decodes
 * twice, first only the size, then the sampled pixels.
 */
package com.belroren.spacepar.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo files for uploads.
 */
public class FileUtils {
	private static final int MAX_SIDE = 800;

	/** Scales the picture at srcPath down to at most 800 px a side and writes it as JPEG to dstPath. */
	public static File compressFile(String srcPath, String dstPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int sample = 1;
		// Doubles the sample while the longer side is still above 800; e.g. 3000 px: 3000/2 is
		// 1500, 3000/4 is 750, so the sample is 4.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		File out = new File(dstPath);
		// An unreadable source returns the File without writing anything to it.
		if (bitmap == null) {
			return out;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			// JPEG at quality 80; the bitmap is recycled in finally, after the write or its
			// failure.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return out;
	}

	public static void delFile(String path) {
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}
}
