package com.soldelor.android;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * HTTP calls of the library. Every call returns the response body; a failed
 * connection throws.
 */
public class HTTPHandler {

	/**
	 * POST json as application/json.
	 * @param url
	 * @param json request body
	 * @return response body
	 * @throws IOException
	 */
	public static String postToUrl(String url, String json) throws IOException {
		HttpPost post = new HttpPost(url);
		// Set explicitly, this header is sent instead of the entity's text/plain type.
		post.setHeader("Content-Type", "application/json");
		post.setEntity(new StringEntity(json, Consts.UTF_8));
		return execute(post);
	}

	/**
	 * POST multipart/form-data with the json in the part "data" and the file,
	 * if any, in the part "file".
	 * @param filePath path of the file to send, or null for none
	 * @param json
	 * @param url
	 * @return response body
	 * @throws IOException
	 */
	public static String uploadFile(String filePath, String json, String url)
			throws IOException {
		// A null path gives an empty list, so only the "data" part is sent.
		List<String> paths = new ArrayList<String>();
		if (filePath != null) {
			paths.add(filePath);
		}
		return UploadMultipleFile(paths, json, url);
	}

	/**
	 * POST multipart/form-data with the json in the part "data" and one part
	 * "file" per path.
	 * @param paths paths of the files to send, null or empty for none
	 * @param json
	 * @param url
	 * @return response body
	 * @throws IOException
	 */
	public static String UploadMultipleFile(List<String> paths, String json,
			String url) throws IOException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.addTextBody("data", json,
				ContentType.create("text/plain", Consts.UTF_8));
		if (paths != null) {
			// Each file goes in its own part, all under the same name "file". Files are read while
			// the request is written, so a missing file fails at execute.
			for (String path : paths) {
				File file = new File(path);
				builder.addBinaryBody("file", file, ContentType.DEFAULT_BINARY,
						file.getName());
			}
		}
		// No Content-Type header is set here: the multipart entity supplies it, boundary included.
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		return execute(post);
	}

	private static String execute(HttpPost post) throws IOException {
		if (Constants.DEBUG_VERSION) {
			Log.d(HTTPHandler.class.getName(), "post to " + post.getURI());
		}
		// Plain http only: the default client would set up the SSL socket
		// factory of httpclient 4.5, which fails to load beside the older
		// org.apache.http classes of the Android platform.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder
				.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.build();
		// A new single-connection client for every call, closed afterwards, so nothing is pooled
		// between calls.
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(registry))
				.build();
		try {
			CloseableHttpResponse response = client.execute(post);
			try {
				// The body is read fully before the response and the client are closed.
				return EntityUtils.toString(response.getEntity(), Consts.UTF_8);
			} finally {
				// The response is closed before the client, in reverse order of opening.
				response.close();
			}
		} finally {
			client.close();
		}
	}
}
