/*
 * Three count variants for filter types: standard, past and future.
 */
package de.braretix.onx.searchnew.shared.model;

public enum FilterTypeCountType
{
	STANDARD,
	PAST,
	FUTURE
}
