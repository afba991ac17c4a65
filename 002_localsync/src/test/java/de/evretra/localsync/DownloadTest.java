/*
 * Tests downloads from portal data kept as JSON files and file folders under data, both through
 * the download list dialog and through SyncJob. Each test logs in and saves a daily sync into a
 * temporary folder, and each sync writes into a new dated subfolder. assertDownloaded compares
 * every loaded file with the portal's copy. It then reloads the matrix to check that nothing is
 * left open and that the running flag is cleared.
 */
package de.evretra.localsync;

import de.evretra.localsync.data.asp.MatrixASP;
import de.evretra.localsync.data.asp.ScheduledServiceASP;
import de.evretra.localsync.data.asp.SyncSettingASP;
import de.evretra.localsync.model.SyncSetting;
import de.evretra.localsync.scheduler.SyncJob;
import de.evretra.localsync.view.DownloadListController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import com.fasterxml.jackson.databind.ObjectMapper;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.testng.Assert;
import org.testng.annotations.Test;

/** Job 5 und 7: offene Dateien werden in einen datierten Ordner geladen und quittiert. */
public class DownloadTest extends PortalTestBase {

	private File loginWithFolder() throws Exception {
		Assert.assertTrue(login(USER, PW));
		File dir = Files.createTempDirectory("sync").toFile();
		// Saves a daily sync at "3:0" into the new temporary folder, which is returned for later
		// checks.
		Assert.assertTrue(SyncSettingASP.getInstance().save(USER, PW, new SyncSetting("daily", "3:0", null, null, dir.getPath())));
		return dir;
	}

	/** Gibt dem Benutzer in der Kopie der Portaldaten 12 offene Dateien, mehr als die Liste Zeilen zeigt. */
	@SuppressWarnings("unchecked")
	private List<String> twelveOpenFiles() throws Exception {
		ObjectMapper json = new ObjectMapper();
		List<Map<String, Object>> suppliers = json.readValue(new File(data, "suppliers.json"), List.class);
		// Adds a fourth supplier. With the three suppliers already in suppliers.json, that gives 4
		// × 3 = 12 open files.
		suppliers.add(Map.of("id", "4", "name", "Nova Schalter GmbH", "supplierIdExternal", "NOVA"));
		List<Map<String, Object>> matrix = new ArrayList<>();
		List<String> files = new ArrayList<>();
		for (Map<String, Object> supplier : suppliers) {
			List<Map<String, Object>> formats = new ArrayList<>();
			for (String format : new String[] { "BMEcat", "Datanorm", "ELDANORM" }) {
				File dir = new File(data, "files/" + supplier.get("supplierIdExternal") + "/" + format);
				// mkdirs is true only for a newly created folder, so only new folders get a text
				// file. An existing format folder keeps its own file, and whichever name list
				// returns first is used.
				if (dir.mkdirs()) {
					Files.writeString(new File(dir, format + ".txt").toPath(), "Daten " + supplier.get("id") + " " + format);
				}
				files.add(supplier.get("supplierIdExternal") + "/" + format + "/" + dir.list()[0]);
				// lastDownloadDate 0 makes every format count as open.
				formats.add(Map.of("name", format, "lastDownloadDate", 0));
			}
			matrix.add(Map.of("id", supplier.get("id"), "formats", formats));
		}
		List<Map<String, Object>> users = json.readValue(new File(data, "users.json"), List.class);
		// Only the first user's matrix is replaced; every format of every supplier goes into it.
		users.get(0).put("matrix", matrix);
		json.writeValue(new File(data, "suppliers.json"), suppliers);
		json.writeValue(new File(data, "users.json"), users);
		Assert.assertEquals(files.size(), 12);
		return files;
	}

	/** Prüft die geladenen Dateien und dass danach nichts mehr offen ist. */
	private void assertDownloaded(File syncDir, List<String> files) throws Exception {
		for (String file : files) {
			// The regex removes the format folder, so "S/BMEcat/x.xml" is expected at
			// syncDir/S/x.xml.
			File loaded = new File(syncDir, file.replaceAll("/[^/]+/", "/"));
			Assert.assertEquals(Files.readAllBytes(loaded.toPath()), Files.readAllBytes(new File(data, "files/" + file).toPath()), file);
		}
		// The matrix is reloaded from the portal, so the counts reflect what the portal
		// acknowledged.
		Assert.assertTrue(MatrixASP.getInstance().downloadMatrixConf(USER, PW));
		Assert.assertEquals(MatrixASP.getInstance().countOpenDownloads(), 0);
		Assert.assertEquals(MatrixASP.getInstance().createDownloadList().size(), 0);
		Assert.assertFalse(ScheduledServiceASP.getInstance().isSyncRunning());
	}

	/** Öffnet die Download-Liste wie StatusController.startSyncProcess. */
	private void openDownloadDialog() throws Exception {
		CompletableFuture<Void> shown = new CompletableFuture<>();
		// The FXML and the Stage must be created on the JavaFX application thread. The future
		// passes success or the IOException back, and get blocks the test until the window is
		// shown.
		Platform.runLater(() -> {
			try {
				FXMLLoader loader = new FXMLLoader(Main.class.getResource("view/DownloadListView.fxml"));
				Parent view = loader.load();
				((DownloadListController) loader.getController()).setMain(new Main());
				Stage stage = new Stage();
				stage.setScene(new Scene(view));
				stage.show();
				shown.complete(null);
			} catch (IOException e) {
				shown.completeExceptionally(e);
			}
		});
		shown.get();
	}

	/** Wartet, bis der Sync quittiert ist, und gibt den neuesten datierten Ordner zurück. */
	private File awaitSync(File dir) throws Exception {
		// The first 500 ms give the sync time to set its running flag, then up to 100 polls at 100
		// ms follow. The last name in sorted order is taken as the newest folder.
		Thread.sleep(500);
		for (int i = 0; i < 100 && ScheduledServiceASP.getInstance().isSyncRunning(); i++) {
			Thread.sleep(100);
		}
		File[] dated = dir.listFiles();
		Arrays.sort(dated);
		return dated[dated.length - 1];
	}

	@Test
	public void downloadDialogLoadsEachFileOnceAndAcknowledges() throws Exception {
		List<String> files = twelveOpenFiles();
		File dir = loginWithFolder();
		openDownloadDialog();
		assertDownloaded(awaitSync(dir), files);
		// Zweiter Durchgang mit neueren Dateien: ein Task zu viel oder zu wenig im ersten hätte den
		// Zähler verstellt, und die Quittung bliebe aus.
		Thread.sleep(1000);
		for (File file : new File(data, "files").listFiles()) {
			for (File format : file.listFiles()) {
				// A fresh modification time, at least a second after the first round, makes every
				// portal file count as open again.
				format.listFiles()[0].setLastModified(System.currentTimeMillis());
			}
		}
		openDownloadDialog();
		assertDownloaded(awaitSync(dir), files);
	}

	@Test
	public void openingTheListWhileASyncRunsLeavesItRunning() throws Exception {
		loginWithFolder();
		// Marks a sync as running; the flag must survive opening the dialog, and it is reset
		// afterwards so that later tests start clear.
		ScheduledServiceASP.getInstance().setSyncRunning(true);
		openDownloadDialog();
		Assert.assertTrue(ScheduledServiceASP.getInstance().isSyncRunning());
		ScheduledServiceASP.getInstance().setSyncRunning(false);
	}

	@Test
	public void scheduledSyncDownloadsIntoNewDatedFolder() throws Exception {
		File dir = loginWithFolder();
		// Threads that exist before the run are remembered, so only the pool threads this sync
		// starts are joined.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		new SyncJob().execute(null);
		File dated = awaitSync(dir);
		Assert.assertEquals(dir.listFiles().length, 1);
		// The dated folder name has the form NN.NN.NNNN_NN-NN-NN.
		Assert.assertTrue(dated.getName().matches("\\d\\d\\.\\d\\d\\.\\d{4}_\\d\\d-\\d\\d-\\d\\d"));
		// Without twelveOpenFiles the portal data offers these three open files.
		assertDownloaded(dated, List.of("ACME/BMEcat/acme_katalog.xml", "ACME/Datanorm/acme datanorm.001", "LUXOR/BMEcat/luxor_katalog.xml"));
		// Die Threads des Laufs enden mit ihm.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
				thread.join(2000);
				Assert.assertFalse(thread.isAlive(), thread.getName());
			}
		}
	}

	@Test
	public void scheduledSyncWithoutDatedFolderLetsTheNextRunSync() throws Exception {
		File dir = loginWithFolder();
		// Ein Verzeichnis, das eine Datei ist: der datierte Ordner lässt sich nicht anlegen.
		File file = File.createTempFile("sync", ".txt");
		Assert.assertTrue(SyncSettingASP.getInstance().save(USER, PW, new SyncSetting("daily", "3:0", null, null, file.getPath())));
		new SyncJob().execute(null);
		// The failed run has to clear the running flag, otherwise the second run below would not
		// sync.
		Assert.assertFalse(ScheduledServiceASP.getInstance().isSyncRunning());

		Assert.assertTrue(SyncSettingASP.getInstance().save(USER, PW, new SyncSetting("daily", "3:0", null, null, dir.getPath())));
		new SyncJob().execute(null);
		assertDownloaded(awaitSync(dir), List.of("ACME/BMEcat/acme_katalog.xml", "ACME/Datanorm/acme datanorm.001", "LUXOR/BMEcat/luxor_katalog.xml"));
	}

	@Test
	public void fileMissingOnThePortalStaysOpen() throws Exception {
		File dir = loginWithFolder();
		File luxor = new File(data, "files/LUXOR/BMEcat/luxor_katalog.xml"), away = new File(data, "luxor.weg");
		// Moves one file away so the portal cannot deliver it; the other files must still be
		// loaded.
		Assert.assertTrue(luxor.renameTo(away));
		new SyncJob().execute(null);
		File dated = awaitSync(dir);
		Assert.assertTrue(new File(dated, "ACME/acme_katalog.xml").exists());
		Assert.assertFalse(new File(dated, "LUXOR/luxor_katalog.xml").exists());
		Assert.assertTrue(away.renameTo(luxor));
		Assert.assertTrue(MatrixASP.getInstance().downloadMatrixConf(USER, PW));
		// After the file is put back and the matrix reloaded, exactly that one file is still open.
		Assert.assertEquals(MatrixASP.getInstance().countOpenDownloads(), 1);
	}
}
