package de.evretra.localsync;

import de.evretra.localsync.data.asp.ConfASP;
import de.evretra.localsync.data.asp.DataFormatASP;
import de.evretra.localsync.data.asp.LoginASP;
import de.evretra.localsync.data.asp.MatrixASP;
import de.evretra.localsync.data.asp.SupplierASP;
import de.evretra.localsync.data.asp.SyncSettingASP;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import javafx.application.Platform;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.BeforeSuite;

import stubs.PortalStub;

/**
 * Startet den Portal-Stand-in auf einem freien Port und legt im Arbeitsverzeichnis (target/testrun)
 * die conf/conf.xml an, die auf ihn zeigt. Vor jedem Test bekommt der Stand-in eine frische Kopie
 * seiner Daten, so dass kein Test vom anderen abhängt.
 */
public abstract class PortalTestBase {

	/**
	 * These credentials must exist in the copied users.json.
	 */
	protected static final String USER = "mueller@example.de", PW = "geheim";
	protected static int port;
	protected static PortalStub stub;
	protected static File data;

	@BeforeSuite
	public void startPortal() throws Exception {
		// Binding port 0 lets the OS choose a free port; the socket is closed at once so
		// PortalStub can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		new File("conf").mkdirs();
		Files.writeString(Path.of("conf/conf.xml"), "<CONF><PORTAL_URL>https://localhost:" + port
				+ "</PORTAL_URL><PORTAL_ENDPOINT>/json</PORTAL_ENDPOINT><VERSION>1.0.0</VERSION></CONF>");
		// Removing a saved login means no test starts already signed in from an earlier run.
		Files.deleteIfExists(Path.of("conf/login.xml"));
		// The client must trust the self-signed certificate PortalStub serves from keystore.p12,
		// so the trust store points at the same file.
		System.setProperty("javax.net.ssl.trustStore", new File("keystore.p12").getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		CountDownLatch started = new CountDownLatch(1);
		// Platform.startup may run only once per JVM, so it sits in BeforeSuite; the latch waits
		// until the toolkit runs and Platform.runLater works.
		Platform.startup(started::countDown);
		started.await();
	}

	@BeforeMethod
	public void freshPortal() throws Exception {
		if (stub != null) {
			// The old server must release the port before a new one binds it.
			stub.stop();
		}
		data = new File("portal-data");
		copy(new File(System.getProperty("portal.data")).toPath(), data.toPath());
		// The port never changes, so the conf.xml written once stays valid for every test.
		stub = new PortalStub(port, data, "/json", "<SYSTEM_TOKEN>");
		stub.start(new File("keystore.p12"));
	}

	private static void copy(Path from, Path to) throws IOException {
		if (Files.exists(to)) {
			try (Stream<Path> old = Files.walk(to)) {
				// Reverse order puts each path's children before it, so every directory is empty
				// when it is deleted.
				old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				// State files are not copied, so each test starts with no matrix edits, sync
				// settings or last delivery from an earlier one.
				if (!f.toString().contains("state")) {
					// Files.walk lists a directory before its contents, so copying the directory
					// first creates it for the files that follow.
					Files.copy(f, to.resolve(from.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** Meldet an und lädt die Daten, wie es Main.longStart und LoginController.loginAndLoadData tun. */
	protected static boolean login(String user, String pw) {
		// The downloads below are skipped when login fails, and callers get false.
		if (!LoginASP.getInstance().doLogin(user, pw)) {
			return false;
		}
		ConfASP.getInstance().setLoginName(user);
		ConfASP.getInstance().setLoginPW(pw);
		DataFormatASP.getInstance().downloadAvailableDataFormats(user, pw);
		SupplierASP.getInstance().downloadAvailableSupplier(user, pw);
		MatrixASP.getInstance().downloadMatrixConf(user, pw);
		SyncSettingASP.getInstance().downloadSettings(user, pw);
		return true;
	}
}
