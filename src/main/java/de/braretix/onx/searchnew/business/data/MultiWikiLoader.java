/*
 * Builds role-specific search fields from an entity's currently published multi-wiki sections.
 * `collectIds` registers entity ids with the collector. `visit` then walks the sections preloaded
 * for the entity and looks up each section's needed roles. For every static role among them, it
 * maps a field name derived from that role to the section's headline plus HTML-stripped text. The
 * resulting set multimap is written as wildcard fields, giving one field per role that holds the
 * text of every section visible to it.
 */
package de.braretix.onx.searchnew.business.data;

import com.ellebex.toro.common.shared.server.util.StringUtil;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.impl.RolesSearchServiceImpl;
import de.braretix.onx.searchnew.shared.server.model.MultiWikiSearchFieldModel;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class MultiWikiLoader extends AbstractItemBasedSolrDataLoader<ImmutableSetMultimap<String, String>> {

	static final MultiWikiLoader INSTANCE = new MultiWikiLoader();

	private static final Logger LOG = LoggerFactory.getLogger(MultiWikiLoader.class);

	private MultiWikiLoader() {
	}

	@Override
	public void collectIds(final SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
		idsCollector._currentPublishedSectionsEntityIds.addAll(ids.entities());
	}

	@Override
	protected ImmutableSetMultimap<String, String> visit(final SearchPreloadedData preloadedData, final EntityItem item) {
		// Sections preloaded for this entity's id. The loop below runs zero times when the
		// collection is empty, which leads to an empty multimap.
		final Collection<MultiWikiVersionSection> currentPublishedSections = preloadedData._currentPublishedSections.get(item.getId());
		final ImmutableSetMultimap.Builder<String, String> contentForRole = ImmutableSetMultimap.builder();
		for (final MultiWikiVersionSection section : currentPublishedSections) {
			// Needed roles per action, preloaded and keyed by section id.
			final ImmutableMultimap<Action, Role> neededRoles = preloadedData._neededRolesForActions.get(section.getId());
			{
				// Item-dependent roles are only checked here for the warning. They never produce a
				// field, so such a section is indexed only for its static roles.
				final ImmutableSet<StaticRole> itemDependantRoles = RolesSearchServiceImpl.getItemDependantRoles(neededRoles,
					SearchDataServiceImpl.MULTI_WIKI_SECTION_NEEDED_ROLES_ACTIONS);
				if (!itemDependantRoles.isEmpty()) {
					LOG.warn("Visibilities of multi wiki section must contain static roles only (parent of section: {})", section.getParentId());
				}
			}
			// Only static roles relevant to `MULTI_WIKI_SECTION_NEEDED_ROLES_ACTIONS` are kept and
			// converted to role names.
			final ImmutableSet<String> staticRoles = AuthorityUtil
				.names(RolesSearchServiceImpl.getStaticRoles(neededRoles, SearchDataServiceImpl.MULTI_WIKI_SECTION_NEEDED_ROLES_ACTIONS));
			// For headline H and text T this gives H, a newline, T after `stripHTML`, and a
			// trailing newline. Concatenated section values under one field therefore stay
			// line-separated.
			final String stripHTMLSectionText = section.getHeadline() + '\n' + StringUtil.stripHTML(section.getText()) + '\n';
			for (final String role : staticRoles) {
				// Because this is a set multimap, identical text under one field is stored once.
				// Two sections with the same headline and text visible to the same role yield a
				// single value.
				contentForRole.put(MultiWikiSearchFieldModel.fieldNameFromRole(role), stripHTMLSectionText);
			}
		}
		return contentForRole.build();
	}

	@Override
	protected ImmutableSetMultimap<String, String> visitDefault(final SearchPreloadedData preloadedData, final Item<?> item) {
		// Non-entity items contribute no wiki fields.
		return ImmutableSetMultimap.of();
	}

	@Override
	protected void set(final JucoSolrInputDocument doc, final ImmutableSetMultimap<String, String> value) {
		// `asMap` groups the values per field name, so each role field receives its full
		// collection of section texts.
		doc.addWildcardField(value.asMap());
	}

}
