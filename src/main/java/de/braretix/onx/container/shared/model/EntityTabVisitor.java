package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * Visitor for {@link EntityTab}s.
 *
 * @param <T>
 *            the type of object to return by the visitor's methods.
 */
public interface EntityTabVisitor<T> {

	/**
	 * Visitor method for children tabs.
	 *
	 * @param childType
	 *            child {@link EntityType}.
	 * @return the result.
	 */
	@Nonnull
	T visitChildEntities(@Nonnull EntityType childType);

	/**
	 * Visitor method for dashboard tab.
	 *
	 * @return the result.
	 */
	@Nonnull
	T visitDashboard();

	/**
	 * Visitor method for information tab.
	 *
	 * @return the result.
	 */
	@Nonnull
	T visitInformation();

	/**
	 * Visitor method for member tab.
	 *
	 * @return the result.
	 */
	@Nonnull
	T visitMember();

	/**
	 * Visitor method for picture tab.
	 *
	 * @return the result.
	 */
	@Nonnull
	T visitPictures();

	/**
	 * Visitor method for videos tab.
	 *
	 * @return result.
	 */
	@Nonnull
	T visitVideos();

	/**
	 * Visitor method for hierarchy tab.
	 *
	 * @return the result.
	 */
	@Nonnull
	T visitHierarchy();

	/**
	 * Visitor method for survey tab.
	 *
	 * @return the result.
	 */
	@Nonnull
	T visitSurveys();

	/**
	 * Visitor method for documents tab.
	 *
	 * @return the result.
	 */
	@Nonnull
	T visitDocuments();

	/**
	 * Visitor method for tab separator.
	 *
	 * @return the result.
	 */
	@Nonnull
	T visitSeparator();

	/**
	 * Visitor method for print preview tab.
	 *
	 * @return result.
	 */
	@Nonnull
	T visitPrintPreview();

	/**
	 * Visitor method for archived content tab.
	 *
	 * @return the result.
	 */
	@Nonnull
	T visitArchivedContent();
}
