/*
 * Stand-in for xUtils' HttpUtils: a small working replacement written from its callers, over the JDK's
 * HttpURLConnection. Asynchronous transfers run on a small fixed pool of worker threads and report
 * through an HttpHandler, which delivers the callbacks on the main thread. A download is written to a
 * temp file beside the target and renamed into place, so an interrupted one never leaves a partial
 * target behind.
 */
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
	private static final int DEFAULT_TIMEOUT_MS = 15000;
	private static final ExecutorService POOL = newPool(3);

	private final int timeout;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT_MS);
	}

	/** The timeout applies to connecting and to each read. */
	public HttpUtils(int connTimeoutMs) {
		this.timeout = connTimeoutMs;
	}

	/** Sends the request on the calling thread; a non-2xx status or an I/O error throws. */
	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		try {
			return new ResponseStream(open(method.name(), url, params, timeout, null).getInputStream());
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}

	/** Sends the request on a worker thread; the result is the body text. */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
			RequestCallBack<T> callBack) {
		final String methodName = method.name();
		final HttpHandler<T> handler = new HttpHandler<T>(callBack);
		handler.start();
		POOL.execute(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				if (handler.isStopped()) {
					return;
				}
				try {
					HttpURLConnection c = open(methodName, url, params, timeout, handler);
					handler.success((T) new ResponseStream(c.getInputStream()).readString());
				} catch (IOException e) {
					handler.failure(new HttpException(e));
				} catch (HttpException e) {
					handler.failure(e);
				}
			}
		});
		return handler;
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return download(url, target, false, false, callBack);
	}

	/**
	 * Downloads url into target on a worker thread, creating the parent folders. The file is always
	 * fetched whole and kept under the target name, so autoResume and autoRename have no effect.
	 */
	public HttpHandler<File> download(final String url, final String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>(callBack);
		handler.start();
		POOL.execute(new Runnable() {
			public void run() {
				if (handler.isStopped()) {
					return;
				}
				try {
					handler.success(fetch(url, new File(target), timeout, handler));
				} catch (IOException e) {
					handler.failure(new HttpException(e));
				} catch (HttpException e) {
					handler.failure(e);
				}
			}
		});
		return handler;
	}

	/** Downloads url into target through a temp file; reports progress to handler when not null. */
	static File fetch(String url, File target, int timeout, HttpHandler<?> handler) throws IOException,
			HttpException {
		File dir = target.getAbsoluteFile().getParentFile();
		dir.mkdirs();
		HttpURLConnection c = open("GET", url, null, timeout, handler);
		long total = c.getContentLength();
		InputStream in = c.getInputStream();
		File tmp = null;
		try {
			tmp = File.createTempFile(target.getName() + ".part", ".tmp", dir);
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				long current = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					if (handler != null && handler.isStopped()) {
						throw new IOException("stopped");
					}
					out.write(buf, 0, n);
					current += n;
					if (handler != null) {
						handler.loading(total, current, false);
					}
				}
			} finally {
				out.close();
			}
			if (!tmp.renameTo(target)) {
				throw new IOException("cannot move " + tmp + " to " + target);
			}
			return target;
		} finally {
			in.close();
			if (tmp != null) {
				tmp.delete(); // no-op once renamed
			}
		}
	}

	/** Opens the connection, sends the body and checks for a 2xx status. */
	static HttpURLConnection open(String method, String url, RequestParams params, int timeout,
			final HttpHandler<?> handler) throws IOException, HttpException {
		HttpURLConnection c = (HttpURLConnection) new URL(params == null ? url : params.getUrl(url))
				.openConnection();
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		c.setRequestMethod(method);
		String type = params == null ? null : params.getContentType();
		if (type != null) {
			final long total = params.getContentLength();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			c.setFixedLengthStreamingMode(total);
			OutputStream out = c.getOutputStream();
			if (handler != null) {
				out = new FilterOutputStream(out) {
					private long current;

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						if (handler.isStopped()) {
							throw new IOException("stopped");
						}
						out.write(b, off, len);
						current += len;
						handler.loading(total, current, true);
					}
				};
			}
			try {
				params.writeBody(out);
			} finally {
				out.close();
			}
		}
		int code = c.getResponseCode();
		if (code < 200 || code > 299) {
			String message = "HTTP " + code + " " + c.getResponseMessage() + " for " + url;
			c.disconnect();
			throw new HttpException(message);
		}
		return c;
	}

	/** A fixed pool of daemon threads. */
	static ExecutorService newPool(int threads) {
		return Executors.newFixedThreadPool(threads, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "xutils-worker");
				t.setDaemon(true);
				return t;
			}
		});
	}
}
