package com.renritec.games.chess.pgn;

import com.renritec.games.model.Piece.PieceColor;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.regex.Pattern;

/**
 * Performs the writing of a PGN (Portable Game Notation) text file to
 * preserve a standard chess game data.
 * <p/>
 * Specifically, upon initialization(i.e., the construction of a PgnWriter),
 * the object is ready to write the tag pair section of the PGN file only. The
 * movetext section (moves and game result) can be written after the tag pair
 * section has been closed.
 */
class PgnWriter {
    /**
     * This is the same tag name rule as in PgnReader's TAG_PAIR_PATTERN, so written names read
     * back.
     */
    private static final Pattern TAG_NAME_PATTERN =
        Pattern.compile("[A-Z]\\w*");

    /**
     * The limit counts the blank written after a token as well.
     */
    private static final int MAX_MOVETEXT_LINE_LENGTH = 80;

    private PrintWriter writer;
    private boolean isWritingTagPairSection = true;
    private boolean wroteFirstMove = false;
    /**
     * Characters on the current movetext line, trailing blanks included.
     */
    private int currentLineLength = 0;
    private int moveNumber = 1;
    private PieceColor colorToMove = PieceColor.WHITE;

    /**
     * Constructor that accepts the Writer where we will be writing the
     * PGN-compliant text.
     *
     * @param destination
     *            The destination where the tag pairs and moves will be
     *            written.
     */
    public PgnWriter(Writer destination) {
        // PrintWriter never throws IOException; write errors show only through checkError().
        // Buffered output reaches the destination only when the buffer fills or
        // closeMovetextSection flushes.
        writer = new PrintWriter(new BufferedWriter(destination));
    }

    /**
     * Checks whether this writer is still writing the tag pair section.
     *
     * @return {@code true} if the tag pair section has not been closed yet,
     *         {@code false} otherwise.
     */
    public boolean isWritingTagPairSection() {
        return isWritingTagPairSection;
    }

    /**
     * Writes a tag pair to the file.
     * <p/>
     * <strong>Note</strong>: the method may only be called while writing the
     * tag pair section.
     *
     * @param tagName
     *            The name of the tag. It must start with an uppercase letter
     *            and contain only alphanumeric characters or the underscore.
     * @param tagValue
     *            The value of the tag.
     * @throws NullPointerException
     *             If <tt>tagName</tt> is <tt>null</tt>.
     * @throws IllegalArgumentException
     *             If the specified tag name does not start with an uppercase
     *             letter, or if it contains character other than alphanumeric
     *             characters and the underscore.
     * @throws IllegalStateException
     *             If this method is called when using this writer to write
     *             out the movetext section (i.e, after calling the
     *             {@link #closeTagPairSection()} method.
     */
    public void writeTagPair(String tagName, String tagValue) {
        checkValidStateMethod(true);
        if (!TAG_NAME_PATTERN.matcher(tagName).matches()) {
            String errorMessage = "Error! The tag name must start with an "
                + "uppercase letter ";
            errorMessage += "and contain only alphanumeric characters or the "
                + "underscore.";
            throw new IllegalArgumentException(errorMessage);
        }
        // Write the line. A quote or backslash inside the value is preceded by a backslash.
        writer.println("[" + tagName + " \"" + tagValue.replace("\\", "\\\\").replace("\"", "\\\"") + "\"]");
    }

    /**
     * Method that is used to indicate that we're done writing the tag pair
     * section and beginning the writing of the movetext section.
     *
     * @throws IllegalStateException
     *             If the tag pair section has already been closed.
     */
    public void closeTagPairSection() {
        checkValidStateMethod(true);
        // PgnReader ends its tag pair loop at this blank line.
        writer.println(); // A tag pair section must be followed by a blank line.
        isWritingTagPairSection = false;
    }

    /**
     * Specifies the initial move number and the first color to make a move.
     * <p/>
     * <strong>Note</strong>: This method may only be called while the move
     * list is empty (i.e., at a point where no moves have already been
     * written.
     *
     * @param moveNumber
     *            The initial move number. This would usually be one, but does
     *            not have to be if the PGN game reconstructs a game starting
     *            in the middle of a chess match.
     * @param colorToMove
     *            The player color who will be making the move. Usually, white
     *            starts the game.
     * @throws IllegalStateException
     *             If the method is called after a move has already been written
     *             to the movetext section (i.e,, after a call to the
     *             {@link #writeMove(String)} method.
     */
    public void setInitialMove(int moveNumber, PieceColor colorToMove) {
        // This also rejects calls made before closeTagPairSection.
        checkValidStateMethod(false);
        if (wroteFirstMove) {
            String errorMessage =
                "Error! Cannot set the initial move number after the move list ";
            errorMessage += "has already started being written.";
            throw new IllegalStateException(errorMessage);
        }
        this.moveNumber = moveNumber;
        this.colorToMove = colorToMove;
    }

    /**
     * Writes a move to the PGN source.
     * <p/>
     * <strong>Note</strong>: this method may only be called while writing the
     * movetext section of the PGN file.
     *
     * @param moveDescription
     *            The move description.
     * @throws NullPointerException
     *             If <tt>moveDescription</tt> is <tt>null</tt>.
     * @throws IllegalStateException
     *             If this method is called while not writing the movetext
     *             section of the PGN file, i.e., if the closeTagPairSection()
     *             method was not called by this writer.
     */
    public void writeMove(String moveDescription) {
        // There is no explicit state check here. While tags are still being written, the first
        // writeMovetextToken call throws IllegalStateException before anything is printed or any
        // counter changes.
        if (colorToMove == PieceColor.WHITE) {
            // Write the move number along
            writeMovetextToken(moveNumber + ".", true);
        } else if (!wroteFirstMove) {
            // An "N..." number is written only when black makes the first move. Later black moves
            // follow white's move under the same number, which PgnReader accepts without a number.
            // For example, setInitialMove(5, BLACK) then a, b, c gives "5... a 6. b c ".
            writeMovetextToken(moveNumber + "...", true);
        }
        writeMovetextToken(moveDescription, true);
        colorToMove = colorToMove.getOppositeColor();
        if (colorToMove == PieceColor.WHITE) {
            moveNumber++;
        }
        // Once set, this flag locks setInitialMove.
        wroteFirstMove = true;
    }

    /**
     * Method that is used to indicate that we are done writing the movetext
     * section of the PGN file.
     *
     * @param gameResult
     *            An indicator of the game result (e.g., white resigns, game
     *            ends in a stalemate, etc.).
     * @throws IllegalStateException
     *             If this writer is currently writing out the tag pair section.
     *             Rather than calling this method, one should call
     *             {@link #closeTagPairSection()} first.
     */
    public void closeMovetextSection(PgnGameOutcome gameResult) {
        // The marker gets no trailing blank, and println ends the line, so it is the last token on
        // its line as PgnReader requires. With no moves written, the movetext is just the marker,
        // which the reader also accepts.
        writeMovetextToken(gameResult.getDescription(), false);
        writer.println(); // End the final movetext line.
        // This flushes but does not close the destination.
        writer.flush();
    }

    /**
     * Checks if the current method may be called in the current state of the
     * writing stage.
     *
     * @param isTagPairSectionMethod
     *            Indicates whether the method to be checked is a method that
     *            may only be called in the tag pair section (i.e., before the
     *            call to <tt>closeTagPairSection()</tt>).
     * @throws IllegalStateException
     *             If the method being called is a tag pair section method and
     *             the current state is a movetext section state, or if it is
     *             a movetext section method and the current state is a tag
     *             pair section state.
     */
    private void checkValidStateMethod(boolean isTagPairSectionMethod) {
        if (isTagPairSectionMethod && !isWritingTagPairSection) {
            throw new IllegalStateException("Error! This method may only "
                + "be called when writing the tag pair section.");
        } else if (!isTagPairSectionMethod && isWritingTagPairSection) {
            throw new IllegalStateException("Error! This method may only "
                + "be called when writing the movetext section.");
        }
    }

    /**
     * Writes a movetext token to the output Writer, starting a new line first
     * if the token would not fit on the current line.
     * <p/>
     * This method also accepts a boolean flag whether to write a blank
     * following the token.
     *
     * @param token
     *            The token to write.
     * @param writeSpaceAfterToken
     *            Indicates whether to write a blank character after the token.
     */
    private void writeMovetextToken(String token, boolean writeSpaceAfterToken) {
        checkValidStateMethod(false);
        int tokenLength = token.length();
        if (writeSpaceAfterToken) {
            tokenLength++;
        }
        // A new line starts before any token that would pass 80 columns, trailing blank included.
        // At length 77, "Nf3" plus its blank makes 81 and wraps, while "1-0" with no blank makes
        // 80 and fits.
        if (currentLineLength + tokenLength > MAX_MOVETEXT_LINE_LENGTH) {
            writer.println();
            currentLineLength = 0;
        }
        writer.print(token);
        if (writeSpaceAfterToken) {
            writer.print(" ");
        }
        currentLineLength += tokenLength;
    }
}
