/*
 * Holds one entity's exportable attributes as a serializable bean with plain getters and setters
 * over fourteen fields. Every Date field goes through Dates.clone in both its getter and its
 * setter. Five getters carry a CSVExportField annotation for the NEW_ENTITY_EXPORT export: id,
 * type, name, create date and modify date. The remaining getters carry none, and toString reports
 * all fourteen fields.
 */
package de.braretix.onx.container.shared.server.model.export;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.export.shared.annotation.CSVExportField;
import de.braretix.onx.common.export.shared.annotation.CSVExportId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import java.io.Serializable;
import java.util.Date;

public class EntityExportData implements Serializable {

  /**
   * Serialized forms written with a different serialVersionUID fail to deserialize with
   * InvalidClassException, so this value ties stored or transferred instances to this class
   * layout.
   */
  private static final long serialVersionUID = 2L;

  private EntityId _id;
  private EntityType _type;
  private String _name;
  private String _description;
  private String _tags;
  private Date _startAt;
  private Date _endAt;
  private TimeZone _timeZone;
  private Date _closingDate;
  private String _location;
  private String _icon;
  private String _logo;
  private Date _createDate;
  private Date _modifyDate;

  /**
   * The annotated getters for NEW_ENTITY_EXPORT use order values 1 to 5 with none repeated: id 1,
   * type 2, name 3, createDate 4, modifyDate 5.
   */
  @CSVExportField(@CSVExportField.CSVExportInfo(
      csvExportId = CSVExportId.NEW_ENTITY_EXPORT,
      order = 1))
  public EntityId getId() {
    return _id;
  }

  public void setId(EntityId id) {
    _id = id;
  }

  @CSVExportField(@CSVExportField.CSVExportInfo(
      csvExportId = CSVExportId.NEW_ENTITY_EXPORT,
      order = 2))
  public EntityType getType() {
    return _type;
  }

  public void setType(EntityType type) {
    _type = type;
  }

  @CSVExportField(@CSVExportField.CSVExportInfo(
      csvExportId = CSVExportId.NEW_ENTITY_EXPORT,
      order = 3))
  public String getName() {
    return _name;
  }

  @CSVExportField(@CSVExportField.CSVExportInfo(
      csvExportId = CSVExportId.NEW_ENTITY_EXPORT,
      order = 4))
  public Date getCreateDate() {
    // Returns what Dates.clone yields for the stored value rather than the field itself; the other
    // date getters and all date setters follow the same pattern.
    return Dates.clone(_createDate);
  }

  public void setCreateDate(Date createDate) {
    _createDate = Dates.clone(createDate);
  }

  @CSVExportField(@CSVExportField.CSVExportInfo(
      csvExportId = CSVExportId.NEW_ENTITY_EXPORT,
      order = 5))
  public Date getModifyDate() {
    return Dates.clone(_modifyDate);
  }

  public void setModifyDate(Date modifyDate) {
    _modifyDate = Dates.clone(modifyDate);
  }

  public void setName(String name) {
    _name = name;
  }

  /**
   * The getters from description through logo carry no CSVExportField annotation, unlike the five
   * getters above.
   */
  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  public String getTags() {
    return _tags;
  }

  public void setTags(String tags) {
    _tags = tags;
  }

  public Date getStartAt() {
    return Dates.clone(_startAt);
  }

  public void setStartAt(Date startAt) {
    _startAt = Dates.clone(startAt);
  }

  public Date getEndAt() {
    return Dates.clone(_endAt);
  }

  public void setEndAt(Date endAt) {
    _endAt = Dates.clone(endAt);
  }

  public TimeZone getTimeZone() {
    return _timeZone;
  }

  public void setTimeZone(TimeZone timeZone) {
    _timeZone = timeZone;
  }

  public Date getClosingDate() {
    return Dates.clone(_closingDate);
  }

  public void setClosingDate(Date closingDate) {
    _closingDate = Dates.clone(closingDate);
  }

  public String getLocation() {
    return _location;
  }

  public void setLocation(String location) {
    _location = location;
  }

  public String getIcon() {
    return _icon;
  }

  public void setIcon(String icon) {
    _icon = icon;
  }

  public String getLogo() {
    return _logo;
  }

  public void setLogo(String logo) {
    _logo = logo;
  }

  @Override
  public String toString() {
    // Reads the fields directly, so dates skip Dates.clone here; since omitNullValues is not
    // called, unset fields still appear in the output, for example as name=null.
    return MoreObjects.toStringHelper(this).add("id", _id).add("type", _type).add("name", _name)
        .add("description", _description).add("tags", _tags).add("startAt", _startAt)
        .add("endAt", _endAt).add("timeZone", _timeZone).add("closingDate", _closingDate)
        .add("location", _location).add("icon", _icon).add("logo", _logo)
        .add("createDate", _createDate).add("modifyDate", _modifyDate).toString();
  }
}
