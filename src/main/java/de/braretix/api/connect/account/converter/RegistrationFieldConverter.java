/*
 * Turns a person's registration field configuration into a list of form tabs, each holding
 * sections of typed input fields labelled in a requested language. transform loads the localized
 * messages and the profile attribute translations once. It then builds up to three tabs in a fixed
 * order: base data from the static attributes, profile attributes from the configured sections,
 * and terms from a setting. Each builder returns an absent Optional when it has nothing to show,
 * and that tab is left out. Profile sections and their attributes are mapped by two nested
 * function classes that share one translation map and fall back to the raw key when no translation
 * exists.
 */
package de.braretix.api.connect.account.converter;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.api.connect.account.model.register.AbstractSelectRegisterPersonField;
import de.braretix.api.connect.account.model.register.CheckboxRegisterPersonField;
import de.braretix.api.connect.account.model.register.DateRegisterPersonField;
import de.braretix.api.connect.account.model.register.EmailRegisterPersonField;
import de.braretix.api.connect.account.model.register.PasswordRegisterPersonField;
import de.braretix.api.connect.account.model.register.RegisterPersonField;
import de.braretix.api.connect.account.model.register.RegisterPersonSection;
import de.braretix.api.connect.account.model.register.RegisterPersonTab;
import de.braretix.api.connect.account.model.register.SingleSelectRegisterPersonField;
import de.braretix.api.connect.account.model.register.TextRegisterPersonField;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.person.business.model.RegistrationFields;
import de.braretix.onx.person.presentation.shared.model.StaticRegistrationAttribute;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;
import de.braretix.onx.util.shared.NullPermeableFunction;

import org.apache.commons.lang3.BooleanUtils;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RegistrationFieldConverter {

	@Autowired
	public RegistrationFieldConverter(final Settings settings, final ProfileAttributeTranslationService profileAttributeTranslationService,
			final I18nService i18nService) {
		super();
		// Settings is read only to decide whether the terms tab gets its checkbox.
		this._settings = settings;
		this._profileAttributeTranslationService = profileAttributeTranslationService;
		this._i18nService = i18nService;
	}

	private static final Logger LOG = LoggerFactory.getLogger(RegistrationFieldConverter.class);

	/**
	 * Tabs come out in the order base data, profile attributes, terms. An absent Optional becomes
	 * an empty set through asSet, so addAll adds nothing for that tab, and the result is an empty
	 * list when all three are absent.
	 */
	public ImmutableList<RegisterPersonTab> transform(final RegistrationFields fields, final String language) {
		// Messages and translations are fetched once here and passed down, so every label in one
		// call comes from the same language.
		final LocalizedMessages localizedMessages = this._i18nService.getLocalizedMessages(language);
		final ImmutableMap<String, String> profileAttributeTranslations = this._profileAttributeTranslationService
				.getProfileAttributeTranslations(language);
		final ImmutableList.Builder<RegisterPersonTab> tabs = ImmutableList.builder();
		tabs.addAll(transformStaticTab(fields.getStaticAttributes(), fields.getInvitedEmailAddress(), localizedMessages).asSet());
		tabs.addAll(transformProfileAttributes(fields.getProfileAttributeSections(), profileAttributeTranslations).asSet());
		tabs.addAll(transformTermsTab(localizedMessages).asSet());

		return tabs.build();
	}

	/**
	 * An empty section list yields no tab. Otherwise each section becomes one
	 * RegisterPersonSection, in the given order, with fields and labels built by
	 * ToRegisterSectionTransformer.
	 */
	private Optional<RegisterPersonTab> transformProfileAttributes(final ImmutableList<ProfileSectionConfiguration> sections,
			final ImmutableMap<String, String> profileAttributeTranslations) {
		if (sections.isEmpty()) {
			return Optional.absent();
		}
		final ImmutableList<RegisterPersonSection> registerSections = FluentIterable.from(sections)
				.transform(new ToRegisterSectionTransformer(profileAttributeTranslations)).toList();
		// The tab id and its title are the same fixed string, not a translated text.
		return Optional.of(new RegisterPersonTab("profileAttributesTab", "profileAttributesTab", registerSections));
	}

	private final ProfileAttributeTranslationService _profileAttributeTranslationService;
	private final I18nService _i18nService;
	private final Settings _settings;

	/**
	 * Each static attribute adds zero or one field. The tab exists only if at least one field
	 * remains, so a list holding only unknown names or person.terms gives no tab.
	 */
	private Optional<RegisterPersonTab> transformStaticTab(final ImmutableList<StaticRegistrationAttribute> staticAttributes,
			@Nullable final String invitedEmailAddress, final LocalizedMessages localizedMessages) {
		final ImmutableList.Builder<RegisterPersonField> builder = ImmutableList.builder();
		for (final StaticRegistrationAttribute attribute : staticAttributes) {
			builder.addAll(transformStaticAttribute(attribute, invitedEmailAddress, localizedMessages).asSet());
		}
		final ImmutableList<RegisterPersonField> result = builder.build();
		if (result.isEmpty()) {
			return Optional.absent();
		}
		// The localized basic data title labels both the single section and the tab.
		final String title = localizedMessages.profileConstants().basicData();
		final RegisterPersonSection section = new RegisterPersonSection("baseDataSection", title, result);
		return Optional.of(new RegisterPersonTab("baseDataTab", title, ImmutableList.of(section)));
	}

	/**
	 * The required terms checkbox is the only possible field, so this tab appears exactly when the
	 * settings say terms acceptance is required.
	 */
	private Optional<RegisterPersonTab> transformTermsTab(final LocalizedMessages localizedMessages) {
		final ImmutableList.Builder<RegisterPersonField> builder = ImmutableList.builder();
		if (this._settings.isTermsAcceptanceRequired()) {
			builder.add(new CheckboxRegisterPersonField("person.terms",
					localizedMessages.profileConstants().readedAndAcceptTerms(), true, true));
		}
		final ImmutableList<RegisterPersonField> fields = builder.build();
		if (fields.isEmpty()) {
			return Optional.absent();
		}
		final String title = localizedMessages.profileConstants().termsTabAndSectionTitle();
		final RegisterPersonSection section = new RegisterPersonSection("termsSection", title, fields);
		return Optional.of(new RegisterPersonTab("termsTab", title, ImmutableList.of(section)));
	}

	/**
	 * Maps a static attribute to a field by its exact name. The text, date, email and password
	 * kinds each carry the attribute's required flag, and all but date also carry its max length.
	 * getName must not return null, since equals is called on it.
	 */
	private Optional<? extends RegisterPersonField> transformStaticAttribute(final StaticRegistrationAttribute attribute,
			@Nullable final String invitedEmailAddress, final LocalizedMessages localizedMessages) {
		final String attributeName = attribute.getName();
		if (attributeName.equals("person.title")) {
			return textField(attribute, localizedMessages.profileConstants().title());
		}
		if (attributeName.equals("person.additionalTitle")) {
			return textField(attribute, localizedMessages.profileConstants().additionalTitle());
		}
		if (attributeName.equals("person.firstname")) {
			return textField(attribute, localizedMessages.profileConstants().firstName());
		}
		if (attributeName.equals("person.lastname")) {
			return textField(attribute, localizedMessages.profileConstants().lastName());
		}
		if (attributeName.equals("person.birthday")) {
			return Optional.<RegisterPersonField>of(new DateRegisterPersonField(attributeName, localizedMessages.profileConstants().birthday(),
					attribute.isRequired()));
		}
		// Only the email field receives the invited address, which may be null.
		if (attributeName.equals("person.email")) {
			return Optional.<RegisterPersonField>of(new EmailRegisterPersonField(attributeName, localizedMessages.profileConstants().email(),
					attribute.isRequired(), attribute.getMaxLength(), invitedEmailAddress));
		}
		if (attributeName.equals("person.password")) {
			// The password label comes from basicConstants, while every other label here comes
			// from profileConstants.
			return Optional.<RegisterPersonField>of(new PasswordRegisterPersonField(attributeName, localizedMessages.basicConstants().password(),
					attribute.isRequired(), attribute.getMaxLength()));
		}
		// person.terms is dropped here because transformTermsTab adds its own checkbox with the
		// same name, which keeps the field from appearing twice.
		if (attributeName.equals("person.terms")) {
			return Optional.absent();
		}
		// Any other name is logged together with the whole attribute and skipped, so the form is
		// still built without that field.
		LOG.error("type {} of static field is not implemented, omitting the field.", attribute);
		return Optional.absent();
	}

	/**
	 * Shared by the four text attributes: the field name, required flag and max length come from
	 * the attribute, and the label comes from the caller.
	 */
	private static Optional<TextRegisterPersonField> textField(final StaticRegistrationAttribute attribute, final String label) {
		return Optional.<TextRegisterPersonField>of(
				new TextRegisterPersonField(attribute.getName(), label, attribute.isRequired(), attribute.getMaxLength(), null));
	}

	/**
	 * Maps one profile attribute configuration to a field. SELECT and CHECKRADIO types become
	 * single-select fields with translated choices, and every other type becomes a text field.
	 */
	private static final class ToRegisterFieldTransformer extends NullPermeableFunction<ProfileAttributeConfiguration, RegisterPersonField> {
		public ToRegisterFieldTransformer(final ImmutableMap<String, String> profileAttributeTranslations) {
			this._profileAttributeTranslations = profileAttributeTranslations;
			// The choice function is built once per transformer and reused for every select
			// attribute. It calls the enclosing translate, so each choice keeps its raw value as
			// the value and shows the translated text as its label.
			this._toRegisterChoiceTransformer = new NullPermeableFunction<String, AbstractSelectRegisterPersonField.RegisterPersonChoice>() {

				@Override
				protected AbstractSelectRegisterPersonField.RegisterPersonChoice applySafe(final String value) {
					return new AbstractSelectRegisterPersonField.RegisterPersonChoice(value, translate(value));
				}
			};
		}

		private final ImmutableMap<String, String> _profileAttributeTranslations;
		private final Function<String, AbstractSelectRegisterPersonField.RegisterPersonChoice> _toRegisterChoiceTransformer;

		/**
		 * Falls back to the key itself. With translations {gender=Gender}, the key gender reads
		 * Gender, while an untranslated key hobby is shown as hobby.
		 */
		private String translate(final String key) {
			final String translation = this._profileAttributeTranslations.get(key);
			return translation != null ? translation : key;
		}

		@Override
		protected RegisterPersonField applySafe(final ProfileAttributeConfiguration attribute) {
			final ProfileAttributeType attributeType = attribute.getType();
			if (attributeType == ProfileAttributeType.SELECT || attributeType == ProfileAttributeType.CHECKRADIO) {
				// isTrue maps a null required flag to false, so attributes without the flag are
				// optional.
				return new SingleSelectRegisterPersonField(attribute.getName(), translate(attribute.getName()),
						BooleanUtils.isTrue(attribute.isRequired()), transformChoices(attribute), true);
			} else {
				return new TextRegisterPersonField(attribute.getName(), translate(attribute.getName()),
						BooleanUtils.isTrue(attribute.isRequired()), attribute.getMaxLength(), null);
			}
		}

		/**
		 * A null or empty value list gives a select field with no choices instead of an exception.
		 */
		private ImmutableList<AbstractSelectRegisterPersonField.RegisterPersonChoice> transformChoices(final ProfileAttributeConfiguration attribute) {
			final ImmutableList<String> values = attribute.getValues();
			if (values == null || values.isEmpty()) {
				return ImmutableList.of();
			}

			return FluentIterable.from(values).transform(this._toRegisterChoiceTransformer).toList();
		}
	}

	/**
	 * Maps one profile section to a register section, converting its attributes in their order
	 * through one shared field transformer.
	 */
	private static final class ToRegisterSectionTransformer extends NullPermeableFunction<ProfileSectionConfiguration, RegisterPersonSection> {
		public ToRegisterSectionTransformer(final ImmutableMap<String, String> profileAttributeTranslations) {
			this._profileAttributeTranslations = profileAttributeTranslations;
			// Both transformers get the same map, so section titles, field labels and choice
			// labels all follow one translation lookup.
			this._toRegisterFieldTransformer = new ToRegisterFieldTransformer(profileAttributeTranslations);
		}

		private final ImmutableMap<String, String> _profileAttributeTranslations;

		private final ToRegisterFieldTransformer _toRegisterFieldTransformer;

		@Override
		protected RegisterPersonSection applySafe(final ProfileSectionConfiguration section) {
			final ImmutableList<RegisterPersonField> fields = FluentIterable.from(section.getAttributes())
					.transform(this._toRegisterFieldTransformer).toList();
			// The section name serves as the id and, translated or unchanged, as the title.
			return new RegisterPersonSection(section.getName(), translate(section.getName()), fields);
		}

		/**
		 * Follows the same fallback rule as the field transformer's translate: keys missing from
		 * the map are shown as they are.
		 */
		private String translate(final String key) {
			final String translation = this._profileAttributeTranslations.get(key);
			return translation != null ? translation : key;
		}
	}
}
