/*
 * Declares UyghurDialog with no fields or methods.
 */
package com.garrefen;

public class UyghurDialog {
	
}
