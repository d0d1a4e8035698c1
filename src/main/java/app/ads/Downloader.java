/*
 * Fetches one URL into a file through a shared instance and reports whether the whole body was
 * saved.
 */
package app.ads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
	private static Downloader instance = new Downloader();

	public static Downloader getInstance() {
		return instance;
	}

	/**
	 * HTTP GET url 保存到 path；只有完整保存时返回 true，否则删除不完整的文件
	 */
	public boolean download(String url, String path) {
		File file = new File(path);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Returns before the file is opened, so a non-200 answer leaves any existing file at
			// path untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File parent = file.getParentFile();
			if (parent != null) parent.mkdirs();
			long length = conn.getContentLengthLong();
			long saved = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					saved += n;
				}
			} finally {
				out.close();
				in.close();
			}
			// A length of -1 means the server sent none, so any size is accepted; 800 bytes saved
			// of 1000 announced falls through to the delete below.
			if (length < 0 || saved == length) {
				return true;
			}
		} catch (Exception e) {
			DebugLog.log("download " + url + ": " + e, "base");
		} finally {
			if (conn != null) conn.disconnect();
		}
		file.delete();
		return false;
	}
}
