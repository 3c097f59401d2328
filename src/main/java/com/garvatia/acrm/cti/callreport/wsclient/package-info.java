/**
 * Places all of this package's JAXB types and elements in the service's XML namespace.
 */
@XmlSchema(namespace = "http://www.garvatia.com")
package com.garvatia.acrm.cti.callreport.wsclient;

import javax.xml.bind.annotation.XmlSchema;
