package de.evretra.localsync.data.asp;

import de.evretra.localsync.scheduler.SyncJob;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Business-Schicht für den Zugriff auf den Hintergrundprozess.
 * 
 *
 */
public class ScheduledServiceASP {
	
	private static ScheduledServiceASP instance;
	/**
	 * Cleared by MatrixASP.decrementCounter when the last download finishes.
	 */
	private boolean syncRunning = false;
	private SyncSettingASP syncASP = SyncSettingASP.getInstance();
	private Scheduler scheduler;
	
	public static synchronized ScheduledServiceASP getInstance() {
		if (instance == null) {
			instance = new ScheduledServiceASP();
		}
		return instance;
	}
	
	private ScheduledServiceASP() {
		
	}
	
	/**
	 * Fügt einen Hintergrunddienst hinzu
	 * 
	 * @throws SchedulerException bei einem Fehler
	 */
	public void createBackgroundService() throws SchedulerException {
		// define the job and tie it to our SyncJob class
		JobDetail job = JobBuilder.newJob(SyncJob.class)
				.withIdentity("dummyJobName", "group1")
				.build();

		// Trigger the job according to the configured cron expression
		Trigger trigger = TriggerBuilder.newTrigger()
				.withIdentity("dummyTriggerName", "group1")
				.withSchedule(CronScheduleBuilder.cronSchedule(syncASP.getCronTab()))
				.build();

		// Grab the Scheduler instance from the Factory
		this.scheduler = new StdSchedulerFactory().getScheduler();
		
		// Tell quartz to schedule the job using our trigger
		this.scheduler.scheduleJob(job, trigger);
	}

	public boolean isSyncRunning() {
		return syncRunning;
	}

	public void setSyncRunning(boolean syncRunning) {
		this.syncRunning = syncRunning;
	}
	
	/**
	 * Startet den Scheduler bei aktivem Hintergrundprozess
	 * 
	 * @throws SchedulerException bei einem Fehler
	 */
	public void startScheduler() throws SchedulerException {
		// Does nothing before createBackgroundService has run or when the scheduler is already
		// started.
		if (this.scheduler != null) {
			if (!this.scheduler.isStarted()) {
				this.scheduler.start();
			}
		}
	}
	
	/**
	 * Startet den Scheduler neu
	 * 
	 * @throws SchedulerException bei einem Fehler
	 */
	public void restartScheduler() throws SchedulerException {
		// Order matters: clear drops the fixed-identity job and trigger, and a shut-down Quartz
		// scheduler cannot start again, so a new one is built and scheduled from the current cron
		// setting.
		if (this.scheduler != null) {
			this.scheduler.clear();
			this.scheduler.shutdown();
			this.createBackgroundService();
			this.startScheduler();
		}
		else {
			this.createBackgroundService();
			this.startScheduler();
		}
	}
	
	/**
	 * Beendet den Hintergrundprozess
	 * 
	 * @throws SchedulerException bei einem Fehler
	 */
	public void shutdownScheduler() throws SchedulerException {
		// No-op when no scheduler was ever created; restartScheduler later builds a new one.
		if (this.scheduler != null) {
			this.scheduler.clear();
			this.scheduler.shutdown();
		}
	}
	
}
