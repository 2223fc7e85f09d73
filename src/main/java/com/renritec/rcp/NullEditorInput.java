/*
 * Editor input that carries only a name and no backing resource. It never reports that it exists,
 * cannot be persisted, adapts to nothing and shows the missing-image icon. Its name also serves as
 * its tooltip.
 */
package com.renritec.rcp;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * An editor input that refers to no resource.
 */
public class NullEditorInput implements IEditorInput {
  protected String name;

  /**
   * Constructor.
   * @param name The name for the editor input.
   */
  public NullEditorInput(String name) {
    this.name = name;
  }

  @Override
  public boolean equals(Object otherObject) {
    // Equality rests on the name alone, so any two NullEditorInput instances (subclasses included)
    // with equal names are equal.
    if (otherObject == null || !(otherObject instanceof NullEditorInput)) {
      return false;
    }
    NullEditorInput otherEditorInput = (NullEditorInput)otherObject;
    return getName().equals(otherEditorInput.getName());
  }

  @Override
  public boolean exists() {
    return false;
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    return ImageDescriptor.getMissingImageDescriptor();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public IPersistableElement getPersistable() {
    // Returning null means the workbench has nothing to save, so this input is not restored after
    // a restart.
    return null;
  }

  @Override
  public String getToolTipText() {
    return getName();
  }

  @Override
  public Object getAdapter(Class adapter) {
    return null;
  }
}
