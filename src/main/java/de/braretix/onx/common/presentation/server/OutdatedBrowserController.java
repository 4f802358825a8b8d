/*
 * Renders the "outdatedBrowser" view for requests to /outdatedBrowser, passing it the favicon URL
 * and image type that it reads from the injected Settings on each call.
 */
package de.braretix.onx.common.presentation.server;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class OutdatedBrowserController {

  private final Settings _settings;

  @Autowired
  public OutdatedBrowserController(final Settings settings) {
    this._settings = settings;
  }

  @RequestMapping(value = "/outdatedBrowser", produces = "text/html")
  public ModelAndView outdatedBrowser() throws IOException {
    // The map keys are the names under which the view reads the two values; a null from Settings
    // is stored as is, since HashMap accepts null values.
    final Map<String, String> model = new HashMap<>();
    model.put("favIconUrl", _settings.getFavIconUrl());
    model.put("favIconImageType", _settings.getFavIconImageType());
    return new ModelAndView("outdatedBrowser", model);
  }

}
