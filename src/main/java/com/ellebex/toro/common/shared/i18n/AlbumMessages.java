/*
 * Declares album feed and upload texts as String methods whose parameters fill numbered
 * placeholders in the @DefaultValue text, under the key prefix "Album/Messages/" and the
 * dictionary name "AlbumMessages". A placeholder number is the parameter's position, not its place
 * in the sentence.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

@KeyPrefix("Album/Messages/")
@DynamicI18nDictionaryName("AlbumMessages")
public interface AlbumMessages extends DynamicPropertyMessages {

	@DefaultValue("created the album {0}.")
	String feedMessageAlbumCreated(String albumName);

	/**
	 * Here {1} comes before {0}, so feedMessageUnnamedImageCreated("Summer", "photo") gives
	 * "uploaded a photo in the album Summer."; the three feed texts below use the same order.
	 */
	@DefaultValue("uploaded a {1} in the album {0}.")
	String feedMessageUnnamedImageCreated(String albumName, String imageLabel);

	@DefaultValue("uploaded the photo {1} in the album {0}.")
	String feedMessageNamedImageCreated(String albumName, String imageName);

	@DefaultValue("commented the photo {1} in the album {0}.")
	String feedMessageNamedImageCommented(String albumName, String imageName);

	@DefaultValue("commented a {1} in the album {0}.")
	String feedMessageUnamedImageCommented(String albumName, String imageLabel);

	@DefaultValue("You can upload JPG, PNG or GIF files. ({0} MB max.)")
	String youCanUplaodPictureType(String maxSizeFormated);

	/**
	 * feedNewImageComments(2, "Beach") gives "2 new comment(s) for the image Beach."; the "(s)"
	 * stays for every count, including 1.
	 */
	@DefaultValue("{0} new comment(s) for the image {1}.")
	String feedNewImageComments(int comments, String name);

	@DefaultValue("Maximum dimension: {0} x {1}px.")
	String maxDimension(final int maxWidth, final int maxHeight);

	@DefaultValue("The title exceeds the maximum length of {0} characters")
	String titleExceedMaximumLength(int maxTitleLength);
};
