/*
 * Caps image file size, by default at 250 × 1024 × 1024 = 262,144,000 bytes.
 */
package com.ellebex.toro.admin.shared.server.superoperty;

public interface FileSettings
{
  long MAX_FILE_SIZE = 250L * 1024l * 1024l; // 250 MB

  default Long getImageMaxFileSize() {return  MAX_FILE_SIZE;}
}
