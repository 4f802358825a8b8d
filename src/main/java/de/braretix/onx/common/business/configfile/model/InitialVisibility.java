package de.braretix.onx.common.business.configfile.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Lets JAXB bind this enum as an XML root element.
 */
@XmlRootElement
public enum InitialVisibility {
  /** The user needs to toggle the visibility explicit. */
  INVISIBLE,
  /** The app is initially visible on the dashboard. */
  VISIBLE,
  /** The user isn't allowed to hide the app. */
  FORCED,
}
