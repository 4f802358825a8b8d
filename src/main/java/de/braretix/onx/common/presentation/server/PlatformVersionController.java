/*
 * Serves the justconnect.version property as plain text on GET /platformVersion; the value is
 * injected once, when the bean is constructed.
 */
package de.braretix.onx.common.presentation.server;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PlatformVersionController {

  private final String _platformVersion;

  @Autowired
  public PlatformVersionController(@Value("${justconnect.version}") final String platformVersion) {
    _platformVersion = platformVersion;
  }

  @RequestMapping(value = "/platformVersion", method = RequestMethod.GET, produces = "text/plain")
  @ResponseBody()
  public String platformVersion() {
    return _platformVersion;
  }
}
