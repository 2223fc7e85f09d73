/*
 * Draws a single-color rectangular frame of a given thickness just outside an inset rectangle. The
 * border owns an SWT Color that it creates on the device; setColor replaces it and dispose
 * releases it. When drawing, a side is skipped if the clipping area does not reach past that edge
 * of the inset. The left and right strips run the full height including the corners, while the top
 * and bottom strips cover only the inset width.
 */
package com.renritec.graphics;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A border made up of a single stroke of a single color.
 */
public class SimpleBorder implements IBorder {

  private Device device;
  private Rectangle inset;
  private int thickness;
  private Color color;

  public SimpleBorder(Device device, Rectangle inset, int thickness, RGB color) {
    this.device = device;
    this.inset = inset;
    this.thickness = thickness;
    this.color = new Color(device, color);
  }

  public Rectangle getInset() {
    return inset;
  }

  public void setInset(Rectangle inset) {
    this.inset = inset;
  }

  public int getThickness() {
    return thickness;
  }

  public void setThickness(int thickness) {
    this.thickness = thickness;
  }

  public RGB getColor() {
    return color.getRGB();
  }

  public void setColor(RGB color) {
    // The old Color is released before it is replaced, so only one native color is held at a time.
    this.color.dispose();
    this.color = new Color(device, color);
  }

  public void draw(GC graphics) {

    int oldAntialias = graphics.getAntialias();
    // Antialiasing is turned off so the strips have hard edges; both the antialias setting and the
    // background are restored at the end.
    graphics.setAntialias(SWT.OFF);
    Color oldBackground = graphics.getBackground();
    graphics.setBackground(color);
    Rectangle clipping = graphics.getClipping();

    // With inset (10,10,100,50) and thickness 2, the left strip is (8,8,2,54), the top
    // (10,8,100,2), the right (110,8,2,54) and the bottom (10,60,100,2).
    if (clipping.x < inset.x)
      graphics.fillRectangle(inset.x - thickness, inset.y - thickness, thickness,
          inset.height + 2*thickness);

    if (clipping.y < inset.y)
      graphics.fillRectangle(inset.x, inset.y - thickness, inset.width, thickness);

    if (clipping.x + clipping.width > inset.x + inset.width)
      graphics.fillRectangle(inset.x + inset.width, inset.y - thickness, thickness,
          inset.height + 2*thickness);

    if (clipping.y + clipping.height > inset.y + inset.height)
      graphics.fillRectangle(inset.x, inset.y + inset.height, inset.width, thickness);

    graphics.setBackground(oldBackground);
    graphics.setAntialias(oldAntialias);
  }

  public void dispose() {
    color.dispose();
  }
}
