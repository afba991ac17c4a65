/*
 * Lists the files to fetch for the current matrix and runs one DownloadTask per entry, with a
 * progress bar and cancel and restart buttons in each row. initialize downloads the matrix, gets
 * the sync directory from SyncSettingASP and sets up the columns. If no sync is marked running, it
 * builds the download list and marks a sync as running; otherwise the list stays empty. setMain
 * then starts a task for every entry on Main's executor. Row cells only bind to those tasks, so
 * tasks exist only when setMain ran with a non-empty sync directory. A cancelled row's restart
 * button replaces its task with a new one.
 */
package de.evretra.localsync.view;

import de.evretra.localsync.Main;
import de.evretra.localsync.data.asp.ConfASP;
import de.evretra.localsync.data.asp.MatrixASP;
import de.evretra.localsync.data.asp.ScheduledServiceASP;
import de.evretra.localsync.data.asp.SyncSettingASP;
import de.evretra.localsync.model.DownloadListEntry;
import de.evretra.localsync.model.webservice.MatrixResponse;
import de.evretra.localsync.task.DownloadTask;
import de.evretra.localsync.util.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Paint;

/**
 * Controller for the download list. setMain starts one DownloadTask per entry; a row's progress
 * cell only shows that task.
 */
public class DownloadListController {

	@FXML private ImageView ivLogo;
	@FXML private TableView<DownloadListEntry> tbDownloadList;
	@FXML private TableColumn<DownloadListEntry, String> tcSupplierName;
	@FXML private TableColumn<DownloadListEntry, String> tcDataFormat;
	@FXML private TableColumn<DownloadListEntry, String> tcFileName;
	@FXML private TableColumn<DownloadListEntry, HBox> tcProgress;
	@FXML private Label lbVersion;
	
	
	private ConfASP confASP;
	private MatrixASP matrixASP;	
	private SyncSettingASP syncSettingASP;
	private MatrixResponse matrixResponce;	
	private ScheduledServiceASP ssASP;
	private ObservableList<DownloadListEntry> downloadList = FXCollections.observableArrayList();
	private String syncDir;
	private Main main;
	private Utils utils;
	
	@FXML 
	public void initialize() {
		confASP = ConfASP.getInstance();
		matrixASP = MatrixASP.getInstance();
		syncSettingASP = SyncSettingASP.getInstance();
		ssASP = ScheduledServiceASP.getInstance();
		utils = new Utils();
		
		ivLogo.setImage(confASP.getLogo());
		lbVersion.setText(confASP.getVersion());
		tbDownloadList.setPlaceholder(new Label("Kein Download verfügbar"));
		
		matrixASP.downloadMatrixConf(confASP.getLoginName(), confASP.getLoginPW());
		matrixResponce = matrixASP.getMatrixResponce();	
		syncDir = syncSettingASP.createSyncDir();
		
		// TC - SUPPLIER
		tcSupplierName.setCellValueFactory(
        		cellData -> cellData.getValue().getSupplier().getName());
		// TC - DATA FORMAT
		tcDataFormat.setCellValueFactory(
				cellData -> cellData.getValue().getDataFormat().getNameProperty());
		// TC - FILENAME
		tcFileName.setCellValueFactory(
				cellData -> cellData.getValue().getFileName());
		// TC - PRGRESS
		tcProgress.setCellValueFactory(
	        	    cellData -> {
	        	    	// The bar starts indeterminate. Rows without a sync directory never bind
	        	    	// it, so it stays that way.
	        	    	final ProgressBar pb = new ProgressBar(ProgressBar.INDETERMINATE_PROGRESS);
	        	    	final Label lb = new Label();
	        	    	final Button btn = new Button("ABBRECHEN");
	        	    	btn.setMinWidth(100);
	        	    	btn.setTextFill(Paint.valueOf("#FFFFFF"));	        	    	
	        	    	final Button btnNew = new Button("NEU");
	        	    	btnNew.setMinWidth(100);
	        	    	btnNew.setTextFill(Paint.valueOf("#FFFFFF"));
	        	    	btnNew.setVisible(false);
	        	    	pb.prefWidthProperty().bind(tcProgress.widthProperty());
	        	    	// Without a sync directory no task was started, so the cell skips all task
	        	    	// wiring and shows an indeterminate bar with the cancel button.
	        	    	if(!(syncDir == null) && !(syncDir.length() <= 0)) {
	        	    		// The row's task was created and started in setMain; a cell built again
	        	    		// (scrolled back into view) only binds to it. The listener comes first, so
	        	    		// binding to a task that has already finished shows its state at once.
	        	    		btn.setVisible(!cellData.getValue().getDownloadTask().isCancelled());
	        	    		btnNew.setVisible(cellData.getValue().getDownloadTask().isCancelled());
			        	    	// The total size is formatted once per cell and reused by every
			        	    	// progress update below.
			        	    	final String fileSizeString = utils.getByteAs(cellData.getValue().getDataFormat().getSize(), "MB", 2);
			        	    	pb.progressProperty().addListener(new ChangeListener<Number>() {
					    		    @Override
					    		    public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) {		    		        
					    		        // Progress is a fraction of the format's size, rounded
					    		        // half-up to whole bytes. For example, a 10,000,000-byte
					    		        // file at 0.25 gives 2,500,000 bytes, which is then
					    		        // formatted as MB with two places.
					    		        final BigDecimal downloadedBytes = (new BigDecimal(cellData.getValue().getDataFormat().getSize()).multiply(new BigDecimal(newValue.doubleValue())).setScale(0, RoundingMode.HALF_UP));
					    		        final String downloadedString = utils.getByteAs(downloadedBytes.longValue(), "MB", 2);
					    		        lb.setText(downloadedString + " von " + fileSizeString);
					    		        // Only a progress of exactly 1.0 hides the cancel button;
					    		        // any lower value leaves it as it is.
					    		        if (newValue.doubleValue() == 1.0) {
					    		        	btn.setVisible(false);
					    		        }
					    		    }
					    		});
			        	    	pb.progressProperty().bind(
			        	    			cellData.getValue().getDownloadTask().progressProperty());
					        	btn.setOnAction(event -> {
					        		// The task is cancelled unless it has already ended, also
					        		// while it still waits in the executor's queue.
					        		if (!cellData.getValue().getDownloadTask().isDone()) {					            
					            		cellData.getValue().getDownloadTask().cancel(true);					            	
					            	}
					        		btn.setVisible(false);
					        		btnNew.setVisible(true);
							    });
					        	
					        	btnNew.setOnAction(event -> {
					            	// Only a cancelled task is replaced. Otherwise the click just
					            	// swaps the two buttons back.
					            	if (cellData.getValue().getDownloadTask().isCancelled()) {
					            		startDownloadTask(cellData.getValue());
					            		// The bar is rebound because its old binding still points
					            		// at the cancelled task.
					            		pb.progressProperty().bind(
							        	    			cellData.getValue().getDownloadTask().progressProperty());
					                	matrixASP.setMaxDownloads(1);
					            	}
					            	btn.setVisible(true);
					            	btnNew.setVisible(false);
							    });
		        	    	}
	        	    	// The label is stacked over the bar, so the byte text shows on top of the
	        	    	// progress.
	        	    	StackPane pane = new StackPane();
	        	    	pane.getChildren().add(pb);
	        	    	pane.getChildren().add(lb);	        	    	
	        	    	HBox hbox = new HBox();
	        	    	hbox.getChildren().add(pane);
	        	    	hbox.getChildren().add(btn);
	        	    	hbox.getChildren().add(btnNew);
	        	    	return new SimpleObjectProperty<HBox>(hbox);
	        	    });
		
		// When a sync is already marked running, downloadList stays the empty list it was created
		// with. The table then shows the placeholder, and setMain starts nothing.
		if(!ssASP.isSyncRunning()) {		
			ssASP.setSyncRunning(true);
			downloadList = matrixASP.createDownloadList();
			
			// An empty list, or no sync directory to load into, resets the counter and the running
			// flag, so the next open can try again.
			if (downloadList.size() == 0 || syncDir == null || syncDir.length() <= 0) {
				// With an empty list this passes zero. With entries but no sync directory it
				// passes minus their count, for example -3 for three entries.
				matrixASP.setMaxDownloads(-downloadList.size());
				ssASP.setSyncRunning(false);
			}
		}
		
		tbDownloadList.setItems(downloadList);		
	}

	public void setMain(Main main) {
		this.main = main;
		// Every entry gets exactly one task, started here whether or not its row is ever shown.
		if(!(syncDir == null) && !(syncDir.length() <= 0)) {
			for (DownloadListEntry entry : downloadList) {
				startDownloadTask(entry);
			}
		}
	}

	/** Creates the entry's DownloadTask and starts it on Main's executor. */
	private void startDownloadTask(DownloadListEntry entry) {
		// Each call makes a new task over the matrix read in initialize and replaces any earlier
		// task on the entry. A cancelled JavaFX Task cannot run again, which is why a restart also
		// comes through here.
		entry.setDownloadTask(new DownloadTask(entry.getSupplier(), entry.getDataFormat(), syncDir, matrixResponce));
		System.out.println("RUNNING TASK: " + entry.getDataFormat().getNameProperty().getValue());
		// main must already be set, because the executor comes from it.
		main.getExecutors().execute(entry.getDownloadTask());
	}
}
