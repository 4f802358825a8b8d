package de.braretix.onx.common.shared.i18n;

import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.ellebex.toro.common.shared.i18n.AlbumMessages;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.i18n.DateAndTimeConstants;
import com.ellebex.toro.common.shared.i18n.DocumentConstants;
import com.ellebex.toro.common.shared.i18n.DocumentMessages;
import com.ellebex.toro.common.shared.i18n.SearchConstants;
import com.ellebex.toro.common.shared.i18n.VideolinkConstants;
import com.ellebex.toro.common.shared.i18n.VideolinkMessages;

import de.braretix.onx.administration.shared.i18n.AdministrationMessages;
import de.braretix.onx.comments.shared.i18n.CommentConstants;
import de.braretix.onx.comments.shared.i18n.CommentMessages;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.i18n.EntityStatusMessages;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.design.shared.model.ThemeI18nMessages;
import de.braretix.onx.like.shared.i18n.LikeMessages;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.multiwiki.shared.i18n.MultiWikiMessages;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.i18n.ProfileMessages;
import de.braretix.onx.raweditor.shared.i18n.RawEditorConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorConstants;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorMessages;
import de.braretix.onx.workstream.shared.i18n.WorkstreamConstants;
import de.braretix.onx.workstream.shared.i18n.WorkstreamFilterMessages;
import de.braretix.onx.workstream.shared.i18n.WorkstreamMessages;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;

import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface LocalizedMessages {
    /**
     * A bundle of generic properties.
     */
    @Nonnull
    BasicConstants basicConstants();

    /**
     * A bundle of generic calendar properties.
     */
    @Nonnull
    CalendarConstants calendarConstants();

    /**
     * Localized messages for the workstream module.
     */
    @Nonnull
    WorkstreamMessages workstreamMessages();

    /**
     * A bundle of generic workstream properties.
     */
    @Nonnull
    WorkstreamConstants workstreamConstants();

    /**
     * all message keys of album module.
     */
    @Nonnull
    AlbumMessages albumMessages();

    /**
     * A bundle of generic album properties.
     */
    @Nonnull
    AlbumConstants albumConstants();

    /**
     * all message keys of document module.
     */
    @Nonnull
    DocumentMessages documentMessages();

    /**
     * A bundle of generic document properties.
     */
    @Nonnull
    DocumentConstants documentConstants();

    /**
     * Localized messages for the videolink module.
     */
    @Nonnull
    VideolinkMessages videolinkMessages();

    /**
     * A bundle of generic videolink properties.
     */
    @Nonnull
    VideolinkConstants videolinkConstants();

    /**
     * Localized messages for the profile module.
     */
    @Nonnull
    ProfileMessages profileMessages();

    /**
     * A bundle of generic profile properties.
     */
    @Nonnull
    ProfileConstants profileConstants();

    /**
     * A bundle of generic entity version properties.
     */
    @Nonnull
    EntityVersionConstants entityVersionConstants();

    /**
     * A bundle of generic basic messages.
     */
    @Nonnull
    BasicMessages basicMessages();

    /**
     * A bundle of generic entity properties.
     *
     * @param entityType {@link EntityType}
     */
    @Nonnull
    EntityConstants entityConstants(@Nullable final EntityType entityType);

    /**
     * A bundle of generic entity messages.
     *
     * @param entityType {@link EntityType}
     */
    @Nonnull
    EntityMessages entityMessages(@Nullable final EntityType entityType);

    /**
     * A bundle of generic basic properties.
     */
    @Nonnull
    com.ellebex.toro.common.shared.i18n.BasicConstants basicConstantsOld();

    /**
     * A bundle of generic date and time properties.
     */
    @Nonnull
    DateAndTimeConstants dateAndTimeConstants();

    /**
     * all message keys of like module.
     */
    @Nonnull
    LikeMessages likeMessages();

    /**
     * Localized messages for the survey module.
     */
    @Nonnull
    SurveyMessages surveyMessages();

    /**
     * Localized messages for the comments module.
     */
    @Nonnull
    CommentMessages commentMessages();

    /**
     * A bundle of generic comment properties.
     */
    @Nonnull
    CommentConstants commentConstants();

    /**
     * A bundle of generic wiki editor properties.
     */
    @Nonnull
    WikiEditorConstants wikiEditorConstants();

    /**
     * Localized messages for the wiki editor module.
     */
    @Nonnull
    WikiEditorMessages wikiEditorMessages();

    /**
     * Localized messages for the multi wiki module.
     */
    @Nonnull
    MultiWikiMessages multiWikiMessages();

    /**
     * A bundle of generic raweditor related properties.
     */
    @Nonnull
    RawEditorConstants rawEditorConstants();

    /**
     * all message keys of EntityStatus module.
     *
     * @param entityTypeId {@link String}
     */
    @Nonnull
    EntityStatusMessages entityStatusMessages(final String entityTypeId);

    /**
     * A bundle of generic search properties.
     */
    @Nonnull
    SearchConstants searchConstants();

    /**
     * Localized messages for the administration module.
     */
    @Nonnull
    AdministrationMessages administration();

    /**
     * Localized messages for themes.
     */
    @Nonnull
    ThemeI18nMessages themeI18nMessages();

    /**
     * all message keys of import feature.
     */
    @Nonnull
    ImportMessages importMessages();

    /**
     * Localized messages for a workstream filter.
     *
     * @param filterId the id of the filter used in this workstream
     */
    @Nonnull
    WorkstreamFilterMessages workstreamFilterMessages(@Nonnull WorkstreamFilterId filterId);

    /**
     * comparator for sorting text labels.
     */
    @Nonnull
    Comparator<? super String> localizedComparator();
}
