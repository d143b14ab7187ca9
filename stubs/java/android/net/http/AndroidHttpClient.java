// Stand-in for the platform's old AndroidHttpClient (gone from current Android) as this app uses it:
// each request goes through a fresh Apache httpclient DefaultHttpClient with this client's user agent.
package android.net.http;

import java.io.IOException;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public final class AndroidHttpClient {

	private final String userAgent;

	private AndroidHttpClient(String userAgent) {
		this.userAgent = userAgent;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	@SuppressWarnings("deprecation")
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
		if (!request.containsHeader("User-Agent")) {
			request.setHeader("User-Agent", userAgent);
		}
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			return client.execute(request, responseHandler);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
