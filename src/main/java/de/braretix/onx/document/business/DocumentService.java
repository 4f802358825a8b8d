package de.braretix.onx.document.business;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;
import de.braretix.onx.document.shared.model.FileType;

import java.util.Collection;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Service für Aktionen rund um Documents.
 */
public interface DocumentService {
	/**
	 * @param fileName
	 *            Der Dateiname
	 * @return Den {@link FileType} zum übergebenen Namen, niemals {@code null}.
	 */
	@Nonnull
	FileType getFileTypeByFileName(@Nonnull String fileName);

	/**
	 * @param contentType
	 *            Der Inhaltstyp
	 * @param documentFilename
	 *            Der Filename
	 * @return Den {@link FileType} zum übergebenen mimeType oder zum Dateinamen, niemals {@code null}.
	 */
	@Nonnull
	FileType getFileTypeByMimeTypeOrFileName(@Nullable String contentType,
			@Nullable String documentFilename);

	/**
	 * @param ids
	 *            Liste der gewünschten FileType-Ids
	 * @return Das Mapping der gegebenen ID auf den FileType
	 */
	@Nonnull
	Map<Long, FileType> getFileTypesByIds(Collection<Long> ids);

	/**
	 * @return Die Anbindung zu den FileTypes, indexiert nach deren Ids
	 */
	@Nonnull
	Map<Long, FileType> getFileTypes();

	/**
	 * Liefert die URL des Dokument-Icons.
	 *
	 * @param documentPath
	 *            Der Pfad des Dokuments
	 * @return Die URL des Icons
	 */
	public String getIconUrl(String documentPath);

	/**
	 * Legt Token für Dokumentenzugriff an.
	 *
	 * @param documentId
	 *            Die Id des Dokuments
	 *
	 * @return Token
	 */
	@CheckForNull
	public DocumentAccessTokenId createDocumentAccessToken(@Nonnull ItemId documentId);

	/**
	 * Legt Token für Dokumentenzugriff an.
	 *
	 * @param documentId
	 *            Die Id des Dokuments
	 * @return Token
	 */
	@CheckForNull
	public DocumentAccessTokenId createDocumentAccessToken(@Nonnull String documentId);

	/**
	 * Prüft ob Dokumententoken für Dokument gültig ist
	 *
	 * @param token
	 *            Das Zugriffstoken
	 * @param documentId
	 *            Die Id des Dokuments
	 * @return Ob das Token für Dokument gueltig ist und nicht abgelaufen ist
	 */
	boolean isDocumentAccessTokenValid(@Nonnull DocumentAccessTokenId token, @Nonnull ItemId documentId);

	/**
	 * Prüft ob Dokumententoken für Dokument gültig ist
	 *
	 * @param token
	 *            Das Zugriffstoken
	 * @param documentId
	 *            Die Id des Dokuments
	 * @return Ob das Token für Dokument gueltig ist und nicht abgelaufen ist
	 */
	boolean isDocumentAccessTokenValid(@Nonnull DocumentAccessTokenId token, @Nonnull String documentId);

	/**
	 * Löscht abgelaufene Dokumenten-Zugriffstoken
	 */
	void deleteExpiredDocumentAccessTokens();

}
