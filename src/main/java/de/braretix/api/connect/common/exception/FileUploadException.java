/*
 * Unchecked exception that keeps a message plus a file name, which callers read back through
 * getFilename.
 */
package de.braretix.api.connect.common.exception;

public class FileUploadException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final String _filename;

  public FileUploadException(final String filename, final String message) {
    super(message);
    _filename = filename;
  }

  public String getFilename() {
    return _filename;
  }

}
