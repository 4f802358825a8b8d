/**
 * Types in this root package are non-null unless marked Nullable.
 */
@NullMarked
package de.braretix;

import org.jspecify.annotations.NullMarked;
