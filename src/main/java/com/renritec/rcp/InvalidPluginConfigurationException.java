package com.renritec.rcp;

/**
 * <code>RuntimeException</code> thrown when there's an error during plugin initialization.
 * 
 */
public class InvalidPluginConfigurationException extends RuntimeException {
  /**
   * Fixed serial version keeps serialized instances compatible while the class shape stays the
   * same.
   */
  private static final long serialVersionUID = -4263164209257627895L;

  /**
   * Default constructor.
   */
  public InvalidPluginConfigurationException() {
    super();
  }

  /**
   * Constructor.
   * 
   * @param errorMessage The error message.
   */
  public InvalidPluginConfigurationException(String errorMessage) {
    super(errorMessage);
  }
}
