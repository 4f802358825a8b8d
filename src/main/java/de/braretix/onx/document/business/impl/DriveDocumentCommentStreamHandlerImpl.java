/*
 * Converts stored workstream messages about a drive document into DriveDocumentComment models, as
 * a concrete subclass of AbstractSingleWorkstreamMessageHandler. convert takes the message's
 * subject item id and its document_name attribute and passes them, with the author teaser and
 * allowed actions, to the model's constructor; the authorization context is not read.
 */
package de.braretix.onx.document.business.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.DriveDocumentCommentStreamHandler;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.AbstractSingleWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentComment;

import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * Implementiert den Stream-Typ {@link DriveDocumentComment}.
 */
@Service
public class DriveDocumentCommentStreamHandlerImpl
	extends AbstractSingleWorkstreamMessageHandler<DriveDocumentComment>
	implements DriveDocumentCommentStreamHandler
{
	/**
	 * Returns an empty multimap for any item ids, so this handler names no attributes to remove.
	 */
	@Override
	public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
		return ImmutableSetMultimap.of();
	}

	@Override
	protected DriveDocumentComment convert(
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
		// A message without document_name fails here with a NullPointerException instead of
		// producing a nameless comment.
		final String documentName = Preconditions.checkNotNull(m.getAttribute("document_name"));

		return new DriveDocumentComment(m, authorTeaser, may, documentId, documentName);
	}
}
