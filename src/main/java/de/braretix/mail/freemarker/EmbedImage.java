/*
 * Names the three ways a rendered mail can reference an image, and dispatches on them through a
 * visitor. Each constant's accept calls the matching visit method, so a caller handles every mode
 * by implementing EmbedImageVisitor. Its methods share the result type T and may throw the checked
 * exception type E.
 */
package de.braretix.mail.freemarker;

import javax.annotation.Nonnull;

public enum EmbedImage {
   /**
    * Image should be embedded in the html, and the img-tag should reference
    * it using the content id.
    */
   CONTENT_ID {
      @Override
      public <T, E extends Exception> T accept(
            EmbedImageVisitor<T, E> visitor) throws E {
         return visitor.visitContentId();
      }
   },
   BASE64_DATA {
      @Override
      public <T, E extends Exception> T accept(
            EmbedImageVisitor<T, E> visitor) throws E {
         return visitor.visitBase64Data();
      }
   },
   EXTERNAL {
      @Override
      public <T, E extends Exception> T accept(
            EmbedImageVisitor<T, E> visitor) throws E {
         return visitor.visitExternal();
      }
   };
   
   @Nonnull
   public abstract <T, E extends Exception> T accept(
         @Nonnull EmbedImageVisitor<T, E> visitor) throws E;
   
   /**
    * E lets a visitor throw a checked exception, such as IOException, straight through accept
    * without wrapping it.
    */
   public interface EmbedImageVisitor<T, E extends Exception> {
      @Nonnull
      T visitContentId() throws E;
      
      @Nonnull
      T visitBase64Data() throws E;
      
      @Nonnull
      T visitExternal() throws E;
   }
}
