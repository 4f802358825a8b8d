/*
 * Builds the entries shown for who liked something. The first entry says "you" when the current
 * user likes it, then one entry per recent liker, then a "more" link for likers not listed. The
 * entries and a localized sentence are passed to a subclass for display. Subclasses choose the
 * element type T and supply each piece through the abstract hooks; placeholder(i) marks where the
 * i-th entry sits in the sentence.
 */
package de.braretix.onx.like.shared.util;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class RecentLikersCreator<T> {

	private final LocalizedMessages _localizedMessages;

	public RecentLikersCreator(@Nonnull final LocalizedMessages localizedMessages) {
		super();
		_localizedMessages = localizedMessages;
	}

	@Nonnull
	public ImmutableList<? extends T> create(@Nullable final LikeStatus likeStatus) {
		// Both a missing status and zero likes give an empty list, and showRecentLikers is not
		// called.
		if (likeStatus == null) {
			return ImmutableList.<T>of();
		}
		final int likeCount = likeStatus.getLikeCount();
		if (likeCount == 0) {
			return ImmutableList.<T>of();
		}
		// When the current user is the only liker, a single "you like this" entry is returned and
		// the sentence step is skipped; subclasses may override onlyILike.
		if (likeStatus.isDoILike() && (likeCount == 1)) {
			return onlyILike();
		}

		final ImmutableList.Builder<T> recentLikersBuilder = ImmutableList.<T>builder();

		if (likeStatus.isDoILike()) {
			recentLikersBuilder.add(youLike(_localizedMessages.likeMessages().you()));
		}
		// Entries for which otherLiker returns null are dropped, so the list can be shorter than
		// getRecentLikers().
		recentLikersBuilder
				.addAll(Collections2.filter(Collections2.transform(likeStatus.getRecentLikers(),
						new Function<PersonTeaserModel, T>() {
							@Override
							public T apply(final PersonTeaserModel input) {
								return otherLiker(input);
							}
						}), Predicates.<T>notNull()));
		// The count uses the unfiltered recent-liker size. For example, 10 likes, 3 recent likers
		// and the user's own like give 10 - 3 - 1 = 6 for the "more" link.
		final int moreCount = likeStatus.getLikeCount() - likeStatus.getRecentLikers().size()
				- (likeStatus.isDoILike() ? 1 : 0);
		if (moreCount > 0) {
			final String text = _localizedMessages.likeMessages().more(Integer.toString(moreCount));
			recentLikersBuilder.add(moreLink(text));
		}
		final ImmutableList<T> recentLikers = recentLikersBuilder.build();
		// The sentence has one placeholder per built entry, so its length must match recentLikers.
		final String likeThisMsg = likeThisMsg(recentLikers.size());

		return showRecentLikers(likeThisMsg, recentLikers);
	}

	@Nonnull
	protected ImmutableList<T> onlyILike() {
		return ImmutableList.<T>of(youLike(_localizedMessages.likeMessages().youLikeThis()));
	}

	@Nonnull
	private String likeThisMsg(final int len) {
		if (len < 1) {
			return "";
		} else if (len == 1) {
			return _localizedMessages.likeMessages().likeThis1(placeholder(0));
		}
		return _localizedMessages.likeMessages().likeThisMore(andList(len));
	}

	@Nonnull
	private String andList(final int len) {
		// For 3 entries this gives p0, ", " p1, the "and" text, p2. For 2 entries the loop does
		// not run, giving p0, "and", p1.
		final StringBuilder result = new StringBuilder(placeholder(0));
		for (int i = 1; i < len - 1; i++) {
			result.append(", ").append(placeholder(i));
		}
		return result.append(_localizedMessages.likeMessages().and()).append(placeholder(len - 1)).toString();
	}

	@Nonnull
	protected abstract ImmutableList<? extends T> showRecentLikers(
			@Nonnull final String likeThisMsg,
			@Nonnull final ImmutableList<T> recentLikers);

	@Nonnull
	protected abstract String placeholder(final int i);

	@Nonnull
	protected abstract T youLike(@Nonnull final String string);

	@Nonnull
	protected abstract T otherLiker(@Nonnull final PersonTeaserModel input);

	@Nonnull
	protected abstract T moreLink(@Nonnull final String text);

}
