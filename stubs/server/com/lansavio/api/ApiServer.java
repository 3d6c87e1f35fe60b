/*
 * Stand-in for the Lansavio API server (https://api.lansavio.com), which can't be had here: a small
 * HTTP server on 127.0.0.1 that does the work of the calls the client library makes, holding what it
 * learns in memory per application id (the x-lansavio-appid header). For tests and runs only; point
 * the client at it with the system property org.wellevo.restclient.baseUrl.
 */
package com.lansavio.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer implements HttpHandler {

	/** A device as the server knows it. */
	public static class Device {
		public final Map<String, String> fields = new HashMap<String, String>();
		public final Set<String> tags = new HashSet<String>();
		public String alias;
		public String lat;
		public String lng;
	}

	/** What the server holds for one application id. */
	public static class App {
		/** Devices by token. */
		public final Map<String, Device> devices = new HashMap<String, Device>();
		/** The aid of each stats report (null when none was given), by stats value. */
		public final Map<String, List<String>> stats = new HashMap<String, List<String>>();
	}

	private final Map<String, App> apps = new HashMap<String, App>();
	private final HttpServer server;

	private ApiServer(HttpServer server) {
		this.server = server;
		server.createContext("/", this);
		server.start();
	}

	/** Starts the server on 127.0.0.1 at the port, or a free port when it is 0. */
	public static ApiServer start(int port) throws IOException {
		return new ApiServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** What the server holds for the application id (an empty App when it knows none). */
	public synchronized App app(String appId) {
		App app = apps.get(appId);
		if (app == null) {
			app = new App();
			apps.put(appId, app);
		}
		return app;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status;
		try {
			String appId = exchange.getRequestHeaders().getFirst("x-lansavio-appid");
			if (appId == null || !"PUT".equals(exchange.getRequestMethod())) {
				status = 400;
			} else {
				status = answer(app(appId), exchange.getRequestURI().getPath(), form(exchange.getRequestBody()));
			}
		} catch (RuntimeException e) {
			status = 500;
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	private synchronized int answer(App app, String path, Map<String, String> params) {
		String token = params.get("token");
		Device device = token == null ? null : app.devices.get(token);
		if ("/deviceToken".equals(path)) {
			int status = device == null ? 201 : 200;
			if (device == null) {
				device = new Device();
				app.devices.put(token, device);
			}
			device.fields.putAll(params);
			return status;
		} else if ("/deviceToken/del".equals(path)) {
			return app.devices.remove(token) == null ? 404 : 200;
		} else if ("/alias".equals(path)) {
			if (device == null) return 404;
			device.alias = params.get("alias");
			return 200;
		} else if ("/tag".equals(path) || "/tag/del".equals(path)) {
			String alias = params.get("alias");
			if (alias != null) {
				device = null;
				for (Device d : app.devices.values()) {
					if (alias.equals(d.alias)) device = d;
				}
			}
			if (device == null) return 404;
			if ("/tag".equals(path)) {
				device.tags.add(params.get("tag"));
			} else {
				device.tags.remove(params.get("tag"));
			}
			return 200;
		} else if ("/geo".equals(path)) {
			if (device == null) return 404;
			device.lat = params.get("lat");
			device.lng = params.get("lng");
			return 200;
		} else if ("/stats".equals(path)) {
			String stats = params.get("stats");
			if (!"r".equals(stats) && !"o".equals(stats)) return 400;
			if (!app.stats.containsKey(stats)) app.stats.put(stats, new ArrayList<String>());
			app.stats.get(stats).add(params.get("aid"));
			return 200;
		}
		return 404;
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	/** Runs the server on its own: java com.lansavio.api.ApiServer [port] */
	public static void main(String[] args) throws IOException {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Lansavio API server stand-in listening on " + server.url());
	}
}
