/*
 * Declares the contract for building CSV export data, together with helpers that turn column keys
 * and header keys into display text. The three service methods return entity export records for an
 * optional date window, member rows for one entity, and platform member rows, each row as an
 * immutable string-to-string map. ExportColumnKeys is a fixed list of columns, and each constant
 * dispatches to exactly one method of ExportColumnKeysVisitor. ExportColmnKeysTranslator
 * implements that visitor to pick a localized label from three constant bundles, wrapping it in a
 * Translation keyed by the enum name. CSVHeaderTranslator resolves a header key against overriding
 * translations first, then platform translations, and falls back to the raw key.
 */
package de.braretix.onx.container.business.csvexport;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.export.EntityExportData;
import de.braretix.onx.export.csv.server.i18n.CsvExportConstants;
import de.braretix.onx.person.business.attributes.i18n.Language;
import de.braretix.onx.person.business.attributes.i18n.Translation;
import de.braretix.onx.person.business.attributes.i18n.Translations;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The service can create data for a CSV export
 */
@ParametersAreNonnullByDefault
public interface EntityDataExportService {

    public static final String BASIC_PREFIX = "BASIC";

    public static final String ATTRIBUTES_PART_SEPARATOR = ".";

    /**
     * Either date bound may be passed as null, but the result is annotated never null, so a caller
     * always gets a list, possibly empty.
     */
    @Nonnull
    List<EntityExportData> getEntityExportData(@Nullable Date startDate, @Nullable Date endDate);

    /**
     * The result is a set of maps, so two rows with identical keys and values collapse into one
     * entry; callers must not expect one row per member if rows can coincide.
     */
    @Nonnull
    ImmutableSet<ImmutableMap<String, String>> getEntityMemberExportData(final EntityId entityId,
            final AuthorizationContext authorizationContext);

    /**
     * Unlike the entity variant, this takes only an authorization context that carries a user id
     * and no entity id.
     */
    @Nonnull
    ImmutableSet<ImmutableMap<String, String>> getPlatformMembersExportData(
            final AuthorizationCheckContextWithUserId context);

    /**
     * Turns a header key into the text shown in the CSV header. The work happens in applySafe, the
     * override point of NullPermeableFunction.
     */
    @ParametersAreNonnullByDefault
    public static final class CSVHeaderTranslator extends NullPermeableFunction<String, String> {
        /**
         * Consulted before _platformTranslations, so an entry here wins even when the platform
         * also has a label for the same key.
         */
        private final Translations _overriddenHeaderNames;
        private final Translations _platformTranslations;

        public CSVHeaderTranslator(Translations overriddenHeaderNames, Translations platformTranslations) {
            _overriddenHeaderNames = overriddenHeaderNames;
            _platformTranslations = platformTranslations;
        }

        @Override
        protected String applySafe(String input) {
            // Lookup order: override, then platform, then the key itself. For key "PERSON_EMAIL",
            // an override that StringUtil.isEmpty reports as empty is skipped. A platform label
            // "E-mail" is then returned, and if that is empty too, "PERSON_EMAIL" comes back
            // unchanged.
            @Nullable
            final String overriddenTranslation = _overriddenHeaderNames.translate(input);
            if (!StringUtil.isEmpty(overriddenTranslation)) {
                return overriddenTranslation;
            }

            @Nullable
            final String defaultTranslation = _platformTranslations.translate(input);
            if (!StringUtil.isEmpty(defaultTranslation)) {
                return defaultTranslation;
            }
            // Falling back to the input means a header cell is never left blank just because no
            // translation exists.
            return input;
        }
    }

    /**
     * One method per export column. Adding a column means adding a method here, an enum constant
     * that calls it, and an implementation in every visitor.
     */
    interface ExportColumnKeysVisitor<T> {

        @Nonnull
        T visitPersonFullName();

        @Nonnull
        T visitPersonIsActive();

        @Nonnull
        T visitPersonId();

        @Nonnull
        T visitPersonExternalId();

        @Nonnull
        T visitPersonEmail();

        @Nonnull
        T visitPersonTitle();

        @Nonnull
        T visitPersonFirstName();

        @Nonnull
        T visitPersonLastName();

        @Nonnull
        T visitPersonAdditionalTitle();

        @Nonnull
        T visitEntityName();

        @Nonnull
        T visitEntityStartTime();

        @Nonnull
        T visitEntityEndTime();

        @Nonnull
        T visitEntityTimezone();

        @Nonnull
        T visitMemberStatus();

        @Nonnull
        T visitMemberRoles();

        @Nonnull
        T visitSurveyParticipantNumber();

        @Nonnull
        T visitSurveyParticipationDate();

    }

    /**
     * Declaration order is the order of values(), so translateAll emits labels in this order, not
     * in the visitor's method order. For example, PERSON_ADDITIONAL_TITLE comes after MEMBER_ROLES
     * here.
     */
    @ParametersAreNonnullByDefault
    public enum ExportColumnKeys {
        PERSON_FULL_NAME {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitPersonFullName();
            }

        },
        PERSON_IS_ACTIVE {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitPersonIsActive();
            }

        },
        PERSON_ID {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitPersonId();
            }

        },
        PERSON_EXTERNAL_ID {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitPersonExternalId();
            }

        },
        PERSON_EMAIL {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitPersonEmail();
            }

        },
        ENTITY_NAME {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitEntityName();
            }

        },
        ENTITY_START_TIME {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitEntityStartTime();
            }

        },
        ENTITY_END_TIME {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitEntityEndTime();
            }

        },
        ENTITY_TIMEZONE {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitEntityTimezone();
            }

        },
        MEMBER_STATUS {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitMemberStatus();
            }

        },
        MEMBER_ROLES {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitMemberRoles();
            }

        },
        PERSON_ADDITIONAL_TITLE {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitPersonAdditionalTitle();
            }

        },
        PERSON_FIRST_NAME {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitPersonFirstName();
            }

        },
        PERSON_LAST_NAME {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitPersonLastName();
            }

        },
        PERSON_TITLE {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitPersonTitle();
            }

        },
        SURVEY_PARTICIPANT_NUMBER {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitSurveyParticipantNumber();
            }

        },
        /**
         * The constant is named SURVEY_PARTICIPANT_DATE while its visitor method is
         * visitSurveyParticipationDate; the constant name, not the method name, becomes the
         * translation key.
         */
        SURVEY_PARTICIPANT_DATE {
            @Override
            public <T> T apply(ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitSurveyParticipationDate();
            }

        };

        /**
         * Because the method is abstract, every constant must override it. A new constant without
         * a dispatch to the visitor does not compile, which replaces a switch that could silently
         * miss a case.
         */
        @Nonnull
        public abstract <T> T apply(ExportColumnKeysVisitor<T> visitor);
    }

    /**
     * Acts both as the function applied to each key and as the visitor that key calls back, so
     * applySafe passes itself into ExportColumnKeys.apply.
     */
    @ParametersAreNonnullByDefault
    public static class ExportColmnKeysTranslator extends NullPermeableFunction<ExportColumnKeys, Translation>
            implements ExportColumnKeysVisitor<String> {

        /**
         * Stamped onto every Translation this instance produces.
         */
        private final Language _language;
        private final CsvExportConstants _csvExportConstants;
        private final ProfileConstants _profileConstants;
        private final EntityConstants _entityConstants;

        public ExportColmnKeysTranslator(Language language, CsvExportConstants csvExportConstants,
                ProfileConstants profileConstants, EntityConstants entityConstants) {
            _language = language;
            _csvExportConstants = csvExportConstants;
            _profileConstants = profileConstants;
            _entityConstants = entityConstants;

        }

        @Nonnull
        public static Iterable<Translation> translateAll(Language language, CsvExportConstants csvExportConstants,
                ProfileConstants profileConstants, EntityConstants entityConstants) {
            // FluentIterable.transform is a lazy view, so the translator runs again on each
            // iteration. With the 17 constants, each pass yields 17 Translations in enum order.
            return FluentIterable.from(ExportColumnKeys.values())
                    .transform(new ExportColmnKeysTranslator(language, csvExportConstants, profileConstants,
                            entityConstants));
        }

        @Override
        protected Translation applySafe(ExportColumnKeys input) {
            // The key is the enum name. For example, MEMBER_ROLES becomes Translation(language,
            // "MEMBER_ROLES", csvExportConstants.memberRoles()), so renaming a constant changes
            // the key.
            return new Translation(_language, input.name(), input.apply(this));
        }

        @Override
        public String visitPersonFullName() {
            return _csvExportConstants.personFullname();
        }

        @Override
        public String visitPersonIsActive() {
            return _csvExportConstants.personIsActive();
        }

        @Override
        public String visitPersonId() {
            return _csvExportConstants.personId();
        }

        @Override
        public String visitPersonExternalId() {
            return _csvExportConstants.personExternalId();
        }

        /**
         * Labels come from three bundles. Email, title, additional title, first and last name use
         * _profileConstants, while timezone and member status use _entityConstants.
         */
        @Override
        public String visitPersonEmail() {
            return _profileConstants.email();
        }

        @Override
        public String visitEntityName() {
            return _csvExportConstants.entityName();
        }

        @Override
        public String visitEntityStartTime() {
            return _csvExportConstants.entityStartTime();
        }

        @Override
        public String visitEntityEndTime() {
            return _csvExportConstants.entityEndTime();
        }

        /**
         * One of only two labels taken from _entityConstants; the other is member status below.
         */
        @Override
        public String visitEntityTimezone() {
            return _entityConstants.timezone();
        }

        @Override
        public String visitMemberStatus() {
            return _entityConstants.memberStatus();
        }

        @Override
        public String visitMemberRoles() {
            return _csvExportConstants.memberRoles();
        }

        @Override
        public String visitPersonTitle() {
            return _profileConstants.title();
        }

        @Override
        public String visitPersonAdditionalTitle() {
            return _profileConstants.additionalTitle();
        }

        @Override
        public String visitPersonFirstName() {
            return _profileConstants.firstName();
        }

        @Override
        public String visitPersonLastName() {
            return _profileConstants.lastName();
        }

        @Override
        public String visitSurveyParticipantNumber() {
            return _csvExportConstants.surveyParticipantNumber();
        }

        @Override
        public String visitSurveyParticipationDate() {
            return _csvExportConstants.surveyParticipationDate();
        }
    }

}
