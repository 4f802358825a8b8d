/*
 * Converts stored workstream messages about a new drive document version into
 * DriveDocumentNewVersion models, as a concrete subclass of
 * AbstractSingleWorkstreamMessageHandler. convert reads the subject item id plus the document_name
 * and document_version attributes, parses the version to an int, and passes these with the author
 * teaser and allowed actions to the model; the authorization context is not read.
 */
package de.braretix.onx.document.business.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.DriveDocumentNewVersionStreamHandler;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.AbstractSingleWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentNewVersion;

import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * Implementiert den Stream-Typ {@link DriveDocumentNewVersion}.
 */
@Service
public class DriveDocumentNewVersionStreamHandlerImpl
	extends AbstractSingleWorkstreamMessageHandler<DriveDocumentNewVersion>
	implements DriveDocumentNewVersionStreamHandler
{
	/**
	 * Returns an empty multimap for any item ids, so this handler names no attributes to remove.
	 */
	@Override
	public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
		return ImmutableSetMultimap.of();
	}

	@Override
	protected DriveDocumentNewVersion convert(
		final DBWorkstreamMessage m,
		final PersonTeaserModel authorTeaser,
		final ImmutableSet<Action> may,
		final AuthorizationCheckContextWithLocale authorizationContext)
	{
		final ItemId itemId = m.getSubjectItemId();
		if (!(itemId instanceof DriveDocumentId)) {
			// A subject that is not a DriveDocumentId, including a null subject, produces no
			// model.
			return null;
		}

		final DriveDocumentId documentId = (DriveDocumentId) itemId;
		// A message without document_name fails here with a NullPointerException.
		final String documentName = Preconditions.checkNotNull(m.getAttribute("document_name"));
		// The attribute must be a decimal integer string: "3" becomes 3, a missing value throws
		// NullPointerException and text such as "v3" throws NumberFormatException.
		final int version = Integer.parseInt(Preconditions.checkNotNull(m.getAttribute("document_version")));

		return new DriveDocumentNewVersion(m, authorTeaser, may, documentId, documentName, version);
	}
}
