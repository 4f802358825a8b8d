/*
 * Enumerates the searchable fields. Each constant pairs an index field name with a flag marking it
 * as a query field and with a boost factor. Each constant overrides accept to call its own visit
 * method on a SearchFieldVisitor, so a visitor such as the allowed-field check can give a
 * per-field answer without a switch. Only the constants built with the three-argument constructor
 * are query fields. Their boosts run from 10 for NAME and NAME_SUBSTRING down to 4 for URL_LINKS.
 * Every other constant uses the one-argument constructor, which sets the flag to false and the
 * boost to 1.
 */
package de.braretix.onx.searchnew.business;

import javax.annotation.Nonnull;

public enum CommonSearchFields implements SearchField {
  /**
   * Built with the one-argument constructor, so it is not a query field and its boost is 1.
   */
  ID("id") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitId(this);
    }
  },
  TYPE("type") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitType(this);
    }
  },
  JUST_APP_ID("just_app_id") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitJustAppId(this);
    }
  },
  /**
   * Query field with boost 10, the highest in the enum; NAME_SUBSTRING has the same value.
   */
  NAME("name", true, 10f) {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitName(this);
    }
  },
  NAME_SUBSTRING("name_substring", true, 10f) {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitNameSubstring(this);
    }
  },
  /**
   * Not a query field, unlike NAME, so it falls to the defaults of false and 1.
   */
  NAME_SORT("name_sort") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitNameSort(this);
    }
  },
  /**
   * Query field with boost 9, between NAME at 10 and DESCRIPTION at 8.
   */
  TAGS("tags", true, 9f) {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitTags(this);
    }
  },
  DESCRIPTION("description", true, 8f) {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitDescription(this);
    }
  },
  LOCATION("location", true, 7f) {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitLocation(this);
    }
  },
  START_DATE("start_date") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitStartDate(this);
    }
  },
  END_DATE("end_date") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitEndDate(this);
    }
  },
  /**
   * Query field with boost 7, the same as LOCATION and PARTICIPANTS.
   */
  CONTENT("content", true, 7f) {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitContent(this);
    }
  },
  AUTHOR("author", true, 5f) {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitAuthor(this);
    }
  },
  FIRSTNAME("firstname") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitFirstname(this);
    }
  },
  LASTNAME("lastname") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitLastname(this);
    }
  },
  BIRTHDAY("birthday") {
    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
      return v.visitBirthday(this);
    }
  },
  BLOCKED("blocked") {
    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
      return v.visitBlocked(this);
    }
  },
  /**
   * From this constant on, accept calls a visit method with no argument, so the visitor learns the
   * field only from which method is called. PARENT_IDS, DIRECT_PARENT_IDS and
   * VISIBILITY_INCLUDED_ITEM_DEPENDANT_ROLES still pass this.
   */
  CHAT_USER("chat_user") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitChatUser();
    }
  },
  PARENT_IDS("parent_ids") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitParentIds(this);
    }
  },
  DIRECT_PARENT_IDS("direct_parent_ids") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitDirectParentIds(this);
    }
  },
  /**
   * Query field with boost 6; accept still calls visitPath with no argument.
   */
  PATH("path", true, 6f) {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitPath();
    }
  },
  VISIBILITY_INCLUDED_ITEM_DEPENDANT_ROLES("visibility_included_item_dependant_roles") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitVisibilityIncludedItemDependantRoles(this);
    }
  },
  /**
   * Query field with boost 4, the lowest boost among the query fields.
   */
  URL_LINKS("url_links", true, 4f) {
    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
      return v.visitUrlLinks();
    }
  },
  URL_LABELS("url_labels", true, 6f) {
    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
      return v.visitUrlLabels();
    }
  },
  COMMENTS("comments", true, 5f) {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitComment();
    }
  },
  VISIBLE_FOR_PERSONS("visible_for_persons") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitVisibleForPersons();
    }
  },
  DIRECT_MEMBER_IDS("direct_member_ids") {
    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
      return v.visitDirectMemberIds();
    }
  },
  INHERIT_MEMBER_IDS("inherit_member_ids") {
    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
      return v.visitInheritMemberIds();
    }
  },
  DIRECT_ADMIN_IDS("direct_admin_ids") {
    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
      return v.visitDirectAdminIds();
    }
  },
  INHERIT_ADMIN_IDS("inherit_admin_ids") {
    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
      return v.visitInheritAdminIds();
    }
  },
  EXPIRATION_DATE("expiration_date") {
    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
      return v.visitExpirationDate();
    }
  },
  SUBSCRIBER_IDS("subscriber_ids") {
    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
      return v.visitSubscriberIds();
    }
  },
  VISIBLE_FOR_ROLES("visible_for_roles") {
    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
      return v.visitVisibleForRoles();
    }
  },
  PUBLICATION_DATE("publication_date") {
    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
      return v.visitPublicationDate();
    }
  },
  MODIFY_DATE("modify_date") {
    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
      return v.visitModifyDate();
    }
  },
  ENTITY_FACET_ASSIGNEE("entity_facet_assignee") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitEntityFacetAssignee();
    }
  },
  ENTITY_FACET_STATUS("entity_facet_status") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitEntityFacetStatus();
    }
  },
  /**
   * The constant name and the index name differ: the index name is file_type_id.
   */
  FILETYPE_ID("file_type_id") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitFileTypeId();
    }
  },
  ROLES("roles") {
    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
      return v.visitRoles();
    }
  },
  ROLES_NOT_HIDDEN("roles_not_hidden") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitRolesNotHidden();
    }
  },
  CONVERSATION_TYPE("conversation_type") {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitConversationType();
    }
  },
  /**
   * The participant names of a conversation; matched like the content, so a search for a person's
   * name finds the conversations with that person.
   */
  PARTICIPANTS("participants", true, 7f) {
    @Override
    public <T> T accept(final SearchFieldVisitor<T> v) {
      return v.visitParticipants();
    }
  };

  private final String _fieldName;
  private final boolean _queryField;
  /**
   * Boxed Float, but never null for these constants, because every constructor path supplies a
   * float literal that is autoboxed.
   */
  private final Float _boostFactor;

  /**
   * Used only by the query-field constants, and each of them passes true; for example TAGS gets
   * "tags", true and 9.0.
   */
  CommonSearchFields(@Nonnull final String fieldName, final boolean isQueryField,
      @Nonnull final Float boostFactor) {
    _fieldName = fieldName;
    _boostFactor = boostFactor;
    _queryField = isQueryField;
  }

  /**
   * Defaults for plain fields: START_DATE, for example, ends up with isQueryField false and
   * getBoostFactor 1.0.
   */
  CommonSearchFields(@Nonnull final String fieldName) {
    this(fieldName, false, 1f);
  }

  @Override
  public String getFieldName() {
    return _fieldName;
  }

  /**
   * True for exactly twelve constants, from NAME through PARTICIPANTS, each created with the
   * three-argument constructor.
   */
  @Override
  public boolean isQueryField() {
    return _queryField;
  }

  @Override
  public Float getBoostFactor() {
    return _boostFactor;
  }
}
