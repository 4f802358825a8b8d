/*
 * Visitor over workstream messages, with one method for each concrete message type listed here.
 * Each message's accept calls the method matching its own class, so an implementation supplies one
 * result of type T for every kind of message instead of branching on getType. Parameters are
 * non-null by default, and every result is annotated @Nonnull, so implementations must return a
 * value for each kind. Adding a method forces every implementation to handle the new message kind.
 */
package de.braretix.onx.workstream.shared.model.messages;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Visitor for workstream messages.
 *
 */
@ParametersAreNonnullByDefault
public interface MessageVisitor<T> {
    @Nonnull
    T visitEntityCreated(EntityCreated entityCreated);

    @Nonnull
    T visitEntityNewMembership(EntityNewMembership entityNewMembership);

    @Nonnull
    T visitMicroblogPosting(MicroblogPosting microblogPosting);

    @Nonnull
    T visitAlbumCreated(AlbumCreated albumCreated);

    @Nonnull
    T visitAlbumImageCreated(AlbumImageCreated albumImageCreated);

    @Nonnull
    T visitWikiVersionCreated(WikiVersionCreated wikiVersionCreated);

    @Nonnull
    T visitDriveDocumentNewVersion(DriveDocumentNewVersion driveDocumentNewVersion);

    @Nonnull
    T visitDriveDocumentComment(DriveDocumentComment driveDocumentComment);

    @Nonnull
    T visitVideolinkCreated(VideolinkCreated videolinkCreated);

    @Nonnull
    T visitVideolinkCommented(VideolinkCommented videolinkCommented);

    @Nonnull
    T visitImageCommented(ImageCommented imageCommented);

    @Nonnull
    T visitEntityDescriptionUpdated(EntityDescriptionUpdated entityDescriptionUpdated);

    @Nonnull
    T visitEntityVersionPublished(EntityVersionPublished entityVersionPublished);

    /**
     * The only method without a visitX name; EntityParentsChanged.accept reaches it because the
     * parameter type selects this overload.
     */
    @Nonnull
    T visit(EntityParentsChanged entityParentsChanged);

    @Nonnull
    T visitSurveyPublished(SurveyPublished surveyPublished);
}
