/*
 * Declares an empty class with no fields or methods.
 */
package com.garvatia.acrm.bpm2.interaction;

public class AddSendFax {

}
