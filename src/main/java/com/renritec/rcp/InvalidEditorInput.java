package com.renritec.rcp;

/**
 * An editor input that stands in for one that could not be opened; it carries the error to show
 * in the editor's place.
 */
public class InvalidEditorInput extends NullEditorInput {
  private String errorMessage;

  /**
   * Constructor.
   * @param name The name of the input that could not be opened.
   * @param errorMessage Why it could not be opened.
   */
  public InvalidEditorInput(String name, String errorMessage) {
    super(name);
    this.errorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
