/*
 * Stores a border thickness and color, and turns them into a SimpleBorder for a given device and
 * inset.
 */
package com.renritec.graphics;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Describes a configuration of a simple border.
 */
public class SimpleBorderDescriptor implements IBorderDescriptor {

  private int thickness;
  private RGB color;

  public SimpleBorderDescriptor(int thickness, RGB color) {
    this.thickness = thickness;
    this.color = color;
  }

  public int getThickness() {
    return thickness;
  }

  public RGB getColor() {
    return color;
  }

  /**
   * Every call creates a new border with its own native Color, which the caller must dispose.
   */
  public IBorder createBorder(Device device, Rectangle inset) {
    return new SimpleBorder(device, inset, thickness, color);
  }

}
