/*
 * Fills the author search field with the full name of a workstream message's author. collectIds
 * walks the message items to their DB messages and takes each author id. It drops null ids and
 * registers the rest, so those persons are preloaded into _additionalPersons, where visit later
 * looks the author up. Every other item type, and any author not found there, yields the empty
 * string.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class AuthorLoader extends AbstractItemBasedSolrDataLoader<String> {

   public static final AuthorLoader INSTANCE = new AuthorLoader();

   private AuthorLoader() {
   }

   @Override
   public void collectIds(final SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
      idsCollector._additionalPersons.addAll(
            ids.workstreamMessageItems()
                  .transform(WorkstreamItem.TO_DB_WORKSTREAM_MESSAGE)
                  .transform(DBWorkstreamMessage.GET_AUTHOR_ID)
                  .filter(Predicates.notNull()));
   }

   /**
    * Returns the preloaded person's full name, or "" when the lookup holds no person, so a missing
    * person never puts null into the field.
    */
   @Nonnull
   private static String personIdToAuthor(@Nonnull final SearchPreloadedData preloadedData,
         @Nullable final PersonId personId) {
      final Optional<DBPerson> person = preloadedData._additionalPersons.get(personId);
      if (person.isPresent()) {
         return person.get().getFullName();
      }
      return "";
   }

   @Override
   protected String visit(final SearchPreloadedData preloadedData, final WorkstreamItem item) {
      // The author id is turned into a PersonId because that is the key personIdToAuthor looks up
      // in _additionalPersons.
      return personIdToAuthor(preloadedData, item.getMessage().getAuthorId().asPersonId());
   }

   @Override
   protected String visitDefault(final SearchPreloadedData preloadedData, final Item<?> item) {
      // Items other than workstream messages have no author and get "".
      return "";
   }

   @Override
   protected void set(final JucoSolrInputDocument doc, final String value) {
      doc.addField(CommonSearchFields.AUTHOR, value);
   }
}
