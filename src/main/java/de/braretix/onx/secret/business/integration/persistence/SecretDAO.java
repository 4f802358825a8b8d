/*
 * Storage for encrypted secret values, one string per SecretKeyName, read all at once or inserted
 * one at a time.
 */
package de.braretix.onx.secret.business.integration.persistence;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.secret.business.SecretKeyName;

public interface SecretDAO {

  ImmutableMap<SecretKeyName, String> loadAll();

  void insert(SecretKeyName key, String value);

}
