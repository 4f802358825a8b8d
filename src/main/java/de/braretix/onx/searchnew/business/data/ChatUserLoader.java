/*
 * Search data loader that flags whether a profile's person is a chat user, by looking for a
 * CONNECT_USE authorization key in preloaded data and storing the answer in the CHAT_USER field.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.authorization.business.AuthorizationKey;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

final class ChatUserLoader extends AbstractPersonBasedSolrDataLoader<Boolean> {

	/**
	 * Single shared instance; the private constructor blocks other instances.
	 */
	static final ChatUserLoader INSTANCE = new ChatUserLoader();

	private ChatUserLoader() {
	}

	@Override
	protected Boolean getValue(SearchDataServiceImpl.SearchPreloadedData preloadedData, ProfileItem item) {
		// The key's first part is null, so a lookup finds only a preloaded key equal to one built
		// from null, this person and CONNECT_USE.
		AuthorizationKey<Item<?>, Action> chatUserAuthKey = new AuthorizationKey<Item<?>, Action>(null, item.getPerson(),
				StaticAction.CONNECT_USE);
		return preloadedData._chatUsersAuthKeys.contains(chatUserAuthKey);
	}

	@Override
	protected void set(JucoSolrInputDocument doc, Optional<Boolean> val) {
		doc.addField(CommonSearchFields.CHAT_USER, val);
	}

}
