package com.renritec.rcp;

import org.eclipse.ui.IEditorPart;

/**
 * An interface for objects that care about the active editor.
 * 
 * @param <T> The type of the editor you are interested in.
 * @see IEditorPart
 */
public interface IEditorAware<T extends IEditorPart> {
  /**
   * Retrieves the class of {@link IEditorPart} of interest to this object;
   * 
   * @return The class of the editors of interest to this object.
   * @see IEditorPart
   */
  public Class<T> getEditorClass();

  /**
   * Retrieves the currently active editor, or null if no such editor is available for the supplied
   * class.
   * 
   * @return The active editor or null.
   */
  public T getActiveEditor();

  /**
   * Sets the active editor.
   * 
   * @param activeEditor The new active editor. May be null.
   */
  public void setActiveEditor(T activeEditor);
}
