package com.solnora.ozwonder;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP server on this machine for the servers that the settings point at: it records each
 * request as "METHOD uri body" and answers every one with the body it was given, once the gate
 * is open.
 */
public final class LocalServer implements AutoCloseable {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final LinkedBlockingQueue<String> arrivals = new LinkedBlockingQueue<String>();
	private final HttpServer server;
	/** Set a closed latch to hold the answers (requests are still recorded) until it counts down. */
	public volatile CountDownLatch gate = new CountDownLatch(0);

	public LocalServer(int port, final String answer) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// The "/" context catches every path. Handlers run on the server's own thread, which is
		// why both request lists are concurrent types.
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				in.transferTo(body);
			}
			String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ body.toString(StandardCharsets.UTF_8);
			requests.add(request);
			// requests keeps every request for the test to read; arrivals is drained by next(), so
			// each request is handed out once.
			arrivals.add(request);
			try {
				// gate is read when each request arrives, after it is recorded. A test can see the
				// request before the answer goes out.
				gate.await();
			} catch (InterruptedException e) {
				// An interrupted wait still answers, keeping the interrupt flag set.
				Thread.currentThread().interrupt();
			}
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The next request to arrive, or null after the timeout. */
	public String next(long seconds) throws InterruptedException {
		return arrivals.poll(seconds, TimeUnit.SECONDS);
	}

	@Override
	public void close() {
		// stop(0) does not wait for exchanges still in progress.
		server.stop(0);
	}
}
