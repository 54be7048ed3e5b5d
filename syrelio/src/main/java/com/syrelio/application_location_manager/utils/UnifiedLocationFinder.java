/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.syrelio.application_location_manager.utils;

public class UnifiedLocationFinder {
}
