/*
 * Shows a borderless splash window with a progress bar while the application starts. Launcher
 * progress fills the first half of the bar; once such progress has been seen, progress sent by the
 * application fills the second half. A BEFORE_START notification from the application hides the
 * window.
 */
package de.evretra.localsync;

import de.evretra.localsync.data.asp.ConfASP;
import de.evretra.localsync.view.SplashScreenController;

import javafx.application.Platform;
import javafx.application.Preloader;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SplashScreen extends Preloader {

    private Stage primaryStage;
    private AnchorPane rootLayout;
    private Scene scene;
    private ProgressBar loadingBar;
    boolean noLoadingProgress = true;
    private ConfASP confASP;

    @Override
    public void init() throws Exception {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation( getClass().getResource( "view/SplashScreenView.fxml" ) );
        rootLayout = loader.load();
        SplashScreenController controller = loader.getController();
        loadingBar = controller.getLoadBar();

        // The scene and the ConfASP instance are built on the FX thread, because init is not
        // called on it; start later uses both.
        Platform.runLater( new Runnable() {
            @Override
            public void run() {
                scene = new Scene( rootLayout );
                confASP = ConfASP.getInstance();
            }
        } );
    }

    @Override
    public void handleProgressNotification( ProgressNotification pn ) {

        //Eine Meldung von 1.0 ohne vorherigen Ladefortschritt wird ignoriert.
        if ( pn.getProgress() != 1.0 || !noLoadingProgress ) {
            // Launcher progress covers only the first half, e.g. 0.4 shows as 0.2.
            loadingBar.setProgress( pn.getProgress() / 2 );
            if ( pn.getProgress() > 0 ) {
                // This flag switches the application's progress to the second half of the bar.
                noLoadingProgress = false;
            }
        }
    }

    @Override
    public void start( Stage primaryStage ) throws Exception {
        this.primaryStage = primaryStage;
        //Entfernt den Rahmen des Splash-Screens
        this.primaryStage.initStyle( StageStyle.UNDECORATED );
        this.primaryStage.setScene( scene );
        this.primaryStage.show();
        this.primaryStage.getIcons().add( confASP.getFavIcon() );
    }

    @Override
    public void handleApplicationNotification( PreloaderNotification pn ) {
        if ( pn instanceof ProgressNotification ) {
            double v = ( ( ProgressNotification ) pn ).getProgress(); //0-1
            if ( !noLoadingProgress ) {
                // Example: application progress 0.6 shows as 0.5 + 0.3 = 0.8; without earlier
                // launcher progress the raw value is shown.
                v = 0.5 + v / 2;
            }

            loadingBar.setProgress( v );
        } else if ( pn instanceof StateChangeNotification ) {

            StateChangeNotification scn = ( StateChangeNotification ) pn;

            if ( scn.getType() == StateChangeNotification.Type.BEFORE_START ) {
                // BEFORE_START is sent right after the startup downloads finish, so the splash
                // closes just before the main window appears.
                primaryStage.hide();
            }
        }
    }
}
