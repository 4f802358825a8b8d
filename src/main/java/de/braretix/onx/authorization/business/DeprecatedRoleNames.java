/*
 * Fixed set of deprecated role names, each constant acting as an AuthorityCreator that reports and
 * builds authorities from its own constant name.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.AuthorityCreator;
import de.braretix.onx.common.shared.model.NameAndParam;

import org.jspecify.annotations.Nullable;

@Deprecated
public enum DeprecatedRoleNames implements AuthorityCreator {

    ENTITY_MEMBER,
    ENTITY_MEMBER_OF_PARENT,
    ENTITY_ADMIN_OF_PARENT,

    ENTITY_HAS_REJECTED,
    ENTITY_HAS_SEND_JOINREQUEST,
    ENTITY_UNDECIDED,
    ENTITY_HAS_INVITATION,

    CO_ADMIN,
    ADMIN,

    ENTITY_ADMIN,

    SURVEY_PARTICIPANT,

    EVENT_HAS_NO_STATUS,
    EVENT_IS_ATTENDING,
    EVENT_IS_NOT_ATTENDING,
    EVENT_IS_MAYBE_ATTENDING,
    EVENT_IS_ON_WAITINGLIST,
    EVENT_IS_INVITED,
    EVENT_HAS_REJECTED_INVITATION,

    PERSON_HAS_INVITED,
    PERSON_HAS_INVITATION,
    PERSON_MEMBER_OF_SAME_ENTITY,

    ENTITY_VERSION_REVIEWER,
    UNSUBSCRIBER,
    ENTITY_CO_ADMIN,

    WORKSTREAM_MESSAGE_AUTHOR,
    WIKI_VERSION_AUTHOR,
    WIKI_BACKUP_AUTHOR,
    ENTITY_ASSIGNEE,

    ENTITY_WRITE,

    ;

	@Override
	public String getName() {
		// The constant's name is used directly, so renaming a constant changes the name it
		// reports.
		return name();
	}

	@Override
	public Authority create(@Nullable final String param) {
		return new Authority() {
			@Override
			public NameAndParam getNameAndParam() {
				return new NameAndParam(DeprecatedRoleNames.this.name(), null);
			}
		};
	}
}
