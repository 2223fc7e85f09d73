/*
 * Keeps one piece's image on the board and rebuilds it whenever the piece, piece set, size,
 * highlight, shadow, alpha or crossfade progress changes. Each change enters a chain at the step
 * it affects: load the image from the PieceSet, scale it to size, render the highlight background,
 * apply highlight and shadow, then compose the SWT image with alpha and any crossfade and notify
 * IBoardPieceListeners with the old bounds. During a crossfade the same chain also runs for a
 * target piece, and both results are blended by crossfadeFraction, which an animator drives
 * through setCrossfadeFraction. Dispose listeners let a running crossfade stop when the piece is
 * disposed.
 */
package com.renritec.games.view;

import com.renritec.animation.CompositeFadeCallback;
import com.renritec.animation.ConstantAccelerationTimingTarget;
import com.renritec.animation.DisposableAwareTimingTarget;
import com.renritec.animation.FadeCallback;
import com.renritec.animation.Highlighter;
import com.renritec.animation.IFadable;
import com.renritec.animation.IHighlightable;
import com.renritec.animation.IMovable;
import com.renritec.animation.StrechedSpringInterpolator;
import com.renritec.animation.SwtAnimator;
import com.renritec.graphics.Highlight;
import com.renritec.graphics.HighlightRenderer;
import com.renritec.graphics.ShadowRenderer;
import com.renritec.utils.IDisposable;
import com.renritec.utils.IDisposeListener;
import com.renritec.utils.ImageUtils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

public class BoardPiece<P extends IPieceType> implements IDisposable, IMovable, IFadable, IHighlightable {
  /**
   * Fractions of the crossfade spent speeding up and slowing down, shared by crossfadeTo and
   * createCrossfadeTimingTarget so both give the same easing.
   */
  private static final float CROSSFADE_ACCELERATION = 0.3f;
  private static final float CROSSFADE_DECELERATION = 0.2f;

  private Display display;
  private P piece;
  private PieceSet<P> pieceSet;

  private int size;
  /**
   * Top-left pixel position on the board; setLocation stores it after the coordinate transform.
   */
  private Point location;
  private IBoardTransform coordinateTransform;
  /**
   * Image chain for the current piece: as loaded from the piece set, scaled to size, the highlight
   * background rendered from the scaled image, and the scaled image with highlight and shadow
   * applied.
   */
  private BufferedImage originalImage;
  private BufferedImage resizedImage;
  private BufferedImage highlightBackgroundImage;
  private BufferedImage highlightedAndShadowedImage;
  /**
   * True from prepareCrossfade until that fade ends; while set, every step of the image chain is
   * also run for targetPiece.
   */
  private boolean isCrossfading = false;
  private P targetPiece;
  /**
   * Blend weight of the target image, 0 at the start of a fade and 1 at its end.
   */
  private float crossfadeFraction;
  /**
   * Target-piece counterparts of the images above, assigned only while crossfading and cleared
   * when the fade ends.
   */
  private BufferedImage originalTargetImage;
  private BufferedImage resizedTargetImage;
  private BufferedImage highlightBackgroundTargetImage;
  private BufferedImage highlightedAndShadowedTargetImage;
  /**
   * SWT image returned by getImage; it is disposed and replaced on every recompute, so a reference
   * kept across a change points to a disposed image.
   */
  private Image finalImage;
  private Highlight highlight = null;
  private float shadowIntensity = 0f;
  private float alpha = 1f;
  private List<IDisposeListener> disposeListeners = new ArrayList<IDisposeListener>();
  private List<IBoardPieceListener<P>> boardPieceListeners = new ArrayList<IBoardPieceListener<P>>();
  private boolean isDisposed = false;

  public BoardPiece(Display display, P piece, PieceSet<P> pieceSet, int size, Point location) {
    this.display = display;
    this.piece = piece;
    this.pieceSet = pieceSet;
    this.size = size;
    this.location = location;

    // Builds the whole chain, so finalImage exists before the constructor returns; pieceSet must
    // not be null here.
    loadPieceImages();
  }

  public P getPiece() {
    return piece;
  }

  public void setPiece(P piece) {
    // Reference comparison: an equal but distinct piece object still reloads the images.
    if (piece != this.piece) {
      this.piece = piece;
      loadPieceImages();
    }
  }

  public void crossfadeTo(P piece, int duration) {
    crossfadeTo(piece, duration, new FadeCallback());
  }

  public void crossfadeTo(P piece, int duration, Runnable endFadeCallback) {
    crossfadeTo(piece, duration, new FadeCallback(endFadeCallback));
  }

  /**
   * Does nothing when piece is the current one. The dispose listener is registered before start,
   * so disposing the piece mid-fade cancels the animator and informs the callback; end() removes
   * it again.
   */
  public void crossfadeTo(P piece, int duration, FadeCallback fadeCallback) {
    if (piece != this.piece) {
      final FadeCallback usedFadeCallback = prepareCrossfade(piece, fadeCallback);
      
      // PropertySetter reaches crossfadeFraction through getCrossfadeFraction and
      // setCrossfadeFraction by reflection, animating from 0 to 1, so those accessors must keep
      // their names and signatures.
      PropertySetter propertySetter = new PropertySetter(this, "crossfadeFraction", Float.valueOf(1f));
      final SwtAnimator animator = new SwtAnimator(display, duration, propertySetter);
      final IDisposeListener disposeListener = new IDisposeListener() {
        public void disposed(IDisposable disposable) {
          animator.cancel();
          usedFadeCallback.fadableDisposed(disposable);
        }
      };
      addDisposeListener(disposeListener);
      
      animator.addTarget(new TimingTargetAdapter() {
        public void begin() {
          usedFadeCallback.started();
        }
        
        public void end() {
          removeDisposeListener(disposeListener);
          usedFadeCallback.ended();
        }
      });
      animator.setAcceleration(CROSSFADE_ACCELERATION);
      animator.setDeceleration(CROSSFADE_DECELERATION);
      animator.start();
    }
  }

  /**
   * Renders the target piece's images at the current size and highlight and returns a callback
   * whose ended() swaps them in as current and resets the crossfade state. Returns null when piece
   * is the current one; a given fadeCallback is combined with that end callback.
   */
  public FadeCallback prepareCrossfade(P piece, FadeCallback fadeCallback) {
    FadeCallback usedFadeCallback = null;
    if (piece != this.piece) {
      isCrossfading = true;
      targetPiece = piece;
      // Set directly, not through the setter, so no image is recomputed until the animation sets a
      // fraction.
      this.crossfadeFraction = 0f;
      originalTargetImage = pieceSet.loadPieceImage(piece);
      resizedTargetImage = getResizedImage(originalTargetImage);
      highlightBackgroundTargetImage =
          highlight == null ? null : new HighlightRenderer(highlight)
              .getHighlightBackgroundImage(resizedTargetImage);
      highlightedAndShadowedTargetImage =
          getHighlightedAndShadowedImage(resizedTargetImage, highlightBackgroundTargetImage);

      FadeCallback endFadeCallback = new FadeCallback() {
        public void ended() {
          // finalImage is not rebuilt here; it stays as composed at the last fraction, which at 1
          // shows only the target.
          BoardPiece.this.piece = targetPiece;
          originalImage = originalTargetImage;
          resizedImage = resizedTargetImage;
          highlightBackgroundImage = highlightBackgroundTargetImage;
          highlightedAndShadowedImage = highlightedAndShadowedTargetImage;

          isCrossfading = false;
          targetPiece = null;
          crossfadeFraction = 0f;
          originalTargetImage = null;
          resizedTargetImage = null;
          highlightBackgroundTargetImage = null;
          highlightedAndShadowedTargetImage = null;
        }
      };
      
      usedFadeCallback =
          fadeCallback == null ? endFadeCallback : new CompositeFadeCallback(endFadeCallback,
              fadeCallback);
    }
    return usedFadeCallback;
  }

  /**
   * For callers that run their own animator: drives crossfadeFraction to 1 with the same easing,
   * wrapped in a DisposableAwareTimingTarget bound to this piece. The fraction changes the image
   * only after prepareCrossfade has set up a crossfade.
   */
  public TimingTarget createCrossfadeTimingTarget(P newPiece) {
    PropertySetter propertySetter = new PropertySetter(this, "crossfadeFraction", Float.valueOf(1f));
    TimingTarget timingTarget = new ConstantAccelerationTimingTarget(CROSSFADE_ACCELERATION, CROSSFADE_DECELERATION, propertySetter);
    return new DisposableAwareTimingTarget(this, timingTarget);
  }

  public PieceSet<P> getPieceSet() {
    return pieceSet;
  }

  /**
   * Reloads even when the same set is passed, unlike setPiece and setSize.
   */
  public void setPieceSet(PieceSet<P> pieceSet) {
    this.pieceSet = pieceSet;
    loadPieceImages();
  }

  public int getSize() {
    return size;
  }

  /**
   * Rescales from the kept original images without reloading them from the piece set.
   */
  public void setSize(int size) {
    if (size != this.size) {
      this.size = size;
      resizeImages();
    }
  }

  public Point getLocation() {
    return location;
  }

  public void setLocation(Point location) {
    Point previousLocation = this.location;
    // Listeners receive the stored, transformed point as the new location.
    this.location = coordinateTransform == null ? location : coordinateTransform.transform(location);
    BoardPieceMovedEvent<P> event = new BoardPieceMovedEvent<P>(this, previousLocation, this.location);
    
    synchronized (boardPieceListeners) {
      for (IBoardPieceListener<P> listener : boardPieceListeners) {
        listener.boardPieceMoved(event);
      }
    }
  }
  
  public IBoardTransform getCoordinateTransform() {
    return coordinateTransform;
  }
  
  /**
   * Chains the new transform after any existing one, but converts the current location with only
   * the new transform, because the stored location has already been through the earlier ones.
   */
  public void setCoordinateTransform(IBoardTransform coordinateTransform) {
    this.coordinateTransform =
        this.coordinateTransform == null ? coordinateTransform : new CompositeBoardTransform(
            this.coordinateTransform, coordinateTransform);
    this.location = coordinateTransform.transform(location);
  }
  
  /**
   * Leaves location as it is; later setLocation calls store points untransformed.
   */
  public void clearCoordinateTransform() {
    this.coordinateTransform = null;
  }
  
  public Highlight getHighlight() {
    return highlight;
  }
  
  /**
   * Re-renders only when the highlight goes to null or to one not equal to the current one; the
   * background is rebuilt because HighlightRenderer is built from the highlight.
   */
  public void setHighlight(Highlight highlight) {
    boolean settingToNull = highlight == null && this.highlight != null;
    boolean changingHighlight = highlight != null && !highlight.equals(this.highlight);
    if (settingToNull || changingHighlight) {
      this.highlight = highlight;
      highlightAndShadowImages(true);
    }
  }

  public float getHighlightIntensity() {
    return highlight == null ? 0f : highlight.getIntensity();
  }

  /**
   * Keeps the cached background and reapplies only the intensity, which
   * getHighlightedAndShadowedImage reads from the derived highlight; ignored when there is no
   * highlight.
   */
  public void setHighlightIntensity(float highlightIntensity) {
    if (highlight != null) {
      this.highlight = highlight.derive(highlightIntensity);
      highlightAndShadowImages(false);
    }
  }
  
  public void highlightTo(Highlight highlight, int duration) {
    Highlighter highlighter = new Highlighter(display, this, highlight, duration);
    highlighter.setAcceleration(0.2f);
    highlighter.setDeceleration(0.2f);
    highlighter.highlight();
  }
  
  public void pulse(Highlight highlight, int duration, int nPulses) {
    Highlighter highlighter = new Highlighter(display, this, highlight, duration);
    highlighter.setInterpolator(StrechedSpringInterpolator.getInstance());
    highlighter.pulse(nPulses);
  }
  
  public float getShadowIntensity() {
    return shadowIntensity;
  }

  /**
   * Accepts 0 to 1 inclusive; the highlight background is reused because only the shadow changes.
   */
  public void setShadowIntensity(float shadowIntensity) {
    if (shadowIntensity < 0 || shadowIntensity > 1) {
      throw new IllegalArgumentException("Shadow intensity must be a number within 0 and 1.");
    }
    if (shadowIntensity != this.shadowIntensity) {
      this.shadowIntensity = shadowIntensity;
      highlightAndShadowImages(false);
    }
  }
  
  public float getAlpha() {
    return alpha;
  }
  
  /**
   * Only recomposes the final image, since no earlier step of the chain uses alpha.
   */
  public void setAlpha(float alpha) {
    if (alpha < 0 || alpha > 1) {
      throw new IllegalArgumentException("Alpha value must be a number within 0 and 1.");
    }
    if (alpha != this.alpha) {
      this.alpha = alpha;
      calculateFinalImage();
    }
  }
  
  public float getCrossfadeFraction() {
    return crossfadeFraction;
  }

  /**
   * No range check and no equality skip: each animation step recomposes the final image.
   */
  public void setCrossfadeFraction(float crossfadeFraction) {
    this.crossfadeFraction = crossfadeFraction;
    calculateFinalImage();
  }

  public Image getImage() {
    return finalImage;
  }

  /**
   * Width and height come from the composed image, not from size.
   */
  public Rectangle getBounds() {
    Rectangle imageBounds = finalImage.getBounds();
    return new Rectangle(location.x, location.y, imageBounds.width, imageBounds.height);
  }
  
  public void addBoardPieceListener(IBoardPieceListener<P> boardPieceListener) {
    synchronized (boardPieceListeners) {
      // Adding the same listener twice has no effect; the notification loops lock the same list.
      if (!boardPieceListeners.contains(boardPieceListener)) {
        boardPieceListeners.add(boardPieceListener);
      }
    }
  }
  
  public void removeBoardPieceListener(IBoardPieceListener<P> boardPieceListener) {
    synchronized (boardPieceListeners) {
      boardPieceListeners.remove(boardPieceListener);
    }
  }

  public void addDisposeListener(IDisposeListener disposeListener) {
    synchronized (disposeListeners) {
      if (!disposeListeners.contains(disposeListener)) {
        disposeListeners.add(disposeListener);
      }
    }
  }

  public void removeDisposeListener(IDisposeListener disposeListener) {
    synchronized (disposeListeners) {
      disposeListeners.remove(disposeListener);
    }
  }

  public boolean isDisposed() {
    return isDisposed;
  }

  /**
   * Listeners run before finalImage is disposed, while isDisposed is still false; a second call
   * does nothing.
   */
  public void dispose() {
    if (!isDisposed) {
      synchronized (disposeListeners) {
        for (IDisposeListener disposeListener : disposeListeners) {
          disposeListener.disposed(this);
        }
      }
      finalImage.dispose();
      isDisposed = true;
    }
  }

  /**
   * Start of the chain: each step calls the next, ending in calculateFinalImage and a changed
   * event.
   */
  private void loadPieceImages() {
    originalImage = pieceSet.loadPieceImage(piece);
    if (isCrossfading) {
      originalTargetImage = pieceSet.loadPieceImage(targetPiece);
    }
    resizeImages();
  }

  private void resizeImages() {
    resizedImage = getResizedImage(originalImage);
    if (isCrossfading) {
      resizedTargetImage = getResizedImage(originalTargetImage);
    }
    highlightAndShadowImages(true);
  }

  private BufferedImage getResizedImage(BufferedImage image) {
    return ImageUtils.fastAndGoodScale(image, size, size);
  }

  /**
   * rerenderHighlightBackground is false when only intensity or shadow changed, so the background
   * render is skipped and the cached one reused.
   */
  private void highlightAndShadowImages(boolean rerenderHighlightBackground) {
    if (highlight != null && rerenderHighlightBackground) {
      highlightBackgroundImage =
          new HighlightRenderer(highlight).getHighlightBackgroundImage(resizedImage);
    }
    highlightedAndShadowedImage = getHighlightedAndShadowedImage(resizedImage, highlightBackgroundImage);
    
    if (isCrossfading) {
      if (highlight != null && rerenderHighlightBackground) {
        highlightBackgroundTargetImage =
            new HighlightRenderer(highlight).getHighlightBackgroundImage(resizedTargetImage);
      }
      highlightedAndShadowedTargetImage =
          getHighlightedAndShadowedImage(resizedTargetImage, highlightBackgroundTargetImage);
    }
    
    calculateFinalImage();
  }

  private BufferedImage getHighlightedAndShadowedImage(BufferedImage image,
      BufferedImage highlightBackgroundImage) {
    BufferedImage highlightedImage =
        highlight == null ? image : HighlightRenderer.getHighlightedImage(image,
            highlightBackgroundImage, highlight.getIntensity());
    return new ShadowRenderer(shadowIntensity).getShadowedImage(highlightedImage);
  }

  private void calculateFinalImage() {
    // Listeners get the bounds from before the change, read before disposal because getBounds asks
    // the old image; before the first image they stay an empty rectangle at the origin.
    Rectangle previousBounds = new Rectangle(0, 0, 0, 0);
    if (finalImage != null) {
      previousBounds = getBounds();
      finalImage.dispose();
    }

    BufferedImage awtFinalImage;
    // Opaque and not fading: the rendered image is converted as it is, without a new canvas.
    if (alpha == 1f && !isCrossfading) {
      awtFinalImage = highlightedAndShadowedImage;
    } else {
      int width = highlightedAndShadowedImage.getWidth();
      int height = highlightedAndShadowedImage.getHeight();
      int imageType = highlightedAndShadowedImage.getType();
      // The canvas takes the larger width and height of the two images so neither is clipped; both
      // are drawn at the origin.
      if (isCrossfading) {
        if (highlightedAndShadowedTargetImage.getWidth() > width) {
          width = highlightedAndShadowedTargetImage.getWidth();
        }
        if (highlightedAndShadowedTargetImage.getHeight() > height) {
          height = highlightedAndShadowedTargetImage.getHeight();
        }
      }
      awtFinalImage = new BufferedImage(width, height, imageType);
      Graphics2D graphics = awtFinalImage.createGraphics();
      graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      
      // Example: alpha 0.8 with fraction 0.25 draws the current image at 0.6 and the target over
      // it at 0.2.
      float sourceAlpha = isCrossfading ? alpha * (1f - crossfadeFraction) : alpha;
      graphics.setComposite(AlphaComposite.SrcOver.derive(sourceAlpha));
      graphics.drawImage(highlightedAndShadowedImage, 0, 0, null);
      if (isCrossfading) {
        graphics.setComposite(AlphaComposite.SrcOver.derive(alpha * crossfadeFraction));
        graphics.drawImage(highlightedAndShadowedTargetImage, 0, 0, null);
      }
      graphics.dispose();
    }

    ImageData imageData = ImageUtils.convertToSwt(awtFinalImage);
    finalImage = new Image(display, imageData);
    triggerChangedEvent(previousBounds);
  }

  /**
   * Listeners are called under the list lock, on the thread that made the change.
   */
  private void triggerChangedEvent(Rectangle bounds) {
    BoardPieceChangedEvent<P> event = new BoardPieceChangedEvent<P>(this, bounds);
    
    synchronized (boardPieceListeners) {
      for (IBoardPieceListener<P> listener : boardPieceListeners) {
        listener.boardPieceChanged(event);
      }
    }
  }
}
