package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the association's portal web service (the real server can't be had here).
 * Answers the app's POSTs to /rest/localsync/NAME + endpoint over HTTPS, and serves the files
 * of the data formats under /files/. All data is read from the data folder on each request:
 * users.json, suppliers.json, dataformats.json, files/EXTERNAL_ID/FORMAT/FILE, and per user
 * state/LOGIN.json (matrix, sync settings, what was delivered last), which it writes back.
 * Settings (system properties): portal.port (8443), portal.data (stubs/data),
 * portal.endpoint (/json), portal.token (what the app sends), portal.keystore
 * (stubs/keystore.p12, made with keytool when missing; password "changeit").
 * Its main also starts the update server's stand-in (UpdateStub).
 */
public class PortalStub {

	static final ObjectMapper JSON = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
	private final File data;
	private final String endpoint, token;
	private final int port;
	private HttpsServer server;

	public PortalStub(int port, File data, String endpoint, String token) {
		this.port = port;
		this.data = data;
		this.endpoint = endpoint;
		this.token = token;
	}

	public static void main(String[] args) throws Exception {
		PortalStub stub = new PortalStub(Integer.getInteger("portal.port", 8443),
				new File(System.getProperty("portal.data", "stubs/data")),
				System.getProperty("portal.endpoint", "/json"),
				System.getProperty("portal.token", "<SYSTEM_TOKEN>"));
		stub.start(new File(System.getProperty("portal.keystore", "stubs/keystore.p12")));
		System.out.println("Portal-Stand-in läuft auf https://localhost:" + stub.port);
		UpdateStub.main(args);
	}

	/** Makes the key store (self-signed, for localhost) when it is missing and starts serving. */
	public void start(File keystore) throws Exception {
		if (!keystore.exists()) {
			String keytool = System.getProperty("java.home") + "/bin/keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
					"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
					"-keystore", keystore.getPath(), "-storepass", "changeit").inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/rest/localsync/", this::service);
		server.createContext("/files/", this::file);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void file(HttpExchange ex) throws IOException {
		File f = new File(data, URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8));
		if (!f.isFile()) {
			send(ex, 404, new byte[0]);
			return;
		}
		send(ex, 200, Files.readAllBytes(f.toPath()));
	}

	@SuppressWarnings("unchecked")
	private synchronized void service(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!"POST".equals(ex.getRequestMethod()) || !path.endsWith(endpoint)) {
			send(ex, 404, new byte[0]);
			return;
		}
		String name = path.substring("/rest/localsync/".length(), path.length() - endpoint.length());
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}

		Map<String, Object> user = null;
		for (Map<String, Object> u : (List<Map<String, Object>>) read("users.json", List.class)) {
			if (u.get("login").equals(form.get("name_kunde"))) {
				user = u;
			}
		}
		Map<String, Object> status;
		if (!token.equals(form.get("systemtoken"))) {
			status = status("tokenError", "Das System-Token ist ungültig.");
		} else if (user == null || !user.get("password").equals(form.get("pw_kunde"))) {
			status = status("loginError", "Der Benutzername oder das Passwort ist falsch.");
		} else {
			status = status("ok", "");
		}

		Map<String, Object> result = new LinkedHashMap<>();
		result.put("status", status);
		String wrapper = Map.of("login", "loginResult", "availabledataformats", "availableDataformats",
				"availablesupplier", "availableSupplier").getOrDefault(name, "downloadConfiguration");
		if (name.equals("login")) {
			if (user != null && status.get("code").equals("ok")) {
				result.put("customerData", user.get("customer"));
				Map<String, Object> userData = new LinkedHashMap<>();
				for (String key : new String[] { "title", "firstname", "lastname" }) {
					userData.put(key, user.get(key));
				}
				result.put("userData", userData);
			}
		} else if (status.get("code").equals("ok")) {
			File stateFile = new File(data, "state/" + user.get("login") + ".json");
			Map<String, Object> state = stateFile.exists() ? JSON.readValue(stateFile, Map.class) : new LinkedHashMap<>();
			state.putIfAbsent("matrix", user.getOrDefault("matrix", new ArrayList<>()));
			state.putIfAbsent("syncConfiguration", new LinkedHashMap<>());
			List<Map<String, Object>> suppliers = read("suppliers.json", List.class);
			List<String> dataformats = read("dataformats.json", List.class);
			switch (name) {
			case "availabledataformats":
				result.put("dataformats", dataformats);
				result.put("lastDelivery", state.put("lastDataformats", dataformats));
				break;
			case "availablesupplier":
				result.put("suppliers", suppliers);
				result.put("lastDelivery", state.put("lastSuppliers", suppliers));
				break;
			case "configupload":
				Map<String, Object> upload = JSON.readValue(form.get("uploadConfiguration"), Map.class);
				state.put("matrix", ((Map<String, Object>) upload.get("uploadConfiguration")).get("dl4suppliers"));
				// fall through: the answer is the new matrix
			case "configdownload":
				result.put("suppliers", suppliers);
				result.put("dataformats", dataformats);
				result.put("dl4suppliers", matrix((List<Map<String, Object>>) state.get("matrix"), suppliers, ex));
				break;
			case "syncconfigupload":
				state.put("syncConfiguration", JSON.readValue(form.get("uploadSyncConfiguration"), Map.class).get("syncConfiguration"));
				// fall through: the answer is the stored setting
			case "syncconfigdownload":
				result.put("syncConfiguration", state.get("syncConfiguration"));
				break;
			default:
				send(ex, 404, new byte[0]);
				return;
			}
			stateFile.getParentFile().mkdirs();
			JSON.writeValue(stateFile, state);
		}
		send(ex, 200, JSON.writeValueAsBytes(Map.of(wrapper, result)));
	}

	/**
	 * The user's matrix with name and external id of each supplier, and for each format the file
	 * that lies in files/EXTERNAL_ID/FORMAT/: its URL, size and last-modified time.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> matrix(List<Map<String, Object>> matrix, List<Map<String, Object>> suppliers, HttpExchange ex) {
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> entry : matrix) {
			Map<String, Object> sup = new LinkedHashMap<>(entry);
			for (Map<String, Object> s : suppliers) {
				if (s.get("id").equals(entry.get("id"))) {
					sup.putAll(s);
				}
			}
			List<Map<String, Object>> formats = new ArrayList<>();
			for (Map<String, Object> format : (List<Map<String, Object>>) entry.get("formats")) {
				Map<String, Object> df = new LinkedHashMap<>(format);
				File[] files = new File(data, "files/" + sup.get("supplierIdExternal") + "/" + df.get("name")).listFiles();
				if (files != null && files.length > 0) {
					df.put("filepath", "https://localhost:" + port + "/files/" + encode(sup.get("supplierIdExternal")) + "/"
							+ encode(df.get("name")) + "/" + encode(files[0].getName()));
					df.put("size", files[0].length());
					df.put("date", files[0].lastModified());
				}
				formats.add(df);
			}
			sup.put("formats", formats);
			result.add(sup);
		}
		return result;
	}

	private static String encode(Object s) {
		return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static Map<String, Object> status(String code, String message) {
		Map<String, Object> status = new LinkedHashMap<>();
		status.put("code", code);
		status.put("message", message);
		return status;
	}

	private <T> T read(String file, Class<T> type) throws IOException {
		return JSON.readValue(new File(data, file), type);
	}

	static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
