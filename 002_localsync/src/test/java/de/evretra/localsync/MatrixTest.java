package de.evretra.localsync;

import de.evretra.localsync.data.asp.MatrixASP;
import de.evretra.localsync.data.asp.SupplierASP;
import de.evretra.localsync.model.DataFormat;
import de.evretra.localsync.model.Supplier;
import de.evretra.localsync.model.webservice.MatrixResponse;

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
		DataFormat datanorm = new DataFormat("Datanorm", 0, 0, 0, "", false);
		DataFormat eldanorm = new DataFormat("ELDANORM", 0, 0, 0, "", false);

		MatrixResponse temp = matrixASP.getMatrixResponce();
		Assert.assertTrue(matrixASP.hasConfiguration(acme, datanorm, temp));
		temp = matrixASP.changeMatrixConf(volta, eldanorm, temp, true);
		temp = matrixASP.changeMatrixConf(acme, datanorm, temp, false);
		Assert.assertTrue(matrixASP.hasConfiguration(volta, eldanorm, temp));
		Assert.assertFalse(matrixASP.hasConfiguration(acme, datanorm, temp));
		Assert.assertTrue(matrixASP.uploadMatrixConf(temp));

		Assert.assertTrue(matrixASP.downloadMatrixConf(USER, PW));
		Assert.assertTrue(matrixASP.hasConfiguration(volta, eldanorm));
		Assert.assertFalse(matrixASP.hasConfiguration(acme, datanorm));
		Assert.assertTrue(matrixASP.hasConfiguration(acme, new DataFormat("BMEcat", 0, 0, 0, "", false)));
	}
}
