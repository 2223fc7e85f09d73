/*
 * Supplies a piece image as a classpath resource read through a class loader, by default the one
 * that loaded this class.
 */
package com.renritec.games.view;

import java.io.InputStream;

public class FilePieceImageDescriptor implements IPieceImageDescriptor {
  private String pieceFile;
  private ClassLoader classLoader;

  public FilePieceImageDescriptor(String pieceFile) {
    this(pieceFile, FilePieceImageDescriptor.class.getClassLoader());
  }

  public FilePieceImageDescriptor(String pieceFile, ClassLoader classLoader) {
    this.pieceFile = pieceFile;
    this.classLoader = classLoader;
  }

  /**
   * Returns null when no resource has that name; the caller must close the stream.
   */
  public InputStream getPieceImageAsStream() {
    return classLoader.getResourceAsStream(pieceFile);
  }

}
