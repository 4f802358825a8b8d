/**
 * Types in this package are non-null by default unless marked Nullable.
 */
@NullMarked
package de.braretix.api.connect;

import org.jspecify.annotations.NullMarked;
