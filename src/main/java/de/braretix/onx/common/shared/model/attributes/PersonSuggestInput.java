/*
 * Input kind with no settings; accept only dispatches to the visitor's method for it.
 */
package de.braretix.onx.common.shared.model.attributes;

public class PersonSuggestInput implements Input {

    private static final long serialVersionUID = 1L;

    @Override
    public <T> T accept(InputVisitor<T> visitor) {
        return visitor.visit(this);
    }

}
