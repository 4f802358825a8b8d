package de.braretix.onx.searchnew.shared.model;

/**
 * Hilfsklasse, wenn bei der Verarbeitung von Suchergebnissen explizit ignoriert werden soll, wenn es sich bei
 * einem Element um ein OpenSearch-Ergebnis handelt. Enthält bereits jeweils eine vorerklärte Methode, die einfach <code>null</code>
 * zurückgibt.
 * @param <T>Rückgabetyp der Visitor-Methoden
 */
public abstract class JucoOnlySearchResultVisitor<T> implements FederatedSearchResultEntryVisitor<T>
{
	/**
	 * Returning null marks the OpenSearch entry as ignored, so callers must accept null results.
	 */
	@Override
	public T visitOpenSearchResultEntry(OpenSearchResultEntry searchResultEntry)
	{
		// nichts machen
		return null;
	}

}
