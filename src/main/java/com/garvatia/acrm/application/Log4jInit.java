/*
 * Configures log4j from the properties file named by the servlet's "log4j" init parameter,
 * resolved against the web application's real root path. Before configuring, the ROLLING_FILE
 * appender's File value is rewritten so the log file also lives under that root.
 */
package com.garvatia.acrm.application;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Log4jInit extends HttpServlet {
	
	private static final long serialVersionUID = 2354743864229462607L;
	private static Logger logger = Logger.getLogger(Log4jInit.class);
	
    public void init(ServletConfig config) throws ServletException {

        String prefix = config.getServletContext().getRealPath("/");
        String file = config.getInitParameter("log4j");
        // Plain string concatenation: a root of "/srv/app/" and a parameter of
        // "WEB-INF/log4j.properties" give "/srv/app/WEB-INF/log4j.properties".
        String filePath = prefix + file;
        Properties props = new Properties();

        try {
            FileInputStream istream = new FileInputStream(filePath);
            try {
                props.load(istream);
            } finally {
                istream.close();
            }
            // If the key is absent, getProperty returns null and the path becomes the root
            // followed by "null".
            String logFile = prefix + props.getProperty("log4j.appender.ROLLING_FILE.File");
            props.setProperty("log4j.appender.ROLLING_FILE.File", logFile);
            PropertyConfigurator.configure(props);
            logger.info(logFile);

        } catch (IOException e) {

        	// A read failure is logged at debug level through whatever log4j setup is already
        	// active, and the servlet still starts.
        	logger.debug("Could not read configuration file [" + filePath + "].");
        	logger.debug("Ignoring configuration file [" + filePath + "].");
            return;
        }
    }
}
