/*
 * Shows a rows-by-columns game board on an SWT canvas and tracks where every piece is. A piece can
 * be in one of three places: the static grid, the moving-piece list while a move animation runs,
 * or the single dragged-piece slot. resize derives the square size and margins from the control's
 * size. paintControl then draws the background and border, the squares, their highlights and
 * static pieces, and finally the moving and dragged pieces on top. Moves take a piece out of the
 * grid and completion callbacks put it back at the destination, while fades insert a piece at zero
 * alpha or remove it once the fade ends. Mouse handlers turn presses, moves and releases into
 * listener notifications, and a drop is resolved through a one-shot handler or a default move or
 * fade.
 */
package com.renritec.games.view;

import com.renritec.animation.CompositeFadeCallback;
import com.renritec.animation.CompositeMoveCallback;
import com.renritec.animation.FadeCallback;
import com.renritec.animation.Fader;
import com.renritec.animation.MoveCallback;
import com.renritec.animation.Mover;
import com.renritec.animation.SwtAnimator;
import com.renritec.games.view.SquareClickEvent.MouseButton;
import com.renritec.graphics.Highlight;
import com.renritec.graphics.IBorder;
import com.renritec.graphics.IBorderDescriptor;
import com.renritec.graphics.SimpleBorder;
import com.renritec.utils.IDisposable;
import com.renritec.utils.IDisposeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.Interpolator;

/**
 * An SWT control intended to display a rectangular game board. The board can be
 * configured for any number of columns and rows along with piece images used to
 * represent the pieces which occupy the board's squares as well as square
 * colors, backgrounds and a border.
 * <p>
 * The {@link PieceSet} class is used to set the piece images used for rendering
 * pieces.
 * <p>
 * Squares are highlighted using the {@link #setSquareHighlight(BoardSquare, Highlight)}
 * method.
 * <p>
 * Pieces can be set, moved (with or without animation), faded in and out (again
 * with animation) or manipulated by own classes employing animation of
 * arbitrary nature.
 * <p>
 * It is designed to be ready for animation: Objects of most important
 * animation-related classes (animators, timing targets) declared in the
 * <tt>com.renritec.animation</tt> package can be used in conjunction with this
 * class. Additionally, the {@link #animate(IBoardAnimation[], int, Runnable)}
 * method and the {@link IBoardAnimation} classes simplify animating more than a
 * single move or fade.
 * <p>
 * Piece dragging is greatly simplified using the {@link IBoardListener} and
 * {@link IDraggingPieceHandler} interfaces.
 * <p>
 * The game logic can be implemented completely independently of the view using
 * the {@link IBoardListener} interface which is notified of mouse-related and
 * other events directed at the board.
 * 
 */

public class RectangularBoardControl<P extends IPieceType> extends Canvas
		implements Iterable<BoardSquare> {

	/**
	 * Acceleration value given to every fade-in, both to single Fader runs and to fade-in targets
	 * built for animate.
	 */
	private static final float FADE_IN_ACCELERATION = .2f;

	private static final float FADE_IN_DECELERATION = .3f;

	/**
	 * Fade-outs use the mirror image of the fade-in easing: a larger acceleration and a smaller
	 * deceleration.
	 */
	private static final float FADE_OUT_ACCELERATION = .3f;

	private static final float FADE_OUT_DECELERATION = .2f;

	/**
	 * Move duration used by onMouseUp when a piece is dropped on the board and no listener used
	 * the drop handler.
	 */
	private static final int DEFAULT_MOVE_DURATION = 300;

	/**
	 * Fade duration used by onMouseUp when a piece is dropped outside the board and no listener
	 * used the drop handler.
	 */
	private static final int DEFAULT_FADE_DURATION = 500;

	// Dimensions and appearance
	private Color topBackgroundColor;

	/**
	 * Lower end of the vertical background gradient. Like the other Color fields, it is created
	 * and disposed by this control.
	 */
	private Color bottomBackgroundColor;

	/**
	 * Gradient from topBackgroundColor at y 0 to bottomBackgroundColor at the client area's
	 * height. It stays null until the first resize that finds room for a square, and it is rebuilt
	 * whenever either color or the size changes.
	 */
	private Pattern backgroundPattern;

	/**
	 * Frame drawn around the board bounds. resize sets its thickness to borderFracThickness times
	 * squareSize and its inset to the board bounds.
	 */
	private IBorder border;

	/**
	 * With the default 0.1 and a 40-pixel square, the border is (int) 4.0 = 4 pixels thick on each
	 * side.
	 */
	private double borderFracThickness = .1;

	/**
	 * Fixed at construction. Together with rowCount it sizes the staticPieces and squareHighlights
	 * arrays, so valid columns run from 0 to columnCount - 1.
	 */
	private int columnCount;

	private int rowCount;

	/**
	 * Fill of squares whose row + column is even, so square (0,0) is light; darkColor fills the
	 * odd ones.
	 */
	private Color lightColor;

	private Color darkColor;

	private PieceSet<P> pieceSet;

	/**
	 * When true, logical square (r, c) is drawn at screen cell (rowCount-1-r, columnCount-1-c),
	 * i.e. the board is rotated 180 degrees.
	 */
	private boolean isFlipped = false;

	/**
	 * Read only by computeSize when neither size hint is given; actual drawing uses squareSize.
	 */
	private int preferredSquareSize = 40;

	/**
	 * Horizontal offset that centres the board in the control; it is computed in resize and
	 * excludes the border.
	 */
	private int leftMargin;

	private int topMargin;

	/**
	 * Current square size in pixels. It keeps its initial value until a resize finds room for at
	 * least a one-pixel square.
	 */
	private int squareSize = preferredSquareSize;

	/**
	 * Indexed [row][column] and holding only pieces at rest. A piece is removed from here while it
	 * is being moved or dragged, so getPiece reports null for its square until the piece is placed
	 * again.
	 */
	private BoardPiece<P>[][] staticPieces;

	/**
	 * One listener shared by every piece this control creates; it repaints a piece's old and new
	 * areas when the piece changes or moves.
	 */
	private IBoardPieceListener<P> boardPieceListener = new InternalBoardPieceListener();

	/**
	 * Shared dispose listener that repaints the area a piece covered when that piece reports its
	 * disposal.
	 */
	private IDisposeListener disposePieceListener = new InternalDisposePieceListener();

	/**
	 * Indexed like staticPieces; null means the square has no highlight.
	 */
	private Highlight[][] squareHighlights;

	// Mouse handling

	private BoardSquare previousPointedSquare = null;

	/**
	 * True from an accepted press on a square until the release of the same button.
	 */
	private boolean isMouseDown = false;

	/**
	 * Button of the accepted press; a release of any other button is ignored, and click events
	 * report this button.
	 */
	private MouseButton pressedButton = null;

	/**
	 * Pixel of the accepted press. A release at exactly this pixel counts as a click, and the
	 * first move uses it to find the square whose piece may be grabbed.
	 */
	private Point clickedLocation = null;

	/**
	 * True until the first mouse move after a press; a piece grab is attempted only on that move.
	 */
	private boolean firstMove = true;

	// Animation
	private List<BoardPiece<P>> movingPieces = new ArrayList<BoardPiece<P>>();

	// Piece dragging data
	private boolean isDraggingPiece = false;

	/**
	 * Set once the drop, or a cancel, has been passed to a handler. From then on the piece no
	 * longer follows the pointer, resize and flip treat it like a moving piece, and normal
	 * enter/leave tracking resumes.
	 */
	private boolean isHandlingDraggingPiece = false;

	/**
	 * Square the dragged piece was lifted from; moveBackToOriginalSquare sends the piece back
	 * here.
	 */
	private BoardSquare draggingStartSquare = null;

	/**
	 * Piece lifted out of staticPieces when a drag starts; paintControl draws it last so it sits
	 * above everything else.
	 */
	private BoardPiece<P> draggingPiece = null;

	/**
	 * Attached when a drag starts so that disposing the dragged piece, as cancelPieceDrag does,
	 * resets all drag fields. Handlers detach it before starting an animation, because their own
	 * callbacks then do the reset.
	 */
	private IDisposeListener draggingPieceDisposeListener = new IDisposeListener() {

		@Override
		public void disposed(IDisposable disposable) {
			clearDraggingStatus();
		}
	};

	/**
	 * Every access synchronizes on the list itself, including the notification loops, so listeners
	 * are not added or removed while an event is being delivered.
	 */
	private List<IBoardListener<P>> listeners = new ArrayList<IBoardListener<P>>();

	/**
	 * Creates the owned colors and the default border and allocates the rows-by-columns grids.
	 * Square size, margins and the background pattern stay unset until the first resize event, so
	 * the control draws its board only after it has been laid out.
	 */
	public RectangularBoardControl(Composite parent, int columnCount,
			int rowCount, PieceSet<P> pieceSet) {
		// NO_BACKGROUND lets paintControl paint every pixel itself, and DOUBLE_BUFFERED makes SWT
		// render each paint off screen before showing it.
		super(parent, SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);

		// Initialize default appearance
		topBackgroundColor = new Color(getDisplay(), 197, 218, 247);
		bottomBackgroundColor = new Color(getDisplay(), 159, 181, 205);

		RGB borderColor = new RGB(255, 140, 0);
		// The bounds passed here are those of a control that has not been laid out yet; resize
		// later replaces the inset and the thickness.
		border = new SimpleBorder(getDisplay(), getBounds(), 10, borderColor);
		this.columnCount = columnCount;
		this.rowCount = rowCount;

		lightColor = new Color(getDisplay(), 255, 206, 158);
		darkColor = new Color(getDisplay(), 209, 139, 71);

		// Set piece images
		this.pieceSet = pieceSet;

		// The board is empty at the beginning
		staticPieces = new BoardPiece[rowCount][columnCount];
		// A new control starts with every cell of both grids set to null, meaning no pieces and no
		// highlights.
		squareHighlights = new Highlight[rowCount][columnCount];

		// Each SWT event is forwarded to a private handler further down, which keeps the event
		// logic in named methods.
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				onPaintControl(e);
			}
		});

		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				onControlResized(e);
			}
		});

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				onMouseDown(e);
			}

			@Override
			public void mouseUp(MouseEvent e) {
				onMouseUp(e);
			}
		});

		addMouseMoveListener(new MouseMoveListener() {

			public void mouseMove(MouseEvent e) {
				onMouseMove(e);
			}
		});

		addMouseTrackListener(new MouseTrackAdapter() {

			@Override
			public void mouseHover(MouseEvent e) {
				onMouseHover(e);
			}
		});

		// On widget disposal, onDispose frees the pieces, colors, border and pattern owned by this
		// control.
		addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				onDispose();
			}
		});
	}

	/**
	 * The number of columns.
	 * 
	 * @return <code>int</code>
	 */

	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * The number of rows.
	 * 
	 * @return <code>int</code>
	 */

	public int getRowCount() {
		return rowCount;
	}

	public int getPreferredSquareSize() {
		return preferredSquareSize;
	}

	/**
	 * Changes only what computeSize reports; nothing is resized or redrawn here.
	 */
	public void setPreferredSquareSize(int preferredSquareSize) {
		this.preferredSquareSize = preferredSquareSize;
	}

	public RGB getLightColor() {
		return lightColor.getRGB();
	}

	/**
	 * The new value must not be null, because equals is called on it. Passing an equal RGB does
	 * nothing. Otherwise the old OS color is disposed before being replaced, and only the board
	 * rectangle is repainted, since the background and border do not use this color.
	 */
	public void setLightColor(RGB lightColor) {
		if (!lightColor.equals(this.lightColor.getRGB())) {
			this.lightColor.dispose();
			this.lightColor = new Color(getDisplay(), lightColor);
			Rectangle bounds = getBoardBounds();
			redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
		}
	}

	public RGB getDarkColor() {
		return darkColor.getRGB();
	}

	/**
	 * Follows the same compare, dispose, recreate and redraw-board steps as setLightColor, for the
	 * odd squares.
	 */
	public void setDarkColor(RGB darkColor) {
		if (!darkColor.equals(this.darkColor.getRGB())) {
			this.darkColor.dispose();
			this.darkColor = new Color(getDisplay(), darkColor);
			Rectangle bounds = getBoardBounds();
			redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
		}
	}

	public double getBorderFracThickness() {
		return borderFracThickness;
	}

	/**
	 * The fractional thickness of the board's border, i.e. <i>t</i> in
	 * <tt>board.width + <i>t</i> * square.size * 2</tt>
	 */

	public void setBorderFracThickness(double borderFracThickness) {
		// resize recomputes the border thickness from the new fraction, and the full redraw then
		// shows the result.
		this.borderFracThickness = borderFracThickness;
		resize();
		redraw();
	}

	public IBorder getBorder() {
		return border;
	}

	/**
	 * The current thickness is carried over to the new border because thickness depends on the
	 * square size, which the descriptor does not know. The old border is disposed before it is
	 * replaced.
	 */
	public void setBorder(IBorderDescriptor border) {
		int thickness = this.border.getThickness();
		this.border.dispose();
		this.border = border.createBorder(getDisplay(), getBoardBounds());
		this.border.setThickness(thickness);

		redraw();
	}

	public RGB getTopBackgroundColor() {
		return topBackgroundColor.getRGB();
	}

	/**
	 * The background pattern holds both colors, so it is rebuilt after the color changes and
	 * before the control repaints.
	 */
	public void setTopBackgroundColor(RGB topBackgroundColor) {
		if (!topBackgroundColor.equals(this.topBackgroundColor.getRGB())) {
			this.topBackgroundColor.dispose();
			this.topBackgroundColor = new Color(getDisplay(),
					topBackgroundColor);
			calculateBackgroundPattern();
			redraw();
		}
	}

	public RGB getBottomBackgroundColor() {
		return bottomBackgroundColor.getRGB();
	}

	/**
	 * Mirrors setTopBackgroundColor for the lower gradient color.
	 */
	public void setBottomBackgroundColor(RGB bottomBackgroundColor) {
		if (!bottomBackgroundColor.equals(this.bottomBackgroundColor.getRGB())) {
			this.bottomBackgroundColor.dispose();
			this.bottomBackgroundColor = new Color(getDisplay(),
					bottomBackgroundColor);
			calculateBackgroundPattern();
			redraw();
		}
	}

	/**
	 * Collects the current RGB values of all five colors into a new ColorScheme object.
	 */
	public ColorScheme getColorScheme() {
		return new ColorScheme(lightColor.getRGB(), darkColor.getRGB(),
				border.getColor(), topBackgroundColor.getRGB(),
				bottomBackgroundColor.getRGB());
	}

	/**
	 * Each setter skips values that have not changed. The border color is compared here directly
	 * because there is no separate setter for it on this control.
	 */
	public void setColorScheme(ColorScheme colorScheme) {
		setLightColor(colorScheme.getLightSquareColor());
		setDarkColor(colorScheme.getDarkSquareColor());

		if (!colorScheme.getBorderColor().equals(border.getColor())) {
			border.setColor(colorScheme.getBorderColor());
			redraw();
		}

		setTopBackgroundColor(colorScheme.getTopBackgroundColor());
		setBottomBackgroundColor(colorScheme.getBottomBackgroundColor());
	}

	public PieceSet<P> getPieceSet() {
		return pieceSet;
	}

	/**
	 * The new set is pushed to static, moving and dragged pieces alike, so every piece on screen
	 * uses the same images. The dragged piece is updated only while a drag is in progress.
	 */
	public void setPieceSet(PieceSet<P> pieceSet) {
		this.pieceSet = pieceSet;

		for (BoardPiece<P> staticPiece : getStaticPieces()) {
			staticPiece.setPieceSet(pieceSet);
		}

		for (BoardPiece<P> movingPiece : movingPieces) {
			movingPiece.setPieceSet(pieceSet);
		}

		if (isDraggingPiece) {
			draggingPiece.setPieceSet(pieceSet);
		}
	}

	/**
	 * Reads the highlight grid directly with no range check, so a square outside the board raises
	 * an array index error.
	 */
	public Highlight getSquareHighlight(BoardSquare square) {
		return squareHighlights[square.getRow()][square.getColumn()];
	}

	/**
	 * Repaints only on a real change: null to null and equal highlights are skipped. For example,
	 * with margins of 10, a size of 40 and an unflipped board, square (2,3) repaints the 40x40
	 * area at (10+3*40, 10+2*40) = (130, 90).
	 */
	public void setSquareHighlight(BoardSquare square, Highlight highlight) {
		Highlight currentHighlight = squareHighlights[square.getRow()][square
				.getColumn()];

		boolean settingToNull = highlight == null && currentHighlight != null;
		boolean changingHighlight = highlight != null
				&& !highlight.equals(currentHighlight);

		if (settingToNull || changingHighlight) {
			squareHighlights[square.getRow()][square.getColumn()] = highlight;

			Point squareLocation = getSquareLocation(square);
			redraw(squareLocation.x, squareLocation.y, squareSize, squareSize,
					true);
		}
	}

	public P getPiece(BoardSquare square) {
		return getPiece(square.getRow(), square.getColumn());
	}

	/**
	 * Looks only at the static grid, so a square whose piece is currently moving or being dragged
	 * returns null.
	 */
	public P getPiece(int row, int column) {
		BoardPiece<P> staticPiece = staticPieces[row][column];
		return staticPiece == null ? null : staticPiece.getPiece();
	}

	public void setPiece(P piece, BoardSquare square) {
		setPiece(piece, square.getRow(), square.getColumn(), null);
	}

	public void setPiece(P piece, int row, int column) {
		setPiece(piece, row, column, null);
	}

	/**
	 * Any existing piece on the square is disposed first, and a null piece simply leaves the
	 * square empty. The configurator runs before the listeners are attached and before the
	 * repaint, so the first paint already shows the configured piece.
	 */
	public void setPiece(P piece, int row, int column,
			IPieceConfigurator<P> pieceConfigurator) {

		BoardPiece<P> staticPiece = staticPieces[row][column];
		if (staticPiece != null) {
			// Disposing the old piece triggers the shared dispose listener, which repaints the
			// area it covered.
			staticPiece.dispose();
			staticPieces[row][column] = null;
		}

		if (piece != null) {
			Point pieceLocation = getSquareLocation(row, column);
			BoardPiece<P> boardPiece = new BoardPiece<P>(getDisplay(), piece,
					pieceSet, squareSize, pieceLocation);
			if (pieceConfigurator != null) {
				pieceConfigurator.configure(boardPiece);
			}

			boardPiece.addBoardPieceListener(boardPieceListener);
			boardPiece.addDisposeListener(disposePieceListener);

			// The piece is stored in the grid before the repaint request so that the next paint
			// finds it.
			staticPieces[row][column] = boardPiece;

			// Redraw the square on which the new piece was inserted
			Rectangle pieceBounds = boardPiece.getBounds();
			redraw(pieceBounds.x, pieceBounds.y, pieceBounds.width,
					pieceBounds.height, true);
		}
		else {
			staticPieces[row][column] = null;
		}
	}

	/**
	 * Gets the current piece object on the specified square.
	 * 
	 * @param square
	 * @return the current piece object on the specified square or <tt>null</tt>
	 *         if there is no piece on the specified square
	 */

	public BoardPiece<P> getBoardPiece(BoardSquare square) {
		return getBoardPiece(square.getRow(), square.getColumn());
	}

	/**
	 * Gets the current piece object on the specified square.
	 * 
	 * @param row
	 * @param column
	 * @return the current piece object on the specified square or <tt>null</tt>
	 *         if there is no piece on the specified square
	 */

	public BoardPiece<P> getBoardPiece(int row, int column) {
		return staticPieces[row][column];
	}

	/**
	 * Returns an iterator of all the board's squares. Row major order is used.
	 */

	public Iterator<BoardSquare> iterator() {
		// Walks squares in row-major order; a 2x3 board yields (0,0), (0,1), (0,2), (1,0), (1,1),
		// (1,2). With zero rows or columns, hasNext is false at once.
		return new Iterator<BoardSquare>() {
			private int row = 0;

			private int column = 0;

			public boolean hasNext() {
				if (row < rowCount && column < columnCount) {
					return true;
				}
				else {
					return false;
				}
			}

			public BoardSquare next() {
				BoardSquare boardSquare = new BoardSquare(row, column);

				column++;

				// When a row ends, the column wraps to 0 and the row advances; hasNext turns false
				// once row reaches rowCount.
				if (column >= columnCount) {
					column = 0;
					row++;
				}

				return boardSquare;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Returns the current size of board squares in pixels. The control must be
	 * initialized for this property to make sense.
	 * 
	 * @return size
	 */

	public int getSquareSize() {
		return squareSize;
	}

	/**
	 * Returns location of the square's top left corner relative to the board's
	 * control. The control must be initialized for this property to make sense.
	 * 
	 * @param square
	 * @return point
	 */

	public Point getSquareLocation(BoardSquare square) {
		// Converts a logical square to its top-left pixel. For example, on an 8x8 board with
		// margins of 10 and 40-pixel squares, a flipped board uses offsets (7,7) for square (0,0),
		// giving pixel (290, 290).
		int columnOffset = !isFlipped ? square.getColumn() : columnCount - 1
				- square.getColumn();
		int rowOffset = !isFlipped ? square.getRow() : rowCount - 1
				- square.getRow();

		int x = leftMargin + columnOffset * squareSize;
		int y = topMargin + rowOffset * squareSize;

		return new Point(x, y);
	}

	/**
	 * Determines whether the board is flipped or not.
	 * 
	 * @return whether the board is currently flipped or not
	 */

	public boolean isFlipped() {
		return isFlipped;
	}

	/**
	 * Rotates the board by 180 degrees. This method can also be used to change
	 * the current orientation, e.g., from white's point of view to black's and
	 * vice versa.
	 * <p>
	 * If currently there's square under the mouse pointer, the corresponding
	 * {@link IBoardListener#squareLeft squareLeft} and
	 * {@link IBoardListener#squareEntered squareEntered} notifications will be
	 * sent to all listeners.
	 */

	public void flip() {
		// Move the static pieces to their locations in the rotated board
		isFlipped = !isFlipped;

		for (BoardSquare square : this) {
			BoardPiece<P> piece = getBoardPiece(square);
			if (piece != null) {
				piece.setLocation(getSquareLocation(square));
			}
		}

		// Moving pieces and a handled dragging piece are rotated as well
		Point topLeft = new Point(leftMargin, topMargin);
		Point bottomRight = new Point(leftMargin + columnCount * squareSize,
				topMargin + rowCount * squareSize);
		IBoardTransform coordinateTransform = new FlipBoardTransform(topLeft,
				bottomRight, squareSize);

		for (BoardPiece<P> movingPiece : movingPieces) {
			movingPiece.setCoordinateTransform(coordinateTransform);
		}

		if (isHandlingDraggingPiece) {
			draggingPiece.setCoordinateTransform(coordinateTransform);
		}

		// The pointer is now over the opposite square
		if (previousPointedSquare != null) {
			notifySquareLeft(previousPointedSquare);

			int newRow = rowCount - 1 - previousPointedSquare.getRow();
			int newColumn = columnCount - 1
					- previousPointedSquare.getColumn();

			BoardSquare newSquare = new BoardSquare(newRow, newColumn);
			notifySquareEntered(newSquare);

			previousPointedSquare = newSquare;
		}

		// Only the board area is repainted, since flipping does not change the background or
		// border.
		Rectangle bounds = getBoardBounds();
		redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
	}

	/**
	 * Returns an image data object containing board graphics. The image is as
	 * big as the board is, i.e. the square size multiplied by the number of
	 * squares in a row or a column plus the border thickness. Any area of the
	 * control outside of the board is ignored.
	 * <p>
	 * The image is returned in the current orientation relative to the
	 * player(s).
	 * 
	 * @return an image data object containing board graphics
	 */

	public ImageData getBoardImage() {

		// Grab the control as a whole
		Image controlImage = new Image(getDisplay(), getSize().x, getSize().y);
		GC controlImageGc = new GC(controlImage);
		paintControl(controlImageGc);
		controlImageGc.dispose();

		// Cut out the board and its border from the control image
		int borderThickness = border.getThickness();
		// For example, an 8x8 board with 40-pixel squares and a 4-pixel border gives a 320 + 8 =
		// 328 pixel wide image, copied starting at leftMargin - 4.
		int width = getBoardBounds().width + 2 * borderThickness;
		int height = getBoardBounds().height + 2 * borderThickness;

		Image boardImage = new Image(getDisplay(), width, height);

		GC boardImageGc = new GC(boardImage);
		boardImageGc.drawImage(controlImage, leftMargin - borderThickness,
				topMargin - borderThickness, width, height, 0, 0, width, height);
		boardImageGc.dispose();

		// Dispose the image and return the retrieved image data
		ImageData boardImageData = boardImage.getImageData();
		boardImage.dispose();
		controlImage.dispose();

		return boardImageData;
	}

	/**
	 * These overloads differ only in the configurator and callback they supply; all of them end in
	 * the five-argument version.
	 */
	public void fadeInPiece(P piece, BoardSquare square, int fadeDuration) {
		fadeInPiece(piece, square, fadeDuration, null, new FadeCallback());
	}

	public void fadeInPiece(P piece, BoardSquare square, int fadeDuration,
			IPieceConfigurator<P> pieceConfigurator) {
		fadeInPiece(piece, square, fadeDuration, pieceConfigurator,
				new FadeCallback());
	}

	public void fadeInPiece(P piece, BoardSquare square, int fadeDuration,
			IPieceConfigurator<P> pieceConfigurator, Runnable endFadeCallback) {
		fadeInPiece(piece, square, fadeDuration, pieceConfigurator,
				new FadeCallback(endFadeCallback));
	}

	/**
	 * Does nothing for a null piece. The piece is put in the grid at once with zero alpha, so
	 * getPiece reports it immediately, while the Fader raises its alpha to 1 over fadeDuration.
	 */
	public void fadeInPiece(P piece, BoardSquare square, int fadeDuration,
			IPieceConfigurator<P> pieceConfigurator, FadeCallback fadeCallback) {

		if (piece != null) {
			BoardPiece<P> newPiece = preparePieceFadeIn(piece, square,
					pieceConfigurator);

			Fader fader = new Fader(getDisplay(), newPiece, 1f, fadeDuration,
					fadeCallback);
			fader.setAcceleration(FADE_IN_ACCELERATION);
			fader.setDeceleration(FADE_IN_DECELERATION);
			fader.fade();
		}
	}

	public void fadeOutPiece(BoardSquare square, int fadeDuration) {
		fadeOutPiece(square, fadeDuration, new FadeCallback());
	}

	public void fadeOutPiece(BoardSquare square, int fadeDuration,
			Runnable endFadeCallback) {
		fadeOutPiece(square, fadeDuration, new FadeCallback(endFadeCallback));
	}

	/**
	 * Does nothing if the square is empty. The piece stays in the grid while it fades; removing it
	 * from the grid and disposing it happen in the callback built by preparePieceFadeOut.
	 */
	public void fadeOutPiece(BoardSquare square, int fadeDuration,
			FadeCallback fadeCallback) {

		BoardPiece<P> boardPiece = getBoardPiece(square);
		if (boardPiece != null) {
			FadeCallback usedFadeCallback = preparePieceFadeOut(square,
					fadeCallback);
			Fader fader = new Fader(getDisplay(), boardPiece, 0f, fadeDuration,
					usedFadeCallback);
			fader.setAcceleration(FADE_OUT_ACCELERATION);
			fader.setDeceleration(FADE_OUT_DECELERATION);
			fader.fade();
		}
	}

	public void movePiece(BoardSquare origin, BoardSquare destination,
			int movementDuration) {
		movePiece(origin, destination, movementDuration, null, null);
	}

	public void movePiece(BoardSquare origin, BoardSquare destination,
			int movementDuration, Interpolator interpolator) {
		movePiece(origin, destination, movementDuration, interpolator, null);
	}

	public void movePiece(BoardSquare origin, BoardSquare destination,
			int movementDuration, Runnable endMoveCallback) {
		movePiece(origin, destination, movementDuration, null,
				new MoveCallback(endMoveCallback));
	}

	public void movePiece(BoardSquare origin, BoardSquare destination,
			int movementDuration, MoveCallback moveCallback) {
		movePiece(origin, destination, movementDuration, null, moveCallback);
	}

	/**
	 * Does nothing if origin is empty or equals destination. The piece first leaves the grid for
	 * movingPieces, then the private movePiece adds the callback that places it on the destination
	 * when the move ends, disposing any piece already there.
	 */
	public void movePiece(BoardSquare origin, BoardSquare destination,
			int movementDuration, Interpolator interpolator,
			MoveCallback moveCallback) {

		BoardPiece<P> movingPiece = getBoardPiece(origin);

		if (movingPiece != null && !origin.equals(destination)) {
			MoveCallback usedMoveCallback = beginPreparationOfStaticPieceMovement(
					origin, destination, moveCallback);
			movePiece(movingPiece, destination, movementDuration, interpolator,
					usedMoveCallback);
		}
	}

	/**
	 * All animations share one SwtAnimator and one duration. Moves are prepared before fades so
	 * that moved pieces have already left the grid; a fade-in on a square a piece is leaving
	 * therefore finds the square empty and does not dispose the leaving piece. Per-animation
	 * completion callbacks are gathered here and run together from one cleanup target.
	 */
	public void animate(IBoardAnimation[] animations, int duration,
			Runnable endAnimationCallback) {

		List<TimingTarget> timingTargets = new ArrayList<TimingTarget>();
		final List<MoveCallback> moveCallbacks = new ArrayList<MoveCallback>();

		// Iterate over the animations and, if applicable, create move targets
		for (IBoardAnimation animation : animations) {
			if (animation instanceof MoveAnimation) {
				prepareMoveAnimation((MoveAnimation) animation, moveCallbacks,
						timingTargets);
			}
		}

		final List<FadeCallback> fadeCallbacks = new ArrayList<FadeCallback>();

		// Iterate over the animations and, if applicable, create fade targets
		for (IBoardAnimation animation : animations) {
			if (animation instanceof FadeInAnimation) {
				// The casts are unchecked; the animation objects are assumed to carry pieces of
				// type P.
				prepareFadeInAnimation((FadeInAnimation<P>) animation,
						timingTargets);
			}
			else if (animation instanceof FadeOutAnimation) {
				prepareFadeOutAnimation((FadeOutAnimation) animation,
						fadeCallbacks, timingTargets);
			}
			else if (animation instanceof CrossfadeAnimation) {
				prepareCrossfadeAnimation((CrossfadeAnimation<P>) animation,
						fadeCallbacks, timingTargets);
			}
		}

		// If the control is disposed mid-animation, this listener cancels the animator; the
		// cleanup target removes the listener again once the animation ends.
		SwtAnimator animator = new SwtAnimator(getDisplay(), duration);
		final DisposeListener disposeListener = new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				animator.cancel();
			}
		};
		addDisposeListener(disposeListener);

		// Added after all other targets. When the animation ends, it runs the fade callbacks
		// (removing faded-out pieces, finishing crossfades), then the move callbacks (placing
		// moved pieces in the grid), then the caller's callback.
		TimingTarget cleanupTimingTarget = new TimingTargetAdapter() {

			@Override
			public void end() {
				for (FadeCallback fadeCallback : fadeCallbacks) {
					fadeCallback.ended();
				}

				for (MoveCallback moveCallback : moveCallbacks) {
					// These move callbacks are not tied to a Mover, so they are given null for it.
					moveCallback.ended(null);
				}

				endAnimationCallback.run();

				removeDisposeListener(disposeListener);
			}
		};

		for (TimingTarget timingTarget : timingTargets) {
			animator.addTarget(timingTarget);
		}
		animator.addTarget(cleanupTimingTarget);

		animator.start();
	}

	/**
	 * Returns <tt>true</tt> if a piece is currently being dragged.
	 * 
	 * @return <tt>boolean</tt>
	 */

	public boolean isDraggingPiece() {
		return isDraggingPiece;
	}

	public boolean isHandlingDraggingPiece() {
		return isHandlingDraggingPiece;
	}

	public BoardSquare getDraggingStartSquare() {
		return draggingStartSquare;
	}

	public BoardPiece<P> getDraggingPiece() {
		return draggingPiece;
	}

	/**
	 * The piece was already lifted out of the grid, so disposing it removes it from the board.
	 * draggingPieceDisposeListener is still attached and resets the drag fields through
	 * clearDraggingStatus.
	 */
	public void cancelPieceDrag() {
		if (isDraggingPiece) {
			isHandlingDraggingPiece = true;
			draggingPiece.dispose();
		}
	}

	/**
	 * The handler gets no target square because moving back uses draggingStartSquare.
	 */
	public void cancelPieceDragAndMovePieceToOriginalSquare(
			int movementDuration, Runnable endMoveCallback) {

		if (isDraggingPiece) {
			isHandlingDraggingPiece = true;
			new InternalDraggingPieceHandler(null).moveBackToOriginalSquare(
					movementDuration, endMoveCallback);
		}
	}

	/**
	 * Marks the drag as handled so the piece stops following the pointer, then moves it to the
	 * given square.
	 */
	public void cancelPieceDragAndMovePieceTo(int movementDuration,
			BoardSquare targetSquare, Runnable endMoveCallback) {

		if (isDraggingPiece) {
			isHandlingDraggingPiece = true;
			new InternalDraggingPieceHandler(targetSquare).moveToTargetSquare(
					movementDuration, endMoveCallback);
		}
	}

	/**
	 * The piece fades out from where it currently is and is disposed when the fade ends.
	 */
	public void cancelPieceDragAndFadeOutPiece(int fadeDuration,
			Runnable endFadeCallback) {

		if (isDraggingPiece) {
			isHandlingDraggingPiece = true;
			new InternalDraggingPieceHandler(null).fadeOut(fadeDuration,
					endFadeCallback);
		}
	}

	/**
	 * Adding the same listener again has no effect, so no listener is notified twice.
	 */
	public void addBoardListener(IBoardListener<P> listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeBoardListener(IBoardListener<P> listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Computes the preferred size of the board if constrained by the given
	 * width and/or height hints.
	 */

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int squareSize;

		if (wHint == SWT.DEFAULT && hHint != SWT.DEFAULT) {
			squareSize = getMaxSquareHeight(hHint);
		}
		else if (wHint != SWT.DEFAULT && hHint == SWT.DEFAULT) {
			squareSize = getMaxSquareWidth(wHint);
		}
		else if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
			squareSize = getMaxSquareSize(wHint, hHint);
		}
		else {
			squareSize = preferredSquareSize;
		}

		int borderThickness = (int) (squareSize * borderFracThickness);
		int width = squareSize * columnCount + 2 * borderThickness;
		int height = squareSize * rowCount + 2 * borderThickness;

		return new Point(width, height);
	}

	/**
	 * Maps SWT button 1 to LEFT_BUTTON and button 3 to RIGHT_BUTTON; any other button gives null.
	 */
	private MouseButton getClickedButton(MouseEvent e) {
		MouseButton clickedButton = null;

		if (e.button == 1) {
			clickedButton = MouseButton.LEFT_BUTTON;
		}
		else if (e.button == 3) {
			clickedButton = MouseButton.RIGHT_BUTTON;
		}

		return clickedButton;
	}

	/**
	 * Width divided by the column count plus the two border fractions. For example, 500 / 8.2
	 * truncates to 60 for 8 columns.
	 */
	private int getMaxSquareWidth(int width) {
		return (int) (width / (columnCount + 2. * borderFracThickness));
	}

	private int getMaxSquareHeight(int height) {
		return (int) (height / (rowCount + 2. * borderFracThickness));
	}

	private int getMaxSquareSize(int width, int height) {
		int maxSquareWidth = getMaxSquareWidth(width);
		int maxSquareHeight = getMaxSquareHeight(height);

		return Math.min(maxSquareWidth, maxSquareHeight);
	}

	/**
	 * The previous pattern is disposed before it is replaced. The gradient spans the client area's
	 * height, so it must be rebuilt after a size change.
	 */
	private void calculateBackgroundPattern() {
		if (backgroundPattern != null) {
			backgroundPattern.dispose();
		}

		backgroundPattern = new Pattern(getDisplay(), 0f, 0f, 0f,
				getClientArea().height, topBackgroundColor,
				bottomBackgroundColor);
	}

	/**
	 * Covers only the squares, not the border; its top-left corner is the margins.
	 */
	private Rectangle getBoardBounds() {
		return new Rectangle(leftMargin, topMargin, squareSize * columnCount,
				squareSize * rowCount);
	}

	/**
	 * Turns a pixel into a logical square, or null outside the squares. The first check is needed
	 * because integer division truncates toward zero, so y 30 pixels above the board would
	 * otherwise give row 0. For example, with margins of 10 and a size of 40, pixel (95,55) gives
	 * row 45/40 = 1 and column 85/40 = 2; flipped on 8x8 that becomes (6,5).
	 */
	private BoardSquare getSquare(int x, int y) {

		if (!(x >= leftMargin && y >= topMargin)) {
			return null;
		}

		int row = (y - topMargin) / squareSize;
		int column = (x - leftMargin) / squareSize;

		if (!(row < rowCount && column < columnCount)) {
			return null;
		}

		// Rotate (i.e. translate coordinates) if the board is currently flipped
		if (isFlipped) {
			row = rowCount - 1 - row;
			column = columnCount - 1 - column;
		}

		return new BoardSquare(row, column);
	}

	private Point getSquareLocation(int row, int column) {
		return getSquareLocation(new BoardSquare(row, column));
	}

	/**
	 * Linear search by identity over the grid; it returns null for a piece that is currently
	 * moving, being dragged or already removed.
	 */
	private BoardSquare getPieceSquare(BoardPiece<P> boardPiece) {

		for (BoardSquare boardSquare : this) {
			if (getBoardPiece(boardSquare) == boardPiece) {
				return boardSquare;
			}
		}

		return null;
	}

	/**
	 * Returns a new list built in row-major order, so callers may dispose pieces while iterating
	 * over it.
	 */
	private List<BoardPiece<P>> getStaticPieces() {
		List<BoardPiece<P>> staticPieces = new ArrayList<BoardPiece<P>>();

		for (BoardSquare boardSquare : this) {
			BoardPiece<P> staticPiece = getBoardPiece(boardSquare);
			if (staticPiece != null) {
				staticPieces.add(staticPiece);
			}
		}

		return staticPieces;
	}

	/**
	 * Works like setPiece, except the alpha is set to 0 before the piece is inserted and painted,
	 * so it never flashes at full opacity. It returns null only for a null piece.
	 */
	private BoardPiece<P> preparePieceFadeIn(P piece, BoardSquare square,
			IPieceConfigurator<P> pieceConfigurator) {
		BoardPiece<P> newPiece = null;

		if (piece != null) {
			BoardPiece<P> existingPiece = getBoardPiece(square);
			if (existingPiece != null) {
				existingPiece.dispose();
				staticPieces[square.getRow()][square.getColumn()] = null;
			}

			Point newPieceLocation = getSquareLocation(square);
			newPiece = new BoardPiece<P>(getDisplay(), piece, pieceSet,
					squareSize, newPieceLocation);
			if (pieceConfigurator != null) {
				pieceConfigurator.configure(newPiece);
			}

			newPiece.setAlpha(0f);
			newPiece.addBoardPieceListener(boardPieceListener);
			newPiece.addDisposeListener(disposePieceListener);

			staticPieces[square.getRow()][square.getColumn()] = newPiece;

			Rectangle pieceBounds = newPiece.getBounds();
			redraw(pieceBounds.x, pieceBounds.y, pieceBounds.width,
					pieceBounds.height, true);
		}

		return newPiece;
	}

	/**
	 * The removal callback looks up the piece's square when the fade ends instead of reusing
	 * square. If the piece has been moved by then, the callback clears its current cell, or no
	 * cell if the piece is no longer in the grid. It returns null when the square is empty.
	 */
	private FadeCallback preparePieceFadeOut(BoardSquare square,
			FadeCallback fadeCallback) {

		FadeCallback usedFadeCallback = null;

		final BoardPiece<P> boardPiece = getBoardPiece(square);
		if (boardPiece != null) {
			FadeCallback removePieceCallback = new FadeCallback() {

				@Override
				public void ended() {
					BoardSquare pieceSquare = getPieceSquare(boardPiece);

					boardPiece.dispose();

					if (pieceSquare != null) {
						staticPieces[pieceSquare.getRow()][pieceSquare
								.getColumn()] = null;
					}
				}
			};

			// When the caller supplies a callback, it is combined with the removal callback;
			// otherwise the removal alone is used.
			usedFadeCallback = fadeCallback == null ? removePieceCallback
					: new CompositeFadeCallback(removePieceCallback,
							fadeCallback);
		}

		return usedFadeCallback;
	}

	/**
	 * Takes the piece out of the grid and into movingPieces, so paintControl draws it above the
	 * static pieces and resize and flip keep updating it. The returned callback drops the piece
	 * from the list when the move ends or the piece is disposed. It returns null when there is no
	 * piece or origin equals destination.
	 */
	private MoveCallback beginPreparationOfStaticPieceMovement(
			BoardSquare origin, BoardSquare destination,
			MoveCallback moveCallback) {

		MoveCallback usedMoveCallback = null;

		final BoardPiece<P> boardPiece = getBoardPiece(origin);
		if (boardPiece != null && !origin.equals(destination)) {
			MoveCallback finishMoveCallback = new MoveCallback() {

				public void movableDisposed(Mover mover,
						IDisposable disposable) {
					movingPieces.remove(boardPiece);
				}

				public void ended(Mover mover) {
					movingPieces.remove(boardPiece);
				}
			};

			usedMoveCallback = moveCallback == null ? finishMoveCallback
					: new CompositeMoveCallback(finishMoveCallback, moveCallback);

			staticPieces[origin.getRow()][origin.getColumn()] = null;
			movingPieces.add(boardPiece);
		}

		return usedMoveCallback;
	}

	/**
	 * The returned callback makes the move final: it disposes whatever sits on the destination,
	 * since a capture replaces it, stores the mover there, clears any flip or resize transform and
	 * repaints. It does not touch movingPieces; the callbacks from
	 * beginPreparationOfStaticPieceMovement do that.
	 */
	private MoveCallback finishPreparationOfPieceMovement(
			final BoardPiece<P> movingPiece, final BoardSquare destination,
			MoveCallback moveCallback) {

		MoveCallback completeMoveCallback = new MoveCallback() {

			@Override
			public void ended(Mover mover) {
				BoardPiece<P> targetPiece = staticPieces[destination.getRow()][destination
						.getColumn()];
				if (targetPiece != null) {
					targetPiece.dispose();
				}

				staticPieces[destination.getRow()][destination.getColumn()] = movingPiece;
				movingPiece.clearCoordinateTransform();

				Rectangle pieceBounds = movingPiece.getBounds();
				redraw(pieceBounds.x, pieceBounds.y, pieceBounds.width,
						pieceBounds.height, true);
			}
		};

		return moveCallback == null ? completeMoveCallback
				: new CompositeMoveCallback(completeMoveCallback, moveCallback);
	}

	private void prepareMoveAnimation(MoveAnimation moveAnimation,
			final List<MoveCallback> moveCallbacks,
			final List<TimingTarget> timingTargets) {

		BoardSquare origin = moveAnimation.getOrigin();
		BoardSquare destination = moveAnimation.getDestination();

		final BoardPiece<P> movingPiece = getBoardPiece(origin);
		if (movingPiece != null && !origin.equals(destination)) {
			// The callback that removes the piece from movingPieces is wrapped inside the one that
			// places it, giving a single callback the cleanup target can run.
			MoveCallback moveCallback = beginPreparationOfStaticPieceMovement(
					origin, destination, null);
			MoveCallback usedMoveCallback = finishPreparationOfPieceMovement(
					movingPiece, destination, moveCallback);

			moveCallbacks.add(usedMoveCallback);

			// The destination pixel is computed now, from the geometry in effect when the
			// animation starts.
			TimingTarget timingTarget = Mover.createTimingTarget(movingPiece,
					getSquareLocation(destination));
			timingTargets.add(timingTarget);
		}
	}

	private void prepareFadeInAnimation(
			FadeInAnimation<P> fadeInAnimation,
			final List<TimingTarget> timingTargets) {

		final BoardPiece<P> fadingInPiece = preparePieceFadeIn(
				fadeInAnimation.getPiece(), fadeInAnimation.getSquare(), null);

		if (fadingInPiece != null) {
			TimingTarget timingTarget = Fader.createTimingTarget(
					fadingInPiece, 1f, FADE_IN_ACCELERATION,
					FADE_IN_DECELERATION);
			timingTargets.add(timingTarget);
		}
	}

	private void prepareFadeOutAnimation(FadeOutAnimation fadeOutAnimation,
			final List<FadeCallback> fadeCallbacks,
			final List<TimingTarget> timingTargets) {

		// Prepared before the lookup below; the piece stays in the grid until the cleanup target
		// runs its callback, so the lookup still finds it.
		FadeCallback fadeOutCallback = preparePieceFadeOut(
				fadeOutAnimation.getSquare(), null);

		if (fadeOutCallback != null) {
			fadeCallbacks.add(fadeOutCallback);

			BoardPiece<P> fadingOutPiece = getBoardPiece(fadeOutAnimation
					.getSquare());
			TimingTarget timingTarget = Fader.createTimingTarget(
					fadingOutPiece, 0f, FADE_OUT_ACCELERATION,
					FADE_OUT_DECELERATION);
			timingTargets.add(timingTarget);
		}
	}

	private void prepareCrossfadeAnimation(
			CrossfadeAnimation<P> crossfadeAnimation,
			final List<FadeCallback> fadeCallbacks,
			final List<TimingTarget> timingTargets) {

		BoardPiece<P> crossfadingPiece = getBoardPiece(crossfadeAnimation
				.getSquare());
		P newPiece = crossfadeAnimation.getNewPiece();

		// Skipped if the square is empty or the new piece is the same object as the current one
		// (compared with ==).
		if (crossfadingPiece == null
				|| newPiece == crossfadingPiece.getPiece()) {
			return;
		}

		FadeCallback crossfadeCallback = crossfadingPiece.prepareCrossfade(
				newPiece, null);
		fadeCallbacks.add(crossfadeCallback);

		TimingTarget timingTarget = crossfadingPiece
				.createCrossfadeTimingTarget(newPiece);
		timingTargets.add(timingTarget);
	}

	/**
	 * Requires draggingPiece to be non-null. It also clears any transform applied by flip or
	 * resize so the piece uses plain coordinates again.
	 */
	private void clearDraggingStatus() {
		isDraggingPiece = false;
		isHandlingDraggingPiece = false;
		draggingStartSquare = null;
		draggingPiece.clearCoordinateTransform();
		draggingPiece = null;
	}

	/**
	 * Recomputes all geometry from the control's size. For example, a 500x400 control showing 8x8
	 * with a fraction of 0.1 gets a square size of min(60, 48) = 48, leftMargin (500-384)/2 = 58,
	 * topMargin (400-384)/2 = 8 and a border of 4.
	 */
	private void resize() {
		int width = getSize().x;
		int height = getSize().y;

		// Nothing is computed while the control is too small for a square in either direction. A
		// square size of 0 would make getSquare() divide by zero.
		if (getMaxSquareSize(width, height) == 0) {
			return;
		}

		// The old geometry is kept so that ResizeBoardTransform can map animation coordinates
		// computed under it into the new layout.
		final int originalSquareSize = squareSize;
		final int originalLeftMargin = leftMargin;
		final int originalTopMargin = topMargin;

		squareSize = getMaxSquareSize(width, height);
		leftMargin = (width - squareSize * columnCount) / 2;
		topMargin = (height - squareSize * rowCount) / 2;

		calculateBackgroundPattern();

		int borderThickness = (int) (borderFracThickness * squareSize);
		border.setThickness(borderThickness);
		border.setInset(getBoardBounds());

		// Static pieces are simply resized and moved to their squares' new positions.
		for (BoardSquare boardSquare : this) {
			BoardPiece<P> boardPiece = getBoardPiece(boardSquare);
			if (boardPiece != null) {
				boardPiece.setSize(squareSize);
				boardPiece.setLocation(getSquareLocation(boardSquare));
			}
		}

		IBoardTransform coordinateTransform = new ResizeBoardTransform(
				originalTopMargin, originalLeftMargin, originalSquareSize,
				topMargin, leftMargin, squareSize);

		for (BoardPiece<P> movingPiece : movingPieces) {
			movingPiece.setSize(squareSize);
			movingPiece.setCoordinateTransform(coordinateTransform);
		}

		// A piece still following the pointer keeps its centre: it shifts by half the change in
		// size, e.g. +4 on each axis when squares shrink from 48 to 40. A handled piece is under
		// animation and gets the transform instead.
		if (draggingPiece != null) {
			draggingPiece.setSize(squareSize);

			if (isHandlingDraggingPiece) {
				draggingPiece.setCoordinateTransform(coordinateTransform);
			}
			else {
				Point location = draggingPiece.getLocation();
				int newX = location.x + (originalSquareSize - squareSize) / 2;
				int newY = location.y + (originalSquareSize - squareSize) / 2;
				draggingPiece.setLocation(new Point(newX, newY));
			}
		}
	}

	/**
	 * Draws in layers: background and border, then each square's fill, highlight and static piece,
	 * then moving pieces, then the dragged piece. Squares are painted only where they fall inside
	 * the clipping.
	 */
	private void paintControl(GC gc) {

		gc.setAdvanced(true);
		gc.setAntialias(SWT.ON);

		Rectangle clipping = gc.getClipping();
		Rectangle boardArea = getBoardBounds();
		// SWT's Rectangle.intersection returns an empty rectangle rather than null when there is
		// no overlap, so the width and height checks below catch that case.
		Rectangle clippedBoardArea = clipping.intersection(boardArea);

		boolean clippedBoardAreaIsEmpty = clippedBoardArea == null
				|| clippedBoardArea.width == 0 || clippedBoardArea.height == 0;

		// The background and border are drawn only when the clipping reaches
		// beyond the board area
		if (clippedBoardAreaIsEmpty
				|| !clippedBoardArea.intersection(clipping).equals(clipping)) {
			gc.setBackgroundPattern(backgroundPattern);
			gc.fillRectangle(clipping);

			border.draw(gc);
		}

		if (!clippedBoardAreaIsEmpty) {
			// Corner squares come from the clipped area's first and last pixels. getSquare returns
			// logical squares, so on a flipped board the top-left pixel maps to the highest row
			// and column, which is why start and end are swapped below.
			BoardSquare top_left = getSquare(clippedBoardArea.x,
					clippedBoardArea.y);
			BoardSquare bottom_right = getSquare(clippedBoardArea.x
					+ clippedBoardArea.width - 1, clippedBoardArea.y
					+ clippedBoardArea.height - 1);

			BoardSquare start = !isFlipped ? top_left : bottom_right;
			BoardSquare end = !isFlipped ? bottom_right : top_left;

			for (int column = start.getColumn(); column <= end.getColumn(); column++) {
				for (int row = start.getRow(); row <= end.getRow(); row++) {
					// Parity uses logical coordinates, so each square keeps its color under flip.
					Color squareColor = (column + row) % 2 == 0 ? lightColor
							: darkColor;
					gc.setBackground(squareColor);

					Point squareLocation = getSquareLocation(row, column);
					gc.fillRectangle(squareLocation.x, squareLocation.y,
							squareSize, squareSize);

					Highlight squareHighlight = squareHighlights[row][column];
					if (squareHighlight != null) {
						// A temporary Color is created for each highlighted square and disposed
						// right after the fill.
						Color highlightColor = new Color(getDisplay(),
								squareHighlight.getColor());
						gc.setBackground(highlightColor);

						int previousAlpha = gc.getAlpha();
						// Intensity is scaled to SWT's 0–255 alpha, so 0.5 gives 127. The previous
						// alpha is restored afterwards so the piece image is drawn opaque.
						gc.setAlpha((int) (squareHighlight.getIntensity() * 255));
						gc.fillRectangle(squareLocation.x, squareLocation.y,
								squareSize, squareSize);
						gc.setAlpha(previousAlpha);

						highlightColor.dispose();
					}

					BoardPiece<P> boardPiece = staticPieces[row][column];
					if (boardPiece != null) {
						Image pieceImage = boardPiece.getImage();
						gc.drawImage(pieceImage, squareLocation.x,
								squareLocation.y);
					}
				}
			}
		}

		// Moving pieces are drawn after every square so they pass over static pieces, and the
		// dragged piece is drawn last so it is on top of all.
		for (BoardPiece<P> movingPiece : movingPieces) {
			gc.drawImage(movingPiece.getImage(), movingPiece.getLocation().x,
					movingPiece.getLocation().y);
		}

		if (isDraggingPiece) {
			gc.drawImage(draggingPiece.getImage(),
					draggingPiece.getLocation().x,
					draggingPiece.getLocation().y);
		}
	}

	/**
	 * Shared by static moves and by drag handlers. It adds the grid-placement callback but leaves
	 * movingPieces to the caller.
	 */
	private void movePiece(BoardPiece<P> movingPiece,
			BoardSquare destination, int movementDuration,
			Interpolator interpolator, MoveCallback moveCallback) {

		MoveCallback usedMoveCallback = finishPreparationOfPieceMovement(
				movingPiece, destination, moveCallback);

		Mover mover = new Mover(getDisplay(), movingPiece,
				getSquareLocation(destination), movementDuration,
				usedMoveCallback);
		if (interpolator != null) {
			mover.setInterpolator(interpolator);
		}

		mover.move();
	}

	// Event firing methods

	private void notifyBoardLeft() {
		// Each notifier delivers its event while holding the lock on the listener list.
		synchronized (listeners) {
			for (IBoardListener<P> listener : listeners) {
				listener.boardLeft();
			}
		}
	}

	private void notifyBoardEnter() {
		synchronized (listeners) {
			for (IBoardListener<P> listener : listeners) {
				listener.boardEntered();
			}
		}
	}

	private void notifySquareLeft(BoardSquare leftSquare) {
		// The event reports the static piece on the square, which is null while that piece is
		// moving or dragged.
		BoardPiece<P> piece = staticPieces[leftSquare.getRow()][leftSquare
				.getColumn()];
		BoardSquareEvent<P> event = new BoardSquareEvent<P>(leftSquare, piece);

		synchronized (listeners) {
			for (IBoardListener<P> listener : listeners) {
				listener.squareLeft(event);
			}
		}
	}

	private void notifySquareEntered(BoardSquare enteredSquare) {
		BoardPiece<P> piece = staticPieces[enteredSquare.getRow()][enteredSquare
				.getColumn()];
		BoardSquareEvent<P> event = new BoardSquareEvent<P>(enteredSquare,
				piece);

		synchronized (listeners) {
			for (IBoardListener<P> listener : listeners) {
				listener.squareEntered(event);
			}
		}
	}

	private void notifySquareHovered(BoardSquare hoveredSquare) {
		// Hover events off the board arrive with a null square and are dropped.
		if (hoveredSquare != null) {
			BoardPiece<P> piece = staticPieces[hoveredSquare.getRow()][hoveredSquare
					.getColumn()];
			BoardSquareEvent<P> event = new BoardSquareEvent<P>(hoveredSquare,
					piece);

			synchronized (listeners) {
				for (IBoardListener<P> listener : listeners) {
					listener.squareHovered(event);
				}
			}
		}
	}

	private void notifySquareClicked(BoardSquare clickedSquare) {
		BoardPiece<P> piece = staticPieces[clickedSquare.getRow()][clickedSquare
				.getColumn()];
		// The button comes from the press; onMouseUp has already checked that the release used the
		// same button.
		SquareClickEvent<P> event = new SquareClickEvent<P>(clickedSquare,
				piece, pressedButton);

		synchronized (listeners) {
			for (IBoardListener<P> listener : listeners) {
				listener.squareClicked(event);
			}
		}
	}

	private void notifyPieceGrabbed(PieceGrabEvent<P> event) {
		synchronized (listeners) {
			for (IBoardListener<P> listener : listeners) {
				listener.pieceGrabbed(event);
			}
		}
	}

	private void notifyPieceDragged(BoardSquare hoveredSquare) {
		// The pointer may be off the board, in which case the square and the piece are both null.
		BoardPiece<P> hoveredPiece = hoveredSquare != null ? staticPieces[hoveredSquare
				.getRow()][hoveredSquare.getColumn()] : null;
		PieceDragEvent<P> event = new PieceDragEvent<P>(draggingPiece,
				draggingStartSquare, hoveredSquare, hoveredPiece);

		synchronized (listeners) {
			for (IBoardListener<P> listener : listeners) {
				listener.pieceDragged(event);
			}
		}
	}

	private void notifyPieceDropped(BoardSquare targetSquare,
			InternalDraggingPieceHandler draggingPieceHandler) {

		// The handler is passed along with the event so a listener can decide how the drop ends;
		// if none uses it, onMouseUp applies a default.
		BoardPiece<P> targetPiece = targetSquare != null ? staticPieces[targetSquare
				.getRow()][targetSquare.getColumn()]
				: null;
		PieceDragEvent<P> event = new PieceDragEvent<P>(draggingPiece,
				draggingStartSquare, targetSquare, targetPiece);

		synchronized (listeners) {
			for (IBoardListener<P> listener : listeners) {
				listener.pieceDropped(event, draggingPieceHandler);
			}
		}
	}

	// Event handlers

	private void onControlResized(ControlEvent e) {
		resize();
	}

	private void onPaintControl(PaintEvent e) {
		paintControl(e.gc);
	}

	private void onMouseDown(MouseEvent e) {
		// A right press is accepted only when no context menu is attached. Double clicks (count
		// above 1), presses off the board and presses while another press is active are ignored.
		boolean isValidRightButton = e.button == 3 && getMenu() == null;
		boolean isValidButton = e.button == 1 || isValidRightButton;

		if (!isMouseDown && isValidButton && e.count == 1) {
			BoardSquare square = getSquare(e.x, e.y);

			if (square != null) {
				isMouseDown = true;
				pressedButton = getClickedButton(e);
				clickedLocation = new Point(e.x, e.y);
			}
		}
	}

	private void onMouseUp(MouseEvent e) {
		MouseButton releasedButton = getClickedButton(e);
		if (!isMouseDown || releasedButton != pressedButton) {
			return;
		}

		// Only a drop that has not yet been handled is resolved here. The target is the square
		// under the dragged piece's centre; for example, a piece at (130,90) with size 40 has its
		// centre at (150,110), which is square (2,3) with margins of 10.
		if (isDraggingPiece && !isHandlingDraggingPiece) {
			isHandlingDraggingPiece = true;

			BoardSquare targetSquare = getSquare(
					draggingPiece.getLocation().x + squareSize / 2,
					draggingPiece.getLocation().y + squareSize / 2);

			InternalDraggingPieceHandler draggingPieceHandler = new InternalDraggingPieceHandler(
					targetSquare);

			notifyPieceDropped(targetSquare, draggingPieceHandler);

			// If no listener used the handler, the default applies: a drop off the board fades the
			// piece out, and a drop on a square moves it there.
			if (!draggingPieceHandler.called) {
				if (targetSquare == null) {
					draggingPieceHandler.fadeOut(DEFAULT_FADE_DURATION);
				}
				else {
					draggingPieceHandler.moveToTargetSquare(DEFAULT_MOVE_DURATION);
				}
			}
		}
		else {
			Point currentLocation = new Point(e.x, e.y);

			// Only a release at exactly the pressed pixel counts as a click, so even a one-pixel
			// move suppresses squareClicked.
			if (currentLocation.equals(clickedLocation)) {
				notifySquareClicked(getSquare(e.x, e.y));
			}
		}

		// Every accepted press ends here, whether or not it produced a click or a drop.
		isMouseDown = false;
		pressedButton = null;
		clickedLocation = null;
		firstMove = true;
	}

	private void onMouseMove(MouseEvent e) {
		BoardSquare hoveredSquare = getSquare(e.x, e.y);

		// Only the left button drags; a right press can only produce a click.
		if (isMouseDown && pressedButton == MouseButton.LEFT_BUTTON) {
			// Start dragging of a piece (if any are under the mouse pointer)
			if (firstMove && !isDraggingPiece) {
				BoardSquare clickedSquare = getSquare(clickedLocation.x,
						clickedLocation.y);
				// The press was accepted only over a square, so this lookup from the pressed pixel
				// finds one.
				BoardPiece<P> boardPiece = staticPieces[clickedSquare.getRow()][clickedSquare
						.getColumn()];
				if (boardPiece != null) {
					PieceGrabEvent<P> event = new PieceGrabEvent<P>(boardPiece,
							clickedSquare);
					notifyPieceGrabbed(event);

					// Listeners may veto the grab. If they allow it, the piece leaves the grid and
					// becomes the dragged piece, with a dispose listener attached so that
					// disposing it ends the drag.
					if (event.allow) {
						isDraggingPiece = true;
						draggingStartSquare = clickedSquare;
						draggingPiece = boardPiece;
						draggingPiece
								.addDisposeListener(draggingPieceDisposeListener);

						// The dragged piece is not treated as static once
						// drag-and-drop begins
						staticPieces[clickedSquare.getRow()][clickedSquare
								.getColumn()] = null;
					}
				}
			}

			// Cleared even when no piece was grabbed, so a single press never retries the grab on
			// later moves.
			firstMove = false;

			if (isDraggingPiece && !isHandlingDraggingPiece) {
				// The piece is centred under the pointer by offsetting half a square.
				draggingPiece.setLocation(new Point(e.x - squareSize / 2, e.y
						- squareSize / 2));
				notifyPieceDragged(hoveredSquare);
			}
		}

		// Mouse moved normally
		if (!isDraggingPiece || isHandlingDraggingPiece) {

			// Order matters for listeners: square-left comes before board-left, and board-entered
			// comes before square-entered.
			if (previousPointedSquare != null
					&& (hoveredSquare == null || !hoveredSquare
							.equals(previousPointedSquare))) {
				notifySquareLeft(previousPointedSquare);
			}

			if (hoveredSquare == null && previousPointedSquare != null) {
				notifyBoardLeft();
			}
			else if (previousPointedSquare == null && hoveredSquare != null) {
				notifyBoardEnter();
			}

			if (hoveredSquare != null
					&& (previousPointedSquare == null || !previousPointedSquare
							.equals(hoveredSquare))) {
				notifySquareEntered(hoveredSquare);
			}

			previousPointedSquare = hoveredSquare;
		}
	}

	private void onMouseHover(MouseEvent e) {
		notifySquareHovered((getSquare(e.x, e.y)));
	}

	/**
	 * A one-shot drop handler. The first method that starts an animation sets called, and later
	 * calls on the same handler return without effect. targetSquare is null when the piece was
	 * released off the board, in which case every moveToTargetSquare variant throws.
	 */
	private class InternalDraggingPieceHandler implements IDraggingPieceHandler {

		private boolean called = false;

		private BoardSquare targetSquare;

		public InternalDraggingPieceHandler(BoardSquare targetSquare) {
			this.targetSquare = targetSquare;
		}

		public void moveToTargetSquare(int duration) {
			if (called) {
				return;
			}

			if (targetSquare == null) {
				throw new IllegalStateException(
						"Cannot move piece to target square because "
								+ "it was released outside the board area.");
			}

			moveTo(targetSquare, duration);
		}

		public void moveToTargetSquare(int duration,
				Interpolator interpolator) {
			if (called) {
				return;
			}

			if (targetSquare == null) {
				throw new IllegalStateException(
						"Cannot move piece to target square because "
								+ "it was released outside the board area.");
			}

			moveTo(targetSquare, duration, interpolator);
		}

		public void moveToTargetSquare(int duration,
				Runnable endMoveCallback) {
			if (called) {
				return;
			}

			if (targetSquare == null) {
				throw new IllegalStateException(
						"Cannot move piece to target square because "
								+ "it was released outside the board area.");
			}

			moveTo(targetSquare, duration, endMoveCallback);
		}

		public void moveToTargetSquare(int duration, MoveCallback moveCallback) {
			if (called) {
				return;
			}

			if (targetSquare == null) {
				throw new IllegalStateException(
						"Cannot move piece to target square because "
								+ "it was released outside the board area.");
			}

			moveTo(targetSquare, duration, moveCallback);
		}

		public void moveToTargetSquare(int duration,
				Interpolator interpolator, MoveCallback moveCallback) {
			if (called) {
				return;
			}

			if (targetSquare == null) {
				throw new IllegalStateException(
						"Cannot move piece to target square because "
								+ "it was released outside the board area.");
			}

			moveTo(targetSquare, duration, interpolator, moveCallback);
		}

		/**
		 * Reads draggingStartSquare when called, so the drag must still be active.
		 */
		public void moveBackToOriginalSquare(int duration) {
			if (called) {
				return;
			}

			moveTo(draggingStartSquare, duration);
		}

		public void moveBackToOriginalSquare(int duration,
				Interpolator interpolator) {
			if (called) {
				return;
			}

			moveTo(draggingStartSquare, duration, interpolator);
		}

		public void moveBackToOriginalSquare(int duration,
				Runnable endMoveCallback) {
			if (called) {
				return;
			}

			moveTo(draggingStartSquare, duration, endMoveCallback);
		}

		public void moveBackToOriginalSquare(int duration,
				MoveCallback moveCallback) {
			if (called) {
				return;
			}

			moveTo(draggingStartSquare, duration, moveCallback);
		}

		public void moveBackToOriginalSquare(int duration,
				Interpolator interpolator, MoveCallback moveCallback) {
			if (called) {
				return;
			}

			moveTo(draggingStartSquare, duration, interpolator, moveCallback);
		}

		public void moveTo(BoardSquare square, int duration) {
			if (called) {
				return;
			}

			moveTo(square, duration, null, null);
		}

		public void moveTo(BoardSquare square, int duration,
				Interpolator interpolator) {

			if (called) {
				return;
			}

			moveTo(square, duration, interpolator, null);
		}

		public void moveTo(BoardSquare square, int duration,
				Runnable endMoveCallback) {

			if (called) {
				return;
			}

			moveTo(square, duration, null, new MoveCallback(endMoveCallback));
		}

		public void moveTo(BoardSquare square, int duration,
				MoveCallback moveCallback) {

			if (called) {
				return;
			}

			moveTo(square, duration, null, moveCallback);
		}

		/**
		 * The drag dispose listener is detached because the move callbacks below now reset the
		 * drag state. The piece is not added to movingPieces; it stays drawn as the dragged piece
		 * until the move ends, and then finishPreparationOfPieceMovement puts it in the grid at
		 * square.
		 */
		public void moveTo(BoardSquare square, int duration,
				Interpolator interpolator, MoveCallback moveCallback) {

			if (called) {
				return;
			}

			draggingPiece.removeDisposeListener(draggingPieceDisposeListener);

			MoveCallback finishMoveCallback = new MoveCallback() {

				public void movableDisposed(Mover mover, IDisposable disposable) {
					clearDraggingStatus();
				}

				public void ended(Mover mover) {
					clearDraggingStatus();
				}
			};

			MoveCallback usedMoveCallback = moveCallback == null ? finishMoveCallback
					: new CompositeMoveCallback(finishMoveCallback, moveCallback);

			movePiece(draggingPiece, square, duration, interpolator,
					usedMoveCallback);
			// Set only after the move has started; the earlier checks in every variant rely on
			// this flag.
			called = true;
		}

		public void fadeOut(int duration) {
			if (called) {
				return;
			}

			fadeOut(duration, new FadeCallback());
		}

		public void fadeOut(int duration, Runnable endFadeCallback) {
			if (called) {
				return;
			}

			fadeOut(duration, new FadeCallback(endFadeCallback));
		}

		/**
		 * Like moveTo, but the piece fades out and is disposed when the fade ends, instead of
		 * being put back in the grid.
		 */
		public void fadeOut(int duration, FadeCallback fadeCallback) {
			if (called) {
				return;
			}

			draggingPiece.removeDisposeListener(draggingPieceDisposeListener);

			FadeCallback clearDraggingStatusCallback = new FadeCallback() {
				@Override
				public void fadableDisposed(IDisposable disposable) {
					clearDraggingStatus();
				}

				@Override
				public void ended() {
					// The faded piece is in no grid or list, so it is disposed here.
					draggingPiece.dispose();
					clearDraggingStatus();
				}
			};

			FadeCallback usedFadeCallback = fadeCallback == null ? clearDraggingStatusCallback
					: new CompositeFadeCallback(clearDraggingStatusCallback,
							fadeCallback);

			Fader fader = new Fader(getDisplay(), draggingPiece, 0f, duration,
					usedFadeCallback);
			fader.setAcceleration(FADE_OUT_ACCELERATION);
			fader.setDeceleration(FADE_OUT_DECELERATION);
			fader.fade();
			called = true;
		}
	}

	/**
	 * Repaints both the old and the current bounds, so the vacated pixels and the new position are
	 * both refreshed.
	 */
	private class InternalBoardPieceListener implements IBoardPieceListener<P> {

		@Override
		public void boardPieceChanged(BoardPieceChangedEvent<P> event) {
			Rectangle previousPieceBounds = event.getPreviousPieceBounds();
			redraw(previousPieceBounds.x, previousPieceBounds.y,
					previousPieceBounds.width, previousPieceBounds.height, true);

			Rectangle pieceBounds = event.getPiece().getBounds();
			redraw(pieceBounds.x, pieceBounds.y, pieceBounds.width,
					pieceBounds.height, true);
		}

		@Override
		public void boardPieceMoved(BoardPieceMovedEvent<P> event) {
			// The old rectangle uses the current width and height, as a move changes only the
			// location.
			Point previousLocation = event.getPreviousLocation();
			Rectangle pieceBounds = event.getPiece().getBounds();

			redraw(previousLocation.x, previousLocation.y, pieceBounds.width,
					pieceBounds.height, true);
			redraw(pieceBounds.x, pieceBounds.y, pieceBounds.width,
					pieceBounds.height, true);
		}
	}

	/**
	 * The piece's bounds are read after disposal to repaint the area it occupied.
	 */
	private class InternalDisposePieceListener implements IDisposeListener {

		@Override
		public void disposed(IDisposable disposable) {
			BoardPiece<?> boardPiece = (BoardPiece<?>) disposable;
			Rectangle pieceBounds = boardPiece.getBounds();
			redraw(pieceBounds.x, pieceBounds.y, pieceBounds.width,
					pieceBounds.height, true);
		}
	}

	/**
	 * Frees every piece and graphics resource this control created.
	 */
	private void onDispose() {
		for (BoardPiece<P> staticPiece : getStaticPieces()) {
			staticPiece.dispose();
		}

		// Iterates over a copy because disposing a moving piece can trigger callbacks that remove
		// it from movingPieces during the loop.
		List<BoardPiece<P>> theMovingPieces = new ArrayList<BoardPiece<P>>();
		theMovingPieces.addAll(movingPieces);
		for (BoardPiece<P> movingPiece : theMovingPieces) {
			movingPiece.dispose();
		}
		// A dragged piece is in neither the grid nor movingPieces.
		if (draggingPiece != null) {
			draggingPiece.dispose();
		}

		darkColor.dispose();
		lightColor.dispose();

		// The border is disposed like the colors, since setBorder and the constructor create it
		// for this control.
		border.dispose();

		// The pattern exists only after the control has been resized
		if (backgroundPattern != null) {
			backgroundPattern.dispose();
		}

		bottomBackgroundColor.dispose();
		topBackgroundColor.dispose();
	}
}
