package com.ellebex.toro.account.presentation.ui;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.util.HistoryToken;

import javax.annotation.Nonnull;

/**
 * The history token of the logged-in user's own start page.
 */
public final class PersonalStartPageHandler {

   private PersonalStartPageHandler() {
   }

   @Nonnull
   public static String token() {
      return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.START);
   }
}
