package de.evretra.localsync;

import de.evretra.localsync.data.asp.ConfASP;
import de.evretra.localsync.data.asp.DataFormatASP;
import de.evretra.localsync.data.asp.LoginASP;
import de.evretra.localsync.data.asp.MatrixASP;
import de.evretra.localsync.data.asp.SupplierASP;
import de.evretra.localsync.data.asp.SyncSettingASP;
import de.evretra.localsync.model.webservice.LoginResult;
import de.evretra.localsync.view.DataFormatSupplierController;
import de.evretra.localsync.view.ImpressumController;
import de.evretra.localsync.view.LoginController;
import de.evretra.localsync.view.MenuController;
import de.evretra.localsync.view.StatusController;
import de.evretra.localsync.view.SyncSettingController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.application.Preloader;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Paint;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

/**
 * Diese Klasse überschreibt die FX-Application und wird als Programmeinstieg genutzt.
 * In der Start-Methode wird die Initialisierung durchgeführt, der Login mit den gespeicherten Zugangsdaten versucht
 * und die Konfigurationen der Webservices geladen.
 *
 */
public class Main extends Application {

    private Stage primaryStage;

    private BorderPane rootLayout;
    private ConfASP confASP;
    private LoginASP loginASP;
    private DataFormatASP dataFormatASP;
    private SupplierASP supplierASP;
    private MatrixASP matrixASP;
    private SyncSettingASP syncSettingASP;

    BooleanProperty ready = new SimpleBooleanProperty( false );

    private final static int COREPOOLSIZE = 2;
    /**
     * Two threads, handed out to the views through getExecutors and shut down in stop.
     */
    private ExecutorService executors = Executors.newFixedThreadPool( COREPOOLSIZE );

    private final static Logger log4j = Logger.getLogger( Main.class );


    @Override
    public void start( Stage primaryStage ) {

        this.primaryStage = primaryStage;

        confASP = ConfASP.getInstance();
        loginASP = LoginASP.getInstance();
        dataFormatASP = DataFormatASP.getInstance();
        supplierASP = SupplierASP.getInstance();
        matrixASP = MatrixASP.getInstance();
        syncSettingASP = SyncSettingASP.getInstance();


        this.primaryStage.setTitle( confASP.getProgramTitle() );
        this.primaryStage.getIcons().add( confASP.getFavIcon() );
        // The stage is not shown here; it is shown only once the background task in longStart sets
        // ready to true.
        initRootLayout();
    }

    /**
     * Es wird das ebenfalls das erste mögliche Layout geladen, sobald sich das Programm im Initialisierungsprozess befindet.
     * Da es einige Variablen gibt, die nur über einen Download an den Server zu bekommen sind und wir nicht ewig darauf warten wollen bis das Layout gezeichnet wird,
     * fügen wir einen Listener hinzu, welcher nach getaner Arbeit der longStart-Methode das Layout zeichnet.
     */
    public void initRootLayout() {
        try {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation( Main.class.getResource( "view/RootView.fxml" ) );
            rootLayout = loader.load();

            Scene scene = new Scene( rootLayout );
            scene.getStylesheets().add( getClass().getResource( "application.css" ).toExternalForm() );
            primaryStage.setScene( scene );

            // Runs the logins and downloads on a separate thread so that drawing the layout does
            // not wait for the server.
            longStart();

            ready.addListener( new ChangeListener<Boolean>() {
                @Override
                public void changed( ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1 ) {
                    if ( Boolean.TRUE.equals( t1 ) ) {
                        // The listener runs on the thread that set ready, which is the background
                        // task thread, so showing the stage and building views must be passed to
                        // the FX thread.
                        Platform.runLater( new Runnable() {
                            @Override
                            public void run() {
                                primaryStage.show();
                                LoginResult result = loginASP.getLoginResult();
                                if ( null != result ) {
                                    // Only the exact status code "ok" opens the status view; any
                                    // other code, or no login result at all, leads to the login
                                    // view.
                                    if ( result.getLoginResult().getStatus().getCode().equals( "ok" ) ) {
                                        showStatusView();
                                    } else {
                                        showLoginView();
                                    }
                                } else {
                                    showLoginView();
                                }
                            }
                        } );
                    }
                }
            } );

        } catch ( Exception e ) {
            // If loading fails before longStart is reached, the background task never runs, ready
            // never turns true and the main stage is never shown.
            log4j.error( "Fehler beim Aufbau der Webservices oder der Ansicht(en).", e );
        }
    }

    /**
     * Die Login-View wird geladen.
     */
    public void showLoginView() {
        try {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation( Main.class.getResource( "view/LoginView.fxml" ) );
            AnchorPane loginView = loader.load();

            // Clears the top so the menu bar and logout button of the status view disappear after
            // logout.
            rootLayout.setTop( null );
            rootLayout.setCenter( loginView );

            LoginController controller = loader.getController();
            controller.setMain( this );
            controller.setHostServices( getHostServices() );
        } catch ( Exception e ) {
            log4j.error( "Fehler beim Aufbau der Login-View.", e );
        }
    }

    /**
     * Das MenuBar- und StatusLayout wird geladen.
     */
    public void showStatusView() {
        try {
            //erste view
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation( Main.class.getResource( "view/MenuView.fxml" ) );
            AnchorPane menuView = loader.load();

            MenuController menuContr = loader.getController();
            menuContr.setMain( this );

            //zweite view
            loader = new FXMLLoader();
            loader.setLocation( Main.class.getResource( "view/StatusView.fxml" ) );
            AnchorPane statusView = loader.load();


            //hier die vereinigung der HBox
            HBox hBox = new HBox();
            // The right padding of 15 keeps the logout button away from the window edge.
            hBox.setPadding( new Insets( 0, 15, 0, 0 ) );
            hBox.setStyle( "-fx-background-color: #e6e6e6" );
            Button btnLogout = getLogoutButton();

            HBox.setHgrow( menuView, Priority.ALWAYS );
            HBox.setHgrow( btnLogout, Priority.ALWAYS );

            //hbox zum Menu
            hBox.getChildren().add( menuView );
            hBox.getChildren().add( btnLogout );


            rootLayout.setTop( hBox );
            rootLayout.setCenter( statusView );

            // At this point loader holds the StatusView loader after being reassigned, so this is
            // the controller of the status view and not of the menu.
            StatusController statusController = loader.getController();
            statusController.setMain( this );

        } catch ( Exception e ) {
            log4j.error( "Fehler beim Aufbau der Übersicht-View.", e );
        }
    }


    /**
     * Lädt die Ansicht der Datenformate und Lieferanten.
     */
    public void showDataFormatSupplierView() {
        try {
            // Load view.
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation( Main.class.getResource( "view/DataFormatSupplierView.fxml" ) );
            AnchorPane dataFormatSupplierView = loader.load();

            // Set view into the center of root layout.
            rootLayout.setCenter( dataFormatSupplierView );

            // Give the controller access to the main app.
            DataFormatSupplierController controller = loader.getController();
            controller.setMain( this );
        } catch ( Exception e ) {
            log4j.error( "Fehler beim Aufbau der Matrix-View", e );
        }
    }

    /**
     * Lädt die Ansicht der Sync-Einstellungen.
     */
    public void showSyncSettingsView() {
        try {
            // Load view.
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation( Main.class.getResource( "view/SyncSettingView.fxml" ) );
            AnchorPane syncSettingView = loader.load();

            // Set view into the center of root layout.
            rootLayout.setCenter( syncSettingView );

            // Give the controller access to the main app.
            SyncSettingController controller = loader.getController();
            controller.setMain( this );
        } catch ( Exception e ) {
            log4j.error( "Fehler beim Aufbau der Sync-Setting-View", e );
        }
    }

    /**
     * About-View, öffnet in der Center-ansicht.
     */
    public void showAboutView() {
        try {
            showImpressumView();
        } catch ( Exception e ) {
            log4j.error( "Fehler bei Aufbau der Impressum-View.", e );
        }

    }

    /**
     * Impressum-View, öffnet in der Center-ansicht.
     */
    public void showImpressumView() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation( Main.class.getResource( "view/ImpressumView.fxml" ) );
            AnchorPane aboutView = loader.load();

            rootLayout.setCenter( aboutView );

            ImpressumController controller = loader.getController();
            controller.setMain( this );
        } catch ( Exception e ) {
            log4j.error( "Fehler bei Aufbau der Impressum-View.", e );
        }
    }
    /**
     * Die PrimaryStage wird hier zurück gegeben.
     */
    public Stage getPrimaryStage() {
        return primaryStage;
    }

    /**
     * Rückgabe einer Pool-Verwaltung.
     *
     * @return ExecutorService
     */
    public ExecutorService getExecutors() {
        return executors;
    }

    /**
     * Die Anwendung wird geöffnet.
     *
     * @param args
     */
    public static void main( String[] args ) {
        // The program launches only when the first argument is "start"; with no arguments or any
        // other first argument it exits with status 0.
        if ( args.length != 0 && args[0].equals( "start" ) ) {
            // Must be set before launch so that JavaFX uses the splash screen as preloader.
            System.setProperty( "javafx.preloader", "de.evretra.localsync.SplashScreen" );
            Application.launch( Main.class, args );
        } else {
            System.exit( 0 );
        }
    }

    /**
     * Wird das Programm beendet, schalten wir den Thread-Pool ab und rufen System.exit(0) auf; andernfalls laufen ggf. Prozesse noch weiter.
     *
     * @throws Exception
     */
    @Override
    public void stop() throws Exception {
        if ( executors != null ) {
            // shutdownNow interrupts running pool tasks and does not wait for them.
            executors.shutdownNow();
        }
        // Ends the JVM even if other non-daemon threads are still running.
        System.exit( 0 );
    }


    /**
     * Baut den Abmelden-Button zusammen.
     *
     * @return der Abmelden-Button
     *
     */
    private Button getLogoutButton() {
        Button btnLogout = new Button( "ABMELDEN" );
        btnLogout.setTextFill( Paint.valueOf( "#FFFFFF" ) );
        //User abmelden
        btnLogout.setOnAction( ( ActionEvent event ) -> {
            // After logging out the login view replaces both the top bar and the center.
            loginASP.doLogout();
            showLoginView();
        } );

        return btnLogout;
    }

    /**
     * Nehmen uns einen Task zur Hand.
     * Dieser Task wird in einem eigenen Thread ausgeführt, da er Web-Verbindungen aufbaut.
     * Im folgenden sagen wir dem Task, was er zu tun hat.
     * In diesem Fall ist es der Download aller Modelle, die die anderen Klassen uns zur Verfügung stellen.
     */
    private void longStart() {
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                // Simulating progress..
                int max = 10;
                // Simulated progress: i runs from 1 to 5, so the preloader gets 0.1 up to 0.5 in
                // steps of 0.1, about one second in total.
                for ( int i = 1 ; i <= max - 5 ; i++ ) {
                    Thread.sleep( 200 );
                    notifyPreloader( new Preloader.ProgressNotification( ( ( double ) i ) / max ) );
                }

                // A login is tried only when both stored name and password are non-empty;
                // otherwise every download below is skipped by its isLoggedIn check.
                if ( !confASP.getLoginName().isEmpty() && !confASP.getLoginPW().isEmpty() ) {
                    if ( !loginASP.doLogin( confASP.getLoginName(), confASP.getLoginPW() ) ) {
                        log4j.error( "Der Login ist fehlgeschlagen, der Benutzer ist ungültig." );
                    }
                }
                // The remaining steps report 0.6, 0.7, 0.8, 0.9 and 1.0, whether each step ran,
                // failed or was skipped.
                notifyPreloader( new Preloader.ProgressNotification( ( 6d ) / max ) );
                if ( loginASP.isLoggedIn() ) {
                    if ( !dataFormatASP.downloadAvailableDataFormats( confASP.getLoginName(), confASP.getLoginPW() ) ) {
                        log4j.error( "Das Laden der verfügbaren Datenformate ist fehlgeschlagen." );
                    }
                }
                notifyPreloader( new Preloader.ProgressNotification( ( 7d ) / max ) );
                if ( loginASP.isLoggedIn() ) {
                    if ( !supplierASP.downloadAvailableSupplier( confASP.getLoginName(), confASP.getLoginPW() ) ) {
                        log4j.error( "Das Laden der verfügbaren Lieferanten ist fehlgeschlagen." );
                    }
                }
                notifyPreloader( new Preloader.ProgressNotification( ( 8d ) / max ) );
                if ( loginASP.isLoggedIn() ) {
                    if ( !matrixASP.downloadMatrixConf( confASP.getLoginName(), confASP.getLoginPW() ) ) {
                        log4j.error( "Das Laden der Konfigurationen von der Matrix ist fehlgeschlagen." );
                    }
                }
                notifyPreloader( new Preloader.ProgressNotification( ( 9d ) / max ) );
                if ( loginASP.isLoggedIn() ) {
                    if ( !syncSettingASP.downloadSettings( confASP.getLoginName(), confASP.getLoginPW() ) ) {
                        log4j.error( "Das Laden der Konfigurationen für den Sync ist fehlgeschlagen." );
                    }
                }

                notifyPreloader( new Preloader.ProgressNotification( ( 10d ) / max ) );
                // ready is always set at the end, even after a failed login or failed downloads;
                // those failures are only logged, and the listener then decides which view to
                // show.
                ready.setValue( Boolean.TRUE );
                // Sent as an application notification, so the splash screen receives it in
                // handleApplicationNotification and hides itself.
                notifyPreloader( new Preloader.StateChangeNotification( Preloader.StateChangeNotification.Type.BEFORE_START ) );

                return null;
            }
        };
        // A plain thread, not the executors pool, runs this task.
        new Thread( task ).start();
    }


}
