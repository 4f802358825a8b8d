/*
 * Reads the Authorization and just-token headers of an incoming servlet request and returns those
 * present as a map with one value per name, for copying onto outgoing calls.
 */
package de.braretix.onx.common.business;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.util.MultiValueMap;

public class JustAuthHeaderProvider
{

  private final HttpServletRequest _servletRequest;

  public JustAuthHeaderProvider(HttpServletRequest servletRequest)
  {
    this._servletRequest = servletRequest;
  }

  public MultiValueMap<String, String> getJustAuthHeaders()
  {
    Map<String, String> authHeaders = new HashMap<>();
    String authorization = _servletRequest.getHeader("Authorization");
    if (authorization != null) {
      authHeaders.put("Authorization", authorization);
    }
    String justToken = _servletRequest.getHeader("just-token");
    if (justToken != null) {
      authHeaders.put("just-token", justToken);
    }
    // A header missing from the request is left out, so a request with neither header yields an
    // empty map.
    return MultiValueMap.fromSingleValue(authHeaders); 
  }
}
