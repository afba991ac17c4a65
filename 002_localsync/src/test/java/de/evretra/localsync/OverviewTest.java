/*
 * Checks the overview counts. After login, the number of open downloads and their total byte size
 * must match the three files in the portal data. The test then rewrites the portal's supplier and
 * data-format lists. After downloadMatrixConf, SupplierASP and DataFormatASP must report what is
 * new and what has gone compared with the earlier delivery.
 */
package de.evretra.localsync;

import de.evretra.localsync.data.asp.DataFormatASP;
import de.evretra.localsync.data.asp.MatrixASP;
import de.evretra.localsync.data.asp.SupplierASP;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.testng.Assert;
import org.testng.annotations.Test;

/** Job 4: die Zahlen der Übersicht nach einer Änderung der Daten des Portals. */
public class OverviewTest extends PortalTestBase {

	@Test
	public void countsFollowThePortalsChanges() throws Exception {
		Assert.assertTrue(login(USER, PW));
		MatrixASP matrixASP = MatrixASP.getInstance();
		Assert.assertEquals(matrixASP.countOpenDownloads(), 3);
		// The expected size is the sum of the lengths of exactly these three files, read from the
		// copied data folder.
		long size = new File(data, "files/ACME/BMEcat/acme_katalog.xml").length()
				+ new File(data, "files/ACME/Datanorm/acme datanorm.001").length()
				+ new File(data, "files/LUXOR/BMEcat/luxor_katalog.xml").length();
		Assert.assertEquals(matrixASP.countOpenDownloadsSize(), size);

		// Ein Hersteller kommt hinzu, einer entfällt; ein Datenformat kommt hinzu, zwei entfallen.
		Files.writeString(Path.of(data.getPath(), "suppliers.json"), "[{\"id\":\"1\",\"name\":\"Acme\",\"supplierIdExternal\":\"ACME\"},"
				+ "{\"id\":\"2\",\"name\":\"Luxor\",\"supplierIdExternal\":\"LUXOR\"},{\"id\":\"9\",\"name\":\"Neu\",\"supplierIdExternal\":\"NEU\"}]");
		Files.writeString(Path.of(data.getPath(), "dataformats.json"), "[\"BMEcat\",\"IDS\"]");
		// downloadMatrixConf fetches the new supplier and format lists, so the counts follow
		// without a separate download call.
		Assert.assertTrue(matrixASP.downloadMatrixConf(USER, PW));

		Assert.assertEquals(SupplierASP.getInstance().countNewSupplier(), 1);
		Assert.assertEquals(SupplierASP.getInstance().countRemoveSupplier(), 1);
		Assert.assertEquals(DataFormatASP.getInstance().countNewDataFormats(), 1);
		Assert.assertEquals(DataFormatASP.getInstance().countRemoveDataFormats(), 2);
	}
}
