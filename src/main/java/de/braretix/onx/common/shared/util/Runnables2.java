package de.braretix.onx.common.shared.util;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Useful runnable utilities, not provided by the jdk.
 */
@ParametersAreNonnullByDefault
public final class Runnables2 {

  private Runnables2() {
    // utility class
  }
  


  /**
   * Registers a callback, which is run after all other callbacks are completed.
   *
   * @param callback
   * callback which will be run once all the other callbacks are complete. If
   * null, the supplier passed to {@code rsc} returns null.
   * @param rsc consumer of a supplier creating the runnables to wait for.
   * The last runnable run will automatically run the registered callback. You must
   * run all created runnables.
   */
  public static void afterAll( @Nullable final Runnable callback, Consumer<Supplier<Runnable>> rsc) {
    if (callback == null) {
      rsc.accept(() -> null); // supplier without runnables
      return;
    }
    // Holds the runnables created but not yet run. Each anonymous instance compares by identity.
    final Set<Runnable> remaining = new HashSet<Runnable>();
    final Supplier<Runnable> rs = () -> new Runnable() {
      {
        remaining.add(this);
      }
      @Override
      public void run() {
        // Running the same runnable a second time has no further effect.
        if (!remaining.remove(this)) {
          // was already run
          return;
        }
        if (remaining.isEmpty()) {
          callback.run();
        }
      }
    };
    // This extra runnable keeps the set non-empty while rsc creates runnables. The callback
    // therefore runs once, only after this one and all created ones have run, and right away if
    // rsc creates none.
    Runnable lock = rs.get();
    rsc.accept(rs );
    lock.run();
  }
  

}
