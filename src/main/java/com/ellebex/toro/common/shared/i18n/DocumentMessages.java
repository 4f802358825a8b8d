/*
 * Declares document feed texts as String methods whose parameters fill numbered placeholders in
 * the @DefaultValue text, under the key prefix "Document/Messages/" and the dictionary name
 * "DocumentMessages".
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

@KeyPrefix("Document/Messages/")
@DynamicI18nDictionaryName("DocumentMessages")
public interface DocumentMessages extends DynamicPropertyMessages {

	@DefaultValue("has uploaded a document.")
	String feedMessageOneNewDocumentInEntity();

	@DefaultValue("has uploaded version 1 of the document {0}.")
	String feedMessageDriveDocumentNewInEntity(String documentName);

	/**
	 * The version number arrives as a String in {1}, so
	 * feedMessageDriveDocumentNewVersionInEntity("Plan", "3") gives "has created version 3 of the
	 * document Plan."
	 */
	@DefaultValue("has created version {1} of the document {0}.")
	String feedMessageDriveDocumentNewVersionInEntity(String documentName, String number);

	@DefaultValue("has commented the document {0}.")
	String feedMessageDocumentCommented(String documentName);

	@DefaultValue("{0} new comment(s) for the document {1}.")
	String feedNewDocumentComments(int comments, String name);
};
