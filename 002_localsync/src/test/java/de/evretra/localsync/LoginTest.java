/*
 * Checks LoginASP against the portal PortalStub serves. A good login must report logged in, carry
 * the user's last name, and let saveLoginData write conf/login.xml, which a new ConfDSP reads
 * back; doLogout must clear both. A wrong password, or an account whose answer has no customer
 * data, must be refused.
 */
package de.evretra.localsync;

import de.evretra.localsync.data.asp.LoginASP;
import de.evretra.localsync.data.dsp.ConfDSP;

import java.io.File;

import org.testng.Assert;
import org.testng.annotations.Test;

/** Job 2 und 10: Anmeldung, gespeicherte Anmeldedaten und Abmeldung. */
public class LoginTest extends PortalTestBase {

	@Test
	public void goodLoginIsSavedAndLogoutClearsIt() {
		LoginASP loginASP = LoginASP.getInstance();
		Assert.assertTrue(loginASP.doLogin(USER, PW));
		Assert.assertTrue(loginASP.isLoggedIn());
		Assert.assertEquals(loginASP.getLoginResult().getLoginResult().getUserData().getLastname(), "Müller");

		Assert.assertTrue(loginASP.saveLoginData(USER, PW));
		Assert.assertTrue(new File("conf/login.xml").exists());
		// A new ConfDSP is built for each check so it shows what was stored, not values held by an
		// earlier instance.
		ConfDSP stored = new ConfDSP();
		Assert.assertEquals(stored.getLoginName(), USER);
		Assert.assertEquals(stored.getLoginPW(), PW);

		loginASP.doLogout();
		Assert.assertFalse(loginASP.isLoggedIn());
		Assert.assertEquals(new ConfDSP().getLoginName(), "");
	}

	@Test
	public void wrongPasswordAndNonCustomerAreRefused() {
		LoginASP loginASP = LoginASP.getInstance();
		Assert.assertFalse(loginASP.doLogin(USER, "falsch"));
		Assert.assertEquals(loginASP.getLoginResult().getLoginResult().getStatus().getCode(), "loginPasswordError");
		Assert.assertFalse(loginASP.isLoggedIn());

		// A login refused for missing customer data must leave getCustomerData null in the kept
		// result.
		Assert.assertFalse(loginASP.doLogin("gast@example.de", "gast"));
		Assert.assertNull(loginASP.getLoginResult().getLoginResult().getCustomerData());
		Assert.assertFalse(loginASP.isLoggedIn());
	}
}
