/*
 * Implements theme persistence with iBATIS SQL maps, naming each statement "Theme." plus a
 * statement id. Reads return immutable Theme copies built from mutable DBTheme rows once their
 * attribute rows are attached. A single theme gets its attributes from a second query, while the
 * full list gets them from one bulk query grouped by theme id. Updates replace a theme's
 * attributes wholesale inside one transaction.
 */
package de.braretix.onx.design.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimaps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.design.persistence.ThemeDao;
import de.braretix.onx.design.persistence.model.DBTheme;
import de.braretix.onx.design.persistence.model.DBThemeAttribute;
import de.braretix.onx.design.shared.model.IThemeAttribute;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
public class IbatisThemeDao implements ThemeDao {

	/**
	 * Joined with a dot to each statement id, e.g. "Theme.insertTheme".
	 */
	private final static String NAMESPACE = "Theme";

	@Autowired
	@Qualifier("sqlMapClient")
	private SqlMapClient _sqlMapClient;

	@Autowired
	private TransactionHelper _transactionHelper;

	@Nonnull
	@Override
	public ThemeId createTheme(final @Nullable String themeName) {
		final DBTheme theme = new DBTheme(themeName);
		return IbatisDAOUtil.wrappedInsert(_sqlMapClient, NAMESPACE + ".insertTheme", theme);
	}

	@CheckForNull
	@Override
	public Theme getById(final @Nonnull ThemeId themeId) {
		final DBTheme theme = IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient, NAMESPACE + ".selectById", themeId);
		return enrichToTheme(theme);
	}

	/**
	 * Null in gives null out, which lets getById and getDefaultTheme pass a missing row straight
	 * through; otherwise one extra query loads the theme's attribute rows before the immutable
	 * copy is made.
	 */
	@CheckForNull
	private Theme enrichToTheme(final @Nullable DBTheme theme) {
		if (theme == null) {
			return null;
		}
		final ImmutableList<DBThemeAttribute> elements = IbatisDAOUtil.wrappedQueryForImmutableList(_sqlMapClient, NAMESPACE + ".selectThemeAttributesForTheme",
				theme.getId());
		theme.setThemeElements(elements);
		return Theme.copyOf(theme);
	}

	@Override
	public void updateTheme(final @Nonnull DBTheme theme) {
		final ThemeId themeId = theme.getId();
		// Checked before the transaction opens, because the attribute delete and the re-insert are
		// both keyed by this id.
		if (themeId == null) {
			throw new IllegalArgumentException("themeId is null");
		}
		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(final TransactionStatus status) {
				IbatisDAOUtil.wrappedUpdate(_sqlMapClient, NAMESPACE + ".updateTheme", theme);
				// Delete-then-insert: attributes missing from the passed theme disappear, and the
				// row update, the delete and the inserts commit or roll back together.
				IbatisDAOUtil.wrappedDelete(_sqlMapClient, NAMESPACE + ".deleteThemeAttributesForTheme", themeId);
				if (!Iterables.isEmpty(theme.getThemeAttributes())) {
					// Inserts run in batches of 1000; each one receives a map of the attribute
					// plus the theme's own id, so the SQL can take the theme id from the theme
					// rather than from the attribute object.
					IbatisDAOUtil.executeInBatch(
							_sqlMapClient,
							ImmutableList.copyOf(theme.getThemeAttributes()),
							1000,
							(client, partitionPart) -> client.insert(NAMESPACE + ".insertThemeAttribute",
									ImmutableMap.of("attribute", partitionPart, "themeId", themeId)));
				}
			}
		});

	}

	@Override
	public ThemeId findThemeByEntityId(final @Nonnull EntityId entityId) {
		return IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient, NAMESPACE + ".findThemeIdByEntityId", entityId);
	}

	@CheckForNull
	@Override
	public Theme getDefaultTheme() {
		final DBTheme dbTheme = IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient, NAMESPACE + ".getDefaultTheme");
		return enrichToTheme(dbTheme);
	}

	@Override
	public void setDefaultTheme(@Nonnull final ThemeId themeId) {
		IbatisDAOUtil.wrappedUpdate(_sqlMapClient, NAMESPACE + ".setDefaultTheme", themeId);
	}

	@Nonnull
	@Override
	public ImmutableList<Theme> getAvailableThemes() {
		final ImmutableList<DBTheme> dbThemes = IbatisDAOUtil.wrappedQueryForImmutableList(_sqlMapClient, NAMESPACE + ".selectAllThemes");
		final ImmutableList<DBThemeAttribute> dbThemesElement = IbatisDAOUtil.wrappedQueryForImmutableList(_sqlMapClient, NAMESPACE + ".selectAllThemeAttributes");
		// One bulk attribute query grouped by theme id replaces a query per theme: 3 themes cost 2
		// queries instead of 4.
		final ImmutableListMultimap<ThemeId, DBThemeAttribute> elementMap = Multimaps.index(dbThemesElement, IThemeAttribute.TO_THEME_ID);

		for (final DBTheme theme : dbThemes) {
			// Themes without attribute rows keep an unset list, which DBTheme reports as empty.
			if (elementMap.containsKey(theme.getId())) {
				theme.setThemeElements(elementMap.get(theme.getId()));
			}
		}
		return ImmutableList.copyOf(Iterables.transform(dbThemes, Theme.FROM_ITHEME));
	}
}
