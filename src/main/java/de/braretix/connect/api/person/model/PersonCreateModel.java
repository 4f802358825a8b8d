/*
 * Mutable input bean holding the fields needed to create a person, filled through setters. Every
 * field starts out null and the getters are @CheckForNull, so any value may be absent even though
 * most setters refuse null.
 */
package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.format.annotation.DateTimeFormat;

public class PersonCreateModel {

  private String _firstname;

  private String _lastname;

  private String _email;

  @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
  private Date _birthday;

  private String _password;

  private String _title;

  /**
   * Boxed, so an unset value stays null and is kept apart from an explicit false. The same holds
   * for terms acceptance.
   */
  private Boolean _activated;

  private Boolean _termsAccepted;

  private String _languageCode;

  @CheckForNull
  public String getFirstname() {
    return _firstname;
  }

  public void setFirstname(@Nonnull String firstname) {
    this._firstname = firstname;
  }

  @CheckForNull
  public String getLastname() {
    return _lastname;
  }

  public void setLastname(@Nonnull String lastname) {
    this._lastname = lastname;
  }

  @CheckForNull
  public String getEmail() {
    return _email;
  }

  public void setEmail(@Nonnull String email) {
    this._email = email;
  }

  @CheckForNull
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "CET")
  public Date getBirthday() {
    return Dates.clone(_birthday);
  }

  public void setBirthday(@Nonnull Date birthday) {
    this._birthday = Dates.clone(birthday);
  }

  @CheckForNull
  public String getPassword() {
    return _password;
  }

  public void setPassword(@Nonnull String password) {
    this._password = password;
  }

  @CheckForNull
  public Boolean getActivated() {
    return _activated;
  }

  public void setActivated(@Nonnull Boolean activated) {
    this._activated = activated;
  }

  @CheckForNull
  public Boolean getTermsAccepted() {
    return _termsAccepted;
  }

  public void setTermsAccepted(@Nonnull Boolean termsAccepted) {
    this._termsAccepted = termsAccepted;
  }

  @CheckForNull
  public String getTitle() {
    return _title;
  }

  public void setTitle(@Nonnull String title) {
    this._title = title;
  }

  @CheckForNull
  public String getLanguageCode() {
    return _languageCode;
  }

  /**
   * Unlike the other setters, this one accepts null.
   */
  public void setLanguageCode(@Nullable String languageCode) {
    this._languageCode = languageCode;
  }

}
