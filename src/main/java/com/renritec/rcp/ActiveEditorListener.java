package com.renritec.rcp;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * An {@link IPartListener} which listens to editor changes and reports them to
 * an {@link IEditorAware} object.
 * 
 * @param <T> The type of the editor you are interested in.
 * @see IEditorAware
 */
public class ActiveEditorListener<T extends IEditorPart> extends PartAdapter implements IPartListener {
  /**
   * Receives every editor change and forwards it; this listener never holds editor state itself.
   */
  private IEditorAware<T> editorAwareObject;

  /**
   * Constructor.
   * 
   * @param editorAwareObject The {@link IEditorAware} object to report editor changes to.
   */
  public ActiveEditorListener(IEditorAware<T> editorAwareObject) {
    this.editorAwareObject = editorAwareObject;
  }

  @Override
  public void partActivated(IWorkbenchPart part) {
    if (part instanceof IEditorPart) {
      IEditorPart editor = (IEditorPart)part;
      Class<T> editorClass = editorAwareObject.getEditorClass();
      // An editor of another class, or one with an InvalidEditorInput, sets null, so activating it
      // clears the tracked editor.
      T activeEditor = isValidEditor(editor) ? editorClass.cast(editor) : null;
      editorAwareObject.setActiveEditor(activeEditor);
    }
  }

  @Override
  public void partClosed(IWorkbenchPart part) {
    // While the workbench shuts down, the tracked editor is cleared whichever part closes.
    if (PlatformUI.getWorkbench().isClosing()) {
      editorAwareObject.setActiveEditor(null);
    } else {
      // Identity comparison: closing some other editor leaves the tracked one in place.
      if (part instanceof IEditorPart && editorAwareObject.getActiveEditor() == part) {
        editorAwareObject.setActiveEditor(null);
      }
    }
  }

  /**
   * Checks if the specified editor is of the class of interest and does not have an invalid
   * editor input.
   * 
   * @param editor The editor to check.
   * @return True iff the specified editor is valid.
   */
  public boolean isValidEditor(IEditorPart editor) {
    Class<T> editorClass = editorAwareObject.getEditorClass();
    if (editorClass.isInstance(editor) && !(editor.getEditorInput() instanceof InvalidEditorInput)) {
      return true;
    } else {
      return false;
    }
  }
}
