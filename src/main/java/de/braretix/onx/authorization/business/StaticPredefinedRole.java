/*
 * Enumerates the fixed, parameterless roles that authorization rules can name: everyone, logged-in
 * users, entity membership and admin states, event attendance states, person relations and content
 * authorship. Each constant overrides accept to call its own Role.RoleVisitor case, so per-role
 * behaviour lives in a visitor rather than in switches on the enum. Each constant also holds a
 * boolean-expression variable named after itself and that variable's negation, both built once,
 * for composing rule expressions. getName returns the constant name, which is the string that
 * Roles.intersectRoles compares for ALL and LOGGED_IN.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.Nonnull;

/**
 * Java serializes an enum constant by its name alone, and deserializing it resolves to the
 * existing constant, so the BoolExpr fields never go through the stream.
 */
@SuppressFBWarnings(
    value = {"SE_BAD_FIELD", "SE_BAD_FIELD_STORE"},
    justification = "members of enums aren't serialized")
public enum StaticPredefinedRole implements StaticRole {
    // The enum body does not implement accept, so every constant, including any new one, must
    // supply its own body or the enum does not compile.
    ALL {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitAll(this);
        }
    },
    LOGGED_IN {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitLoggedIn(this);
        }
    },
    ENTITY_MEMBER {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitEntityMember(this);
        }
    },
    ENTITY_MEMBER_OF_PARENT {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitEntityMemberOfParent(this);
        }
    },
    ENTITY_ADMIN_OF_PARENT {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitEntityAdminOfParent(this);
        }
    },
    ENTITY_HAS_REJECTED {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitEntityHasRejected(this);
        }
    },
    ENTITY_HAS_SEND_JOINREQUEST {
        // The visitor case is spelled Sent, but getName still returns ENTITY_HAS_SEND_JOINREQUEST.
        // Roles maps this role to HAS_SENT_JOINREQUEST and EVENT_IS_ON_WAITINGLIST.
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitEntityHasSentJoinRequest(this);
        }
    },
    ENTITY_UNDECIDED {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitEntityUndecided(this);
        }
    },
    ENTITY_HAS_INVITATION {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitEntityHasInvitation(this);
        }
    },
    CO_ADMIN {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitCoAdmin(this);
        }
    },
    ADMIN {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitAdmin(this);
        }
    },
    ENTITY_ADMIN {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitEntityAdmin(this);
        }
    },
    SURVEY_PARTICIPANT {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitSurveyParticipant(this);
        }
    },
    EVENT_HAS_NO_STATUS {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            // Unlike the other EVENT_ constants, this one has no entry in
            // Roles.STATIC_ROLE_MAPPING.
            return visitor.visitHasNoEventStatus(this);
        }
    },
    EVENT_IS_ATTENDING {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitIsAttendingTheEvent(this);
        }
    },
    EVENT_IS_NOT_ATTENDING {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitIsNotAttendingTheEvent(this);
        }
    },
    EVENT_IS_MAYBE_ATTENDING {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitIsMaybeAttendingTheEvent(this);
        }
    },
    EVENT_IS_ON_WAITINGLIST {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitIsOnWaitinglistForEvent(this);
        }
    },
    EVENT_IS_INVITED {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitIsInvitedToEvent(this);
        }
    },
    EVENT_HAS_REJECTED_INVITATION {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitHasRejectedTheEventInvitation(this);
        }
    },
    PROFILE_OWNER {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitProfileOwner(this);
        }
    },
    /**
     * This is the person who is friends of the user for which the
     * rule is evaluated.
     */
    PERSON_FRIEND {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitPersonFriend(this);
        }
    },
    PERSON_HAS_INVITED {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitPersonHasInvited(this);
        }
    },
    PERSON_HAS_INVITATION {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitPersonHasInvitation(this);
        }
    },
    PERSON_MEMBER_OF_SAME_ENTITY {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitPersonMemberOfSameEntity(this);
        }
    },
    ENTITY_VERSION_REVIEWER {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitEntityVersionReviewer(this);
        }
    },
    /**
     * This rule is given to persons that have unsubscribed.
     */
    UNSUBSCRIBER {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitUnsubscriber(this);
        }
    },
    ENTITY_CO_ADMIN {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitEntityCoAdmin(this);
        }
    },
    WORKSTREAM_MESSAGE_AUTHOR {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitWorkstreamMessageAuthor(this);
        }
    },
    WIKI_VERSION_AUTHOR {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitWikiVersionAuthor(this);
        }
    },
    WIKI_BACKUP_AUTHOR {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitWikiBackupAuthor(this);
        }
    },
    VIDEOLINK_AUTHOR {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitVideolinkAuthor(this);
        }
    },
    SURVEY_OWNER {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitSurveyOwner(this);
        }
    },
    DOCUMENT_VERSION_AUTHOR {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitDocumentVersionAuthor(this);
        }
    },
    DOCUMENT_OWNER_OF_ALL_VERSIONS {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitDocumentOwnerOfAllVersions(this);
        }
    },
    COMMENT_AUTHOR {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitCommentAuthor(this);
        }
    },
    ALBUM_IMAGE_OWNER {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitAlbumImageOwner(this);
        }
    },
    ALBUM_OWNER {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitAlbumOwner(this);
        }
    },
    ENTITY_ASSIGNEE {
        @Override
        public <T> T accept(Role.RoleVisitor<T> visitor) {
            return visitor.visitEntityAssignee(this);
        }
    };

    // name() is usable here because the Enum superclass constructor sets it before the field
    // initializers run.
    private final BoolExpr _boolExpr = BoolExpr.var(name());
    // This must come after _boolExpr: field initializers run in textual order, so swapping the two
    // lines would hand BoolExpr.not a null.
    private final BoolExpr _notExpr = BoolExpr.not(_boolExpr);

    // These roles take no parameter, so the pair holds this constant and null.
    @Override
    public NameAndParam getNameAndParam() {
        return new NameAndParam(this, null);
    }

    // Returns the same cached instance on every call; for EVENT_IS_ATTENDING it is the variable
    // built from the name EVENT_IS_ATTENDING.
    @Nonnull
    public BoolExpr expr() {
        return _boolExpr;
    }

    // Returns the negation of expr(), cached so that repeated calls do not build new nodes.
    @Nonnull
    public BoolExpr notExpr() {
        return _notExpr;
    }

    // Renaming a constant changes this string, and with it the variable name inside expr().
    @Override
    public String getName() {
        return this.name();
    }

    // Any argument, including null, is ignored and the singleton constant is returned.
    @Override
    public StaticRole create(String param) {
        return this;
    }
}
