/*
 * Shows the application version, taken from ConfASP, in a label when the FXML loader initializes
 * the controller.
 */
package de.evretra.localsync.view;

import de.evretra.localsync.data.asp.ConfASP;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Der Root-Controller, zeigt die Version der Applikation an.
 * 
 */
public class RootController
{
    @FXML
    private Label lbVersion;
    
    private ConfASP confASP;
    
    @FXML
    public void initialize() 
    {
        this.confASP = ConfASP.getInstance();
        
        this.lbVersion.setText(this.confASP.getVersion());
    }
}
