package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the update server (the real server can't be had here). Plain HTTP.
 * GET /versions gives the version list, built from the archives in the update folder, each named
 * VON_BIS.zip ("0" for the full update of an unknown version): the newest version on the first
 * line (the end of the chain), then one line "von;bis;file;size" per archive, size being the
 * file's length. GET /FILE serves an archive.
 * Settings (system properties): update.port (8090), update.dir (stubs/updates).
 */
public class UpdateStub {

	private final File dir;
	private final HttpServer server;

	public UpdateStub(int port, File dir) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("update.port", 8090);
		new UpdateStub(port, new File(System.getProperty("update.dir", "stubs/updates"))).start();
		System.out.println("Update-Stand-in läuft auf http://localhost:" + port);
	}

	public UpdateStub start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(1), StandardCharsets.UTF_8);
		File[] archives = dir.listFiles((d, n) -> n.endsWith(".zip") && n.contains("_"));
		Arrays.sort(archives);
		if (name.equals("versions")) {
			StringBuilder list = new StringBuilder();
			Set<String> von = new HashSet<>();
			String newest = "";
			for (File f : archives) {
				String[] vb = f.getName().substring(0, f.getName().length() - 4).split("_");
				von.add(vb[0]);
				list.append(vb[0]).append(';').append(vb[1]).append(';').append(f.getName()).append(';').append(f.length()).append('\n');
			}
			for (File f : archives) {
				String bis = f.getName().substring(f.getName().indexOf('_') + 1, f.getName().length() - 4);
				if (!von.contains(bis)) {
					newest = bis;
				}
			}
			PortalStub.send(ex, 200, (archives.length > 0 ? newest + "\n" + list : "").getBytes(StandardCharsets.UTF_8));
		} else if (Arrays.asList(archives).contains(new File(dir, name))) {
			PortalStub.send(ex, 200, Files.readAllBytes(new File(dir, name).toPath()));
		} else {
			PortalStub.send(ex, 404, new byte[0]);
		}
	}
}
