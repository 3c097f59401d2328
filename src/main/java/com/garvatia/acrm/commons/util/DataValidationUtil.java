/*
 * Declares an empty serializable class with no fields or methods.
 */
package com.garvatia.acrm.commons.util;

import java.io.Serializable;

public class DataValidationUtil implements Serializable {
}
