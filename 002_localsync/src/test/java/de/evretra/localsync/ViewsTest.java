/*
 * Loads every FXML view on the FX thread and gives it a Scene with application.css. It checks that
 * the controller class is the view name plus "Controller" and that every @FXML field the
 * controller declares was injected.
 */
package de.evretra.localsync;

import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

import org.testng.Assert;
import org.testng.annotations.Test;

/** Jede Ansicht lässt sich mit ihrem Controller laden, und jedes @FXML-Feld findet sein Element. */
public class ViewsTest extends PortalTestBase {

	@Test
	public void everyViewLoadsWithAllItsControls() throws Exception {
		// ein Kunde ohne offene Downloads, damit die Download-Liste nichts startet
		Assert.assertTrue(login("schmidt@example.de", "passwort"));
		for (String view : new String[] { "Root", "SplashScreen", "Login", "Menu", "Status", "DownloadList",
				"SyncSetting", "DataFormatSupplier", "Impressum" }) {
			CompletableFuture<Object> loaded = new CompletableFuture<>();
			// FXML loading and Scene creation must run on the FX application thread; the future
			// carries the controller, or the error, back.
			Platform.runLater(() -> {
				try {
					FXMLLoader loader = new FXMLLoader(Main.class.getResource("view/" + view + "View.fxml"));
					Parent root = loader.load();
					new Scene(root).getStylesheets().add(Main.class.getResource("application.css").toExternalForm());
					loaded.complete(loader.getController());
				} catch (Throwable e) {
					loaded.completeExceptionally(e);
				}
			});
			Object controller = loaded.get();
			Assert.assertEquals(controller.getClass().getSimpleName(), view + "Controller");
			// getDeclaredFields covers only fields of the controller class itself, not inherited
			// ones.
			for (Field field : controller.getClass().getDeclaredFields()) {
				if (field.isAnnotationPresent(FXML.class)) {
					field.setAccessible(true);
					// The message names the view and the field, so a failure shows which fx:id is
					// missing.
					Assert.assertNotNull(field.get(controller), view + ": " + field.getName());
				}
			}
		}
	}
}
