package com.ellebex.toro.account.presentation.ui;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.util.HistoryToken;

import javax.annotation.Nonnull;

/**
 * The history token of the home page, where the feed is shown.
 */
public final class StartPageHandler {

   private StartPageHandler() {
   }

   @Nonnull
   public static String token() {
      return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.HOME);
   }
}
