/*
 * Saves three kinds of sync setting and checks each against the cron expression SyncSettingASP
 * builds and against the trigger in the default Quartz scheduler. Then it downloads the settings
 * again and checks that the last one saved comes back. A second test checks that a save that
 * failed because the portal was down does not block the next save.
 */
package de.evretra.localsync;

import de.evretra.localsync.data.asp.SyncSettingASP;
import de.evretra.localsync.model.SyncSetting;

import org.quartz.CronTrigger;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.testng.Assert;
import org.testng.annotations.Test;

/** Job 6: die Sync-Einstellungen werden gespeichert, wieder geladen und als Cron-Job eingeplant. */
public class SyncSettingTest extends PortalTestBase {

	private static final String DIR = System.getProperty("java.io.tmpdir");

	@Test
	public void savedSettingsComeBackAndAreScheduled() throws Exception {
		Assert.assertTrue(login(USER, PW));
		SyncSettingASP syncASP = SyncSettingASP.getInstance();
		// Columns: interval, weekday, date, expected cron. Quartz order is second, minute, hour,
		// day of month, month, day of week, so 8:30 gives "0 30 8". The monthly case takes day 5
		// from its date, and Friday is 6 because Quartz counts from Sunday as 1.
		String[][] cases = {
				{ "täglich", null, null, "0 30 8 * * ?" },
				{ "monatlich", null, "2026-12-05", "0 30 8 5 * ?" },
				{ "wöchentlich", "Freitag", null, "0 30 8 ? * 6" } };
		for (String[] c : cases) {
			Assert.assertTrue(syncASP.save(USER, PW, new SyncSetting(c[0], "8:30", c[1], c[2], DIR)));
			Assert.assertEquals(syncASP.getCronTab(), c[3]);
			// The default scheduler is shared in the JVM, so this finds the trigger the app
			// scheduled, under this key.
			CronTrigger trigger = (CronTrigger) new StdSchedulerFactory().getScheduler()
					.getTrigger(new TriggerKey("dummyTriggerName", "group1"));
			Assert.assertEquals(trigger.getCronExpression(), c[3]);
		}

		// Clearing the cached setting makes the later checks depend on what downloadSettings
		// fetched; the weekly case was saved last, so it must come back.
		syncASP.setSyncSetting(null);
		Assert.assertTrue(syncASP.downloadSettings(USER, PW));
		Assert.assertEquals(syncASP.getSyncSetting().getUpdateintervalDisplay(), "wöchentlich");
		Assert.assertEquals(syncASP.getSyncSetting().getDayOfWeekDisplay(), "Freitag");
		Assert.assertEquals(syncASP.getSyncSetting().getDirectory(), DIR);
		Assert.assertEquals(syncASP.getCronTab(), "0 30 8 ? * 6");
	}

	@Test
	public void saveWorksAgainAfterAFailedOne() throws Exception {
		Assert.assertTrue(login(USER, PW));
		SyncSettingASP syncASP = SyncSettingASP.getInstance();
		stub.stop();
		Assert.assertFalse(syncASP.save(USER, PW, new SyncSetting("täglich", "8:30", null, null, DIR)));
		// freshPortal stops the dead server (stop on an already stopped server), resets the data
		// and starts PortalStub again on the same port.
		freshPortal();
		Assert.assertTrue(syncASP.save(USER, PW, new SyncSetting("täglich", "8:30", null, null, DIR)));
	}
}
