/*
 * Immutable input item built by Jackson from JSON with a required "text" and an optional "html"
 * flag; the flag decides which of the two DeepL requests the text is sent in.
 */
package de.braretix.onx.translation.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Translation
{
  private final String _text;
  private final boolean _html;

  @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
  public Translation(
      @JsonProperty(value = "text", required = true) final String text,
      @JsonProperty(value = "html", defaultValue = "false") final boolean html)
  {
    _text = text;
    _html = html;
  }

  public boolean isHTML()
  {
    return _html;
  }

  public String getText()
  {
    return _text;
  }
}
