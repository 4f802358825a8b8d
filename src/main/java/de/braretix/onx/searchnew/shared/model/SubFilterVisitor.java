/*
 * Double-dispatch callbacks, one per sub-filter kind, that let code act on a sub-filter by its
 * concrete class without instanceof checks. Parameters are non-null by default. Every method
 * except visitChatUserSubFilter marks its result @CheckForNull.
 */
package de.braretix.onx.searchnew.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SubFilterVisitor<T>
{
	@CheckForNull
	T visitDateSubFilter(DateSubFilter subFilter);

	@CheckForNull
	T visitStartAndEndDateSubFilter(StartAndEndDateSubFilter subFilter);

	@CheckForNull
	T visitStartDateSubFilter(StartDateSubFilter subFilter);

	@CheckForNull
	T visitPersonRoleSubFilter(PersonRoleSubFilter subFilter);

	@CheckForNull
	T visitPersonIdSubFilter(PersonIdSubFilter subFilter);

	@CheckForNull
	T visitOrSubFilter(OrSubFilter checkableSubFilter);

	@CheckForNull
	T visitEntityMemberSubFilter(EntityMemberSubFilter entityMemberSubFilter);

	@CheckForNull
	T visitInheritMemberSubFilter(InheritMemberSubFilter inheritMemberSubFilter);

	@CheckForNull
	T visitInheritAdminSubFilter(InheritAdminSubFilter inheritAdminSubFilter);

	@CheckForNull
	T visitPublicationDate(PublicationDateFilter subFilter);

	@CheckForNull
	T visitDocumentFileType(DocumentFileTypeSubFilter subFilter);

	@CheckForNull
	T visitModificationDate(ModificationDateSubFilter subFilter);

	@CheckForNull
	T visitEntityDynamicAttributeSubFilter(EntityDynamicAttributeSubFilter subFilter);

	@CheckForNull
	T visitCoadminSubFilter(CoadminSubFilter blockSubFilter);

	@CheckForNull
	T visitArchiveSubFilter(ArchiveSubFilter blockSubFilter);

	@CheckForNull
	T visitBlockedSubFilter(BlockSubFilter blockSubFilter);

	@CheckForNull
	T visitEntityStatusSubFilter(EntityStatusSubFilter subFilter);

	@CheckForNull
	T visitTagSubFilter(TagSubFilter subFilter);

	@CheckForNull
	T visitProfileAttributeSubFilter(ProfileAttributeSubFilter subFilter);

	@CheckForNull
	T visitDriveDocumentTypeSubFilter(DriveDocumentTypeSubFilter subFilter);

	@CheckForNull
	T visitDriveFileTypeSubFilter(DriveFileTypeSubFilter subFilter);

	T visitChatUserSubFilter(ChatUserSubFilter subFilter);
}
