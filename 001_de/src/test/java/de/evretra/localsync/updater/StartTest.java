/*
 * Runs the updater's main class as a separate JVM in a temporary run folder, then checks the files
 * it leaves and its exit code. Each test builds a local update server from ZIP archives (updates)
 * and a run folder with an optional conf (runFolder), then calls start. start waits for the
 * process to exit, or kills it once an expected text shows up in its log. The conf names "touch"
 * as the Java command and started-VERSION as its argument, so the file that appears shows which
 * version was launched.
 */
package de.evretra.localsync.updater;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.testng.Assert;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import stubs.UpdateStub;

/**
 * Startet den Updater (Start.main) als eigenen Prozess in einem Laufordner mit einer conf, deren
 * Start-Befehl nur eine Spurdatei anlegt ("touch started-VERSION").
 */
public class StartTest {

	/**
	 * A null url leaves out the URL element. The version goes into both the APP attribute and the
	 * trace file name, so conf(null, "1.0.0") has no URL and MX started-1.0.0.
	 */
	private static String conf(String url, String version) {
		return "<LOCALSYNC>" + (url == null ? "" : "<URL>" + url + "</URL>") + "<APP version=\"" + version
				+ "\"/><JAVA>touch</JAVA><MX>started-" + version + "</MX></LOCALSYNC>";
	}

	/**
	 * Writes VON_BIS.zip, e.g. 1.0.0_1.1.0.zip. It holds a conf for the target version that names
	 * localhost without a port, an impressum carrying the version, and a new lib file, so each
	 * applied archive leaves its own traces.
	 */
	private static void zip(File dir, String von, String bis) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, von + "_" + bis + ".zip")))) {
			out.putNextEntry(new ZipEntry("conf/localsync.xml"));
			out.write(conf("http://localhost", bis).getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("conf/impressum.html"));
			out.write(("Impressum " + bis).getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("lib/neu-" + bis + ".txt"));
			out.write(bis.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Ein Update-Stand-in mit den Archiven der angegebenen Schritte (je von, bis). */
	private static UpdateStub updates(String... steps) throws Exception {
		File dir = Files.createTempDirectory("updates").toFile();
		// Steps come in from/to pairs: "1.0.0","1.1.0","1.1.0","1.2.0" writes two archives, and an
		// empty array gives an empty server folder.
		for (int i = 0; i < steps.length; i += 2) {
			zip(dir, steps[i], steps[i + 1]);
		}
		return new UpdateStub(0, dir).start();
	}

	private static File runFolder(String conf) throws Exception {
		File dir = Files.createTempDirectory("run").toFile();
		new File(dir, "conf").mkdirs();
		// Every run folder starts with "Impressum alt", so a test can see whether an archive
		// overwrote it.
		Files.writeString(new File(dir, "conf/impressum.html").toPath(), "Impressum alt");
		if (conf != null) {
			Files.writeString(new File(dir, "conf/localsync.xml").toPath(), conf);
		}
		return dir;
	}

	/**
	 * Startet den Updater im Ordner. Endet er nicht von selbst, wird er beendet, sobald die
	 * erwartete Ausgabe erscheint.
	 * 
	 * @return der Exit-Code, -2 wenn der Test ihn beendet hat
	 */
	private static int start(File dir, String expected) throws Exception {
		File out = new File(dir, "out.log");
		// Uses the test's own java binary and classpath, with the run folder as working directory,
		// so the updater's relative paths resolve inside it; stdout and stderr both go to out.log.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), Start.class.getName())
				.directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		// Polls up to 200 times at 100 ms, about 20 seconds. Once the expected text is in the log,
		// the process gets 500 ms to end by itself; if it is still alive it is killed and -2 is
		// returned. Without an expected text the loop only waits.
		for (int i = 0; i < 200 && p.isAlive(); i++) {
			if (expected != null && Files.readString(out.toPath()).contains(expected) && !p.waitFor(500, TimeUnit.MILLISECONDS)) {
				p.destroyForcibly().waitFor();
				return -2;
			}
			Thread.sleep(100);
		}
		// Fails with the whole log as the message if the process has not ended within one more
		// second.
		Assert.assertTrue(p.waitFor(1, TimeUnit.SECONDS), Files.readString(out.toPath()));
		return p.exitValue();
	}

	@Test
	public void upToDateStartsTheAppWithTheConfsCommand() throws Exception {
		UpdateStub stub = updates("1.0.0", "1.1.0");
		// Der Start-Befehl liegt in einem Ordner mit Leerzeichen im Namen.
		File dir = runFolder(conf("http://localhost:" + stub.getPort(), "1.1.0").replace("touch", "mit leer/touch"));
		File touch = new File(dir, "mit leer/touch");
		touch.getParentFile().mkdirs();
		// A shell script that passes its arguments to touch, so it creates started-1.1.0 in the
		// working directory.
		Files.writeString(touch.toPath(), "#!/bin/sh\ntouch \"$@\"\n");
		touch.setExecutable(true);
		Files.writeString(new File(dir, "debug.mode").toPath(), "update-id=test-42\n");
		Assert.assertEquals(start(dir, null), 0);
		// cmdString.out must hold the command path in one piece, space included, followed by the
		// argument.
		Assert.assertEquals(Files.readString(new File(dir, "cmdString.out").toPath()), "mit leer/touch started-1.1.0");
		Assert.assertTrue(new File(dir, "started-1.1.0").exists());
		// The conf is already at 1.1.0, so no archive is downloaded into temp.
		Assert.assertFalse(new File(dir, "temp/1.0.0_1.1.0.zip").exists());
		stub.stop();
	}

	@Test
	public void updateSwapsInTheChainAndStartsTheNewVersion() throws Exception {
		// The conf starts at 1.0.0, so both archives have to be applied in turn, 1.0.0 to 1.1.0
		// and then 1.1.0 to 1.2.0.
		UpdateStub stub = updates("1.0.0", "1.1.0", "1.1.0", "1.2.0");
		String conf = conf("http://localhost:" + stub.getPort(), "1.0.0");
		File dir = runFolder(conf);
		Assert.assertEquals(start(dir, null), 0);
		Assert.assertEquals(Files.readString(new File(dir, "conf/localsync.xml").toPath()), conf("http://localhost", "1.2.0"));
		// The conf from the last archive replaces the old one, and the conf the run started with
		// is kept as ~localsync.xml.
		Assert.assertEquals(Files.readString(new File(dir, "conf/~localsync.xml").toPath()), conf);
		Assert.assertEquals(Files.readString(new File(dir, "conf/impressum.html").toPath()), "Impressum 1.2.0");
		Assert.assertTrue(new File(dir, "lib/neu-1.1.0.txt").exists());
		Assert.assertTrue(new File(dir, "lib/neu-1.2.0.txt").exists());
		Assert.assertFalse(new File(dir, "temp/unzip").exists());
		// After the run, temp exists but is empty and the unzip folder is gone.
		Assert.assertEquals(new File(dir, "temp").list().length, 0);
		Assert.assertTrue(new File(dir, "started-1.2.0").exists());
		stub.stop();
	}

	@DataProvider
	public Object[][] errors() {
		// Each row holds a case name, a conf (null for none; PORT becomes the stub's port), the
		// archive steps and the text expected in the log. Port 1 stands for a server that cannot
		// be reached, and the last chain has a gap between 1.1.0 and 1.5.0.
		return new Object[][] {
				{ "keine conf", null, new String[] { "1.0.0", "1.1.0" }, "ist keine gueltige Datei" },
				{ "conf ohne URL", conf(null, "1.0.0"), new String[] { "1.0.0", "1.1.0" }, "Konfiguration ist fehlerhaft" },
				{ "Server nicht erreichbar", conf("http://localhost:1", "1.0.0"), new String[0], "fehler.internetverbindung" },
				{ "leere Versionsliste", conf("http://localhost:PORT", "1.0.0"), new String[0], "Versionsfile konnte nicht" },
				{ "Kette ohne neueste Version", conf("http://localhost:PORT", "1.0.0"),
						new String[] { "1.0.0", "1.1.0", "1.5.0", "2.0.0" }, "entspricht nicht der aktuellen Version" } };
	}

	@Test(dataProvider = "errors")
	public void errorsShowTheirMessageAndReplaceNothing(String fall, String conf, String[] steps, String expected) throws Exception {
		UpdateStub stub = updates(steps);
		if (conf != null) {
			conf = conf.replace("PORT", String.valueOf(stub.getPort()));
		}
		File dir = runFolder(conf);
		int exit = start(dir, expected);
		Assert.assertTrue(Files.readString(new File(dir, "out.log").toPath()).contains(expected), fall);
		// Without a conf the updater ends by itself with code 255. In every other case it stays
		// open after showing the message and is killed, which gives -2.
		Assert.assertEquals(exit, conf == null ? 255 : -2, fall);
		if (conf != null) {
			Assert.assertEquals(Files.readString(new File(dir, "conf/localsync.xml").toPath()), conf, fall);
		}
		// No archive content may reach the folder: the old impressum stays and no lib folder
		// exists.
		Assert.assertEquals(Files.readString(new File(dir, "conf/impressum.html").toPath()), "Impressum alt", fall);
		Assert.assertFalse(new File(dir, "lib").exists(), fall);
		stub.stop();
	}

	@Test
	public void proxyCarriesTheRequestWithAuthAndUpdateId() throws Exception {
		UpdateStub stub = updates("1.0.0", "1.1.0");
		List<String> requests = new ArrayList<>();
		HttpServer proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Records each request URI and its Proxy-Authorization header. It then fetches the
		// absolute URI the client sent through the proxy and passes the status and body back.
		proxy.createContext("/", ex -> {
			requests.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Proxy-Authorization"));
			HttpURLConnection http = (HttpURLConnection) ex.getRequestURI().toURL().openConnection();
			try (InputStream in = http.getInputStream()) {
				byte[] body = in.readAllBytes();
				ex.sendResponseHeaders(http.getResponseCode(), body.length);
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		proxy.start();
		File dir = runFolder(conf("http://localhost:" + stub.getPort(), "1.1.0"));
		Files.writeString(new File(dir, "debug.mode").toPath(), "update-id=test-42\n");
		Files.writeString(new File(dir, "conf/proxy.properties").toPath(), "useProxy=true\nproxyHost=localhost\nproxyPort="
				+ proxy.getAddress().getPort() + "\nuseProxyAuth=true\nproxyUser=anwender\nproxyPass=geheim\n");
		Assert.assertEquals(start(dir, null), 0);
		// Exactly one request is expected: the version list with os=1 and the update id from
		// debug.mode. No archive is fetched because the conf is already at 1.1.0. The header must
		// be Basic followed by the Base64 of user:password.
		Assert.assertEquals(requests, List.of("http://localhost:" + stub.getPort() + "/versions?os=1&update-id=test-42 Basic "
				+ Base64.getEncoder().encodeToString("anwender:geheim".getBytes(StandardCharsets.UTF_8))));
		Assert.assertTrue(new File(dir, "started-1.1.0").exists());
		proxy.stop(0);
		stub.stop();
	}
}
