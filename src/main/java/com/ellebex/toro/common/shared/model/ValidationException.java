/*
 * A checked exception that holds one or more validation messages. The collection constructor joins
 * them with newlines into the exception message. getMessages returns the collection that was
 * passed in, or a one-element list for the single-message constructor.
 */
package com.ellebex.toro.common.shared.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Exception to be thrown whenever a validation fails.
 */
public class ValidationException extends Exception
{
  private static final long serialVersionUID = 3250874302571425432L;
  private Collection<String> _messages;

  /**
   * Both the message and the messages are left null here, so getMessages returns null.
   */
  public ValidationException()
  {
  }

  public ValidationException(final String msg)
  {
    super(msg);
    // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries through
    // getMessages.
    _messages = Arrays.asList(msg);
  }

  public ValidationException(final Collection<String> messages)
  {
    super(convertToString(messages));
    // Stores the caller's collection itself, so later changes to it show in getMessages but not in
    // the message that was already built.
    _messages = messages;
  }

  private static String convertToString(final Collection<String> messages)
  {
    // A null collection gives a null message, and getMessages then also returns null.
    if (messages == null)
    {
      return null;
    }

    final StringBuffer sb = new StringBuffer();
    final Iterator<String> iterator = messages.iterator();
    while (iterator.hasNext())
    {
      sb.append(iterator.next());
      // The newline is added only between items, so ["a","b"] gives "a\nb" and an empty collection
      // gives "".
      if (iterator.hasNext())
      {
        sb.append("\n");
      }
    }
    return sb.toString();
  }

  public Collection<String> getMessages()
  {
    return _messages;
  }
}
