package com.garvatia.acrm.interaction;

import com.garvatia.acrm.config.ConfigTestCase;

/** The administrator logged in, with the folders of the servlets (ConfigTestCase). */
public abstract class InteractionTestCase extends ConfigTestCase {

    protected String newest(String table) {
        return value("select max(INTERACTION_ID) from " + table);
    }
}
