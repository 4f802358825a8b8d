/*
 * Fills the content search field with the HTML-stripped text of an entity's visible wiki version,
 * or with a workstream message's "text" attribute. For an entity, its id finds a visible wiki
 * editor in _visibleWikiEditors, and that editor's id then finds the version in
 * _visibleWikiVersions. collectIds registers the entities so both maps are preloaded. A missing
 * editor or version, or any other item type, gives an empty list.
 */
package de.braretix.onx.searchnew.business.data;

import com.ellebex.toro.common.shared.server.util.StringUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

final class ContentLoader extends AbstractItemBasedSolrDataLoader<ImmutableList<String>> {

   public static final ContentLoader INSTANCE = new ContentLoader();

   private ContentLoader() {
   }

   @Override
   public void collectIds(final SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
      // Registers entity ids only; workstream messages need no preload because their text is read
      // from the message itself.
      idsCollector._visibleWikiEditorsMappedEntities.addAll(ids.entities());
   }

   @Override
   protected ImmutableList<String> visit(final SearchPreloadedData preloadedData, final EntityItem item) {
      // The editor map yields an Optional, while the version map below yields null when absent, so
      // the two misses are checked differently.
      final Optional<DBWikiEditor> editor = preloadedData._visibleWikiEditors.get(item.getId());
      if (!editor.isPresent()) {
         return ImmutableList.of();
      }
      final DBWikiVersion version = preloadedData._visibleWikiVersions.get(editor.get().getId());
      if (version == null) {
         return ImmutableList.of();
      }
      // One-element list holding the stripped text of the version.
      return ImmutableList.of(StringUtil.stripHTML(version.getText()));

   }

   @Override
   protected ImmutableList<String> visit(final SearchPreloadedData preloadedData, final WorkstreamItem item) {
      // A message without a text attribute still yields a one-element list holding "", while the
      // other misses give an empty list.
      return ImmutableList.of(MoreObjects.firstNonNull(item.getMessage().getAttribute("text"), ""));
   }

   @Override
   protected ImmutableList<String> visitDefault(final SearchPreloadedData preloadedData, final Item<?> item) {
      return ImmutableList.of();
   }

   @Override
   protected void set(final JucoSolrInputDocument doc, final ImmutableList<String> value) {
      doc.addField(CommonSearchFields.CONTENT, value);
   }
}
