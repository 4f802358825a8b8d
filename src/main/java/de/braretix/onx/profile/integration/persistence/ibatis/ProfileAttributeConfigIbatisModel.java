/*
 * Holds one profile attribute configuration as its JSON text plus a creation timestamp. Callers
 * use the public constructor, while the persistence mapping uses the protected no-argument
 * constructor together with the setters. toString prints both fields, including the full JSON
 * text.
 */
package de.braretix.onx.profile.integration.persistence.ibatis;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Profile attribute configuration stored as a JSON string.
 */
@ParametersAreNonnullByDefault
public class ProfileAttributeConfigIbatisModel {
  /**
   * Null after the no-argument constructor until setConfigJsonString runs.
   */
  private String _configJsonString;
  /**
   * Likewise null after the no-argument constructor until setCreateDate runs.
   */
  private DateTime _createDate;

  /**
   * Constructor for iBATIS.
   *
   * @deprecated use {@link #ProfileAttributeConfigIbatisModel(String, DateTime)} instead
   */
  @Deprecated
  protected ProfileAttributeConfigIbatisModel() {
    // do nothing
  }

  /**
   * Constructor.
   */
  public ProfileAttributeConfigIbatisModel(String configJsonString, DateTime createDate) {
    super();
    _configJsonString = configJsonString;
    _createDate = createDate;
  }

  /**
   * @return the configJsonString
   */
  @Nonnull
  public String getConfigJsonString() {
    return _configJsonString;
  }


  public void setConfigJsonString(String configJsonString) {
    _configJsonString = configJsonString;
  }

  /**
   * @return the createDate
   */
  @Nonnull
  public DateTime getCreateDate() {
    return _createDate;
  }

  public void setCreateDate(DateTime createDate) {
    _createDate = createDate;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("configJsonString", _configJsonString).add("createDate", _createDate)
        .toString();
  }

}
