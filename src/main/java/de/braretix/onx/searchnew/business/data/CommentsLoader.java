/*
 * Fills the comments search field with the HTML-stripped text of an item's comments. The item goes
 * through the comment visitor held in the preloaded data, and id collection is delegated to that
 * same visitor, so the comments it asks for are the ones preloaded.
 */
package de.braretix.onx.searchnew.business.data;

import com.ellebex.toro.common.shared.server.util.StringUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.Collection;

final class CommentsLoader extends AbstractSolrDataLoader<ImmutableList<String>> {

   static final SolrDataLoader INSTANCE = new CommentsLoader();

   private CommentsLoader() {
   }

   @Override
   protected ImmutableList<String> getValue(final SearchPreloadedData preloadedData, final Item<?> item,
         final Item<?> rootParent) {
      // The visitor decides which items carry comments; here only workstream messages return any.
      final Collection<DBComment> comments = item.accept(preloadedData._commentVisitor);
      // A set drops repeated texts after stripping; two comments that strip to the same text give
      // one entry, and asList keeps first-seen order.
      final ImmutableSet.Builder<String> stringComments = ImmutableSet.builder();
      for (final DBComment comment : comments) {
         stringComments.add(StringUtil.stripHTML(comment.getText()));
      }
      return stringComments.build().asList();
   }

   @Override
   protected void set(final JucoSolrInputDocument doc, final ImmutableList<String> value) {
      // An item without comments gets an empty list.
      doc.addField(CommonSearchFields.COMMENTS, value);
   }

   @Override
   public void collectIds(final SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
      CommentVisitor.collectIds(idsCollector, ids);
   }
}
