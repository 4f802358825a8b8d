/*
 * Immutable summary of a profile: its id, display name, lifecycle state and image URL.
 * ProfileDetails extends it with name parts and permission flags.
 */
package de.braretix.api.mobile.people.model;

import de.braretix.onx.common.shared.model.ProfileId;

/**
 * Fields are final and set only in the constructor, and no setters exist.
 */
public class Profile {

  private final ProfileId _id;
  private final String _name;
  private final ProfileState _state;
  private final String _imageUrl;

  public Profile(
      final ProfileId id, final String name, final ProfileState state, final String imageUrl) {
    _id = id;
    _name = name;
    _state = state;
    _imageUrl = imageUrl;
  }

  public ProfileId getId() {
    return _id;
  }

  public String getName() {
    return _name;
  }

  public ProfileState getState() {
    return _state;
  }

  public String getImageUrl() {
    return _imageUrl;
  }

}
