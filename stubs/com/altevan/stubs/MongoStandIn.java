/*
 * Serves mongo-java-server's memory backend on loopback, gated by a login for one user.
 */
package com.altevan.stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * Stand-in for a MongoDB server (not the real one): mongo-java-server's memory backend, plus
 * SCRAM-SHA-1 login (saslStart/saslContinue, as the 3.12 Java driver speaks it) for one user of one
 * database. A wrong user or password is refused with AuthenticationFailed, and a connection that
 * has not logged in may only run the hand-shake commands.
 * Run by hand: java com.altevan.stubs.MongoStandIn [port (27017)] [database user password (backendLog backend backend)]
 */
public class MongoStandIn extends MemoryBackend {

	private static final int ITERATIONS = 10000;
	/** commands that a connection may run before it logs in, in lower case */
	private static final List<String> OPEN = Arrays.asList("ismaster", "hello", "buildinfo", "ping", "getnonce",
			"getlasterror", "endsessions");

	private final String database;
	private final String user;
	private final byte[] salt = new byte[16];
	private final byte[] saltedPassword;
	private final Map<Channel, String[]> conversations = new ConcurrentHashMap<>();
	private final Set<Channel> loggedIn = ConcurrentHashMap.newKeySet();
	private MongoServer server;

	public MongoStandIn(String database, String user, String password) throws Exception {
		this.database = database;
		this.user = user;
		new SecureRandom().nextBytes(salt);
		// MongoDB's SCRAM-SHA-1 password is the hex MD5 of "user:mongo:password"
		byte[] md5 = MessageDigest.getInstance("MD5").digest((user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : md5) {
			hex.append(String.format("%02x", b));
		}
		PBEKeySpec spec = new PBEKeySpec(hex.toString().toCharArray(), salt, ITERATIONS, 160);
		saltedPassword = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
	}

	/** listens on 127.0.0.1:port */
	public MongoStandIn start(int port) {
		server = new MongoServer(this);
		server.bind("127.0.0.1", port);
		return this;
	}

	public void stop() {
		server.shutdownNow();
	}

	@Override
	public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
		if ("saslStart".equals(command)) {
			return saslStart(channel, databaseName, query);
		} else if ("saslContinue".equals(command)) {
			return saslContinue(channel, query);
		}
		if (!loggedIn.contains(channel) && !OPEN.contains(command.toLowerCase())) {
			throw new MongoServerError(13, "Unauthorized", "command " + command + " requires authentication");
		}
		// Once logged in, a connection may run any command on any database, whereas a real MongoDB
		// server still limits it to the user's roles.
		return super.handleCommand(channel, databaseName, command, query);
	}

	@Override
	public void handleClose(Channel channel) {
		conversations.remove(channel);
		loggedIn.remove(channel);
		super.handleClose(channel);
	}

	private Document saslStart(Channel channel, String databaseName, Document query) {
		String first = text(query.get("payload"));
		// Only SCRAM-SHA-1 is accepted, while a real MongoDB server also offers SCRAM-SHA-256, so
		// a client asking for that is refused here.
		if (!"SCRAM-SHA-1".equals(query.get("mechanism")) || !first.startsWith("n,,")) {
			throw failed();
		}
		String bare = first.substring(3);
		String name = field(bare, "n");
		if (!database.equals(databaseName) || !user.equals(name)) {
			throw failed();
		}
		byte[] random = new byte[18];
		new SecureRandom().nextBytes(random);
		String nonce = field(bare, "r") + Base64.getEncoder().encodeToString(random);
		String serverFirst = "r=" + nonce + ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
		conversations.put(channel, new String[] { bare, serverFirst, nonce });
		return reply(false, serverFirst);
	}

	private Document saslContinue(Channel channel, Document query) {
		String[] conversation = conversations.remove(channel);
		if (conversation == null) {
			throw failed();
		}
		String clientFinal = text(query.get("payload"));
		int proofAt = clientFinal.lastIndexOf(",p=");
		if (proofAt < 0 || !conversation[2].equals(field(clientFinal, "r"))) {
			throw failed();
		}
		String authMessage = conversation[0] + "," + conversation[1] + "," + clientFinal.substring(0, proofAt);
		byte[] proof = Base64.getDecoder().decode(clientFinal.substring(proofAt + 3));
		byte[] storedKey = sha1(hmac(saltedPassword, "Client Key"));
		byte[] signature = hmac(storedKey, authMessage);
		if (proof.length != signature.length) {
			throw failed();
		}
		byte[] clientKey = new byte[proof.length];
		for (int i = 0; i < proof.length; i++) {
			clientKey[i] = (byte) (proof[i] ^ signature[i]);
		}
		if (!MessageDigest.isEqual(storedKey, sha1(clientKey))) {
			throw failed();
		}
		loggedIn.add(channel);
		byte[] serverSignature = hmac(hmac(saltedPassword, "Server Key"), authMessage);
		return reply(true, "v=" + Base64.getEncoder().encodeToString(serverSignature));
	}

	private static Document reply(boolean done, String payload) {
		return new Document("conversationId", 1).append("done", done)
				.append("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8))).append("ok", 1.0);
	}

	private static MongoServerError failed() {
		return new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
	}

	private static String text(Object payload) {
		byte[] data = payload instanceof BinData ? ((BinData) payload).getData() : (byte[]) payload;
		return new String(data, StandardCharsets.UTF_8);
	}

	/** the value of key=... in a comma-separated SCRAM message */
	private static String field(String message, String key) {
		for (String part : message.split(",")) {
			if (part.startsWith(key + "=")) {
				return part.substring(key.length() + 1);
			}
		}
		return null;
	}

	private static byte[] hmac(byte[] key, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] sha1(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		String[] login = args.length > 3 ? new String[] { args[1], args[2], args[3] } : new String[] { "backendLog", "backend", "backend" };
		new MongoStandIn(login[0], login[1], login[2]).start(port);
		System.out.println("MongoDB stand-in on 127.0.0.1:" + port + ", user " + login[1] + " of " + login[0]);
	}
}
