/*
 * Reads the log4j init-parameter value from web.xml and copies the test classpath's
 * /conf/log4j.properties to that relative path under target/log4jinit. It then runs Log4jInit
 * through a mock servlet config whose context is rooted at that directory. Finally it logs one
 * line and expects it in WEB-INF/logs/acrm.log under the same root.
 */
package com.garvatia.acrm.application;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/** Log4jInit as web.xml loads it, in the web application as it is deployed (WEB-INF/classes), as bin/start.sh runs it. */
public class Log4jInitTest extends TestCase {

    public void testLog4jInit() throws Exception {
        String webXml = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/web.xml").toPath()), "UTF-8");
        // The pattern needs the param-name and param-value elements side by side with no
        // whitespace between them; if web.xml is reformatted, find() fails and so does the test.
        Matcher param = Pattern.compile("<param-name>log4j</param-name><param-value>([^<]*)<").matcher(webXml);
        assertTrue(param.find());
        File root = new File("target/log4jinit");
        File conf = new File(root, param.group(1));
        conf.getParentFile().mkdirs();
        Files.copy(getClass().getResourceAsStream("/conf/log4j.properties"), conf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The "file:" prefix roots the mock context's resource loading in the scratch directory,
        // so paths the initialiser resolves through the context land under target/log4jinit.
        MockServletConfig config = new MockServletConfig(new MockServletContext("file:" + root.getAbsolutePath()));
        config.addInitParameter("log4j", param.group(1));
        new Log4jInit().init(config);
        Logger.getLogger(Log4jInitTest.class).info("deployed");
        String log = new String(Files.readAllBytes(new File(root, "WEB-INF/logs/acrm.log").toPath()), "UTF-8");
        // The expected text depends on the copied properties' layout: the level padded to five
        // characters, then the logger's short name in brackets.
        assertTrue(log, log.contains("INFO  [Log4jInitTest] deployed"));
    }
}
