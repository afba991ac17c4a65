/*
 * Shows a small undecorated dialog with a text and a progress indicator, centered over an owner
 * stage, while a caller-supplied function runs on a background thread. When that task succeeds or
 * fails, the handler closes the dialog on the JavaFX thread, stores the int result and adds it to
 * an observable list. Listeners registered through addTaskEndNotification react to that addition.
 * Consumers should therefore be registered before exec starts the task. exec builds the dialog,
 * starts a placeholder animation task, and then starts the worker.
 */
package de.evretra.localsync.util;

import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class WorkIndicatorDialog<P> {
    private Task animationWorker;
    private Task<Integer> taskWorker;

    private final ProgressIndicator progressIndicator = new ProgressIndicator(ProgressIndicator.INDETERMINATE_PROGRESS);
    private final Stage dialog = new Stage(StageStyle.UNDECORATED);
    private final Label label = new Label();
    private final Group root = new Group();
    private final Scene scene = new Scene(root, 330, 120, Color.WHITE);
    private final BorderPane mainPane = new BorderPane();
    private final VBox vbox = new VBox();
    private Stage primaryStage;
    
    /**
     * Serves only as a signal: the task handler adds the result here, and each registered listener
     * clears the list and hands resultValue to its consumer.
     */
    public ObservableList<Integer> resultNotificationList = FXCollections.observableArrayList();
    
    /**
     * Set in the task handler before the list addition, so consumers read the finished result.
     */
    public Integer resultValue;

    /*
     * windowOwner: the owning stage; the dialog is centered over it
     *
     * labelText: a text to display to the user
     */
    public WorkIndicatorDialog(Stage windowOwner, String labelText) {
        dialog.initOwner(windowOwner);
        dialog.setResizable(false);
        label.setText(labelText);
        this.primaryStage = windowOwner;
    }
    
    public void addTaskEndNotification (Consumer<Integer> c) {
    	// Clearing inside the listener keeps the list empty between runs; the consumer receives
    	// the field, not the list element.
    	resultNotificationList.addListener((ListChangeListener<Integer>) n -> {
    		resultNotificationList.clear();
    		
    		c.accept(resultValue);
    	});
    }

    /*
     * parameter: the parameter to be passed to the function "func" below
     *
     * func: a function P -> int, run on a worker thread; its result is
     * stored in resultValue and passed to the task end notifications.
     */
    public void exec(P parameter, ToIntFunction func) {
        setupDialog();
        setupAnimationThread();
        setupWorkerThread(parameter, func);
    }

    private void setupDialog() {
        root.getChildren().add(mainPane);
        vbox.setSpacing(5.0);
        vbox.setAlignment(Pos.CENTER);
        vbox.setMinSize(330.0, 120.0);
        vbox.getChildren().addAll(label, progressIndicator);
        mainPane.setTop(vbox);
        dialog.setScene(scene);

        dialog.setOnHiding(event -> {
        });

        dialog.setOnShowing(event -> dialog.hide());
        
        // The centre point is taken from the owner's bounds at setup time; once the dialog is
        // shown and its size is known, it is offset by half its width and height to sit on that
        // point.
        double centerXPosition = this.primaryStage.getX() + this.primaryStage.getWidth()/2d;
		double centerYPosition = this.primaryStage.getY() + this.primaryStage.getHeight()/2d;
		
		dialog.setOnShown(event -> {
			dialog.setX(centerXPosition - dialog.getWidth()/2d);
			dialog.setY(centerYPosition - dialog.getHeight()/2d);
			
			dialog.show();
		});
		
		dialog.show();
    }

    private void setupAnimationThread() {
        animationWorker = new Task() {
            @Override
            protected Object call() throws Exception {
                return true;
            }
        };
        // The indicator is bound to the placeholder task's progress; that task sets no progress,
        // so it never drives the indicator.
        progressIndicator.setProgress(0);
        progressIndicator.progressProperty().unbind();
        progressIndicator.progressProperty().bind(animationWorker.progressProperty());
        animationWorker.messageProperty().addListener((observable, oldValue, newValue) -> { });

        new Thread(animationWorker).start();
    }

    /**
     * The function runs off the JavaFX thread, so it must not touch scene nodes directly.
     */
    private void setupWorkerThread (P parameter, ToIntFunction <P> func) {
        taskWorker = new Task<Integer>() {
            public Integer call() {
                return func.applyAsInt(parameter);
            }
        };

        // Runs on the JavaFX thread for both success and failure. On failure, get() throws and the
        // exception is rethrown unchecked, so no result is added to the notification list.
        EventHandler<WorkerStateEvent> eh = event -> {
            animationWorker.cancel(true);
            progressIndicator.progressProperty().unbind();
            dialog.close();
            
            try {
            	resultValue = taskWorker.get();
            	
            	resultNotificationList.add (resultValue);
            } catch (Exception e) {
            	throw new RuntimeException(e);
            }
        };

        // Using the same handler for failure makes sure the dialog closes whatever the outcome.
        taskWorker.setOnSucceeded(eh);
        taskWorker.setOnFailed(eh);
        
        new Thread(taskWorker).start();
    }
    
    public Integer getResultValue () {
    	return resultValue;
    }
}
