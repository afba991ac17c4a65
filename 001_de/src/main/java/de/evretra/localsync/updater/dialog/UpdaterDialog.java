/*
 * Shows update progress as rows of labels on a white 600x340 panel with absolute positions. There
 * is a title, then rows for the setChecke step, the setLade step (shared with setFortschritt and
 * setDauer), the setInstalliere step and the setStart step. Each step row has a green label from
 * the "ok" key, which its ok method shows. Callers drive the dialog through its set, ok and clear
 * methods, and the set and clear methods repack it. setMessage replaces all step rows with a red
 * message and a close button that ends the process. Closing the window goes through the
 * confirmation in beenden.
 */
package de.evretra.localsync.updater.dialog;

import de.evretra.localsync.updater.util.Translator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class UpdaterDialog extends javax.swing.JDialog {
	
	/**
	 * These are keys passed to translator.translate; the displayed text comes from the translator,
	 * not from these strings.
	 */
	private static final String DAVID_3_0_UPDATER = "david3.updater";
	private static final String OK = "ok"; 
	private static final String SCHLIESSEN = "schliessen"; 
	private static final String DAVID_3_0_UPDATE = "david3.update"; 
	private static final String DAVID_BEENDEN = "beenden"; 
	private static final String SIND_SIE_SICHER_DASS_SIE_DIE_ANWENDUNG_BEENDEN_MÖCHTEN = "beenden.frage";
	
	Translator translator = null;
	
	
	/** Creates new form UpdaterDialog */
    public UpdaterDialog(java.awt.Frame parent, boolean modal, Translator translator) {
    	super(parent, modal);
    	// Must be assigned before initComponents, which translates the title, button and ok texts;
    	// reversing the order would call translate on null.
    	this.translator = translator;
        // Window close requests go to beenden; with DO_NOTHING_ON_CLOSE set in initComponents, the
        // dialog only disappears if the user confirms there.
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
            	beenden();
            }
        });
        initComponents();
    }
    
	/**
	 * The dialog is modal, so setVisible(true) blocks the calling thread until the dialog is
	 * hidden; DialogStarter runs this on a separate thread.
	 */
	public void open() {
		this.setVisible(true);
	}
	
	/**
	 * Setzt die Nachricht die ganz Oben angezeigt wird.
	 * @param message
	 */
	public void setMessage(String message) {
		jLabelMessage.setText(message);
		// jLabelMessage shares the y=90 row with jLabelChecke, and jButtonClose sits on the y=130
		// row of the download labels, so every step row is cleared first to keep texts from
		// overlapping.
		clearChecke();
		clearLade();
		clearFortschritt();
		clearStart();
		clearInstalliere();
		jLabelMessage.setVisible(true);
		jButtonClose.setVisible(true);
		this.pack();
	}
	
	/**
	 * Hides the message and close button again; step rows cleared by setMessage are not restored.
	 */
	public void clearMessage() {
		jLabelMessage.setText("");
		jLabelMessage.setVisible(false);
		jButtonClose.setVisible(false);
		this.pack();
	}
	
	public void setChecke(String message) {
		jLabelChecke.setText(message);
		jLabelChecke.setVisible(true);
		this.pack();
	}
	
	/**
	 * Only shows the green label at x=175 on the y=90 row; unlike the set methods it does not
	 * repack, and on an empty row the ok appears alone.
	 */
	public void okChecke() {
		jLabelCheckeOk.setVisible(true);
	}
	
	public void clearChecke() {
		jLabelChecke.setText("");
		jLabelChecke.setVisible(false);
		jLabelCheckeOk.setVisible(false);
		this.pack();
	}
	
	public void setLade(String message) {
		// jLabelFortschritt and jLabelDauer sit on the same y=130 row as jLabelLade, so stale
		// progress and duration text is removed before the new download text is shown.
		clearFortschritt();
		jLabelLade.setText(message);
		jLabelLade.setVisible(true);
		this.pack();
	}
	
	public void okLade() {
		jLabelLadeOk.setVisible(true);
	}
	
	public void clearLade() {
		// The progress and duration labels belong to the download row, so they are cleared
		// together with it.
		clearFortschritt();
		jLabelLade.setText("");
		jLabelLade.setVisible(false);
		jLabelLadeOk.setVisible(false);
		this.pack();
	}
	
	
	
	/**
	 * Row at y=170; its ok label is at x=175.
	 */
	public void setInstalliere(String message) {
		jLabelInstalliere.setText(message);
		jLabelInstalliere.setVisible(true);
		this.pack();
	}
	
	public void okInstalliere() {
		jLabelInstalliereOk.setVisible(true);
	}
	
	public void clearInstalliere() {
		jLabelInstalliere.setText("");
		jLabelInstalliere.setVisible(false);
		jLabelInstalliereOk.setVisible(false);
		this.pack();
	}
	
	/**
	 * Shown at x=125 on the download row; Fortschritt passes values such as "42 %".
	 */
	public void setFortschritt(String message) {
		jLabelFortschritt.setText(message);
		jLabelFortschritt.setVisible(true);
		this.pack();
	}
	
	/**
	 * Shown at x=165 on the download row; Fortschritt passes the text built by its getTime.
	 */
	public void setDauer(String message) {
		jLabelDauer.setText(message);
		jLabelDauer.setVisible(true);
		this.pack();
	}
	
	public void clearFortschritt() {
		jLabelFortschritt.setText("");
		jLabelDauer.setText("");
		jLabelFortschritt.setVisible(false);
		jLabelDauer.setVisible(false);
		this.pack();
	}
	
	/**
	 * Last row at y=210; its ok label sits further right, at x=195.
	 */
	public void setStart(String message) {
		jLabelStart.setText(message);
		jLabelStart.setVisible(true);
		this.pack();
	}
	
	public void okStart() {
		jLabelStartOk.setVisible(true);
	}
	
	public void clearStart() {
		jLabelStart.setText("");
		jLabelStart.setVisible(false);
		jLabelStartOk.setVisible(false);
		this.pack();
	}
    
	/**
	 * Asks a yes/no question with translated texts; only YES disposes the dialog and ends the JVM
	 * with status 0, while NO or dismissing the question leaves everything as it was.
	 */
	public void beenden() {
        String message = translator.translate(SIND_SIE_SICHER_DASS_SIE_DIE_ANWENDUNG_BEENDEN_MÖCHTEN);
        if (JOptionPane.showConfirmDialog(this, message, translator.translate(DAVID_BEENDEN), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        	close();
        	System.exit(0);
    	}
    }
    
    /**
     * Hides and disposes without exiting; beenden and the close button call System.exit themselves
     * after this.
     */
    public void close() {
		this.setVisible(false);
		this.dispose();
    }

    private void initComponents() {
        // Builds every label on a panel with null layout, so positions come only from setBounds.
        // Rows are at y=30 (title), 90, 130, 170 and 210, and every step label starts hidden with
        // empty text.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setModal(true);
        setResizable(false);
        setTitle(translator.translate(DAVID_3_0_UPDATE));
        // Pins the dialog's own minimum, maximum and preferred size to 600x340, so each pack() in
        // the setters sizes the window to that, decorations included.
        setSize(this, 600, 340);
        jPanel1 = new JPanel();
        jLabelTitel = new JLabel();
        jLabelMessage = new JLabel();
        jLabelChecke = new JLabel();
        jLabelLade = new JLabel();
        jLabelFortschritt = new JLabel();
        jLabelDauer = new JLabel();
        jLabelStart = new JLabel();
        jLabelInstalliere = new JLabel();
        jLabelCheckeOk = new JLabel();
        jLabelLadeOk = new JLabel();
        jLabelStartOk = new JLabel();
        jLabelInstalliereOk = new JLabel();
        jButtonClose = new JButton();

        jPanel1.setBackground(java.awt.Color.WHITE);
        // With no layout manager the panel cannot compute a size from its children, so its size is
        // fixed here for the content pane.
        setSize(jPanel1, 600, 340);
        jPanel1.setLayout(null);

        jLabelTitel.setFont(new java.awt.Font("Tahoma", Font.BOLD, 28));
        jLabelTitel.setText(translator.translate(DAVID_3_0_UPDATER));
        jPanel1.add(jLabelTitel);
        jLabelTitel.setBounds(15, 30, 500, 30);
        
        jLabelMessage.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
        jLabelMessage.setText("");
        jLabelMessage.setForeground(java.awt.Color.RED);
        jLabelMessage.setVisible(false);
        jPanel1.add(jLabelMessage);
        jLabelMessage.setBounds(15, 90, 570, 24);
        
        jButtonClose.setText(translator.translate(SCHLIESSEN));
        // Occupies the y=130 row that setLade also uses; setMessage clears that row before showing
        // the button.
        jButtonClose.setBounds(250, 130, 100, 24);
        jButtonClose.setVisible(false);
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });
  	    jPanel1.add(jButtonClose);
  	    
  	    jLabelChecke.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
  	    jLabelChecke.setText("");
  	    jLabelChecke.setVisible(false);
  	    jPanel1.add(jLabelChecke);
  	    jLabelChecke.setBounds(15, 90, 570, 20);

        jLabelCheckeOk.setFont(new java.awt.Font("Tahoma", Font.BOLD, 18));
        jLabelCheckeOk.setForeground(java.awt.Color.GREEN);
        jLabelCheckeOk.setText(translator.translate(OK));
        jLabelCheckeOk.setVisible(false);
        jPanel1.add(jLabelCheckeOk);
        // Placed at x=175 on the y=90 row, to the right of where jLabelChecke's text starts.
        jLabelCheckeOk.setBounds(175, 90, 570, 20);

        jLabelLade.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
        jLabelLade.setText("");
        jLabelLade.setVisible(false);
        jPanel1.add(jLabelLade);
        jLabelLade.setBounds(15, 130, 570, 20);

        jLabelLadeOk.setFont(new java.awt.Font("Tahoma", Font.BOLD, 18));
        jLabelLadeOk.setForeground(java.awt.Color.GREEN);
        jLabelLadeOk.setText(translator.translate(OK));
        jLabelLadeOk.setVisible(false);
        jPanel1.add(jLabelLadeOk);
        jLabelLadeOk.setBounds(175, 130, 570, 20);

        jLabelFortschritt.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
        jLabelFortschritt.setText("");
        jLabelFortschritt.setVisible(false);
        jPanel1.add(jLabelFortschritt);
        // jLabelFortschritt and jLabelDauer share the y=130 row with jLabelLade and jLabelLadeOk.
        jLabelFortschritt.setBounds(125, 130, 570, 20);

        jLabelDauer.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
        jLabelDauer.setText("");
        jLabelDauer.setVisible(false);
        jPanel1.add(jLabelDauer);
        jLabelDauer.setBounds(165, 130, 570, 20);

        jLabelInstalliere.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
        jLabelInstalliere.setText("");
        jLabelInstalliere.setVisible(false);
        jPanel1.add(jLabelInstalliere);
        jLabelInstalliere.setBounds(15, 170, 570, 20);

        jLabelInstalliereOk.setFont(new java.awt.Font("Tahoma", Font.BOLD, 18));
        jLabelInstalliereOk.setForeground(java.awt.Color.GREEN);
        jLabelInstalliereOk.setText(translator.translate(OK));
        jLabelInstalliereOk.setVisible(false);
        jPanel1.add(jLabelInstalliereOk);
        jLabelInstalliereOk.setBounds(175, 170, 570, 20);

        jLabelStart.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
        jLabelStart.setText("");
        jLabelStart.setVisible(false);
        jPanel1.add(jLabelStart);
        jLabelStart.setBounds(15, 210, 570, 20);

        jLabelStartOk.setFont(new java.awt.Font("Tahoma", Font.BOLD, 18));
        jLabelStartOk.setForeground(java.awt.Color.GREEN);
        jLabelStartOk.setText(translator.translate(OK));
        jLabelStartOk.setVisible(false);
        jPanel1.add(jLabelStartOk);
        jLabelStartOk.setBounds(195, 210, 570, 20);

        add(jPanel1);
        pack();
    }
    
    /**
     * Exits with status -1 and without the confirmation that beenden asks for.
     */
    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {
        close();
        System.exit(-1);
    }
    

    /**
     * Setzt die Grösse einer Komponente
     * @param c Die Komponente
     * @param width Die neue Breite
     * @param height Die neue Höhe
     */
    private void setSize(Component c, int width, int height) {
    	// Giving minimum, maximum and preferred size the same Dimension pins the size for layout
    	// managers and pack(); Component.setSize itself is not called.
    	Dimension d = new Dimension(width, height);
    	c.setMinimumSize(d);
    	c.setMaximumSize(d);
    	c.setPreferredSize(d);
    }
    
    
    
    // Variables declaration - do not modify
    private JLabel jLabelTitel;
    /**
     * Each step has a text label and an ok label, which the clear and ok methods hide and show
     * together.
     */
    private JLabel jLabelMessage;
    private JLabel jLabelChecke;
    private JLabel jLabelCheckeOk;
    private JLabel jLabelLade;
    private JLabel jLabelLadeOk;
    private JLabel jLabelFortschritt;
    private JLabel jLabelDauer;
    private JLabel jLabelInstalliere;
    private JLabel jLabelInstalliereOk;
    private JLabel jLabelStart;
    private JLabel jLabelStartOk;
    private JButton jButtonClose;
    private JPanel jPanel1;
    // End of variables declaration

}
