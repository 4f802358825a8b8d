/*
 * Double-dispatch target, with one visit overload for each person command subtype.
 */
package de.braretix.onx.person.business;

public interface PersonCommandVisitor {

   void visit( PersonUpdateCommand personUpdateCommand );

   void visit( PersonInsertCommand personInsertCommand );

}
