package de.evretra.localsync;

import de.evretra.localsync.data.asp.MatrixASP;
import de.evretra.localsync.data.asp.ScheduledServiceASP;
import de.evretra.localsync.data.asp.SyncSettingASP;
import de.evretra.localsync.model.DownloadListEntry;
import de.evretra.localsync.model.SyncSetting;
import de.evretra.localsync.scheduler.SyncJob;
import de.evretra.localsync.task.DownloadTask;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.collections.ObservableList;

import org.testng.Assert;
import org.testng.annotations.Test;

/** Job 5 und 7: offene Dateien werden in einen datierten Ordner geladen und quittiert. */
public class DownloadTest extends PortalTestBase {

	private File loginWithFolder() throws Exception {
		Assert.assertTrue(login(USER, PW));
		File dir = Files.createTempDirectory("sync").toFile();
		Assert.assertTrue(SyncSettingASP.getInstance().save(USER, PW, new SyncSetting("daily", "3:0", null, null, dir.getPath())));
		return dir;
	}

	/** Prüft die geladenen Dateien und dass danach nichts mehr offen ist. */
	private void assertDownloaded(File syncDir) throws Exception {
		for (String file : new String[] { "ACME/BMEcat/acme_katalog.xml", "ACME/Datanorm/acme datanorm.001", "LUXOR/BMEcat/luxor_katalog.xml" }) {
			File loaded = new File(syncDir, file.replaceAll("/[^/]+/", "/"));
			Assert.assertEquals(Files.readAllBytes(loaded.toPath()), Files.readAllBytes(new File(data, "files/" + file).toPath()), file);
		}
		Assert.assertTrue(MatrixASP.getInstance().downloadMatrixConf(USER, PW));
		Assert.assertEquals(MatrixASP.getInstance().countOpenDownloads(), 0);
		Assert.assertEquals(MatrixASP.getInstance().createDownloadList().size(), 0);
		Assert.assertFalse(ScheduledServiceASP.getInstance().isSyncRunning());
	}

	@Test
	public void manualSyncDownloadsEachFileAndAcknowledges() throws Exception {
		loginWithFolder();
		MatrixASP matrixASP = MatrixASP.getInstance();
		ObservableList<DownloadListEntry> list = matrixASP.createDownloadList();
		Assert.assertEquals(list.size(), 3);
		String syncDir = SyncSettingASP.getInstance().createSyncDir();
		ExecutorService executors = Executors.newFixedThreadPool(2);
		for (DownloadListEntry entry : list) {
			entry.setDownloadTask(new DownloadTask(entry.getSupplier(), entry.getDataFormat(), syncDir, matrixASP.getMatrixResponce()));
			executors.execute(entry.getDownloadTask());
		}
		for (DownloadListEntry entry : list) {
			entry.getDownloadTask().get();
		}
		// succeeded() und die Quittung laufen auf dem FX-Thread
		CountDownLatch fx = new CountDownLatch(1);
		Platform.runLater(fx::countDown);
		fx.await();
		assertDownloaded(new File(syncDir));
	}

	@Test
	public void scheduledSyncDownloadsIntoNewDatedFolder() throws Exception {
		File dir = loginWithFolder();
		new SyncJob().execute(null);
		for (int i = 0; i < 100 && ScheduledServiceASP.getInstance().isSyncRunning(); i++) {
			Thread.sleep(100);
		}
		File[] dated = dir.listFiles();
		Assert.assertEquals(dated.length, 1);
		Assert.assertTrue(dated[0].getName().matches("\\d\\d\\.\\d\\d\\.\\d{4}_\\d\\d-\\d\\d-\\d\\d"));
		assertDownloaded(dated[0]);
	}
}
