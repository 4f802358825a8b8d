/**
 * Types in this package are non-null unless annotated Nullable.
 */
@NullMarked
package de.braretix.mobile.api;

import org.jspecify.annotations.NullMarked;
