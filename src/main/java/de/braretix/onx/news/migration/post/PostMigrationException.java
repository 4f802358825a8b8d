/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package de.braretix.onx.news.migration.post;

public class PostMigrationException extends RuntimeException {

  public PostMigrationException(String msg) {
    super(msg);
  }
}
