/*
 * Narrows the generic ItemHandler to ChapterId keys and ChapterItem values and adds no methods.
 */
package de.braretix.onx.wiki.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.shared.model.ChapterId;

public interface ChapterItemHandler extends ItemHandler<ChapterId, ChapterItem> {
}
