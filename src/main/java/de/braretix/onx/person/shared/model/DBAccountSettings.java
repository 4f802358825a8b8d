/*
 * Holds a person's account settings as a mutable bean: identity, current and new email, name
 * parts, and old and new password. The title, first name, last name and additional title getters
 * fulfil NameSettings, so the object can be passed wherever name settings are read. No setter
 * validates its argument, and every field stays null until set.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.auditing.shared.AuditSensitive;
import de.braretix.onx.common.shared.model.Field;
import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

public class DBAccountSettings implements NameSettings, Serializable {

  private static final long serialVersionUID = 1L;

  private PersonId _personId;

  private String _email;

  @Field(id = "person.new.email")
  private String _newmail;

  @Field(id = "person.title")
  private String _title;

  @Field(id = "person.firstname", required = true)
  private String _firstName;

  @Field(id = "person.lastname", required = true)
  private String _lastName;

  @AuditSensitive
  private String _oldPassword;

  @AuditSensitive
  @Field(id = "person.password")
  private String _newPassword;

  @Field(id = "person.additionalTitle")
  private String _additionalTitle;

  public PersonId getPersonId() {
    return _personId;
  }

  public void setPersonId(final PersonId personId) {
    _personId = personId;
  }

  public String getEmail() {
    return _email;
  }

  public void setEmail(final String email) {
    _email = email;
  }

  public String getNewmail() {
    return _newmail;
  }

  public void setNewmail(final String newmail) {
    _newmail = newmail;
  }

  @Override
  public String getTitle() {
    return _title;
  }

  public void setTitle(final String title) {
    _title = title;
  }

  @Override
  public String getFirstName() {
    return _firstName;
  }

  public void setFirstName(final String firstName) {
    _firstName = firstName;
  }

  @Override
  public String getLastName() {
    return _lastName;
  }

  public void setLastName(final String lastName) {
    _lastName = lastName;
  }

  public String getOldPassword() {
    return _oldPassword;
  }

  public void setOldPassword(final String oldPassword) {
    _oldPassword = oldPassword;
  }

  public String getNewPassword() {
    return _newPassword;
  }

  public void setNewPassword(final String newPassword) {
    _newPassword = newPassword;
  }

  @Override
  public String getAdditionalTitle() {
    return _additionalTitle;
  }

  public void setAdditionalTitle(final String additionalTitle) {
    _additionalTitle = additionalTitle;
  }

  /**
   * Prints every field except the two passwords; a newly added field appears here only if it is
   * added by hand.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("personId", _personId)
      .add("email", _email)
      .add("newmail", _newmail)
      .add("title", _title)
      .add("firstName", _firstName)
      .add("lastName", _lastName)
      .add("additionalTitle", _additionalTitle)
      .toString();
  }
}
