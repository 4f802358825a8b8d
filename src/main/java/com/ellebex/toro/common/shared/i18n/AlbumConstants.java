/*
 * Declares the album and photo texts as String methods without arguments. Each method is annotated
 * with its English text through @DefaultValue, and the interface is tagged with the key prefix
 * "Album/Constants/" and the dictionary name "AlbumConstants". Because no method takes a
 * parameter, none of these texts has a placeholder. Album texts that carry a value, such as an
 * album name, appear as methods with parameters in AlbumMessages.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

@KeyPrefix("Album/Constants/")
@DynamicI18nDictionaryName("AlbumConstants")
public interface AlbumConstants extends DynamicPropertyConstants {

	// General
	@DefaultValue("Album")
	String album();

	@DefaultValue("Created on")
	String createdate();

	@DefaultValue("Last upload on")
	String lastUploadDate();

	/**
	 * albumTitle, albumName and title all default to "Title" but are separate members, so editing
	 * one default leaves the others as they are.
	 */
	@DefaultValue("Title")
	String albumTitle();

	// Album
	@DefaultValue("Create album")
	String createAlbum();

	@DefaultValue("Create a new album")
	String createANewAlbum();

	@DefaultValue("Delete photo")
	String deleteImage();

	@DefaultValue("Delete selected photos")
	String deleteSelectedImages();

	@DefaultValue("Delete album?")
	String reallyWantToDeleteAlbum();

	@DefaultValue("Delete photo?")
	String reallyWantToDeletePhoto();

	@DefaultValue("Title")
	String albumName();

	@DefaultValue("Photo")
	String picture();

	/**
	 * images and photos both default to "Photos", while pictures defaults to "Pictures"; each is
	 * its own member with its own text.
	 */
	@DefaultValue("Photos")
	String images();

	@DefaultValue("Pictures")
	String pictures();

	@DefaultValue("Album overview")
	String albumOverviewPage();

	@DefaultValue("Delete selected photos?")
	String realyWantToDeleteSelectedImages();

	@DefaultValue("Report photo")
	String announceImage();

	@DefaultValue("My albums")
	String myAlbums();

	@DefaultValue("Photos")
	String photos();

	@DefaultValue("Delete album")
	String deleteAlbum();

	@DefaultValue("No photos added.")
	String noImagesUploadedYet();

	/**
	 * Unlike noImagesUploadedYet, this default wraps "Add a photo." in an anchor element with no
	 * attributes, so the text holds markup and shows the raw tags if displayed as plain text.
	 */
	@DefaultValue("No photos added. <a>Add a photo.</a>")
	String noImagesUploadedYetAddOne();

	@DefaultValue("Upload Photos")
	String uploadPhotos();

	@DefaultValue("Album location")
	String albumLocation();

	@DefaultValue("Album description")
	String albumDescription();

	@DefaultValue("Close dialog")
	String closePictureUploadDialog();

	/**
	 * This text covers a delete request with nothing selected, as against deleteSelectedImages and
	 * realyWantToDeleteSelectedImages, which word the delete of a selection.
	 */
	@DefaultValue("No Photos selected to delete")
	String noPhotosSelectedToDelete();

	@DefaultValue("Existing albums")
	String alreadyExistingAlbums();

	@DefaultValue("Set title")
	String enterImageTitleHere();

	@DefaultValue("Album deleted.")
	String albumSuccessfullyDeleted();

	@DefaultValue("Please enter a album name")
	String enterAlbumName();

	@DefaultValue("The image title is too long")
	String imageTitleTooLong();

	@DefaultValue("Select or create a album")
	String selectOrCreateAlbum();

	@DefaultValue("Insert image")
	String insertImage();

	@DefaultValue("or")
	String newAlbumOr();

	@DefaultValue("Author")
	String authorAlbum();

	@DefaultValue("Width")
	String width();

	@DefaultValue("Height")
	String height();

	@DefaultValue("Horizontal space")
	String horizontalSpace();

	@DefaultValue("Verical space")
	String verticalSpace();

	@DefaultValue("Border")
	String border();

	@DefaultValue("Text position")
	String textPosition();

	@DefaultValue("Hidden description")
	String hiddenDescription();

	@DefaultValue("Top/Bottom")
	String alignTopBottom();

	@DefaultValue("Left")
	String alignLeft();

	@DefaultValue("Right")
	String alignRight();

	@DefaultValue("Fit width")
	String fitWidth();

	@DefaultValue("Restore original size")
	String restoreOriginalSize();

	/**
	 * lockAspectRatio and unlockAspectRatio are opposite wordings, as are showAdditionalSettings
	 * and hideAdditionalSettings below and imageAutoSize and imageManualSize at the end; each pair
	 * holds one text per state.
	 */
	@DefaultValue("Keep aspect ratio")
	String lockAspectRatio();

	@DefaultValue("Do not keep aspect ratio")
	String unlockAspectRatio();

	@DefaultValue("Show additional settings")
	String showAdditionalSettings();

	@DefaultValue("Hide additional settings")
	String hideAdditionalSettings();

	@DefaultValue("Image Settings")
	String imageSettings();

	@DefaultValue("These users may upload photos")
	String moduleConfigurationMay();

	@DefaultValue("Title")
	String title();

	@DefaultValue("Notify other users")
	String notifyOtherUsers();

	@DefaultValue("Automatic image size")
	String imageAutoSize();

	@DefaultValue("Manual image size")
	String imageManualSize();

}
