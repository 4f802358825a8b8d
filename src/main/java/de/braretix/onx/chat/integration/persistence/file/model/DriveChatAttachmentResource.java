/*
 * Wraps a URL as a resource that can carry headers, and describes it as a Drive resource followed
 * by that URL.
 */
package de.braretix.onx.chat.integration.persistence.file.model;

import de.braretix.onx.common.server.model.URLResourceWithHeaders;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DriveChatAttachmentResource extends URLResourceWithHeaders {
  public DriveChatAttachmentResource(String url) {
    super(url);
  }

  @Override
  public String getDescription() {
    // _url is the field inherited from the superclass, filled by the super(url) call in the
    // constructor.
    return "Drive resource at " + _url;
  }

}
