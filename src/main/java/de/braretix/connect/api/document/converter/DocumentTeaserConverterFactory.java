/*
 * Builds the API Document model for a file, either from a drive item or from a search result
 * entry. Both paths ask DocumentService for the FileType that matches the MIME type, or else the
 * file name, and take the extension and icon URL from it. The same icon URL fills both icon
 * arguments of Document. A search entry yields a document only when its type is FILE; any other
 * type gives null.
 */
package de.braretix.connect.api.document.converter;

import de.braretix.connect.api.document.model.Document;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.document.shared.model.FileType;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DocumentTeaserConverterFactory {

    /**
     * Resolves file types by MIME type or file name for both conversion paths.
     */
    private final DocumentService _documentService;

    @Autowired
    public DocumentTeaserConverterFactory(@Nonnull DocumentService documentService) {
        _documentService = documentService;
    }

    @Nonnull
    public Document convertFromDriveDocument(@Nonnull DriveDocumentItem doc) {
        // The icon URL and the extension both come from the file type resolved from the MIME type
        // or the file name.
        FileType fileType = _documentService.getFileTypeByMimeTypeOrFileName(
                doc.getMimeType(),
                doc.getName());
        // The single icon URL is passed twice below, so both icon slots of the Document always
        // match.
        String iconUrl = fileType.getIconUrl();
        String extension = fileType.getExtension();
        // The change date goes through toDate(), while the search path passes getModifyDate()
        // unchanged.
        return new Document(
                doc.getId(),
                doc.getName(),
                extension,
                doc.getFileSize(),
                doc.getChangeDate().toDate(),
                iconUrl,
                iconUrl);
    }

    /**
     * Looks the id up in the given map and falls back to the default type when the id is null or
     * has no entry. For example, id 7 with no entry in the map returns the default type's
     * extension.
     */
    @Nonnull
    private String getFileTypeExtension(@Nullable Long fileTypeId, @Nonnull Map<Long, FileType> fileTypes, @Nonnull FileType defaultFileType) {
        FileType fileType;
        if (fileTypeId == null) {
            fileType = defaultFileType;
        }
        else {
            FileType docFileType = fileTypes.get(fileTypeId);
            fileType = docFileType != null ? docFileType : defaultFileType;
        }
        return fileType.getExtension();
    }

    /**
     * Converts a search result entry; only entries of type FILE produce a document.
     */
    @CheckForNull
    public Document convertDocumentFromSearchResultEntry(DriveDocumentSearchResultBadgeModel driveDocument) {
        if (driveDocument.getDocumentType() == DriveDocumentSearchResultBadgeModel.DocumentType.FILE) {

            // Uses the same MIME-type-or-name lookup as the drive path, so a drive item and its
            // search entry resolve to the same extension and icon.
            FileType fileType = _documentService.getFileTypeByMimeTypeOrFileName(driveDocument.getMimeType(), driveDocument.getName());
            String iconUrl = fileType.getIconUrl();
            String extension = fileType.getExtension();

            return new Document(
                    driveDocument.getId(),
                    driveDocument.getName(),
                    extension,
                    driveDocument.getFileSize(),
                    driveDocument.getModifyDate(),
                    iconUrl,
                    iconUrl);
        }
        // Every non-FILE type ends here, so callers must handle a null result.
        return null;
    }
}
