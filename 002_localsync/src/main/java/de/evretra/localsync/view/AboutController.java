/*
 * Fills the about view's two image views when the view loads: one with the logo held by the shared
 * ConfASP instance, and one with an image read from the classpath.
 */
package de.evretra.localsync.view;

import de.evretra.localsync.data.asp.ConfASP;

import javafx.fxml.FXML;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * Controller class for about view
 */

public class AboutController {

	// LINK TO FXML
	@FXML private ImageView ivLogo;
	@FXML private ImageView ivITEKLogo;
	
	// VARIABLES
	private ConfASP confASP;
		
	@FXML 
	public void initialize() {
		confASP = ConfASP.getInstance();
		ivLogo.setImage(confASP.getLogo());
		ivITEKLogo.setImage(new Image("/images/itek_logo.png"));
	}
}
