package de.braretix.gwt.i18n.dynamic.client;

/**
 * Texts without arguments: each method returns its text as it stands.
 */
public interface DynamicConstants extends DynamicI18n {

}
