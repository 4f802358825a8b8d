package de.braretix.gwt.i18n.dynamic.client;

/**
 * Texts with arguments: each method returns its text pattern with the placeholders {0}, {1}, ... replaced by its
 * arguments in order.
 */
public interface DynamicMessages extends DynamicI18n {

}
