/*
 * Turns a stored image file name into the URL it is served from, choosing the URL form by
 * attribute type. The brand logo uses the entity banner URL, and the login page and email header
 * logos use typed, sized image URLs. Every other attribute, or a blank file name, yields an empty
 * string.
 */
package de.braretix.onx.design.shared;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import de.braretix.onx.design.shared.model.DefaultThemeAttributeVisitor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ImageAttributeToStorageServerUrlVisitor extends DefaultThemeAttributeVisitor<String> {

	private final String _fileName;

	public ImageAttributeToStorageServerUrlVisitor(final @Nullable String fileName) {
		_fileName = fileName;
	}

	@Override
	public String visitDefault() {
		return "";
	}

	@Override
	public String visitBrandLogo() {
		return ClientStringUtil.hasText(_fileName) ? ImageUrlUtil.getFullEntityBannerUrl(_fileName) : visitDefault();
	}

	@Override
	public String visitNgLoginPageLogo() {
		return visitDefault(ImageSize.NG_LOGIN_PAGE_LOGO, ImageType.NG_LOGIN_PAGE_LOGO);
	}

	@Override
	public String visitEmailHeaderLogo() {
		return visitDefault(ImageSize.EMAIL_HEADER_LOGO, ImageType.EMAIL_HEADER_LOGO);
	}

	@Nonnull
	private String visitDefault(final @Nonnull ImageSize size, final @Nonnull ImageType type) {
		return ClientStringUtil.hasText(_fileName) ? ImageUrlUtil.getImageUrl(size, type, _fileName) : visitDefault();
	}
}
