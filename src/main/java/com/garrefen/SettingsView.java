/*
 * Declares SettingsView with no fields or methods.
 */
package com.garrefen;

public class SettingsView {

	
	
}
