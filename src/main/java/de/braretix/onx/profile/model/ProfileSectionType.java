/*
 * Kinds of profile section; each section configuration names one as its required type.
 */
package de.braretix.onx.profile.model;

public enum ProfileSectionType {

	DEFAULT, CHRONOLOGY;

}
