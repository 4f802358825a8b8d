/*
 * Builds the history token of the account settings page through the HistoryManager passed in; the
 * class keeps no state and cannot be instantiated.
 */
package com.ellebex.toro.account.presentation.ui.settings;

import com.ellebex.toro.client.mediator.HistoryManager;

import de.braretix.onx.common.shared.util.HistoryToken;

import javax.annotation.Nonnull;

/**
 * The history token of the account settings page.
 */
public final class SettingsHandler {

   private SettingsHandler() {
   }

   @Nonnull
   public static String token(@Nonnull final HistoryManager historyManager) {
      return historyManager.createHistoryItem(HistoryToken.SETTINGS);
   }
}
