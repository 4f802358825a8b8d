/*
 * Recognizes youtube.com watch links, with or without a subdomain and with optional trailing "&"
 * parameters, as well as <object> embed snippets whose src attribute holds such a link, and
 * reduces them to the video id. doIt runs extractUrl, then removeParams, then extractHash. The
 * empty string returned by extractEmbedUrl means that no embed was found.
 */
package com.ellebex.toro.common.shared.server.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideolinkUtil
{

	private static final String HOSTNAME = "([\\w-]+\\.)?";

	private static final String LINK_LEFT = "http://" + HOSTNAME + "youtube\\.com/watch\\?v=";

	private static final String LINK_RIGHT = "[\\w-]+";

	private static final String LINK_PARAMS = "&.*";

	private static final Pattern PATTERN_LEFT = Pattern.compile(LINK_LEFT);

	private static final Pattern PATTERN_ALL = Pattern.compile(LINK_LEFT + LINK_RIGHT + "(" + LINK_PARAMS + ")?");

	private static final Pattern PATTERN_PARAMS = Pattern.compile(LINK_PARAMS);

	private static final String SRC = "src=\"";

	private static final String APOSTROPH = "\"";

	public boolean isLink(final String link)
	{
		final Matcher matcher = PATTERN_ALL.matcher(link);
		// A link counts if it fully matches the watch pattern or if an embed source can be
		// extracted from it.
		final boolean res = matcher.matches() || !extractEmbedUrl(link).equals("");

		return res;
	}

	public String removeParams(final String link)
	{
		final Matcher matcher = PATTERN_PARAMS.matcher(link);
		final String res = matcher.replaceFirst("");

		return res;
	}

	public String extractHash(final String link)
	{
		final Matcher matcher = PATTERN_LEFT.matcher(link);
		final String res = matcher.replaceFirst("");

		return res;
	}

	public String doIt(final String link)
	{
		return extractHash(removeParams(extractUrl(link)));
	}

	private String extractEmbedUrl(final String embed)
	{
		String link = embed;
		if (link.startsWith("<object") && link.contains(SRC))
		{
			int posStart = link.indexOf(SRC);
			link = link.substring(posStart + SRC.length());
			int posEnd = link.indexOf(APOSTROPH);
			if (posEnd < 0)
			{
				return "";
			}
			link = link.substring(0, posEnd);
			// Embed sources use "/v/<id>", which is rewritten to the watch form so the link
			// patterns apply to it.
			return link.replace("/v/", "/watch?v=");
		}
		return "";
	}

	private String extractUrl(final String link)
	{
		final String embed = extractEmbedUrl(link);
		return embed.equals("") ? link : embed;
	}

}
