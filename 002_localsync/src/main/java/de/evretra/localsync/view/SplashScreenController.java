/*
 * Exposes the injected progress bar so other code can report loading progress on the splash
 * screen.
 */
package de.evretra.localsync.view;

import javafx.fxml.FXML;
import javafx.scene.control.ProgressBar;

/**
 * Der Splashscreen-Controller.
 * 
 */
public class SplashScreenController 
{
    @FXML
    private ProgressBar pbLoad;
    

    public ProgressBar getLoadBar()
    {
        return this.pbLoad;
    }
}
