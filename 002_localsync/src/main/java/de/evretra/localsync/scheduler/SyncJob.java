package de.evretra.localsync.scheduler;

import de.evretra.localsync.data.asp.MatrixASP;
import de.evretra.localsync.data.asp.ScheduledServiceASP;
import de.evretra.localsync.data.asp.SyncSettingASP;
import de.evretra.localsync.model.DownloadListEntry;
import de.evretra.localsync.task.DownloadTask;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz job that starts one sync run once settings are loaded and no run is active.
 */
public class SyncJob implements Job {

	
	/**
	 * Shared singletons hold the state between runs. Quartz by default builds a new job instance
	 * per run, so each run also gets its own thread pool, which is shut down once its tasks are
	 * queued.
	 */
	ScheduledServiceASP ssASP = ScheduledServiceASP.getInstance();
	SyncSettingASP syncASP = SyncSettingASP.getInstance();
	MatrixASP matrixASP = MatrixASP.getInstance();
	
	private static final int COREPOOLSIZE = 2;
	
	/**
	 *  Threadpool mit zwei Threads. Jeder Download ist eine eigene Task,
	 *  die hier gequeued wird.
	 */
	private ExecutorService executors = Executors.newFixedThreadPool(COREPOOLSIZE);
	
	private ObservableList<DownloadListEntry> downloadList;
	
	/**
	 * Interface-Methode für Quartz. Das ist der Code, der bei einem Durchgang 
	 * ausgeführt wird.
	 * <br>
	 * Der Job startet nur, wenn die Sync-Einstellungen mit Status "ok" geladen sind,
	 * das Sync-Verzeichnis existiert und kein Sync läuft.
	 * @param ctx
	 * @throws JobExecutionException
	 */
	@Override
	public void execute(JobExecutionContext ctx) throws JobExecutionException {
		
		// The running flag is checked last, so a run is marked active only after every settings
		// check has passed.
		if(syncASP != null && syncASP.getSyncSettingResponce() != null && 
				syncASP.getSyncSettingResponce().getDownloadConfiguration().getStatus().getCode().equals(
						"ok") && syncASP.getSyncSettingResponce()
						.getDownloadConfiguration().getSyncConfiguration().getDirectory() != null &&
						new File(syncASP.getSyncSettingResponce().getDownloadConfiguration().getSyncConfiguration()
								.getDirectory()).exists() && !ssASP.isSyncRunning()) {
			
			// Set before any download starts, so the next trigger skips. doTheJob resets it only
			// when the download list is null or empty or the sync directory cannot be created.
			ssASP.setSyncRunning(true);
			System.out.println("Hello Quartz!");
			
			doTheJob();
		}	
	}

	/**
	 * Diese Methode macht den eigentlichen Job.
	 * <br><br>
	 *  Zunächst wird die Downloadliste generiert.
	 * <br><br>
	 *  Anschließend wird das Sync-Verzeichnis über <code>SyncSettingASP</code> angelegt.
	 * Es kommt als Return der Pfad als String zurück, sodass wir wissen, wohin die
	 * Downloads durchgeführt werden müssen.
	 * <br><br>
	 *  Zu guter letzt wird für jedes Element der Downloadliste eine <i>DownloadTask</i> erzeugt,
	 * die der Threadpool ausführt.
	 */
	private void doTheJob() {
		
		/*
		 * Hier wird die Downloadliste generiert, um diese dann nach und nach abzuarbeiten.
		 */
		downloadList = matrixASP.createDownloadList();
		
		/*
		 * Die Ordnerstruktur wird angelegt.
		 */
		if(downloadList != null && downloadList.size() > 0) {
			// The sync directory is created only when there is something to download.
			String syncDir = syncASP.createSyncDir();
			
			/*
			 * Die einzelnen DownloadTasks werden erzeugt.
			 */
			if(syncDir != null && syncDir.length() > 0) {
				// Each entry becomes its own task. At most two run at once, and the rest wait in
				// the pool's queue.
				for ( DownloadListEntry entry : downloadList ) {

					Task<Void> task = new DownloadTask(entry.getSupplier(), entry.getDataFormat(), syncDir,
							matrixASP.getMatrixResponce());
					executors.submit(task);
				}
			} else {
				// Ohne Sync-Verzeichnis startet kein Download: Zähler und Sync-Status zurücksetzen.
				matrixASP.setMaxDownloads(-downloadList.size());
				ssASP.setSyncRunning(false);
			}
		} else {
			/*
			 * Keine Downloadliste oder leer => Sync ist nicht mehr aktiv.
			 */
			ssASP.setSyncRunning(false);
		}
		// Die Threads enden, sobald die gequeueten Tasks abgearbeitet sind.
		executors.shutdown();
	}

}
