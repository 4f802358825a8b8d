/*
 * Lists the kinds of view a ResolvedDesktopHistoryToken can resolve to; RESOURCE and TASK_LIST are
 * the types its two subclasses always carry.
 */
package de.braretix.onx.mobile.model;

/**
 * ResolvedDesktopHistoryToken type for mobile.
 */
public enum ResolvedDesktopHistoryTokenType {

  RESOURCE,
  STARTPAGE,
  HOME,
  FILE,
  FOLDER,
  SHARES,
  ALL_ENTITIES,
  NOTIFICATION_CENTER,
  FEED,
  CHANNEL,
  CHANNELS,
  TASK,
  TASK_LIST,
  WIKI,
  NEWS_FEED,
  NEWS_CHANNEL,
  NEWS_CHANNELS,
  NEWS_POST,
  NEWS_COMMENTS,
  PEOPLE_USERS,
  PEOPLE_GROUPS,
  PEOPLE_GROUP,
  CHAT,
  NOT_SUPPORTED,
  INVALID
  ;

}
