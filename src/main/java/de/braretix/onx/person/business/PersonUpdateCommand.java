/*
 * Double dispatch: accept hands this command to the visitor's visit method.
 */
package de.braretix.onx.person.business;

public abstract class PersonUpdateCommand implements PersonCommand {
    @Override
    public void accept(PersonCommandVisitor visitor) {
        visitor.visit(this);
    }
}
