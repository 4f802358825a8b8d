/*
 * Declares the fixed interface texts of the video-link feature under the Videolink/Constants/ key
 * prefix, in the VideolinkConstants dictionary. It extends DynamicPropertyConstants rather than
 * the Messages marker, and none of its methods take arguments. Each DefaultValue is therefore a
 * complete string with no placeholders. Some defaults carry HTML markup, so how a text is rendered
 * depends on which method it comes from.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@Properties.KeyPrefix("Videolink/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("VideolinkConstants")
public interface VideolinkConstants extends DynamicPropertyConstants
{
  @Properties.DefaultValue(
      "Video links")
  public String videolinksWidget();

  @Properties.DefaultValue(
      "These users may post video links")
  public String moduleConfigurationMay();

  /**
   * The default wraps its second sentence in an <a> element, so a caller that renders it as plain
   * text would show the tags. noVideoLinks below is the same message without the link.
   */
  @Properties.DefaultValue(
      "No video links added. <a>Add a video link.</a>")
  public String noVideoLinksAddOne();

  @Properties.DefaultValue(
      "No video links added.")
  public String noVideoLinks();

  @Properties.DefaultValue(
      "Add a video link")
  public String addVideolinkPopupTitle();

  @Properties.DefaultValue(
      "Title")
  public String videolinkTitle();

  @Properties.DefaultValue(
      "Video URL")
  public String videolinkURL();

  @Properties.DefaultValue(
      "Add video link")
  public String addVideolinkButton();

  /**
   * This is one of two failure texts for adding a link: this one is for an unsupported host and
   * videoHosterError is for a failing host. videoInfo names the supported hosts.
   */
  @Properties.DefaultValue(
      "This video URL is not from a supported video hoster.")
  public String notSupportedVideoHoster();

  @Properties.DefaultValue(
      "The video hoster had an error. Maybe you can try to add this video later.")
  public String videoHosterError();

  @Properties.DefaultValue(
      "Please choose a file to upload.")
  public String chooseFileToUpload();

  @Properties.DefaultValue(
      "Added at")
  public String addedAt();

  /**
   * The leading and trailing <br/> tags add vertical spacing, so this text only displays as
   * intended when rendered as HTML.
   */
  @Properties.DefaultValue(
      "<br/>Could not load the video. Maybe the video link is broken.<br/><br/>")
  public String brokenVideoUrl();

  @Properties.DefaultValue(
      "Add a new video")
  public String newVideo();

  @Properties.DefaultValue(
      "Delete")
  public String deleteVideo();

  @Properties.DefaultValue(
      "Do you really want do delete the video?")
  public String reallyWantToDeleteVideo();

  /**
   * The hosters listed here are plain text. If the set of accepted hosts changes, this default and
   * notSupportedVideoHoster have to be kept in step by hand.
   */
  @Properties.DefaultValue(
      "Supported video hosters are YouTube and Vimeo.")
  public String videoInfo();

  /*
   * videoLinks
   */
  @Properties.DefaultValue(
      "Videos")
  public String breadcrumbVideos();

  /**
   * The key is author, but the default text reads "Uploaded by".
   */
  @Properties.DefaultValue(
      "Uploaded by")
  public String author();

  /**
   * This has the same default as breadcrumbVideos, but it has its own key, so the two can be
   * translated differently.
   */
  @Properties.DefaultValue(
      "Videos")
  public String videos();

  @Properties.DefaultValue(
      "Video")
  public String video();



  @Properties.DefaultValue(
      "Or upload a video file (as FLV, F4V or MP4)")
  @Nonnull
  public String orUploadAVideoFile();

  @Properties.DefaultValue(
      "Notify other users")
  @Nonnull
  public String notifyOtherUsers();

  @Properties.DefaultValue(
      "Upload")
  public String upload();


}
