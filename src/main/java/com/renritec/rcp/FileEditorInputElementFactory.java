/*
 * Rebuilds a FileEditorInput from a memento saved by the workbench when it restores editors,
 * reading the file path stored under the "pathName" key.
 */
package com.renritec.rcp;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

/**
 * Elements for restoring editor inputs during workbench restarts.
 * 
 * @see IElementFactory
 */
public class FileEditorInputElementFactory implements IElementFactory {
  public final static String ID = "com.renritec.games.fileEditorInputElementFactory";

  @Override
  public IAdaptable createElement(IMemento memento) {
    String pathName = memento.getString("pathName");
    return new FileEditorInput(pathName);
  }
}
