/*
 * Wraps a File built from a path. Equality and hashing go by the absolute path, so the workbench
 * treats two inputs for the same path as one. Through getPersistable and saveState it writes that
 * absolute path into a memento tagged with the factory's id.
 */
package com.renritec.rcp;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * An editor input that refers to a file by its path. It is saved across workbench restarts and
 * restored by {@link FileEditorInputElementFactory}.
 */
public class FileEditorInput implements IEditorInput, IPersistableElement {
  private File file;

  /**
   * Constructor.
   * @param pathName The path of the file.
   */
  public FileEditorInput(String pathName) {
    this.file = new File(pathName);
  }

  public File getFile() {
    return file;
  }

  @Override
  public boolean equals(Object otherObject) {
    if (otherObject == null || !(otherObject instanceof FileEditorInput)) {
      return false;
    }
    // Compares absolute, not canonical, files: with working directory /home/u, game.pgn and
    // /home/u/game.pgn match, but /home/u/x/../game.pgn does not.
    return file.getAbsoluteFile().equals(((FileEditorInput)otherObject).getFile().getAbsoluteFile());
  }

  @Override
  public int hashCode() {
    // Hashes the same absolute file that equals compares, which keeps the two consistent.
    return file.getAbsoluteFile().hashCode();
  }

  @Override
  public boolean exists() {
    return file.exists();
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    return ImageDescriptor.getMissingImageDescriptor();
  }

  @Override
  public String getName() {
    return file.getName();
  }

  @Override
  public IPersistableElement getPersistable() {
    // Returning itself lets the workbench persist this input through getFactoryId and saveState.
    return this;
  }

  @Override
  public String getToolTipText() {
    return file.getAbsolutePath();
  }

  @Override
  public Object getAdapter(Class adapter) {
    return null;
  }

  @Override
  public String getFactoryId() {
    return FileEditorInputElementFactory.ID;
  }

  @Override
  public void saveState(IMemento memento) {
    // Stored as an absolute path, so the restored input doesn't depend on the working directory at
    // the next start.
    memento.putString("pathName", file.getAbsolutePath());
  }
}
