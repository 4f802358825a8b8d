/*
 * A mailto link. Its raw title is the url with the scheme prefix removed, and the display title
 * wraps that value in a localized message.
 */
package de.braretix.onx.workstream.shared.model.attachments;

import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.link.shared.model.LinkId;

import javax.annotation.Nonnull;

public class MailToLinkAttachment extends LinkAttachment
{
	private static final long serialVersionUID = 1L;

	/**
	 * @deprecated Constructor for deserialization only.
	 */
	@Deprecated
	public MailToLinkAttachment()
	{
		super();
	}

	public MailToLinkAttachment(final LinkId linkId, final String url)
	{
		super(linkId, url);
	}

	@Override
	public <T> T accept(final AttachmentVisitor<T> visitor)
	{
		return visitor.visit(this);
	}

	@Override
	public String getTitle(final LocalizedMessages localizedMessages)
	{
		// Builds the visible text by passing the stripped address part to the wiki editor's
		// link-to-mail message.
		return localizedMessages.wikiEditorMessages().linkToMail(getRawTitle());
	}

	@Override
	@Nonnull
	public String getRawTitle()
	{
		// Assumes the url starts with "mailto:"; the first seven characters are dropped regardless
		// of what they are.
		return getUrl().substring("mailto:".length());
	}

}
