/*
 * HTTP server for tests, bound to a free port on the loopback address. Every path gets the same
 * status, content type and body. The handler records the raw query, Content-Type and body of the
 * latest request in volatile fields that the test thread reads. Build it in try-with-resources so
 * close stops it.
 */
package jp.solvolin.blog_lite;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A local HTTP server for tests: it answers every request with one fixed reply and keeps the last request. */
public final class Echo implements AutoCloseable {

	private final HttpServer server;
	public volatile String query;
	public volatile String contentType;
	public volatile byte[] body;

	public Echo(int status, String type, String reply) throws IOException {
		// Port 0 lets the system pick a free port, which port() and url() then report.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			query = exchange.getRequestURI().getRawQuery();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			body = exchange.getRequestBody().readAllBytes();
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
