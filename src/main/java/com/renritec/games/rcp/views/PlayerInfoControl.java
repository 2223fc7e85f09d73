/*
 * Builds a compact SWT panel for one player: a picture and name, plus a clock made of a progress
 * bar for the remaining time fraction, a small icon, and a time readout split into a main part and
 * a smaller tenths digit. The constructor builds the info and time panels in an order set by
 * playerImageOnTop, then lines up the tenths digit's baseline. Most setters compare with the
 * widget's current value and only touch the widget when it differs. The icon image is created
 * here, so each replacement disposes the old one and a dispose listener frees the last.
 */
package com.renritec.games.rcp.views;

import com.renritec.utils.ImageUtils;

import java.awt.image.BufferedImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

class PlayerInfoControl extends Composite {

  /**
   * Durations are in milliseconds; TENTHS is one tenth of a second.
   */
  private static final long SECOND = 1000;
  private static final long MINUTE = 60 * SECOND;
  private static final long HOUR = 60 * MINUTE;
  private static final long TENTHS = 100;
  
  /**
   * The progress bar runs from 0 to this value, so a time fraction is shown in steps of 0.001.
   */
  private static final int TIME_BAR_MAX_VAL = 1000;
  /**
   * Side length in pixels of the square that the icon is scaled to.
   */
  private static final int PLAYER_ICON_IMAGE_SIZE = 28;
  
  private Label playerImage;
  private Label playerName;
  private ProgressBar timeBar;
  private Label playerIconImage;
  private Label playerMajorTime;
  /**
   * Holds only the tenths label; setPlayerTime shows it at 20 seconds or less, and
   * alignMinorTimeBaseline sets its RowLayout bottom margin.
   */
  private Composite minorTimeValuePanel;
  private Label playerMinorTime;
  
  
  public PlayerInfoControl(Composite parent, boolean playerImageOnTop) {
    super(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout(1, true);
    gridLayout.marginWidth = 0; gridLayout.marginHeight = 0;
    gridLayout.verticalSpacing = playerImageOnTop ? 7 : 3;
    this.setLayout(gridLayout);
    
    // The image-and-name panel goes above or below the time panel; both builders must run before
    // alignMinorTimeBaseline, which reads the time labels' fonts and this panel's layout.
    if (playerImageOnTop) {
      createPlayerInfoControls();
    }
    createPlayerTimeControls();
    if (!playerImageOnTop) {
      createPlayerInfoControls();
    }
    
    alignMinorTimeBaseline();
  }

  public Image getPlayerImage() {
    return playerImage.getImage();
  }
  public void setPlayerImage(Image image) {
    // Compared by identity, so an equal but distinct Image is still set.
    if (image != getPlayerImage()) {
      this.playerImage.setImage(image);
    }
  }
  
  public String getPlayerName() {
    return playerName.getText();
  }
  public void setPlayerName(String name) {
    // name must not be null, since equals is called on it.
    if (!name.equals(getPlayerName())) {
      this.playerName.setText(name);
    }
  }
  
  public Font getPlayerNameFont() {
    return playerName.getFont();
  }
  public void setPlayerNameFont(Font font) {
    if (font != getPlayerNameFont()) {
      this.playerName.setFont(font);
    }
  }
  
  public Color getPlayerNameFontColor() {
    return playerName.getForeground();
  }
  public void setPlayerNameFontColor(Color color) {
    if (color != getPlayerNameFontColor()) {
      this.playerName.setForeground(color);
    }
  }
  
  public float getTimeFraction() {
    // Example: a selection of 250 gives 0.25.
    return timeBar.getSelection() / (float)TIME_BAR_MAX_VAL;
  }
  public void setTimeFraction(float timeFraction) {
    // Negative fractions become 0; the cast truncates, so 0.4567 gives selection 456.
    timeFraction = Math.max(timeFraction, 0);
    int newSelection = (int)(timeFraction * TIME_BAR_MAX_VAL);
    if (newSelection != timeBar.getSelection()) {
      this.timeBar.setSelection(newSelection);
    }
  }
  
  /**
   * The AWT image is scaled to 28x28, converted to SWT ImageData and wrapped in a new Image on
   * this control's display.
   */
  public void setPlayerIconImage(BufferedImage iconImage) {
    Image oldIconImage = this.playerIconImage.getImage();
    BufferedImage awtIconImage = ImageUtils.fastAndGoodScale(iconImage, PLAYER_ICON_IMAGE_SIZE, PLAYER_ICON_IMAGE_SIZE);
    ImageData swtIconImage = ImageUtils.convertToSwt(awtIconImage);
    // The new image is set before the old one is disposed, so the label never holds a disposed
    // image.
    this.playerIconImage.setImage(new Image(getDisplay(), swtIconImage));
    // Now we can dispose the old image, since we dont need it anymore
    if (oldIconImage != null) oldIconImage.dispose();
  }
  
  /**
   * time is in milliseconds and negative values become 0. Example: 3723456 ms gives hour 1, minute
   * 2, second 3, and 456 left over for tenths.
   */
  public void setPlayerTime(long time) {
    time = Math.max(time, 0);
    long tempTime = time;
    
    int hour = (int)(tempTime / HOUR);  tempTime %= HOUR;
    int minute = (int)(tempTime / MINUTE);  tempTime %= MINUTE;
    int second = (int)(tempTime / SECOND); tempTime %= SECOND;
    
    // Above 20 seconds the text ends in a space and the tenths are hidden, e.g. "1:02:03 ";
    // otherwise it ends in a dot followed by the tenths digit, e.g. 12345 ms gives "0:00:12." and
    // "3".
    if (time > 20*SECOND) {
      String majorTimeText = String.format("%d:%02d:%02d ", hour, minute, second);
      if (!majorTimeText.equals(this.playerMajorTime.getText()))
        this.playerMajorTime.setText(majorTimeText);
      minorTimeValuePanel.setVisible(false);
    } else {
      // The remainder is below one second, so tenths is 0 to 9.
      int tenths = (int)(tempTime / TENTHS);
      String majorTimeText = String.format("%d:%02d:%02d.", hour, minute, second);
      if (!majorTimeText.equals(this.playerMajorTime.getText()))
        this.playerMajorTime.setText(majorTimeText);
      String minorTimeText = "" + tenths;
      if (!minorTimeText.equals(this.playerMinorTime.getText()))
        this.playerMinorTime.setText(minorTimeText);
      minorTimeValuePanel.setVisible(true);
    }
  }

  public Font getPlayerMajorTimeFont() {
    return playerMajorTime.getFont();
  }
  public void setPlayerMajorTimeFont(Font font) {
    if (font != getPlayerMajorTimeFont()) {
      this.playerMajorTime.setFont(font);
      // A new font changes the descent, so the tenths margin is recomputed.
      this.alignMinorTimeBaseline();
    }
  }
  
  public Font getPlayerMinorTimeFont() {
    return playerMinorTime.getFont();
  }
  public void setPlayerMinorTimeFont(Font font) {
    if (font != getPlayerMinorTimeFont()) {
      this.playerMinorTime.setFont(font);
      this.alignMinorTimeBaseline();
    }
  }
  
  public Color getPlayerMajorTimeFontColor() {
    return playerMajorTime.getForeground();
  }
  public void setPlayerMajorTimeFontColor(Color color) {
    if (color != getPlayerMajorTimeFontColor()) {
      this.playerMajorTime.setForeground(color);
    }
  }
  
  public Color getPlayerMinorTimeFontColor() {
    return playerMinorTime.getForeground();
  }
  public void setPlayerMinorTimeFontColor(Color color) {
    if (color != getPlayerMinorTimeFontColor()) {
      this.playerMinorTime.setForeground(color);
    }
  }
  
  private void createPlayerInfoControls() {
    Composite infoPanel = new Composite(this, SWT.NONE);
    infoPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    GridLayout layout = new GridLayout(1, true);
    layout.marginWidth = 0; layout.marginHeight = 0;
    layout.verticalSpacing = 1;
    infoPanel.setLayout(layout);
    
    this.playerImage = new Label(infoPanel, SWT.NONE);
    playerImage.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
    // WRAP lets a long name break over lines inside the centred label.
    this.playerName = new Label(infoPanel, SWT.HORIZONTAL | SWT.WRAP | SWT.CENTER);
    playerName.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
  }

  private void createPlayerTimeControls() {
    Composite timePanel = new Composite(this, SWT.NONE);
    timePanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    GridLayout layout = new GridLayout(1, true);
    layout.marginWidth = 0; layout.marginHeight = 0;
    layout.verticalSpacing = 0;
    timePanel.setLayout(layout);
    
    this.timeBar = new ProgressBar(timePanel, SWT.HORIZONTAL);
    timeBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    timeBar.setMinimum(0);
    timeBar.setMaximum(TIME_BAR_MAX_VAL);
    
    Composite timeDetailsPanel = new Composite(timePanel, SWT.NONE);
    timeDetailsPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    fillTimeDetailsPanel(timeDetailsPanel);
  }
  
  private void fillTimeDetailsPanel(Composite timeDetailsPanel) {
    // Two columns: the icon, then the time values.
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0; layout.marginHeight = 0;
    timeDetailsPanel.setLayout(layout);
    
    this.playerIconImage = new Label(timeDetailsPanel, SWT.NONE);
    playerIconImage.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
    // The icon image is created by this control, so it goes with the label.
    playerIconImage.addDisposeListener(new DisposeListener() {
      // Disposes whatever icon is current when the label is disposed, since nothing else frees it.
      public void widgetDisposed(DisposeEvent e) {
        if (playerIconImage.getImage() != null) playerIconImage.getImage().dispose();
      }
    });
    
    Composite timeValuePanel = new Composite(timeDetailsPanel, SWT.NONE);
    timeValuePanel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
    fillTimeValuePanel(timeValuePanel);
  }
  
  private void fillTimeValuePanel(Composite timeValuePanel) {
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0; layout.marginHeight = 0;
    // Zero spacing keeps the tenths digit right after the main text's trailing dot.
    layout.horizontalSpacing = 0;
    timeValuePanel.setLayout(layout);
    
    this.playerMajorTime = new Label(timeValuePanel, SWT.HORIZONTAL);
    // Both cells align to the bottom (END), so the margin set in alignMinorTimeBaseline only has
    // to make up the difference in descent.
    playerMajorTime.setLayoutData(new GridData(SWT.CENTER, SWT.END, false, false));
    this.minorTimeValuePanel = new Composite(timeValuePanel, SWT.NONE);
    minorTimeValuePanel.setLayoutData(new GridData(SWT.CENTER, SWT.END, false, false));
    fillMinorTimeValuePanel();
  }
  
  private void fillMinorTimeValuePanel() {
    RowLayout layout = new RowLayout(SWT.HORIZONTAL);
    layout.marginTop = 0;
    layout.marginRight = 0;
    layout.marginBottom = 0;
    layout.marginLeft = 0;
    minorTimeValuePanel.setLayout(layout);
    this.playerMinorTime = new Label(minorTimeValuePanel, SWT.HORIZONTAL);
  }
  
  /**
   * Lifts the tenths digit so its baseline meets the main text's baseline. Example: main descent 5
   * and minor descent 3 give marginBottom 5 - 3 + 1 = 3.
   */
  private void alignMinorTimeBaseline() {
    // A GC on the display is used only to measure fonts and is disposed before the layout is
    // changed.
    GC gc = new GC(getDisplay());
    gc.setAdvanced(true);
    gc.setTextAntialias(SWT.ON);
    
    gc.setFont(getPlayerMajorTimeFont());
    int majorTimeDescent = gc.getFontMetrics().getDescent();
    
    gc.setFont(getPlayerMinorTimeFont());
    int minorTimeDescent = gc.getFontMetrics().getDescent();
    
    gc.dispose();
    
    RowLayout layout = (RowLayout) minorTimeValuePanel.getLayout();
    // Only the margin value is stored; the change appears when the panel is next laid out.
    layout.marginBottom = majorTimeDescent - minorTimeDescent + 1;
  }
  
}
