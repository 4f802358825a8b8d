package de.braretix.onx.person.shared.util;

import de.braretix.onx.common.shared.util.CollectionUtil;

import java.util.Collection;
import java.util.Set;

/**
 * Static checks for whether a profile field is greyed out or hidden.
 */
public final class PersonUtil {

  /**
   * Liefert true, wenn das angegebene Feld mit der FieldId "fieldId" im Satz der FieldIds steht, welche ausgegraut dargestellt werden sollen.<br>
   * <br>
   * true wird dann zurückgegeben, wenn...
   * <ul>
   * <li>der Satz das Star-Symbol ("*") enthält</li>
   * <li>der Satz einen der Einträge aus wildCards enthält</li>
   * <li>der Satz die fieldId enthält</li>
   * <li>der Satz die fieldId ohne angehängten Listenindex ("_" gefolgt von Ziffern) enthält</li>
   * </ul>
   * Ist der Satz leer, wird false zurückgegeben.
   *
   * @param fieldId
   *          Die FieldId nach der gesucht werden soll.
   * @param restrictedFields
   *          Set auf dem sich die FieldIds befinden, die ausgegraut dargestellt werden sollen.
   * @param wildCards
   *          Namen von Feldern, die einbezogen werden sollen.
   * @return true wenn das Feld mit der FieldId "fieldId" im Set der FieldIds ("restrictedFields") steht, welche ausgegraut dargestellt werden sollen,
   *         sonst false.
   */
  public static boolean isRestricted(String fieldId, Collection<String> restrictedFields, String...wildCards) {
    if (CollectionUtil.isEmpty(restrictedFields)) {
      return false;
    }

    // "*" matches every field, whatever fieldId is.
    if (restrictedFields.contains("*")) {
      return true;
    }

    // A null wildcard array is skipped. Any listed wildcard in the set matches every field.
    if (wildCards != null) {
      for (String wildCard : wildCards) {
        if (restrictedFields.contains(wildCard)) {
          return true;
        }
      }
    }

    if (fieldId != null && restrictedFields.contains(fieldId)) {
      return true;
    }

    // Strips only a trailing list index: "phone_2" becomes "phone", while "a_1_b" and "phone" stay
    // unchanged.
    String fieldIdForListEntry = fieldId != null ? fieldId.replaceAll("_\\d+$", "") : null;
    if (restrictedFields.contains(fieldIdForListEntry)) {
      return true;
    }

    return false;
  }

  /**
   * Same matching rules and order as isRestricted, applied to the set of hidden fields.
   */
  public static boolean isHidden(String fieldId, Set<String> hiddenFields, String...wildCards) {
    if (CollectionUtil.isEmpty(hiddenFields)) {
      return false;
    }

    if (hiddenFields.contains("*")) {
      return true;
    }

    if (wildCards != null) {
      for (String wildCard : wildCards) {
        if (hiddenFields.contains(wildCard)) {
          return true;
        }
      }
    }

    if (fieldId != null && hiddenFields.contains(fieldId)) {
      return true;
    }

    String fieldIdForListEntry = fieldId != null ? fieldId.replaceAll("_\\d+$", "") : null;
    if (hiddenFields.contains(fieldIdForListEntry)) {
      return true;
    }

    return false;
  }
}
