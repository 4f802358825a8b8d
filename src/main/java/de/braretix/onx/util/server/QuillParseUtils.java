/*
 * Extracts the set of mentioned profile ids from a Quill delta JSON string. Gson parses the text
 * into a Delta, with InsertDeserializer building each op's attributes, and every op whose
 * attributes carry a "mention" value contributes that value parsed as a ProfileId; duplicate
 * mentions collapse in the resulting set.
 */
package de.braretix.onx.util.server;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.gson.GsonBuilder;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.util.server.quill.Delta;
import de.braretix.onx.util.server.quill.InsertAttributes;
import de.braretix.onx.util.server.quill.InsertDeserializer;
import de.braretix.onx.util.server.quill.Op;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

public class QuillParseUtils {

  public static ImmutableSet<ProfileId> parseMentions( @Nullable String quillDelta ) {
    // Null or empty input returns an empty set without parsing.
    if( Strings.isNullOrEmpty( quillDelta ) ) {
      return ImmutableSet.of();
    }

    GsonBuilder b = new GsonBuilder();
    b.registerTypeAdapter( InsertAttributes.class, new InsertDeserializer() );
    Delta fromJson = b.create().fromJson( quillDelta, Delta.class );
    List<Op> ops = fromJson.getOps();

    // A delta whose JSON lacks "ops" leaves the list null.
    if( ops == null ) {
      return ImmutableSet.of();
    }

    // Optional.map yields empty when getMentionedId returns null, so ops without a mention are
    // dropped by the isPresent filter.
    return ops.stream()
        .filter( Objects::nonNull )
        .map( op -> op.getAttributes().map( InsertAttributes::getMentionedId ) )
        .filter( Optional::isPresent )
        .map( Optional::get )
        .map( ProfileId::parse )
        .collect( ImmutableSet.toImmutableSet() );
  }
}
