package com.renritec.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A SWT composite whose background is a vertical gradient between a top and a bottom color, both
 * defaulting to the system widget background color.
 */
public class GradientComposite extends Composite {
  private Color topBackgroundColor;
  private Color bottomBackgroundColor;
  private Image backgroundImage;

  /**
   * @param parent The parent container to include this component.
   */
  public GradientComposite(Composite parent) {
    super(parent, SWT.NONE);
    // INHERIT_FORCE makes children show the gradient behind them instead of their own background.
    setBackgroundMode(SWT.INHERIT_FORCE);
    Display display = parent.getDisplay();
    // System colors are shared; this class never disposes colors, which stay owned by whoever
    // created them.
    topBackgroundColor = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
    bottomBackgroundColor = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
    updateBackground();

    addControlListener(new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent e) {
        // The image height follows the client area, so it is rebuilt on every resize.
        updateBackground();
      }
    });

    addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        // Only the gradient image is owned by this composite and released here.
        backgroundImage.dispose();
      }
    });
  }

  /**
   * @return the topBackgroundColor
   */
  public Color getTopBackgroundColor() {
    return topBackgroundColor;
  }

  /**
   * @param topBackgroundColor
   *            the topBackgroundColor to set
   */
  public void setTopBackgroundColor(Color topBackgroundColor) {
    this.topBackgroundColor = topBackgroundColor;
    updateBackground();
  }

  /**
   * @return the bottomBackgroundColor
   */
  public Color getBottomBackgroundColor() {
    return bottomBackgroundColor;
  }

  /**
   * @param bottomBackgroundColor
   *            the bottomBackgroundColor to set
   */
  public void setBottomBackgroundColor(Color bottomBackgroundColor) {
    this.bottomBackgroundColor = bottomBackgroundColor;
    updateBackground();
  }

  /**
   * Updates the gradient background using the set colors.
   */
  private void updateBackground() {

    // Before layout the client area can be 0 high, but an image needs at least one pixel.
    int height = Math.max(this.getClientArea().height, 1);
    // One pixel wide: SWT tiles a background image, so a 1x200 image fills a 200-pixel-high
    // composite of any width.
    final Image backgroundImage = new Image(getDisplay(), 1, height);

    GC gc = new GC(backgroundImage);
    gc.setAdvanced(true);
    gc.setAntialias(SWT.ON);

    // The top color sits at y = 0 and the bottom color at y = height.
    Pattern gradient = new Pattern(getDisplay(), 0, 0, 0, height, topBackgroundColor,
        bottomBackgroundColor);
    gc.setBackgroundPattern(gradient);
    gc.fillRectangle(0, 0, 1, height);

    // The pattern and GC are released once drawn; only the image is kept.
    gradient.dispose();
    gc.dispose();

    // The new image is installed before the old one is disposed, so the control never holds a
    // disposed image.
    Image oldBackgroundImage = this.backgroundImage;
    this.backgroundImage = backgroundImage;
    setBackgroundImage(this.backgroundImage);
    if (oldBackgroundImage != null) {
      oldBackgroundImage.dispose();
    }
  }
}
