/*
 * Checks that ProxyConf, after init reads the file named by a TestNG suite parameter, reports the
 * expected proxy switch, host, port, authentication flag, user and password; beforeClass sets up
 * log4j first.
 */
package de.norneto.david.updater.util;

import de.evretra.localsync.updater.util.ProxyConf;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.xml.DOMConfigurator;
import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Parameters;
import org.testng.annotations.Test;
import org.testng.log4testng.Logger;

public class ProxyConfTest {
    
    Logger log4j =Logger.getLogger(ProxyConfTest.class);

    /**
     * Runs once before the test method, so logging during init follows the log4j XML file named by
     * the log4jConf parameter.
     */
    @BeforeClass
    @Parameters("log4jConf")
    public void beforeClass(String log4jConf) throws Exception {
        DOMConfigurator.configure(log4jConf);
    }

    /**
     * TestNG fills each argument from the parameter at the same position in this list, converting
     * isUseProxy and ProxyAuth to boolean and ProxyPort to int.
     */
    @Test
    @Parameters({"pathToConfFile", "isUseProxy","ProxyHost", "ProxyPort", "ProxyAuth", "ProxyUser", "ProxyPass"})
    public void extractOnce(String pathToConfFile, boolean isUseProxy, String proxyHost,int proxyPort, boolean proxyAuth, String ProxyUser, String ProxyPass) throws IOException {
        File fPathToConfFile = new File(pathToConfFile);
        ProxyConf proxyConf = new ProxyConf();
        // The getters below are read only after init has parsed the file.
        proxyConf.init(fPathToConfFile);
        
        Assert.assertTrue(proxyConf.isUseProxy() == isUseProxy, "isUseProxy shall be " + isUseProxy+ " for the file " + pathToConfFile);
        Assert.assertEquals(proxyConf.getProxyHost(),proxyHost);
        Assert.assertEquals(proxyConf.getProxyPort(),proxyPort);
        Assert.assertTrue(proxyConf.isUseProxyAuth() == proxyAuth, "isUseProxy shall be " + proxyAuth+ " for the file " + pathToConfFile);
        Assert.assertEquals(proxyConf.getProxyUser(),ProxyUser);
        Assert.assertEquals(proxyConf.getProxyPass(),ProxyPass);
    }
}
