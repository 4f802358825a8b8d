/*
 * Six input kind names, with no behaviour attached.
 */
package de.braretix.onx.common.shared.model.attributes;

public enum InputType {
    DROP_DOWN, TEXT_INPUT, TEXT_AREA, PERSON_SUGGEST, NUMBER, SUM

}
