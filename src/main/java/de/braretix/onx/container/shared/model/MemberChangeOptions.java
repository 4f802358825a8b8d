/*
 * Immutable set of flags and an optional actor that tune how a member change is carried out:
 * whether to send mail, post a new-membership workstream message, turn the old admin into a
 * co-admin, update subscriptions, and whether the change is bulk or part of entity creation.
 * Instances are made only through the nested Builder, either fresh via builder() or copied from an
 * existing instance via transform(). A caller can therefore start from DEFAULT and change a few
 * flags. DEFAULT is built once in a static initializer from the Builder's field defaults, and
 * buildDefaultWith derives a copy of it that only adds an actor.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Options for manipulating entity members.
 *
 */
public final class MemberChangeOptions {
    /**
     * Mutable builder whose setters all return this so calls can be chained before build(). Its
     * field initializers are the defaults that builder() and DEFAULT start from: mail, workstream
     * message, old-admin-to-co-admin and subscription updates are on; entity creation is off; no
     * actor is set.
     */
    public static final class Builder {
        private boolean _sendMailNotification = true;

        private boolean _entityNewMembershipWorkstreamMessage = true;

        private boolean _makeOldAdminCoAdmin = true;

        private PersonId _actor = null;

        /**
         * Has no initializer, so like any boolean field it starts false and bulk is off by
         * default.
         */
        private boolean _bulk;

        private boolean _updateSubscriptions = true;

        private boolean _entityCreation = false;

        private Builder() {
        }

        /**
         * Copies every field of an existing instance, so build() on the result returns options
         * equal to the source until a setter changes something.
         */
        private Builder(@Nonnull final MemberChangeOptions memberChangeOptions) {
            this._entityNewMembershipWorkstreamMessage = memberChangeOptions._entityNewMembershipWorkstreamMessage;
            this._sendMailNotification = memberChangeOptions._sendMailNotification;
            this._makeOldAdminCoAdmin = memberChangeOptions._makeOldAdminCoAdmin;
            this._actor = memberChangeOptions._actor;
            this._bulk = memberChangeOptions._bulk;
            this._updateSubscriptions = memberChangeOptions._updateSubscriptions;
            this._entityCreation = memberChangeOptions._entityCreation;
        }

        @Nonnull
        public Builder enableEmailNotification() {
            this._sendMailNotification = true;
            return this;
        }

        @Nonnull
        public Builder disableEmailNotification() {
            this._sendMailNotification = false;
            return this;
        }

        @Nonnull
        public Builder setEntityNewMembershipWorkstreamMessage(final boolean entityNewMembershipWorkstreamMessage) {
            this._entityNewMembershipWorkstreamMessage = entityNewMembershipWorkstreamMessage;
            return this;
        }

        @Nonnull
        public Builder setMakeOldAdminCoAdmin(final boolean makeOldAdminCoAdmin) {
            this._makeOldAdminCoAdmin = makeOldAdminCoAdmin;
            return this;
        }

        /**
         * A null actor is allowed and means none is set; getActor then falls back to the person
         * the caller passes in.
         */
        @Nonnull
        public Builder setActor(@Nullable final PersonId actor) {
            this._actor = actor;
            return this;
        }

        /**
         * Overload that takes the user id from the authorization context; authCtx must not be
         * null, since getUserId is called on it.
         */
        @Nonnull
        public Builder setActor(@Nonnull final AuthorizationCheckContextWithUserId authCtx) {
            return setActor(authCtx.getUserId());
        }

        @Nonnull
        public Builder setBulk(final boolean bulk) {
            this._bulk = bulk;
            return this;
        }

        @Nonnull
        public Builder setUpdateSubscriptions(final boolean updateSubscriptions) {
            this._updateSubscriptions = updateSubscriptions;
            return this;
        }

        @Nonnull
        public Builder setEntityCreation(final boolean entityCreation) {
            this._entityCreation = entityCreation;
            return this;
        }

        @Nonnull
        public MemberChangeOptions build() {
            return new MemberChangeOptions(this);
        }
    }

    /**
     * Holds the Builder defaults with a null actor and is shared by buildDefault and
     * buildDefaultWith.
     */
    private static final MemberChangeOptions DEFAULT;

    static {
        DEFAULT = MemberChangeOptions.builder().build();
    }

    /**
     * Whether or not to send email notifications for the operation
     */
    private final boolean _sendMailNotification;

    private final boolean _entityNewMembershipWorkstreamMessage;

    private final boolean _makeOldAdminCoAdmin;

    private final PersonId _actor;

    /**
     * Whether the action is part of a bulk change event, such as a mass modification.
     */
    private final boolean _bulk;

    private final boolean _updateSubscriptions;

    /**
     * Whether the action is part of a entity creation.
     */
    private final boolean _entityCreation;

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    @Nonnull
    public static final MemberChangeOptions buildDefaultWith(@Nonnull final AuthorizationCheckContextWithUserId authCtx) {
        final PersonId userId = authCtx.getUserId();
        return buildDefaultWith(userId);
    }

    @Nonnull
    public static MemberChangeOptions buildDefaultWith(@Nonnull final PersonId actorId) {
        // Goes through transform, so the shared DEFAULT is left as it is and the copy differs only
        // in the actor. Example: buildDefaultWith(p).getActor(q) returns p, while
        // buildDefault().getActor(q) returns q.
        return DEFAULT.transform().setActor(actorId).build();
    }

    @Nonnull
    public static final MemberChangeOptions buildDefault() {
        // Returns the same shared instance on every call; all its fields are final, so callers
        // cannot change it through this class.
        return DEFAULT;
    }

    @Nonnull
    public Builder transform() {
        return new Builder(this);
    }

    private MemberChangeOptions(@Nonnull final Builder builder) {
        super();
        this._sendMailNotification = builder._sendMailNotification;
        this._entityNewMembershipWorkstreamMessage = builder._entityNewMembershipWorkstreamMessage;
        this._makeOldAdminCoAdmin = builder._makeOldAdminCoAdmin;
        this._actor = builder._actor;
        this._bulk = builder._bulk;
        this._updateSubscriptions = builder._updateSubscriptions;
        this._entityCreation = builder._entityCreation;
    }

    public boolean isSendMailNotification() {
        return this._sendMailNotification;
    }

    public boolean isEntityNewMembershipWorkstreamMessage() {
        return this._entityNewMembershipWorkstreamMessage;
    }

    public boolean makeOldAdminCoAdmin() {
        return this._makeOldAdminCoAdmin;
    }

    @Nonnull
    public PersonId getActor(@Nonnull final PersonId defaultPersonId) {
        // Returns the actor set through the builder, or defaultPersonId when none was set, so the
        // result is non-null whenever the argument is.
        return _actor != null ? _actor : defaultPersonId;
    }

    public boolean isBulk() {
        return _bulk;
    }

    public boolean isUpdateSubscriptions() {
        return _updateSubscriptions;
    }

    public boolean isEntityCreation() {
        return _entityCreation;
    }

    @Override
    public String toString() {
        // The workstream-message flag is printed under the label createMembershipNotification, so
        // log output shows that name rather than the field name.
        return MoreObjects.toStringHelper(this)
                .add("sendMailNotification", _sendMailNotification)
                .add("createMembershipNotification", _entityNewMembershipWorkstreamMessage)
                .add("makeOldAdminCoAdmin", _makeOldAdminCoAdmin)
                .add("actor", _actor)
                .add("bulk", _bulk)
                .add("updateSubscriptions", _updateSubscriptions)
                .add("entityCreation", _entityCreation)
                .toString();
    }

}
