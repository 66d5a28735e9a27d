/*
 * Runs a small HTTP server on a free local port, calls httpGet and httpPost, and reads the result
 * line that the engine receives through NativeLog. The requests finish on another thread and post
 * the result to the main looper, so awaitResult keeps idling the looper until a line appears.
 */
package com.telnevia.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/**
 * httpGet and httpPost against a server on this machine; the result reaches the engine later, on
 * the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTest
{
	private HttpServer server;
	private String base;
	/**
	 * These are volatile because the server's handler thread writes them and the test thread reads
	 * them.
	 */
	private volatile String receivedContentType;
	private volatile String receivedBody;
	private MainActivity activity;

	@Before
	public void start() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			receivedContentType = exchange.getRequestHeaders().getFirst("Content-Type");
			receivedBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean missing = exchange.getRequestURI().getPath().equals("/missing");
			// A GET sends an empty body, so a plain page answers "hello "; /missing answers 404
			// with a body, which shows that the error stream is read.
			byte[] answer = (missing ? "no such page" : "hello " + receivedBody).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(missing ? 404 : 200, answer.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(answer);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLog.clear();
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	private String awaitResult() throws InterruptedException
	{
		// Waits at most 1000 rounds of 10 ms; if no line arrives, get(0) throws and fails the
		// test. Clearing the log lets the next call wait for a fresh line.
		for (int i = 0; i < 1000 && NativeLog.calls().isEmpty(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String result = NativeLog.calls().get(0);
		ShadowLog.clear();
		return result;
	}

	@Test
	public void getReadsThePageOrTheErrorStream() throws Exception
	{
		assertTrue(activity.httpGet(base + "/page"));
		// The last field is the body's byte length: "hello " is 6 bytes.
		assertEquals("HttpResult 200  -1 hello  6", awaitResult());

		activity.httpGet(base + "/missing");
		assertEquals("HttpResult 404  -1 no such page 12", awaitResult());
	}

	@Test
	public void postSendsItsBodyAndContentType() throws Exception
	{
		assertTrue(activity.httpPost(base + "/score", "level=3".getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded"));

		assertEquals("HttpResult 200  -1 hello level=3 13", awaitResult());
		assertEquals("application/x-www-form-urlencoded", receivedContentType);
		assertEquals("level=3", receivedBody);
	}

	@Test
	public void noConnectionGives600AndErrorCode2() throws Exception
	{
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			// Closing the socket frees a port that nothing then listens on, so the request finds
			// no connection.
			closedPort = socket.getLocalPort();
		}

		activity.httpGet("http://127.0.0.1:" + closedPort + "/page");

		String result = awaitResult();
		assertTrue(result, result.startsWith("HttpResult 600 ") && result.endsWith(" 2  0"));
	}
}
