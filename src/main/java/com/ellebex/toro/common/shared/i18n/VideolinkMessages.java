/*
 * Declares the parameterized feed texts for video links under the Videolink/Messages/ key prefix.
 * Each {n} placeholder takes the method argument at position n.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

@Properties.KeyPrefix("Videolink/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("VideolinkMessages")
public interface VideolinkMessages extends DynamicPropertyMessages
{

  /*
   * feed messages ---------------------------------------------------------------
   */
  @Properties.DefaultValue("posted the video {0}.")
  public String feedMessageNamedVideoNew(String name);

  /**
   * {0} is the video name, as in feedMessageNamedVideoNew.
   */
  @Properties.DefaultValue("commented the video {0}.")
  public String feedMessageNamedVideoCommented(String name);

  /**
   * {0} is the comment count and {1} is the video name. The default writes "comment(s)" instead of
   * choosing singular or plural from size.
   */
  @Properties.DefaultValue("{0} new comment(s) for the video {1}.")
  public String feedNewVideoComments(int size, String name);
}
