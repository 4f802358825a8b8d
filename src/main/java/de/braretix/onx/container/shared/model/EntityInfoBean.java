/*
 * Mutable implementation of the entity summary: TeaserBean holds the teaser fields, and this class
 * adds icon, slideshow image, start and end times, time zone, location, member workflow, app and
 * tenant. Callers fill it through the setters interface and read the values back as stored, and
 * toString appends every added field to the parent's helper output.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.TeaserBean;
import de.braretix.onx.common.shared.model.TimeZone;

public class EntityInfoBean extends TeaserBean<EntityId, EntityType> implements EntityInfoSetters {

  private static final long serialVersionUID = 2;

  private String _icon;
  private String _slideshowImage;

  private DateWithoutTimezone _startAt;
  private DateWithoutTimezone _endAt;
  private TimeZone _timeZone;
  private String _location;
  /**
   * Starts at EntityMemberWorkflow.getDefault(), so getMemberWorkflow has a value even if
   * setMemberWorkflow is never called.
   */
  private EntityMemberWorkflow _memberWorkflow = EntityMemberWorkflow.getDefault();
  private CoreApp                _app = CoreApp.SOCIAL;
  private TenantId _tenantId;

  @Override
  public String getIcon() {
    return _icon;
  }

  @Override
  public void setIcon(String icon) {
    _icon = icon;
  }

  @Override
  public String getSlideshowImage() {
    return _slideshowImage;
  }

  @Override
  public void setSlideshowImage(String slideshowImage) {
    _slideshowImage = slideshowImage;
  }

  @Override
  public DateWithoutTimezone getStartAt() {
    return _startAt;
  }

  @Override
  public void setStartAt(DateWithoutTimezone startAt) {
    _startAt = startAt;
  }

  @Override
  public DateWithoutTimezone getEndAt() {
    return _endAt;
  }

  @Override
  public void setEndAt(DateWithoutTimezone endAt) {
    _endAt = endAt;
  }

  @Override
  public TimeZone getTimeZone() {
    return _timeZone;
  }

  @Override
  public void setTimeZone(TimeZone timeZone) {
    _timeZone = timeZone;
  }

  @Override
  public String getLocation() {
    return _location;
  }

  @Override
  public void setLocation(String location) {
    _location = location;
  }

  /**
   * Returns true whatever else is set, so, unless a subclass overrides it, IS_VISIBLE accepts
   * these beans and NAME_COMPARATOR orders them by name alone.
   */
  @Override
  public boolean isVisible() {
    return true;
  }

  @Override
  public void setMemberWorkflow(EntityMemberWorkflow memberWorkflow) {
    _memberWorkflow = memberWorkflow;
  }

  @Override
  public EntityMemberWorkflow getMemberWorkflow() {
    return _memberWorkflow;
  }

  @Override
  public CoreApp getApp() {
    return _app;
  }

  @Override
  public void setApp(CoreApp app) {
    _app = app;
  }

  @Override
  public TenantId getTenantId() {
    return _tenantId;
  }

  @Override
  public void setTenantId(TenantId tenantId) {
    _tenantId = tenantId;
  }

  /**
   * Builds on the parent's helper rather than a new one, so the teaser fields print first and
   * these follow in the order listed.
   */
  @Override
  protected MoreObjects.ToStringHelper toStringHelper() {
    return super.toStringHelper()
        .add("icon", _icon)
        .add("slideshowImage", _slideshowImage)
        .add("startAt", _startAt)
        .add("endAt", _endAt)
        .add("timeZone", _timeZone)
        .add("location", _location)
        .add("memberWorkflow", _memberWorkflow)
        .add("app", _app)
        .add("tenantId", _tenantId);
  }

}
