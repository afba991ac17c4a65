/*
 * Covers the supplier-by-format matrix in two ways. The first test edits a copy of the matrix
 * response with changeMatrixConf, uploads it, and downloads it again to see that the portal kept
 * the change. The second test changes the portal's stored matrix behind the app's back after
 * login. It then opens DataFormatSupplierView on the FX thread and expects the view to show the
 * portal's state, not the state cached at login. The second test needs the JavaFX toolkit that
 * PortalTestBase starts.
 */
package de.evretra.localsync;

import de.evretra.localsync.data.asp.MatrixASP;
import de.evretra.localsync.data.asp.SupplierASP;
import de.evretra.localsync.model.DataFormat;
import de.evretra.localsync.model.Supplier;
import de.evretra.localsync.model.webservice.MatrixResponse;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.fasterxml.jackson.databind.ObjectMapper;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import org.testng.Assert;
import org.testng.annotations.Test;

/** Job 8: die Auswahl der Datenformate je Hersteller wird hochgeladen und vom Portal behalten. */
public class MatrixTest extends PortalTestBase {

	@Test
	public void changedMatrixIsUploadedAndKept() {
		Assert.assertTrue(login(USER, PW));
		MatrixASP matrixASP = MatrixASP.getInstance();
		Supplier acme = SupplierASP.getInstance().getSupplierById("1");
		Supplier volta = SupplierASP.getInstance().getSupplierById("3");
		// Only the name carries a real value here; the other constructor arguments are zero, empty
		// or false.
		DataFormat datanorm = new DataFormat("Datanorm", 0, 0, 0, "", false);
		DataFormat eldanorm = new DataFormat("ELDANORM", 0, 0, 0, "", false);

		// temp is a working copy; changeMatrixConf returns the updated response, so each result
		// must be assigned back before the next call or check.
		MatrixResponse temp = matrixASP.getMatrixResponce();
		Assert.assertTrue(matrixASP.hasConfiguration(acme, datanorm, temp));
		temp = matrixASP.changeMatrixConf(volta, eldanorm, temp, true);
		temp = matrixASP.changeMatrixConf(acme, datanorm, temp, false);
		Assert.assertTrue(matrixASP.hasConfiguration(volta, eldanorm, temp));
		Assert.assertFalse(matrixASP.hasConfiguration(acme, datanorm, temp));
		Assert.assertTrue(matrixASP.uploadMatrixConf(temp));

		// The two-argument hasConfiguration checks the matrix that downloadMatrixConf just
		// fetched, not the local temp.
		Assert.assertTrue(matrixASP.downloadMatrixConf(USER, PW));
		Assert.assertTrue(matrixASP.hasConfiguration(volta, eldanorm));
		Assert.assertFalse(matrixASP.hasConfiguration(acme, datanorm));
		// An entry the test never touched must survive the upload unchanged.
		Assert.assertTrue(matrixASP.hasConfiguration(acme, new DataFormat("BMEcat", 0, 0, 0, "", false)));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void viewShowsTheMatrixThePortalHoldsWhenOpened() throws Exception {
		Assert.assertTrue(login(USER, PW));
		// Nach dem Login wird ACME/Datanorm im Portal abgewählt.
		File state = new File(data, "state/" + USER + ".json");
		ObjectMapper json = new ObjectMapper();
		Map<String, List<Map<String, List<Map<String, Object>>>>> portal = json.readValue(state, Map.class);
		// Removing index 1 from the first matrix entry's formats must drop Datanorm; the assert
		// guards against data in another order.
		Assert.assertEquals(portal.get("matrix").get(0).get("formats").remove(1).get("name"), "Datanorm");
		json.writeValue(state, portal);

		CompletableFuture<Boolean> selected = new CompletableFuture<>();
		// FXML views must be loaded on the FX application thread; the future carries the checkbox
		// state, or the error, back to the test thread.
		Platform.runLater(() -> {
			try {
				FXMLLoader loader = new FXMLLoader(Main.class.getResource("view/DataFormatSupplierView.fxml"));
				loader.load();
				TableView<Supplier> table = (TableView<Supplier>) loader.getNamespace().get("matrixTable");
				for (TableColumn<Supplier, ?> column : table.getColumns()) {
					if (column.getText().equals("Datanorm")) {
						// Row 0 is read, and the cell value is the CheckBox the view puts in each
						// format column.
						selected.complete(((CheckBox) column.getCellObservableValue(0).getValue()).isSelected());
					}
				}
			} catch (Throwable e) {
				selected.completeExceptionally(e);
			}
		});
		// get only returns once a column titled Datanorm was found or loading threw.
		Assert.assertFalse(selected.get());
	}
}
