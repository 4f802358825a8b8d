package de.braretix.onx.server.model;

/**
 * What the login page offers to the current visitor.
 */
public interface LoginPageConfig {

    boolean isAccountActivationPossible();

    boolean isRequestNewPasswordPossible();
}
