/*
 * Serves OSS objects from a folder over loopback for client tests.
 */
package com.altevan.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for Aliyun OSS (not the real service): a small HTTP object store on 127.0.0.1 for the
 * aliyun-sdk-oss client with an IP endpoint, which uses path-style URLs /bucket/key. It keeps each
 * object as the file folder/bucket/key and answers PUT (upload, or copy when the header
 * x-oss-copy-source names /bucket/key), GET and DELETE; buckets are made on the first PUT. It does not check signatures.
 * Run by hand: java com.altevan.stubs.OssStandIn [port (8089)] [folder (a new temporary one)]
 */
public class OssStandIn {

	private final HttpServer server;
	private final Path folder;

	public OssStandIn(int port, Path folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public Path getFolder() {
		return folder;
	}

	public void stop() {
		server.stop(0);
	}

	/** the object's file, refused when the path leaves the folder or names no bucket and key */
	private Path object(String path) throws IOException {
		String name = URLDecoder.decode(path.substring(1), "UTF-8");
		Path file = folder.resolve(name).normalize();
		if (!file.startsWith(folder) || name.indexOf('/') < 1 || name.endsWith("/")) {
			return null;
		}
		return file;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Path file = object(exchange.getRequestURI().getRawPath());
			String method = exchange.getRequestMethod();
			if (file == null) {
				error(exchange, 400, "InvalidObjectName");
			} else if ("PUT".equals(method)) {
				Files.createDirectories(file.getParent());
				String source = exchange.getRequestHeaders().getFirst("x-oss-copy-source");
				if (source == null) {
					try (InputStream in = exchange.getRequestBody()) {
						Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
					}
					exchange.getResponseHeaders().set("ETag", etag(file));
					send(exchange, 200, null);
				} else {
					Path from = object(source.startsWith("/") ? source : "/" + source);
					if (from == null || !Files.isRegularFile(from)) {
						error(exchange, 404, "NoSuchKey");
						return;
					}
					Files.copy(from, file, StandardCopyOption.REPLACE_EXISTING);
					SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					iso.setTimeZone(TimeZone.getTimeZone("UTC"));
					send(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CopyObjectResult><ETag>"
							+ etag(file) + "</ETag><LastModified>" + iso.format(new Date()) + "</LastModified></CopyObjectResult>");
				}
			} else if ("GET".equals(method)) {
				if (!Files.isRegularFile(file)) {
					error(exchange, 404, "NoSuchKey");
					return;
				}
				SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
				rfc.setTimeZone(TimeZone.getTimeZone("GMT"));
				exchange.getResponseHeaders().set("ETag", etag(file));
				exchange.getResponseHeaders().set("Last-Modified", rfc.format(new Date(file.toFile().lastModified())));
				// Every object comes back as application/octet-stream, whatever type or metadata
				// was sent on upload, while OSS returns what was stored.
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				// Range headers are ignored and the whole file is always sent, whereas OSS honours
				// byte ranges.
				exchange.sendResponseHeaders(200, Files.size(file));
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file, out);
				}
			} else if ("DELETE".equals(method)) {
				Files.deleteIfExists(file);
				send(exchange, 204, null);
			} else {
				// HEAD also ends here with 405, whereas OSS answers HEAD on an object with its
				// metadata.
				error(exchange, 405, "MethodNotAllowed");
			}
		} finally {
			exchange.close();
		}
	}

	private static String etag(Path file) throws IOException {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file));
			return "\"" + String.format("%032X", new BigInteger(1, md5)) + "\"";
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static void error(HttpExchange exchange, int status, String code) throws IOException {
		send(exchange, status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
				+ "</Message><RequestId>0</RequestId><HostId>127.0.0.1</HostId></Error>");
	}

	private static void send(HttpExchange exchange, int status, String xml) throws IOException {
		exchange.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
		if (xml == null) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		byte[] body = xml.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/xml");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path folder = args.length > 1 ? new File(args[1]).toPath().toAbsolutePath().normalize()
				: Files.createTempDirectory("oss");
		new OssStandIn(port, folder);
		System.out.println("OSS stand-in on 127.0.0.1:" + port + ", objects in " + folder);
	}
}
