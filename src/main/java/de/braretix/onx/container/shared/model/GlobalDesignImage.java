/*
 * Two global design images, each sending a visitor to its own method, so code handling images
 * implements GlobalDesignImagesVisitor and must supply a branch per constant. VALUE_OF_MAP is a
 * String-keyed lookup built from values() by Enums2.index.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.util.Enums2;

import javax.annotation.Nonnull;

/**
 * <p>An enumeration of global design images.</p>
 */
public enum GlobalDesignImage {

	NG_LOGIN_PAGE_LOGO {
		@Override
		public <T> T visit(GlobalDesignImagesVisitor<T> visitor) {
			return visitor.visitNgLoginPageLogo();
		}
	},

	EMAIL_HEADER_LOGO {
		@Override
		public <T> T visit(GlobalDesignImagesVisitor<T> visitor) {
			return visitor.visitEmailHeaderLogo();
		}
	};

	/**
	 * Enum static fields are initialized after all constants, so values() is complete here.
	 */
	public static final ImmutableMap<String, GlobalDesignImage> VALUE_OF_MAP = Enums2.index(values());

	@Nonnull
	public abstract <T> T visit(@Nonnull GlobalDesignImagesVisitor<T> visitor);

	public interface GlobalDesignImagesVisitor<T> {
		@Nonnull
		T visitNgLoginPageLogo();

		@Nonnull
		T visitEmailHeaderLogo();
	}

}
