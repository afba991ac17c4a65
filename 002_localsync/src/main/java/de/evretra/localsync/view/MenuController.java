/*
 * Builds the top navigation bar in code: four Menu objects without items each get a Label as
 * graphic, and a mouse click on a label calls the matching show method, which asks Main to load
 * that view. Because clicks are handled on the labels, each top-level entry acts as a direct
 * button with no drop-down. setMain must be called before any label is clicked.
 */
package de.evretra.localsync.view;

import de.evretra.localsync.Main;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.input.MouseEvent;

/**
 * Der Menü-Controller welcher nur die Hauptnavigation innerhlb der 
 * Applikation zur Verfügung stellt.
 *
 */
public class MenuController 
{
    /**
     * Only the bar is injected; the four menus are created and added in initialize.
     */
    @FXML
    private MenuBar mRoot;
    
    private Menu mStart;
    private Menu mSyncSetting;
    private Menu mDataFormatSupplier;
    private Menu mAbout;
    
    private Main main;

    @FXML
    private void initialize() 
    {
        //Mainmenu START
        Label lbOverView = new Label("ÜBERSICHT");        
        // Navigation is triggered by the click on the label, not by the menu, and the handler goes
        // through this controller's showStatusView.
        lbOverView.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) 
            {
                showStatusView();
            }
        });
        this.mStart = new Menu();
        this.mStart.setGraphic(lbOverView);
        
        //Mainmenu SYNC-Setting
        Label lbSyncSetting = new Label("SYNC-EINSTELLUNG");        
        lbSyncSetting.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) 
            {
                showSyncSetting();
            }
        });
        this.mSyncSetting = new Menu();
        this.mSyncSetting.setGraphic(lbSyncSetting);
        
        //Mainmenu Data Format und Supplier
        Label lbDataFormatSupplier = new Label("AUSWAHL DATENFORMATE / HERSTELLER");        
        lbDataFormatSupplier.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) 
            {
                showDataFormatAndSupplier();
            }
        });
        this.mDataFormatSupplier = new Menu();
        this.mDataFormatSupplier.setGraphic(lbDataFormatSupplier);        
        
        //Mainmenu ABOUT
        Label lbAbout = new Label("IMPRESSUM");
        lbAbout.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) 
            {
                showAboutView();
            }
        });
        this.mAbout = new Menu();
        this.mAbout.setGraphic(lbAbout);
        
        // The order of addAll is the left-to-right order of the entries in the bar.
        this.mRoot.getMenus().addAll(this.mStart, this.mSyncSetting, this.mDataFormatSupplier,  this.mAbout);
    }
    
    /**
     * Fordert den Ladevorgang der View für die SyncSettings an.
     * 
     */
    public void showSyncSetting()
    {
        this.main.showSyncSettingsView();
    }
    
    /**
     * Fordert den Ladevorgang der View für die Datenformatauswahl und Herstellerauswahl an.
     * 
     */      
    public void showDataFormatAndSupplier()
    {
        this.main.showDataFormatSupplierView();
    }
    
    /**
     * Fordert den Ladevorgang der Startseite (Status) an.
     * 
     */
    public void showStatusView()
    {
        this.main.showStatusView();
    }
    
    /**
     * Fordert den Ladevorgang der About-Seite an.
     * 
     */    
    public void showAboutView()
    {
        this.main.showAboutView();
    }

    /**
     * Each show method calls main directly, so a click before this call fails with a
     * NullPointerException.
     */
    public void setMain(Main main)
    {
        this.main = main;
    }    
}
