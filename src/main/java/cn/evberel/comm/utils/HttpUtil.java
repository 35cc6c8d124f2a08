/*
 * Sends a form POST through HttpURLConnection and returns the response body as a UTF-8 string; a
 * non-200 status or an I/O problem comes back as an IOException.
 */
package cn.evberel.comm.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求工具
 */
public class HttpUtil {

	/**
	 * 以表单方式(UTF-8)提交参数，值为null的参数不提交，返回服务端应答内容
	 */
	public static String postFormData(String url, HashMap<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		// HashMap order is unspecified, so field order in the body can vary.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		// Length is counted in encoded bytes, which fixed-length streaming mode needs to match
		// exactly.
		byte[] data = body.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Connect and read each time out after 15 seconds.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			int code = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, is treated as a failure.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// Runs on every path, including exceptions, to release the connection.
			conn.disconnect();
		}
	}
}
