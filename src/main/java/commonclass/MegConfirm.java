/*
 * Sends one HTTP GET to an SMS endpoint with the app id, template id, phone number and code, and
 * returns the response body as trimmed text. Any exception, including an HTTP error status raised
 * by getInputStream, makes it return an empty string.
 */
package commonclass;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 短信验证码发送：GET <sms.url>?appId=..&templateId=..&to=<手机号>&code=<验证码>，返回服务商的状态码
 * ("000000" 发送成功)。出错时返回 ""。
 */
public class MegConfirm {

	public static String message(String telephone, String code, String appId, String templateId) {
		HttpURLConnection conn = null;
		try {
			// The base address can be overridden with the sms.url system property. Each parameter
			// is URL-encoded as UTF-8 so characters such as & or + in a value cannot break the
			// query.
			String url = System.getProperty("sms.url", "http://sms.example/sms/send")
					+ "?appId=" + URLEncoder.encode(appId, "UTF-8")
					+ "&templateId=" + URLEncoder.encode(templateId, "UTF-8")
					+ "&to=" + URLEncoder.encode(telephone, "UTF-8")
					+ "&code=" + URLEncoder.encode(code, "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Five-second connect and read limits keep a stalled server from blocking the calling
			// thread for long; a timeout lands in the catch and returns "".
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[256];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8").trim();
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
