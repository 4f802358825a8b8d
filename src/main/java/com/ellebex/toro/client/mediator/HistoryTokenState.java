/*
 * Holds one resolved history item: the raw item string, its parsed token id and parameters, the
 * handler that builds its page, and the item and parsed token of the state it replaced. Only the
 * previous state's own values are copied, not its previous links, so the chain never reaches back
 * more than one step.
 */
package com.ellebex.toro.client.mediator;

import de.braretix.onx.common.shared.util.TokenUtil;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class HistoryTokenState {
   private final String _historyItem;
   private final String _previousHistoryItem;
   private final TokenUtil.TokenIdAndParams _tokenIdAndParams;
   private final TokenUtil.TokenIdAndParams _previousTokenIdAndParams;
   private final HistoryItemHandler _handler;

   /**
    * Package-private, so states are created only within this package; with a null previous state,
    * both previous getters return null.
    */
   HistoryTokenState(final String historyItem, final TokenUtil.TokenIdAndParams tokenIdsAndParams,
                     final HistoryItemHandler handler, @Nullable final HistoryTokenState previous) {
      _historyItem = historyItem;
      _tokenIdAndParams = tokenIdsAndParams;
      _handler = handler;
      if (previous != null) {
         _previousHistoryItem = previous.getHistoryItem();
         _previousTokenIdAndParams = previous.getTokenIdAndParams();
      } else {
         _previousHistoryItem = null;
         _previousTokenIdAndParams = null;
      }
   }

   @CheckForNull
   public String getPreviousHistoryItem() {
      return _previousHistoryItem;
   }

   @Nonnull
   public String getHistoryItem() {
      return _historyItem;
   }

   @Nonnull
   public TokenUtil.TokenIdAndParams getTokenIdAndParams() {
      return _tokenIdAndParams;
   }

   @CheckForNull
   public TokenUtil.TokenIdAndParams getPreviousTokenIdAndParams() {
      return _previousTokenIdAndParams;
   }

   @Nonnull
   public HistoryItemHandler getHandler() {
      return _handler;
   }

}
