/*
 * The three paging modes a result list can use: PAGES, MORE or NO_PAGER.
 */
package de.braretix.onx.searchnew.shared.model;

public enum PagerType {
  
  PAGES, MORE, NO_PAGER

}
