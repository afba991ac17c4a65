/*
 * Drives the login screen: Enter on either field or on the login button calls login, which clears
 * earlier error marks, rejects empty name or password with red borders and popups beside the
 * fields, and otherwise runs loginAndLoadData under a WorkIndicatorDialog. loginAndLoadData signs
 * in through LoginASP, keeps the credentials either through saveLoginData or in ConfASP, then
 * downloads data formats, suppliers, matrix and sync settings with the name and password read from
 * ConfASP. The task result, 0 or -1, decides between the status view and an error alert. setMain
 * must be called before login, and setHostServices before either external link is opened.
 */
package de.evretra.localsync.view;

import de.evretra.localsync.Main;
import de.evretra.localsync.data.asp.ConfASP;
import de.evretra.localsync.data.asp.DataFormatASP;
import de.evretra.localsync.data.asp.LoginASP;
import de.evretra.localsync.data.asp.MatrixASP;
import de.evretra.localsync.data.asp.SupplierASP;
import de.evretra.localsync.data.asp.SyncSettingASP;
import de.evretra.localsync.model.webservice.LoginResult;
import de.evretra.localsync.util.WorkIndicatorDialog;

import javafx.application.HostServices;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Popup;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

/**
 * Der Controller der Login-Seite.
 * Führt die Anmeldung durch und speichert ggf. die Anmeldedaten.
 * 
 */
public class LoginController
{
    /**
     * Addresses handed to the platform browser by openLinkPWForgot and openLinkRegistration
     * through the host services.
     */
    private final String LINK_PW_FORGOT     = "https://www.association.example/nc/intern/passwort-vergessen/";
    private final String LINK_REGISTRATION  = "https://www.association.example/";
    
    /**
     * The controls are set by the FXML loader before initialize runs, so none of them can be used
     * in a constructor.
     */
    @FXML
    private Button btnLogin;
    @FXML
    private TextField txtLoginName;
    @FXML 
    private PasswordField txtLoginPW;     
    @FXML 
    private Hyperlink linkPWForgot;
    @FXML 
    private Hyperlink linkRegister;
    @FXML
    private Hyperlink linkImpressum;
    /**
     * When checked, a successful login stores the credentials through saveLoginData; otherwise
     * they are only put into ConfASP.
     */
    @FXML
    private CheckBox cbSaveLoginData;
    
    @FXML
    private ImageView ivStartImage;
    
    /**
     * Set through setMain; the primary stage taken from it owns the popups, the work dialog and
     * the alert, and it also switches the views.
     */
    private Main main;
    /**
     * Set through setHostServices; both external link handlers use it without a null check, so it
     * must be set before they fire.
     */
    private HostServices hostServices;
    
    private LoginASP loginASP;
    private ConfASP confASP;    
    private DataFormatASP dataFormatASP;    
    private SupplierASP supplierASP;
   

    /**
     * Popups from the last failed validation, kept so login can hide them and changePopupPosition
     * can move them; they stay null until a field is first found empty.
     */
    private Popup errorPopupLoginName;
    private Popup errorPopupLoginPW;
    
    /**
     * The running work indicator; a new one is created for each valid attempt and reset to null
     * once its end notification has run.
     */
    private WorkIndicatorDialog wd = null;
    
    private static final Logger log4j = Logger.getLogger(LoginController.class);
    
    /**
     * Called by the FXML loader after injection; it fetches the singleton data services, shows the
     * start image from ConfASP, and binds Enter on the name field, the password field and the
     * focused login button to login.
     */
    @FXML
    private void initialize()
    {
        loginASP        = LoginASP.getInstance();
        confASP         = ConfASP.getInstance();
        dataFormatASP   = DataFormatASP.getInstance();
        supplierASP     = SupplierASP.getInstance();        
        
        this.ivStartImage.setImage(confASP.getStartImage());        
        
        txtLoginPW.setOnKeyPressed((keyEvent) -> {
            if(keyEvent.getCode() == KeyCode.ENTER)
            {
                login();
            }
        });
        
        txtLoginName.setOnKeyPressed((keyEvent) -> {
            if(keyEvent.getCode() == KeyCode.ENTER)
            {
                login();
            }
        });
        
        btnLogin.setOnKeyPressed((keyEvent) -> {
            if(keyEvent.getCode() == KeyCode.ENTER)
            {
                login();
            }
        });
    }    
    
    private HostServices getHostServices() 
    {
        return this.hostServices;
    }    

    /**
     * Führt eine Validierung der eigegebenen Benutzerdaten durch.
     *  
     * @return true für gültige Eingaben ansonsten false 
     */
    private boolean validLogin()
    {
        // Both fields are checked independently, so an empty name and an empty password each get
        // their own border and popup in one pass; null text counts as empty.
        boolean success = true;
        
        if(txtLoginName.getText() == null || txtLoginName.getText().isEmpty())
        {
            txtLoginName.setStyle("-fx-border-width: 1; -fx-border-color: #FF0000;");
            
            Label label = new Label();
            label.setText("Bitte geben Sie den Benutzernamen an!");
            label.setStyle("-fx-text-fill: #FF0000");
            
            errorPopupLoginName = new Popup();
            errorPopupLoginName.getContent().add(label);
            
            // The popup sits 5 pixels right of the field's right edge and 5 pixels below its top,
            // converted to screen coordinates because Popup.show takes screen positions; a field
            // whose local bounds run from x=0 to x=200 starting at y=0 gets its popup at local
            // point (205, 5).
            Bounds userTextFieldBounds = txtLoginName.getBoundsInLocal();                
            Point2D popupLocation = txtLoginName.localToScreen(userTextFieldBounds.getMaxX() + 5, userTextFieldBounds.getMinY() + 5);
            errorPopupLoginName.show(txtLoginName, popupLocation.getX(), popupLocation.getY());            
            
            // A Popup keeps its screen position, so listeners are registered that move it along
            // when the window is moved or resized.
            this.changeValidationErrorPosition();
            
            success = false;
        }

        if(txtLoginPW.getText() == null || txtLoginPW.getText().isEmpty())
        {
            txtLoginPW.setStyle("-fx-border-width: 1; -fx-border-color: #FF0000;");
            
            Label label = new Label();
            
            label.setText("Bitte geben Sie das Passwort an!");
            label.setStyle("-fx-text-fill: #FF0000");
            
            errorPopupLoginPW = new Popup();
            errorPopupLoginPW.getContent().add(label);

            Bounds userTextFieldBounds = txtLoginPW.getBoundsInLocal();                
            Point2D popupLocation = txtLoginPW.localToScreen(userTextFieldBounds.getMaxX() + 5, userTextFieldBounds.getMinY() + 5);
            errorPopupLoginPW.show(txtLoginPW, popupLocation.getX(), popupLocation.getY());
            
            this.changeValidationErrorPosition();
            
            success = false;
        }
        
        return success;
    }
    
    
    
    /**
     * Subscribes changePopupPosition to the scene's width and height and to the stage's x and y,
     * so each resize or move of the primary stage re-anchors any visible popup; main must be set.
     */
    private void changeValidationErrorPosition()
    {
        main.getPrimaryStage().getScene().widthProperty().addListener(new ChangeListener<Number>() 
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) 
            {
                changePopupPosition();
            }
        });

        main.getPrimaryStage().getScene().heightProperty().addListener(new ChangeListener<Number>() 
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) 
            {
               changePopupPosition();
            }
        });
        
        // Moving the window leaves the scene size unchanged, so the stage position is watched
        // separately.
        main.getPrimaryStage().xProperty().addListener(new ChangeListener<Number>() 
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) 
            {
               changePopupPosition();
            }
        });
        
        main.getPrimaryStage().yProperty().addListener(new ChangeListener<Number>() 
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) 
            {
               changePopupPosition();
            }
        }); 
    }
    
    
    /**
     * Recomputes both anchors with the same 5-pixel offset as validLogin and applies each one only
     * to a popup that exists and is still showing.
     */
    private void changePopupPosition()
    {
        Bounds userTextFieldBounds = txtLoginName.getBoundsInLocal();                
        Point2D popupLocation = txtLoginName.localToScreen(userTextFieldBounds.getMaxX() + 5, userTextFieldBounds.getMinY() + 5);
        
        if(errorPopupLoginName != null && errorPopupLoginName.isShowing())
        {
            errorPopupLoginName.setAnchorX(popupLocation.getX());
            errorPopupLoginName.setAnchorY(popupLocation.getY());
        }
        
        userTextFieldBounds = txtLoginPW.getBoundsInLocal();                
        popupLocation = txtLoginPW.localToScreen(userTextFieldBounds.getMaxX() + 5, userTextFieldBounds.getMinY() + 5);
        
        if(errorPopupLoginPW != null && errorPopupLoginPW.isShowing())
        {        
            errorPopupLoginPW.setAnchorX(popupLocation.getX());
            errorPopupLoginPW.setAnchorY(popupLocation.getY());
        }        
    }
    
    /**
     * Führt den Login auf dem WEBSERVICE durch.
     *  
     * @return true bei einem erfolgreichen Login ansonsten false
     */
    private boolean doLogin()
    {
        // Only a boolean comes back here; the details of a failure are fetched later through
        // loginASP.getLoginResult when the alert is built.
        return this.loginASP.doLogin(txtLoginName.getText(), txtLoginPW.getText());
    }
    
    /**
     * Speichert die eingegebenen Benutzerdaten.
     *  
     * @return true im Falle eines Erfolgs ansonsten false
     */
    private boolean saveLoginData()
    {
        return this.loginASP.saveLoginData(txtLoginName.getText(), txtLoginPW.getText());
    }
    
    /**
     * Disables the form, clears the red markers and popups from the previous attempt, and
     * validates again. On valid input it runs loginAndLoadData under the work indicator. A result of 0 means
     * success and -1 means failure. On success the form stays disabled, because the status view
     * replaces it.
     */
    public void login()
    {
        // The form stays disabled while validation and the work indicator run, so Enter or a click
        // cannot start a second attempt.
        this.disableLogin(true);
        
        // Marks from the previous attempt are cleared first, so only the current validation result
        // is shown.
        txtLoginName.setStyle("");
        if(errorPopupLoginName != null && errorPopupLoginName.isShowing())
        {
            errorPopupLoginName.hide();
        }
        
        txtLoginPW.setStyle("");
        if(errorPopupLoginPW != null && errorPopupLoginPW.isShowing())
        {
            errorPopupLoginPW.hide();
        }
        
        if(this.validLogin())
        {
            // The end notification receives the value returned by the task lambda passed to exec
            // below.
            this.wd = new WorkIndicatorDialog(main.getPrimaryStage(), "Login wird durchgeführt ...");
            wd.addTaskEndNotification((result) -> {
                // The task returns only 0 or -1, so any value other than -1 is handled as success.
                if(((Integer)result).intValue() == -1)
                {
                    // The form is enabled again before the alert, so the input can be corrected
                    // once the alert is closed.
                    this.disableLogin(false);
                    LoginResult r = this.loginASP.getLoginResult();

                    Alert alertError = new Alert(Alert.AlertType.ERROR, "", new ButtonType[]{ButtonType.OK});
                    alertError.initStyle(StageStyle.UNDECORATED);
                    alertError.initOwner(main.getPrimaryStage());
                    
                    // Without a LoginResult a generic message is shown; the status code
                    // loginPasswordError gets a fixed hint to check the credentials, and any other
                    // code shows the message sent by the service.
                    if(r != null)
                    {
                        if(r.getLoginResult().getStatus().getCode().equals("loginPasswordError"))
                        {
                            alertError.setHeaderText("Der Login konnte nicht durchgeführt werden.\nBitte überprüfen Sie Ihre Anmeldedaten.");
                        }
                        else
                        {
                            alertError.setHeaderText(r.getLoginResult().getStatus().getMessage());    
                        }
                    }
                    else
                    {
                        alertError.setHeaderText("Der Login konnte nicht durchgeführt werden.");
                    }
                    
                    alertError.showAndWait();
                    
                    // Only an OK result marks both fields red; any other result just closes the
                    // alert.
                    if(alertError.getResult() == ButtonType.OK)
                    {
                        //Fehler kennzeichnen
                        txtLoginName.setStyle("-fx-border-width: 1; -fx-border-color: #FF0000;");
                        txtLoginPW.setStyle("-fx-border-width: 1; -fx-border-color: #FF0000;");
                        
                        alertError.close();
                    }
                    else
                    {
                        alertError.close();
                    }
                }
                else
                {
                    this.main.showStatusView();
                }
                
                // Cleared so the next attempt creates a fresh dialog.
                wd = null;                
            });
            
            // The string argument reaches the task as inputParam, which the task does not read.
            wd.exec("123", (inputParam) ->{
                // true from loginAndLoadData becomes 0 and false becomes -1 for the end
                // notification above.
                Boolean success = loginAndLoadData();
                
                if(success)
                {
                    return new Integer(0);
                }
                else
                {
                    return new Integer(-1);
                }
            });
        }
        else
        {
            // Invalid input never reaches the service; the form is enabled again so the marked
            // fields can be corrected.
            this.disableLogin(false);
        }
    }
    
    
    /**
     * Returns true as soon as the login itself succeeds; failures while saving the credentials or
     * downloading the follow-up data are only logged and do not change the result. Returns false
     * only when doLogin fails, and then nothing is saved or downloaded.
     */
    public boolean loginAndLoadData()
    {
        if(doLogin())
        {
            if(this.cbSaveLoginData.isSelected())
            {
                if(!this.saveLoginData())
                {
                    log4j.error("Die Login-Daten konnten nicht gespeichert werden.");
                }
            }
            else
            {
                // Even without saving, the credentials go into ConfASP, because the downloads
                // below read them from there.
                this.confASP.setLoginName(this.txtLoginName.getText());
                this.confASP.setLoginPW(this.txtLoginPW.getText());
            }
            
            //Informationen, welche im Hintergrund geholt werden sollen ....
            if(!this.dataFormatASP.downloadAvailableDataFormats(confASP.getLoginName(), confASP.getLoginPW()))
            {
                log4j.error("Fehler beim Laden der verfügbaren Datenformate.");
            }
            
            // Each download is attempted even when the one before it failed, so one missing data
            // set does not block the others.
            if(!supplierASP.downloadAvailableSupplier(confASP.getLoginName(), confASP.getLoginPW()))
            {
                log4j.error("Fehler beim Laden der verfügbaren Lieferanten.");
            }
            
            if(!MatrixASP.getInstance().downloadMatrixConf(confASP.getLoginName(), confASP.getLoginPW()))
            {
                log4j.error("Fehler beim Laden der Konfiguration der Matrix.");
            }
            
            if(!SyncSettingASP.getInstance().downloadSettings(confASP.getLoginName(), confASP.getLoginPW()))
            {
                log4j.error("Fehler beim Laden der Konfigurationen für den Sync.");
            }
            
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Hyperlink Event.
     */
    public void openLinkPWForgot()
    {
        // showDocument passes the address to the platform browser; hostServices must already be
        // set.
        this.getHostServices().showDocument(LINK_PW_FORGOT);
    }
    
    /**
     * Hyperlink Event.
     */
    public void openLinkRegistration()
    {
        this.getHostServices().showDocument(LINK_REGISTRATION);
    }
    
    /**
     * Hyperlink Event.
     */    
    public void openLinkImpressum()
    {
        // Unlike the other two links, the imprint opens inside the application through Main, so
        // main must be set.
        this.main.showImpressumView();
    }
    
    /**
     * Needed before the form is used: login, the validation popups and the imprint link all go
     * through main.
     */
    public void setMain(Main main)
    {
        this.main = main;
    }
           
    public void setHostServices(HostServices hostServices)
    {
        this.hostServices = hostServices;
    }

    /**
     * Toggles every input and link of the form together; the start image is left unchanged.
     */
    private void disableLogin(boolean disable)
    {
        this.txtLoginName.setDisable(disable);
        this.txtLoginPW.setDisable(disable);
        
        this.cbSaveLoginData.setDisable(disable);
                
        this.btnLogin.setDisable(disable);
        
        this.linkPWForgot.setDisable(disable);
        this.linkRegister.setDisable(disable);
        this.linkImpressum.setDisable(disable);
    }

}
