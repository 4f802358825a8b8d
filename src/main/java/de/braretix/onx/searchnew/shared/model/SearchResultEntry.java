package de.braretix.onx.searchnew.shared.model;

import java.io.Serializable;

/**
 * Common supertype of everything a search or suggest request can return, so that type decisions
 * on results can be made with visitors.
 */
public interface SearchResultEntry extends Serializable {

}
