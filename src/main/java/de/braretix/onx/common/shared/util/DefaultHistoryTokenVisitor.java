/*
 * A HistoryToken constant's accept calls exactly one of these visit methods, and each of the 25
 * here returns visitDefault of that same token unchanged. A subclass therefore gets a result for
 * every kind from one method, and overrides a visit method only to split off a kind. Inside
 * visitDefault the kinds can still be told apart by identity, because the argument is the constant
 * that accepted the visitor, e.g. historyToken == HistoryToken.HOME.
 */
package de.braretix.onx.common.shared.util;

import javax.annotation.Nonnull;

/**
 * Sends every token kind to visitDefault, so subclasses override only the kinds they treat
 * specially. A method added to HistoryToken.Visitor that is not forwarded here must be implemented
 * by every concrete subclass.
 */
public abstract class DefaultHistoryTokenVisitor<T> implements HistoryToken.Visitor<T> {

	/**
	 * Receives every token kind not overridden in a subclass; it must not return null.
	 */
	@Nonnull
	public abstract T visitDefault(@Nonnull HistoryToken historyToken);

	@Override
	public T visitSettings(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	/**
	 * Reached by MY_DRAFTS; the method name does not match the constant name.
	 */
	@Override
	public T visitMyDraftEntities(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	/**
	 * Reached by HOME, which HistoryToken.fromString also returns for a null value, so a null
	 * input ends here as well unless a subclass overrides this.
	 */
	@Override
	public T visitHome(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitSuperAdminFunctions(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitWorkstreamItem(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitWikiEditorVersions(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	/**
	 * Only ENTITY comes here; CONFIG_ENTITY, ALL_ENTITIES and ENTITY_VERSION_COMPARE each have
	 * their own method.
	 */
	@Override
	public T visitEntity(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitEntityVersionCompare(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitSurvey(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitConfigSurvey(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	/**
	 * Reached by SEARCH_TEXT, whose id is "search".
	 */
	@Override
	public T visitSearchText(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitProfile(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitStart(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitFriends(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitInfo(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitConfigEntity(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitMdlVideos(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitMdlVideoLink(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitMdlImage(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitMdlAlbum(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitMdlDocument(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitAlbums(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	/**
	 * Reached by MODIFY_DEFAULT_ENTITY_DESIGN, whose id is "modifyDefaultDesign".
	 */
	@Override
	public T visitModifyDefaultEntityDesign(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	@Override
	public T visitDrivePreview(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}

	/**
	 * Reached by ALL_ENTITIES, whose id is "listing", not "allEntities".
	 */
	@Override
	public T visitAllEntities(final HistoryToken historyToken) {
		return visitDefault(historyToken);
	}
}
