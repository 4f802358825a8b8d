/*
 * Builds the mapping names for the article import by appending a fixed suffix to a caller-supplied
 * prefix, one name for article ids and one for document ids.
 */
package de.braretix.onx.migration.aok.article;

import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;

public class AokArticleEntityImport {
	public AokArticleEntityImport() {
		// Only static methods / members
	}

	@VisibleForTesting
	static final String AOK_ARTICLE_IMPORT_BY_ID_MAPPING = "aokArticleImportByIdMapping"; //$NON-NLS-1$

	@VisibleForTesting
	static final String AOK_ARTICLE_IMPORT_DOCUMENT_BY_ID_MAPPING = "aokArticleImportDocumentByIdMapping"; //$NON-NLS-1$

	@Nonnull
	public static String aokArticleImportByIdMapping(@Nonnull final String migrationMappingPrefix) {
		// Plain concatenation with no separator, so prefix "x_" yields
		// "x_aokArticleImportByIdMapping".
		return migrationMappingPrefix + AOK_ARTICLE_IMPORT_BY_ID_MAPPING;
	}

	@Nonnull
	public static String aokArticleImportDocumentByIdMapping(@Nonnull final String migrationMappingPrefix) {
		return migrationMappingPrefix + AOK_ARTICLE_IMPORT_DOCUMENT_BY_ID_MAPPING;
	}
}
