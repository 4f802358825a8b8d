/*
 * Four plain review states of an entity version, without behavior.
 */
package de.braretix.onx.container.shared.model;

public enum EntityVersionReviewStatus {

  ACCEPTED,
  DECLINED,
  NEW,
  IN_REVIEW;
}
