/*
 * Stand-in for the speech server, which is not rebuilt: a small HTTP server on localhost that
 * takes the POST of MyRecorder.sendAsr and answers with a text computed from that request, the
 * language asked for and the length of the audio got, e.g. "hw 32000".
 * Start: java -cp target/classes com.trans.asr.SpeechServer 8888
 */
package com.trans.asr;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class SpeechServer {
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/voice/api/asr", exchange -> {
			long length = 0;
			try (InputStream in = exchange.getRequestBody()) {
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;) {
					length += n;
				}
			}
			String language = exchange.getRequestHeaders().getFirst("X-Asr-Language");
			byte[] text = (language + " " + length).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, text.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(text);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("speech server on http://127.0.0.1:" + server.getAddress().getPort());
	}
}
