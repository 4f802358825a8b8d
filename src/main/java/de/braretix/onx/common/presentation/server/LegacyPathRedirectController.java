/*
 * Sends old top-level paths on to their current locations. Each handler ignores the request and
 * answers with a servlet redirect, which the container sends as a temporary (302) response. Seven
 * targets come from UrlUtil constants, and the password path is a literal.
 */
package de.braretix.onx.common.presentation.server;

import com.ellebex.toro.common.shared.util.UrlUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@Deprecated
public class LegacyPathRedirectController {

  /**
   * produces = "text/html" narrows each mapping to requests that accept HTML, so requests whose
   * Accept header excludes HTML are not matched by these handlers.
   */
  @RequestMapping(value = "/terms", produces = "text/html")
  public void terms(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    // sendRedirect commits the response, so nothing may be written to it afterwards; an
    // IOException from the container passes to the caller.
    response.sendRedirect(UrlUtil.LOGIN_TERMS);
  }

  @RequestMapping(value = "/privacy", produces = "text/html")
  public void privacy(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    response.sendRedirect(UrlUtil.LOGIN_PRIVACY);
  }

  @RequestMapping(value = "/imprint", produces = "text/html")
  public void imprint(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    response.sendRedirect(UrlUtil.LOGIN_IMPRINT);
  }

  @RequestMapping(value = "/help", produces = "text/html")
  public void help(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    response.sendRedirect(UrlUtil.LOGIN_HELP);
  }

  @RequestMapping(value = "/press", produces = "text/html")
  public void press(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    response.sendRedirect(UrlUtil.LOGIN_PRESS);
  }

  @RequestMapping(value = "/about", produces = "text/html")
  public void about(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    response.sendRedirect(UrlUtil.LOGIN_ABOUT);
  }

  @RequestMapping(value = "/articlesOfAssociation", produces = "text/html")
  public void articlesOfAssociation(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    response.sendRedirect(UrlUtil.LOGIN_ARTICLES_OF_ASSOCIATION);
  }

  @RequestMapping(value = "/requestNewPassword", produces = "text/html")
  public void requestNewPassword(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    // Unlike the handlers above, this target is a fixed string, and its leading slash makes
    // sendRedirect resolve it against the server root rather than the request URI.
    response.sendRedirect("/account/password/requestNewPassword");
  }

}
