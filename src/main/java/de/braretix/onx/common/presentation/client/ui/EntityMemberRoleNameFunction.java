/*
 * Turns a member role into its display text by visiting the role. The constructor looks up the
 * texts of the given entity type once, and each visit method returns one of them wrapped in
 * Optional. Where the visit falls back to the default, callers get absent and can supply their own
 * text.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.common.base.Optional;

import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Display name of an entity member role, in the texts of the given entity type. Dynamic roles have no translation
 * and give absent.
 */
@ParametersAreNonnullByDefault
public class EntityMemberRoleNameFunction extends EntityMemberRole.DefaultVisitor<Optional<String>> {

    /**
     * Looked up once in the constructor, so an instance serves only the entity type it was built
     * with, and each visit is a plain method call.
     */
    private final EntityConstants _constants;

    public EntityMemberRoleNameFunction(final EntityType entityType) {
        _constants = I18nMediator.getEntityConstantsByEntityType(entityType);
    }

    /**
     * Absent instead of an empty text, so callers can tell an untranslated role from a translated
     * one.
     */
    @Nonnull
    @Override
    protected Optional<String> getDefault() {
        return Optional.absent();
    }

    /**
     * Optional.of throws on null, so each text method of the constants called here must return a
     * text.
     */
    @Override
    public Optional<String> visitAdmin() {
        return Optional.of(_constants.roleAdmin());
    }

    @Override
    public Optional<String> visitCoAdmin() {
        return Optional.of(_constants.roleCoAdmin());
    }

    @Override
    public Optional<String> visitMember() {
        return Optional.of(_constants.roleMember());
    }

    @Override
    public Optional<String> visitRejected() {
        return Optional.of(_constants.roleRejected());
    }

    @Override
    public Optional<String> visitHasSentJoinRequest() {
        return Optional.of(_constants.roleHasSentJoinRequest());
    }

    @Override
    public Optional<String> visitHasInvitation() {
        return Optional.of(_constants.roleHasInvitation());
    }

    @Override
    public Optional<String> visitIsUndecided() {
        return Optional.of(_constants.roleIsUndecided());
    }

    /**
     * The event roles read from the same constants object as the membership roles.
     */
    @Override
    public Optional<String> visitIsAttendingTheEvent() {
        return Optional.of(_constants.roleIsAttendingTheEvent());
    }

    @Override
    public Optional<String> visitIsNotAttendingTheEvent() {
        return Optional.of(_constants.roleIsNotAttendingTheEvent());
    }

    @Override
    public Optional<String> visitIsMaybeAttendingTheEvent() {
        return Optional.of(_constants.roleIsMaybeAttendingTheEvent());
    }

    @Override
    public Optional<String> visitIsOnWaitinglistForEvent() {
        return Optional.of(_constants.roleIsOnWaitinglistForEvent());
    }

    @Override
    public Optional<String> visitIsInvitedToEvent() {
        return Optional.of(_constants.roleIsInvitedToEvent());
    }

    @Override
    public Optional<String> visitHasRejectedTheEventInvitation() {
        return Optional.of(_constants.roleHasRejectedTheEventInvitation());
    }
}
