/*
 * Creates a modal UpdaterDialog on a new Frame at construction, so getDialog works at once; run
 * opens it, blocking only this thread.
 */
package de.evretra.localsync.updater.dialog;

import de.evretra.localsync.updater.util.Translator;

import java.awt.Frame;

public class DialogStarter extends Thread{
	
	Translator translator = null;
	UpdaterDialog dialog  =null;
	boolean stopp = false;
	
	public DialogStarter(Translator translator){
		this.translator = translator;
		dialog = new UpdaterDialog(new Frame(), true, translator);
	}
	
	public UpdaterDialog getDialog() {
		return dialog;
	}

	public void run() {
		dialog.open();
	}
}
