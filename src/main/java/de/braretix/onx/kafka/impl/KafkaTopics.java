/*
 * Holds topic names as constants shared across the code; the private constructor prevents
 * instances.
 */
package de.braretix.onx.kafka.impl;

public final class KafkaTopics {
  public static final String TENANTS = "just.tenants";

  public static final String PERSON_TENANTS = "just.persons.tenantIds";

  public static final String USER_GROUPS = "just.people.userGroup";

  public static final String USER_GROUP_MEMBERS = "just.people.userGroupMembers";

  private KafkaTopics() {}
}
