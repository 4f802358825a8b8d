/*
 * Insert command base class whose accept dispatches to the visitor's insert overload.
 */
package de.braretix.onx.person.business;

public abstract class PersonInsertCommand implements PersonCommand {

   @Override
   public void accept( final PersonCommandVisitor visitor ) {
      visitor.visit( this );
   }

}
