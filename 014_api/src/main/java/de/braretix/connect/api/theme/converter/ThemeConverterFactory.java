/*
 * Converts domain themes into the API theme model. The Spring component exposes one static
 * conversion function that copies the theme id and maps each attribute. Each attribute's domain
 * type becomes the API enum through a fixed visitor, and its value is replaced by a storage-server
 * URL when one is produced. All state is static and none of it changes after class loading, so the
 * same function serves every caller.
 */
package de.braretix.connect.api.theme.converter;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.theme.model.ThemeAttributeType;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.design.shared.ImageAttributeToStorageServerUrlVisitor;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeVisitor;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Component;

@Component
@ParametersAreNonnullByDefault
public class ThemeConverterFactory {

	/**
	 * Maps each domain attribute type to the API ThemeAttributeType of the same meaning. Every
	 * visit method returns one fixed constant and reads no input.
	 */
	private static final ThemeAttributeVisitor<ThemeAttributeType> THEME_ATTRIBUTE_TYPE_VISITOR;

	static {
		// Built once in the static block and shared by every conversion, since the anonymous
		// visitor holds no fields.
		THEME_ATTRIBUTE_TYPE_VISITOR = new ThemeAttributeVisitor<ThemeAttributeType>() {
			@Override
			public ThemeAttributeType visitHoriziontalNavigationBackgroundColor() {
				return ThemeAttributeType.HORIZONTAL_NAVIGATION_BACKGROUND_COLOR;
			}

			@Override
			public ThemeAttributeType visitHoriziontalNavigationLinkColor() {
				return ThemeAttributeType.HORIZONTAL_NAVIGATION_LINK_COLOR;
			}

			@Override
			public ThemeAttributeType visitHoriziontalNavigationLineColor() {
				return ThemeAttributeType.HORIZONTAL_NAVIGATION_LINE_COLOR;
			}

			@Override
			public ThemeAttributeType visitHorizontalNavigationSearchBarColor() {
				return ThemeAttributeType.HORIZONTAL_NAVIGATION_SEARCH_BAR_COLOR;
			}

			@Override
			public ThemeAttributeType visitNotificationCountColor() {
				// The API constant carries a HORIZONTAL_NAVIGATION_ prefix that the visit method's
				// name lacks; the pairing is fixed here, not derived from names.
				return ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR;
			}

			@Override
			public ThemeAttributeType visitBrandLogo() {
				return ThemeAttributeType.BRAND_LOGO;
			}

			@Override
			public ThemeAttributeType visitEmailHeaderLogo() {
				return ThemeAttributeType.EMAIL_HEADER_LOGO;
			}

			@Override
			public ThemeAttributeType visitEmailButtonColor() {
				return ThemeAttributeType.EMAIL_BUTTON_COLOR;
			}

			@Override
			public ThemeAttributeType visitEmailButtonTextColor() {
				return ThemeAttributeType.EMAIL_BUTTON_TEXT_COLOR;
			}

			@Override
			public ThemeAttributeType visitEmailTextColor() {
				return ThemeAttributeType.EMAIL_TEXT_COLOR;
			}

			@Override
			public ThemeAttributeType visitEmailLinkColor() {
				return ThemeAttributeType.EMAIL_LINK_COLOR;
			}

			@Override
			public ThemeAttributeType visitEmailLightLinkTextColor() {
				return ThemeAttributeType.EMAIL_LIGHT_LINK_TEXT_COLOR;
			}

			@Override
			public ThemeAttributeType visitNgLoginTextColor() {
				return ThemeAttributeType.NG_LOGIN_TEXT_COLOR;
			}

			@Override
			public ThemeAttributeType visitNgLoginLinkColor() {
				return ThemeAttributeType.NG_LOGIN_LINK_COLOR;
			}

			@Override
			public ThemeAttributeType visitNgLoginButtonBackgroundColor() {
				return ThemeAttributeType.NG_LOGIN_BUTTON_BACKGROUND_COLOR;
			}

			@Override
			public ThemeAttributeType visitNgLoginButtonTextColor() {
				return ThemeAttributeType.NG_LOGIN_BUTTON_TEXT_COLOR;
			}

			@Override
			public ThemeAttributeType visitNgLoginPageBackgroundGradientStartColor() {
				return ThemeAttributeType.NG_LOGIN_PAGE_BACKGROUND_GRADIENT_START_COLOR;
			}

			@Override
			public ThemeAttributeType visitNgLoginPageBackgroundGradientEndColor() {
				return ThemeAttributeType.NG_LOGIN_PAGE_BACKGROUND_GRADIENT_END_COLOR;
			}

			@Override
			public ThemeAttributeType visitNgLoginPageLogo() {
				return ThemeAttributeType.NG_LOGIN_PAGE_LOGO;
			}

			@Override
			public ThemeAttributeType visitAppConnectBackgroundColor() {
				return ThemeAttributeType.APP_CONNECT_BACKGROUND_COLOR;
			}

			@Override
			public ThemeAttributeType visitAppChatBackgroundColor() {
				return ThemeAttributeType.APP_CHAT_BACKGROUND_COLOR;
			}

			@Override
			public ThemeAttributeType visitAppDriveBackgroundColor() {
				return ThemeAttributeType.APP_DRIVE_BACKGROUND_COLOR;
			}

			@Override
			public ThemeAttributeType visitAppTasksBackgroundColor() {
				return ThemeAttributeType.APP_TASKS_BACKGROUND_COLOR;
			}

			@Override
			public ThemeAttributeType visitAppPeopleBackgroundColor() {
				return ThemeAttributeType.APP_PEOPLE_BACKGROUND_COLOR;
			}

			@Override
			public ThemeAttributeType visitAppNewsBackgroundColor() {
				return ThemeAttributeType.APP_NEWS_BACKGROUND_COLOR;
			}

			@Override
			public ThemeAttributeType visitAppWikiBackgroundColor() {
				return ThemeAttributeType.APP_WIKI_BACKGROUND_COLOR;
			}

			@Override
			public ThemeAttributeType visitAppAdminBackgroundColor() {
				return ThemeAttributeType.APP_ADMIN_BACKGROUND_COLOR;
			}
		};
	}

	/**
	 * Converts one domain attribute. The type goes through the static visitor, and the value ends
	 * up either as an image URL or as the raw stored value.
	 */
	private static final Function<ThemeAttribute, de.braretix.connect.api.theme.model.ThemeAttribute> TO_THEME_ATTRIBUTE = new NullPermeableFunction<ThemeAttribute, de.braretix.connect.api.theme.model.ThemeAttribute>() {
		@Override
		protected de.braretix.connect.api.theme.model.ThemeAttribute applySafe(final ThemeAttribute attribute) {
			final ThemeAttributeType attributeType = attribute.getAttributeType().accept(THEME_ATTRIBUTE_TYPE_VISITOR);
			// A new ImageAttributeToStorageServerUrlVisitor is built for each attribute because it
			// carries this attribute's raw value. Visiting it with the attribute type is what
			// yields a possible storage-server URL.
			final String imgUrl = attribute.getAttributeType()
					.accept(new ImageAttributeToStorageServerUrlVisitor(attribute.getValue()));
			// A non-empty URL wins; if the visitor's result is empty by StringUtil.isEmpty, the
			// raw value is kept. For example, an attribute whose visitor result is empty keeps its
			// stored value unchanged, while a non-empty URL replaces that value in the API model.
			final String value = !StringUtil.isEmpty(imgUrl) ? imgUrl : attribute.getValue();
			return new de.braretix.connect.api.theme.model.ThemeAttribute(attributeType, value);
		}
	};

	/**
	 * Converts a whole theme, keeping its id and converting its attributes in their original
	 * iteration order.
	 */
	private static final Function<Theme, de.braretix.connect.api.theme.model.Theme> TO_THEME = new NullPermeableFunction<Theme, de.braretix.connect.api.theme.model.Theme>() {
		@Override
		protected de.braretix.connect.api.theme.model.Theme applySafe(final Theme theme) {
			// FluentIterable.transform is lazy, and toList copies the transformed view at once
			// into an ImmutableList. ImmutableList rejects null elements, so each converted
			// attribute must be non-null.
			final ImmutableList<de.braretix.connect.api.theme.model.ThemeAttribute> attributes = FluentIterable
					.from(theme.getThemeAttributes())
					.transform(TO_THEME_ATTRIBUTE)
					.toList();
			return new de.braretix.connect.api.theme.model.Theme(theme.getId(), attributes);
		}
	};

	/**
	 * Returns the same static function on every call; callers apply it to a domain Theme to get
	 * the API Theme.
	 */
	@Nonnull
	public Function<Theme, de.braretix.connect.api.theme.model.Theme> converter() {
		return TO_THEME;
	}

}
