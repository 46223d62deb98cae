package com.syvatia.newportal.util;

/**
 * Encapsulation of exceptions to avoid binding the implementations of the
 * component model and the object model.
 */
public class PortalException extends Exception {
  //------------------------------------------------------------------- ctors

  public PortalException(String message) {
    super(message);
  }

  /**
   * Creates a new PortalException object that keeps the cause, with the cause's text as message.
   *
   * @param cause the originating exception
   */
  public PortalException(Throwable cause) {
    super(cause);
  }

  /**
   * Message and cause are both null.
   */
  public PortalException(){
  }
  /**
   * Creates a new PortalException object and prints the stack trace of the cause.
   *
   * @param message the message describing this exception
   * @param cause   the originating exception
   */
  public PortalException(String message, Throwable cause) {
    super(message);

    // The cause is printed rather than chained, so getCause() returns null here.
    cause.printStackTrace();
  }
}
