/*
 * Search result model for a workstream message. It passes the message's id, name, modify date and
 * the given field map to GenericSearchTeaser under the workstream-message item type and the news
 * app id, leaving two base arguments null. It keeps the message's icon as a string.
 */
package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Model for workstream message search teaser
 * 
 */
@ParametersAreNonnullByDefault
public class WorkstreamMessageSearchTeaser extends GenericSearchTeaser
{

  private final String _icon;

  public WorkstreamMessageSearchTeaser(WorkstreamSearchResultBadgeModel workstreamMessage,
      ImmutableMap<String, ImmutableList<String>> fields)
  {
    // The id is cast to ItemId, so the model's id must be an ItemId at runtime or construction
    // fails with a ClassCastException.
    super((ItemId) workstreamMessage.getId(),
        ItemType.WORKSTREAM_MESSAGE.name(),
        workstreamMessage.getName(),
        null,
        null,
        workstreamMessage.getModifyDate(),
        fields,
        CoreApp.NEWS.getAppId());
    // Stores the enum constant's name rather than the enum. If getIcon() returns null, calling
    // name() throws a NullPointerException during construction.
    _icon = workstreamMessage.getIcon().name();
  }

  @Nonnull
  public String getIcon()
  {
    return _icon;
  }
}
