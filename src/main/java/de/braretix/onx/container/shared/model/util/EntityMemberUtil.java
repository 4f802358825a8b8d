package de.braretix.onx.container.shared.model.util;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Provides some methods for checking and filtering {@link EntityMember}s. Note that none of the methods runs in place.
 * Most of the role checks delegate to {@link EntityMemberRoles}.
 */
@ParametersAreNonnullByDefault
public class EntityMemberUtil {

    /*
     * Booleans
     */

    /**
     * @return true if the {@link EntityMember} is an active member of the corresponding entity.
     */
    public static boolean isMember(EntityMember member) {
        return EntityMemberRoles.isMember(member.getRoles());
    }

    /**
     * @return true if the {@link EntityMember} is undecided.
     */
    public static boolean isUndecided(EntityMember member) {
        return EntityMemberRoles.isUndecided(member.getRoles());
    }

    /**
     * @return true if the {@link EntityMember} has an invitation.
     */
    public static boolean hasInvitation(EntityMember member) {
        return EntityMemberRoles.hasInvitation(member.getRoles());
    }

    /**
     * @return true if the {@link EntityMember} has rejected an invitation.
     */
    public static boolean hasRejected(EntityMember member) {
        return EntityMemberRoles.hasRejected(member.getRoles());
    }

    /**
     * True if the member's role set records a sent join request.
     */
    public static boolean hasSentJoinRequest(EntityMember member) {
        return EntityMemberRoles.hasSentJoinRequest(member.getRoles());
    }

    /**
     * @return true if the {@link EntityMember} is an admin of the corresponding entity.
     */
    public static boolean isAdmin(EntityMember member) {
        return EntityMemberRoles.isAdmin(member.getRoles());
    }

    /**
     * @return true if the {@link EntityMember} is a coadmin of the corresponding entity.
     */
    public static boolean isCoAdmin(EntityMember member) {
        return EntityMemberRoles.isCoAdmin(member.getRoles());
    }

    /**
     * @return Returns true if the entity member is an (co-)administrator.
     */
    public static boolean isAdminOrCoAdmin(EntityMember member) {
        return EntityMemberRoles.isAdminOrCoAdmin(member.getRoles());
    }

    /**
     * @return true if the entity member has member rights.
     */
    public static boolean hasMemberRights(EntityMember member) {
        return EntityMemberRoles.hasMemberRights(member.getRoles());
    }

    /**
     * @return true if the entity member should be shown in a list of the entity's members.
     */
    public static boolean isShownAsMember(EntityMember member) {
        return EntityMemberRoles.isShownAsMember(member.getRoles());
    }

    /**
     * @return true if the entity member role set has a "status". For further accuracy, use {@link #isMember},
     *         {@link #hasInvitation}, {@link #hasRejected}.
     */
    public static boolean hasStatus(EntityMember member) {
        return EntityMemberRoles.hasStatus(member.getRoles());
    }

    /*
     * bulk filter methods
     */

    public static boolean hasAnyRoleOf(EntityMember member, Set<EntityMemberRole> those) {
        return EntityMemberRoles.hasAnyRoleOf(member.getRoles(), those);
    }

    /**
     * @return an {@link Iterable} containing only the members from the given {@link Iterable} that have at least one of
     *         the given {@link EntityMemberRole}s.
     */
    public static @Nonnull <I extends EntityMember> Iterable<I> filterByRoles(final Iterable<I> entityMembers,
            final ImmutableSet<EntityMemberRole> roles) {
        // Iterables.filter returns a lazy view: the predicate runs on every iteration and sees
        // later changes to the source.
        return Iterables.filter(entityMembers, composeRoleFilterPredicate(roles));
    }

    /**
     * Delegates to {@link #filterByRoles(Iterable, ImmutableSet)}.
     */
    public static @Nonnull <I extends EntityMember> Iterable<I> filterByRoles(final Iterable<I> entityMembers,
            final EntityMemberRole... roles) {
        // ImmutableSet.copyOf drops duplicate roles and throws on a null element.
        return filterByRoles(entityMembers, ImmutableSet.copyOf(roles));
    }

    /*
     * transform operations on entity members
     */

    public static @Nonnull Predicate<EntityMemberWithPerson> matchSearchQuery(final String filter) {
        @SuppressWarnings("null")
        final ImmutableSet<String> searchWords = FluentIterable.from(filter.split(" "))
                .filter(Objects::nonNull)
                .filter(Predicates.not(String::isEmpty))
                .transform((String word) -> word.toLowerCase())
                .toSet();
        return matchSearchWords(searchWords);
    }

    /**
     * All words must match (AND), each in at least one of the four fields (OR). Matching is by
     * substring, so "ann" matches "Johann".
     */
    private static @Nonnull Predicate<EntityMemberWithPerson> matchSearchWords(final ImmutableSet<String> searchWords) {
        return new NullIsFalsePredicate<EntityMemberWithPerson>() {

            @Override
            protected boolean applySafe(final EntityMemberWithPerson input) {
                // The four getters must not return null; toLowerCase on null throws.
                final String firstName = input.getFirstName().toLowerCase();
                final String lastName = input.getLastName().toLowerCase();
                final String title = input.getTitle().toLowerCase();
                final String additionalTitle = input.getAdditionalTitle().toLowerCase();
                // Stops at the first word found in none of the fields; with no words the loop is
                // skipped and the result is true.
                final Iterator<String> iterator = searchWords.iterator();
                while (iterator.hasNext()) {
                    final String word = iterator.next();
                    if (!firstName.contains(word) && !lastName.contains(word) && !title.contains(word)
                            && !additionalTitle.contains(word)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /**
     * @return a predicate that matches members having at least one of the given roles
     */
    public static @Nonnull Predicate<EntityMember> composeRoleFilterPredicate(final EntityMemberRole... roles) {
        return composeRoleFilterPredicate(ImmutableSet.copyOf(roles));
    }

    /**
     * @see #composeRoleFilterPredicate(EntityMemberRole...)
     */
    public static @Nonnull Predicate<EntityMember> composeRoleFilterPredicate(final Set<EntityMemberRole> roles) {
        // Reads the member's roles via GET_ROLES, then tests them against the given roles.
        return Predicates.compose(EntityMemberRoles.hasAnyRolePredicate(roles), EntityMember.GET_ROLES);
    }

    public static @Nonnull Predicate<EntityMember> composeEntityFilterPredicate(final Set<EntityId> entityIds) {
        return Predicates.compose(Predicates.in(entityIds), EntityMember.GET_ENTITY_ID);
    }

    public static @Nonnull Predicate<EntityMember> composePersonFilterPredicate(final Set<PersonId> personIds) {
        return Predicates.compose(Predicates.in(personIds), EntityMember.GET_PERSON_ID);
    }

    /*
     * transform Iterables
     */

    @SuppressWarnings("null")
    public static @Nonnull <I extends EntityMember> ImmutableSet<PersonId> transformToPersonIdSet(
            final Iterable<I> entityMembers) {
        // Duplicate person ids collapse and first-seen order is kept; a null id makes copyOf
        // throw.
        return ImmutableSet.copyOf(Iterables.transform(entityMembers, EntityMember.GET_PERSON_ID));
    }

    @SuppressWarnings("null")
    public static @Nonnull <I extends EntityMember> ImmutableSet<EntityId> transformToEntityIdSet(
            final Iterable<I> entityMembers) {
        return ImmutableSet.copyOf(Iterables.transform(entityMembers, EntityMember.GET_ENTITY_ID));
    }

    /**
     * @return the best status for the given {@link EntityMember}, that is ADMIN if a admin, COADMIN if coadmin or null
     */
    public static @CheckForNull EntityMemberRole getAdminOrCoadmin(final EntityMember member) {
        // Admin is checked first, so a member holding both roles reports ADMIN.
        if (isAdmin(member)) {
            return EntityMemberRole.ADMIN;
        } else if (isCoAdmin(member)) {
            return EntityMemberRole.CO_ADMIN;
        } else {
            return null;
        }
    }
}
