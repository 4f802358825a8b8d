/*
 * Declares a role as an Authority and an AuthorityCreator, and adds two helpers: a Guava function
 * from a role to its name, and a visitor protocol for branching on the kind of role. RoleVisitor
 * has one callback per role kind. Most callbacks receive a StaticRole, the task callbacks a
 * TaskRole, and one callback a StaticPermissionRole. DefaultRoleVisitor implements every callback
 * by forwarding to the abstract visitDefault, so a concrete visitor overrides only the kinds it
 * treats differently. A method added to RoleVisitor needs a matching forwarding override in
 * DefaultRoleVisitor; without one, every concrete subclass must implement it or fail to compile.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.authorization.business.StaticPermissionRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.tasks.authorization.TaskRole;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Members declared in an interface are implicitly public and static, so TO_NAME is one shared
 * constant and both nested types can be used without a Role instance.
 */
public interface Role extends Authority, AuthorityCreator {

  /**
   * Guava Function mapping a role to getName(), usable with Guava's collection transforms.
   */
  Function<Role, String> TO_NAME = new NullPermeableFunction<Role, String>() {
    // The input is used without a null check, so any handling of a null role depends on the
    // NullPermeableFunction base class rather than on this method.
    @Override
    protected String applySafe(final Role input) {
      return input.getName();
    }
  };

  @ParametersAreNonnullByDefault
  interface RoleVisitor<T> {
    /**
     * T is the single result type of all callbacks, so one visitor computes one kind of answer for
     * every role kind.
     */
    @Nonnull
    T visitAll(StaticRole role);

    @Nonnull
    T visitLoggedIn(StaticRole role);

    @Nonnull
    T visitEntityMember(StaticRole role);

    @Nonnull
    T visitEntityMemberOfParent(StaticRole role);

    @Nonnull
    T visitEntityAdminOfParent(StaticRole role);

    @Nonnull
    T visitEntityHasRejected(StaticRole role);

    @Nonnull
    T visitEntityHasSentJoinRequest(StaticRole role);

    @Nonnull
    T visitEntityUndecided(StaticRole role);

    @Nonnull
    T visitEntityHasInvitation(StaticRole role);

    @Nonnull
    T visitCoAdmin(StaticRole role);

    @Nonnull
    T visitAdmin(StaticRole role);

    @Nonnull
    T visitSurveyParticipant(StaticRole role);

    @Nonnull
    T visitProfileOwner(StaticRole role);

    @Nonnull
    T visitPersonFriend(StaticRole role);

    @Nonnull
    T visitPersonHasInvited(StaticRole role);

    @Nonnull
    T visitPersonHasInvitation(StaticRole role);

    @Nonnull
    T visitPersonMemberOfSameEntity(StaticRole role);

    @Nonnull
    T visitEntityVersionReviewer(StaticRole role);

    @Nonnull
    T visitUnsubscriber(StaticRole role);

    /**
     * These callbacks are separate from visitAdmin and visitCoAdmin, so a visitor that handles
     * admins in both senses must override both pairs.
     */
    @Nonnull
    T visitEntityAdmin(StaticRole role);

    @Nonnull
    T visitEntityCoAdmin(StaticRole role);

    @Nonnull
    T visitWorkstreamMessageAuthor(StaticRole role);

    @Nonnull
    T visitWikiVersionAuthor(StaticRole role);

    @Nonnull
    T visitWikiBackupAuthor(StaticRole role);

    @Nonnull
    T visitVideolinkAuthor(StaticRole role);

    @Nonnull
    T visitSurveyOwner(StaticRole role);

    @Nonnull
    T visitDocumentVersionAuthor(StaticRole role);

    @Nonnull
    T visitDocumentOwnerOfAllVersions(StaticRole role);

    @Nonnull
    T visitCommentAuthor(StaticRole role);

    @Nonnull
    T visitAlbumImageOwner(StaticRole role);

    @Nonnull
    T visitAlbumOwner(StaticRole role);

    @Nonnull
    T visitHasNoEventStatus(StaticRole role);

    @Nonnull
    T visitIsAttendingTheEvent(StaticRole role);

    @Nonnull
    T visitIsNotAttendingTheEvent(StaticRole role);

    @Nonnull
    T visitIsMaybeAttendingTheEvent(StaticRole role);

    @Nonnull
    T visitIsOnWaitinglistForEvent(StaticRole role);

    @Nonnull
    T visitIsInvitedToEvent(StaticRole role);

    @Nonnull
    T visitHasRejectedTheEventInvitation(StaticRole role);

    @Nonnull
    T visitEntityAssignee(StaticRole role);

    /**
     * The task roles receive a TaskRole rather than a StaticRole. DefaultRoleVisitor still routes
     * them through visitDefault.
     */
    @Nonnull
    T visitTaskOwner(TaskRole role);

    /**
     * Like visitTaskOwner, the remaining task callbacks take a TaskRole, so an implementation can
     * use TaskRole's own type without casting.
     */
    @Nonnull
    T visitTaskAssignee(TaskRole role);

    @Nonnull
    T visitTaskOwnerOfSubtask(TaskRole role);

    @Nonnull
    T visitTaskAssigneeOfSubtask(TaskRole role);

    @Nonnull
    T visitTaskListReader(TaskRole role);

    @Nonnull
    T visitTaskListEditor(TaskRole role);

    @Nonnull
    T visitTaskListManager(TaskRole role);

    /**
     * The only method that takes a StaticPermissionRole.
     */
    @Nonnull
    T visitPermissionRole(StaticPermissionRole role);
  }

  /**
   * Base for visitors that treat only a few roles specially. Every method forwards to
   * visitDefault, so a subclass overrides just the roles it handles differently and gets
   * visitDefault's result for the rest. The order of the overrides here differs from RoleVisitor,
   * which has no effect.
   */
  @ParametersAreNonnullByDefault
  abstract class DefaultRoleVisitor<T> implements RoleVisitor<T> {
    /**
     * Each forwarding override passes the same role instance on unchanged. visitDefault therefore
     * cannot tell which callback was called and must inspect the role itself if the kind matters.
     */
    @Override
    public T visitAll(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitLoggedIn(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitEntityMember(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitEntityMemberOfParent(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitEntityHasRejected(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitEntityHasSentJoinRequest(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitEntityUndecided(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitEntityHasInvitation(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitCoAdmin(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitAdmin(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitSurveyParticipant(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitProfileOwner(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitPersonFriend(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitPersonHasInvited(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitPersonHasInvitation(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitPersonMemberOfSameEntity(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitEntityVersionReviewer(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitUnsubscriber(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitEntityAdminOfParent(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitEntityAdmin(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitEntityCoAdmin(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitWorkstreamMessageAuthor(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitWikiVersionAuthor(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitWikiBackupAuthor(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitVideolinkAuthor(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitSurveyOwner(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitDocumentVersionAuthor(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitDocumentOwnerOfAllVersions(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitCommentAuthor(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitAlbumImageOwner(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitAlbumOwner(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitHasNoEventStatus(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitIsAttendingTheEvent(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitIsNotAttendingTheEvent(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitIsMaybeAttendingTheEvent(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitIsOnWaitinglistForEvent(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitIsInvitedToEvent(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitHasRejectedTheEventInvitation(final StaticRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitEntityAssignee(final StaticRole role) {
      return visitDefault(role);
    }

    /**
     * The TaskRole is passed straight to visitDefault, so it must be assignable to StaticRole. A
     * visitor needing task-specific handling overrides this and the other task methods.
     */
    @Override
    public T visitTaskAssignee(final TaskRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitTaskAssigneeOfSubtask(final TaskRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitTaskOwner(final TaskRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitTaskOwnerOfSubtask(final TaskRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitTaskListReader(final TaskRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitTaskListEditor(final TaskRole role) {
      return visitDefault(role);
    }

    @Override
    public T visitTaskListManager(final TaskRole role) {
      return visitDefault(role);
    }

    /**
     * Likewise hands the StaticPermissionRole to visitDefault as a StaticRole.
     */
    @Override
    public T visitPermissionRole(final StaticPermissionRole role) {
      return visitDefault(role);
    }

    /**
     * This is the only abstract method and the fallback result for every role kind a subclass
     * leaves alone. Task and permission roles also arrive here, typed only as StaticRole. The
     * result must be non-null.
     */
    @Nonnull
    protected abstract T visitDefault(StaticRole role);
  }

}
