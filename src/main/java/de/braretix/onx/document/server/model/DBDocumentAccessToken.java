/*
 * Holds one access grant as a serializable bean: a token id, the time it expires and the string id
 * of the document it opens. Instances are built either with the three-value constructor, or with
 * the no-argument one and then filled in through the setters, which is the path serialization
 * takes. TO_TOKEN lets a collection of grants be projected to their token ids through Guava
 * transforms.
 */
package de.braretix.onx.document.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * A token for an <em>anonymous</em> upload or download of a specific document.
 *
 */
@ParametersAreNonnullByDefault
public class DBDocumentAccessToken implements Serializable {

    /**
     * Pulls the token id out of a grant; null input is handled by NullPermeableFunction, and
     * applySafe only calls getToken.
     */
    public static final Function<DBDocumentAccessToken, DocumentAccessTokenId> TO_TOKEN = new NullPermeableFunction<DBDocumentAccessToken, DocumentAccessTokenId>() {

        @Override
        protected DocumentAccessTokenId applySafe(DBDocumentAccessToken input) {
            return input.getToken();
    }
    };

    private static final long serialVersionUID = 1L;

    private DocumentAccessTokenId _token;

    private DateTime _tokenExpiry;

    private String _documentId;

    /**
     * For serialization.
     */
    @Deprecated
    public DBDocumentAccessToken() {
        // for serialization
        super();

    }
    /**
     * Stores the arguments as given, with no checks, so the non-null getters hold only if callers
     * pass non-null values.
     */
    public DBDocumentAccessToken(DocumentAccessTokenId token, DateTime tokenExpiry, String documentId) {
        _token = token;
        _tokenExpiry = tokenExpiry;
        _documentId = documentId;
    }

    @Nonnull
    public DocumentAccessTokenId getToken() {
        return _token;
    }

    public void setToken(DocumentAccessTokenId token) {
        _token = token;
    }

    @Nonnull
    public DateTime getTokenExpiry() {
        return _tokenExpiry;
    }

    public void setTokenExpiry(DateTime tokenExpiry) {
        _tokenExpiry = tokenExpiry;
    }

    @Nonnull
    public String getDocumentId() {
        return _documentId;
    }

    public void setDocumentId(String documentId) {
        _documentId = documentId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("token", _token)
                .add("tokenExpiry", _tokenExpiry)
                .add("documentId", _documentId)
                .toString();
    }
}
