/*
 * A single operation that ends a user's login for a given request and response.
 */
package de.braretix.onx.authorization.business;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public interface FrontendLoginService {

    void logout(HttpServletRequest request, HttpServletResponse response);
}
