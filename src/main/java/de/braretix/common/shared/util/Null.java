package de.braretix.common.shared.util;

/**
 * A placeholder value standing in for null.
 */
public enum Null {
    /**
     * The single shared constant; because an enum has exactly one instance per constant, uses can
     * compare it with ==.
     */
    NULL;
}
