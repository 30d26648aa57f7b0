/*
 * Stand-in for xUtils' RequestParams: a small working replacement written from its callers. Query
 * parameters are appended to the URL; body fields are sent form-urlencoded as UTF-8, or, once a file
 * is added, everything is sent as multipart/form-data.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
	private final List<NameValuePair> query = new ArrayList<NameValuePair>();
	private final List<NameValuePair> fields = new ArrayList<NameValuePair>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();
	private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

	public void addQueryStringParameter(String name, String value) {
		query.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		fields.addAll(nameValuePairs);
	}

	public void addBodyParameter(String name, File file) {
		files.put(name, file);
	}

	/** The url with the query parameters appended. */
	public String getUrl(String url) throws IOException {
		if (query.isEmpty()) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? '?' : '&') + encode(query);
	}

	/** The body's content type, or null when there is no body. */
	public String getContentType() {
		if (!files.isEmpty()) {
			return "multipart/form-data; boundary=" + boundary;
		}
		return fields.isEmpty() ? null : "application/x-www-form-urlencoded; charset=UTF-8";
	}

	public long getContentLength() throws IOException {
		return files.isEmpty() ? encode(fields).getBytes("UTF-8").length : multipart(null);
	}

	/** Writes the body; only the array forms of write are used. */
	public void writeBody(OutputStream out) throws IOException {
		if (files.isEmpty()) {
			out.write(encode(fields).getBytes("UTF-8"));
		} else {
			multipart(out);
		}
	}

	/** Writes the multipart body to out, or with out == null only counts its bytes. */
	private long multipart(OutputStream out) throws IOException {
		long n = 0;
		for (NameValuePair p : fields) {
			n += put(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value(p) + "\r\n");
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			File f = e.getValue();
			n += put(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			n += out == null ? f.length() : copy(f, out);
			n += put(out, "\r\n");
		}
		return n + put(out, "--" + boundary + "--\r\n");
	}

	private static int put(OutputStream out, String s) throws IOException {
		byte[] b = s.getBytes("UTF-8");
		if (out != null) {
			out.write(b, 0, b.length);
		}
		return b.length;
	}

	private static long copy(File f, OutputStream out) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[8192];
			long total = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				total += n;
			}
			return total;
		} finally {
			in.close();
		}
	}

	private static String encode(List<NameValuePair> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value(p), "UTF-8"));
		}
		return sb.toString();
	}

	private static String value(NameValuePair p) {
		return p.getValue() == null ? "" : p.getValue();
	}
}
