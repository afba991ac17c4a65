/*
 * Runs as a thread that polls the size of the current file in verzeichnis about every 1.5 s and
 * adds the bytes of earlier files. It pushes a percentage of totalFileSize and an extrapolated
 * total duration to the dialog's download row. setNewFile switches files, and stopp ends the loop
 * after the current wait.
 */
package de.evretra.localsync.updater.util;

import de.evretra.localsync.updater.dialog.UpdaterDialog;

import java.io.File;
import java.util.Date;

public class Fortschritt extends Thread{
	
	private static final String SEKUNDEN = "zeit.fortschritt.sekunden";
	private static final String MINUTEN = "zeit.fortschritt.minuten";
	private static final String STUNDEN = "zeit.fortschritt.stunden";
	
	long fileSize = 0;
	
	Long totalFileSize = 0L;
	
	Long alreadyLoadedSize = 0L;
	
	String fileName = null;
	
	String verzeichnis = null;
	
	UpdaterDialog dialog  =null;
	
	boolean stopp = false;
	
	Date startzeit = null;
	
	Translator translator = null;
	
	public void stopp() {
		stopp = true;
	}
	
	
	/**
	 * Only fileName's last path element is kept, resolved against verzeichnis; the clock starts
	 * here, not in run.
	 */
	public Fortschritt(Long fileSize, Long alreadyLoadedSize, String verzeichnis, String fileName, UpdaterDialog dialog, Translator translator) {
		this.translator = translator;
		this.totalFileSize = fileSize;
		this.alreadyLoadedSize = alreadyLoadedSize;
		this.verzeichnis = verzeichnis;
		File datei = new File(fileName);
		datei = new File(verzeichnis, datei.getName());
		this.fileName = datei.getAbsolutePath();
		this.dialog = dialog;
		startzeit = new Date();
	}
	
	public void setNewFile(String fileName) {
		// Adds the old file's current length, which File.length reports as 0 once the file is
		// gone.
		this.alreadyLoadedSize = this.alreadyLoadedSize + new File(this.fileName).length();
		File datei = new File(fileName);
		datei = new File(verzeichnis, datei.getName());
		this.fileName = datei.getAbsolutePath();
	}
	
	private void warten(int multi) {
		// Runs multi+1 sleeps of 500 ms, so warten(5) waits about 3 s and warten(2) about 1.5 s;
		// stopp is checked after each sleep, and interrupts are ignored.
		for (int i = 0; i <= multi; i++) {
			try {
				sleep(500);
			} catch (InterruptedException e) {
			}
			if(stopp) {
				break;
			}
		}
	}
	
	private String getTime(long sekunden) {
		// For example, 3725 s gives h=1, then 125 s, m=2, and 5 s; minutes are shown whenever
		// hours are, even at 0.
		int h = (int) sekunden / 3600;
		sekunden = sekunden - (h*3600);
		int m = (int) sekunden / 60;
		sekunden = sekunden - (m*60);
		String zeit = "";
		if(h > 0) {
			zeit = translator.translate(STUNDEN, new String[]{h+""});
		}
		if(m > 0 || h > 0) {
			zeit += translator.translate(MINUTEN, new String[]{m+""});
		}
		zeit += translator.translate(SEKUNDEN, new String[]{sekunden+""});
		
		return zeit;
	}
	
	public void run() {
		File datei = null;
		dialog.setFortschritt("0 %");
		
		long zeit = 0;
		
		warten(5);
		
		while (!stopp) {
			datei = new File(fileName);
			if(datei.exists()) {
				fileSize =  datei.length() + alreadyLoadedSize;
				if(fileSize > 100) {
					long prozent  = (long) (((double)fileSize/totalFileSize) * 100);
					// Requiring prozent >= 1 avoids dividing by zero below. For example, 30 s at
					// 25 % gives 30/25=1 in integer math, times 100, for an estimated total of 100
					// s.
					if (prozent >= 1) {
						zeit = (((new Date().getTime() - startzeit.getTime())/1000)/prozent) * 100;
						dialog.setDauer(getTime(zeit));
					}
					dialog.setFortschritt(prozent+" %");
				}
			}
			warten(2);			
		}
	}

  
  
}
