/*
 * Supplies the settings and status checks used to send imported entity versions into review. The
 * author, reviewers, reviewer comment and change message are fixed at construction.
 * createVersionReleaseModel combines them with per-entity-type configuration into a major-version
 * release request, dropping texts the type hides or that exceed length limits, and derives an
 * expiration date from the clock. The status checks map a version's status to a release process
 * status to decide whether it counts as archived or in review, consulting earlier versions for
 * drafts and declined ones.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.migration.business.EntityImportReviewHelper;
import de.braretix.onx.migration.business.EntityImportService;
import de.braretix.toolbox.clock.Clock;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityImportReviewHelperImpl implements EntityImportReviewHelper {

   /**
    * All review settings come from the constructor and are shared by every release model this
    * instance builds.
    */
   private final PersonId _entityVersionAuthor;
   private final ImmutableList<PersonId> _reviewers;
   private final String _commentForReviewer;
   private final String _changeMessage;
   private final EntityConfigService _entityConfigService;
   private final EntityVersionAccess _entityVersionAccess;
   private final Clock _clock;

   public EntityImportReviewHelperImpl(final PersonId versionAuthor,
                                       final ImmutableList<PersonId> reviewers,
                                       final String commentForReviewer,
                                       final String changeMessage,
                                       final EntityConfigService entityConfigService,
                                       final EntityVersionAccess entityVersionAccess,
                                       final Clock clock) {
      _entityVersionAuthor = versionAuthor;
      _reviewers = reviewers;
      _commentForReviewer = commentForReviewer;
      _changeMessage = changeMessage;
      _entityConfigService = entityConfigService;
      _entityVersionAccess = entityVersionAccess;
      _clock = clock;
   }

   @Override
   public boolean isReviewTriggerEnabled() {
      // Reviews are always triggered for imports handled by this helper.
      return true;
   }

   @Override
   public EntityVersionReleaseClientModel createVersionReleaseModel(final EntityType entityType, final EntityVersion version) {
      final EntityId entityId = version.getEntityId();
      final String commentForReviewer = getValidCommentForReviewer(entityId, entityType, _commentForReviewer);
      final String changeMessage = getValidChangeMessage(entityId, entityType, _changeMessage);
      // Comment and message are checked against this entity type's configuration on each call, so
      // the same configured text can be kept for one type and dropped for another.
      final DateWithoutTimezone expirationDate = getValidExpirationDate(entityType);

      // The release is always requested as a MAJOR version with the configured author and
      // reviewers; texts dropped by validation are passed as null.
      return new EntityVersionReleaseClientModel(
            _entityVersionAuthor,
            version.getId(),
            EntityVersionType.MAJOR,
            _reviewers,
            changeMessage,
            commentForReviewer,
            null,
            expirationDate
      );
   }

   @Override
   public boolean isEntityArchived(final EntityVersion entityVersion) {
      if (entityVersion == null) {
         return false;
      }

      final EntityStatus status = entityVersion.getStatus();
      // Statuses without a release process counterpart map to null and count as not archived.
      final ReleaseProcessStatus staticStatus = ReleaseProcessStatus.fromStatusIfExists(status);
      if (staticStatus != null) {
         switch (staticStatus) {
            case DRAFT:
            case DECLINED:
               // archive state is taken from the last public version before this one
            {
               // A draft or declined version is archived only when the most recent public version
               // before it is archived; with no earlier public version it is not.
               final EntityVersion lastPublicVersion = _entityVersionAccess.getLastPublicVersionBefore(entityVersion.getId());
               return lastPublicVersion != null && lastPublicVersion.getStatus().isArchived();
            }
            case PUBLISHED:
            case RELEASED:
            case IN_REVIEW:
               return false;
            case ARCHIVED:
               return true;
         }
      }

      return false;
   }

   @Override
   public boolean isEntityInReview(final EntityVersion entityVersion) {
      if (entityVersion == null) {
         return false;
      }

      // Comparing from the constant side keeps a null mapping from throwing; a null version or an
      // unmapped status counts as not in review.
      return ReleaseProcessStatus.IN_REVIEW.equals(ReleaseProcessStatus.fromStatusIfExists(entityVersion.getStatus()));
   }

   @CheckForNull
   private DateWithoutTimezone getValidExpirationDate(final EntityType entityType) {
      // A maximum of zero active days means no expiration date is set. Any other value sets the
      // date that many days from now.
      if (_entityConfigService.maxDaysAsActiveVersion(entityType) == 0) {
         return null;
      }

      // With a limit of 30 days, for example, the date is the clock's now plus 30 days, taken as
      // epoch milliseconds.
      return new DateWithoutTimezone(_clock.now().plusDays(_entityConfigService.maxDaysAsActiveVersion(entityType)).getMillis());
   }

   @CheckForNull
   private String getValidCommentForReviewer(final EntityId entityId, final EntityType entityType, final String commentForReviewer) {

      final EntityVersionReleaseDataOption commentConfig = _entityConfigService.getReleaseCommentForReviewerVisibility(entityType);
      // When the type hides reviewer comments the configured text is discarded, with a warning
      // only if there was text to discard.
      if (commentConfig == EntityVersionReleaseDataOption.NOT_VISIBLE) {

         if (!StringUtil.isBlank(commentForReviewer)) {
            EntityImportService.IMPORT_LOG.warn("Ignored configured comment for reviewer for release of entity " + entityId.getId() + " since comments for reviewers are disabled for entity type " + entityType + ".");
         }
         return null;
      }

      // The limit is checked on the trimmed text, but the untrimmed text is returned, so 248
      // characters plus four trailing spaces pass with the spaces kept. The comment must be
      // non-null here when the type shows comments.
      if (commentForReviewer.trim().length() > 250) {
         EntityImportService.IMPORT_LOG.warn("Ignored configured comment for reviewer for release of entity " + entityId.getId() + " since it exceeds the maximum length of 250 characters.");
         return null;
      }
      return commentForReviewer;
   }

   @CheckForNull
   private String getValidChangeMessage(final EntityId entityId, final EntityType entityType, final String changeMessage) {

      final EntityVersionReleaseDataOption changeMessageConfig = _entityConfigService.getReleaseChangeMessageVisibility(entityType);
      // Mirrors the reviewer comment check, using the change message visibility setting.
      if (changeMessageConfig == EntityVersionReleaseDataOption.NOT_VISIBLE) {

         if (!StringUtil.isBlank(changeMessage)) {
            EntityImportService.IMPORT_LOG.warn("Ignored configured change message for release of entity " + entityId.getId() + " since change messages are disabled for entity type " + entityType + ".");
         }
         return null;
      }

      // Same trimmed-length rule as for the reviewer comment but with a limit of 500 characters;
      // an over-long message is dropped whole rather than shortened.
      if (changeMessage.trim().length() > 500) {
         EntityImportService.IMPORT_LOG.warn("Ignored configured change message for release of entity " + entityId.getId() + " since it exceeds the maximum length of 500 characters.");
         return null;
      }
      return changeMessage;
   }

   @Override
   @Nonnull
   public PersonId getEntityVersionAuthor() {
      return _entityVersionAuthor;
   }
}
