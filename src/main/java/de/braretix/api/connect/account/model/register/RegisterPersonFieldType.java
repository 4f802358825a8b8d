/*
 * Kinds of registration form field. Each concrete field class returns exactly one of them.
 */
package de.braretix.api.connect.account.model.register;

public enum RegisterPersonFieldType {
  SINGLE_SELECT,
  TEXT,
  EMAIL,
  PASSWORD,
  CHECKBOX,
  DATE,
}
