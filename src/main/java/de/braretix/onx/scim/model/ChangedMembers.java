package de.braretix.onx.scim.model;

import de.braretix.onx.common.shared.model.PersonUid;

import java.util.Set;

/** The members added to and removed from a SCIM group. */
public record ChangedMembers(Set<PersonUid> added, Set<PersonUid> removed) {}
