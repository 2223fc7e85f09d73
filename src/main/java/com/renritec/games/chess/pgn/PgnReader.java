package com.renritec.games.chess.pgn;

import com.renritec.games.model.Piece;
import com.renritec.games.model.Piece.PieceColor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Performs the parsing of the PGN (Portable Game Notation) file
 * specified in the input source, to facilitate the reconstruction of a chess
 * game.
 * <p/>
 * Specifically, the class parses the tag pair and movetext sections of the
 * PGN file.
 * <p/>
 * The class does not process the movetext section in any way, apart from
 * splitting it into discrete tokens:
 * <ol>
 * <li>Move numbers (for reading moves by white and black).</li>
 * <li>Moves, comments, and variations (i.e., moves not made in the course of
 * the actual game).</li>
 * <li>Game termination markers.</li>
 * </ol>
 * <p/>
 * Comments, variations and annotation glyphs are skipped. Input that does not
 * follow the expected structure is rejected with an
 * {@link InvalidPgnFileException}.
 */
class PgnReader {
    /**
     * A callback interface for PGN source parsing events received from
     * the {@link PgnReader}.
     */
    public interface PgnProcessor {
        /**
         * This method is invoked by the {@link PgnReader} when a tag pair is
         * read from the tag pair section of the PGN file.
         *
         * @param tagName
         *            The name of the tag pair data.
         * @param tagValue
         *            The value of the tag pair data.
         */
        void processTagPair(String tagName, String tagValue);

        /**
         * This method is invoked by the {@link PgnReader} when the reader has
         * finished reading the tag pair section, and before it starts parsing
         * the movetext section.
         */
        void endTagPairSection();

        /**
         * This method is invoked by the {@link PgnReader} when it reads the
         * first token from the movetext section and before it invokes any
         * other parsing handling methods.
         *
         * @param moveNumber
         *            The move number of the first move to be read (usually one,
         *            but not necessarily).
         * @param colorToMove
         *            The color of the player making the first move to be read.
         */
        void setInitialMove(int moveNumber, Piece.PieceColor colorToMove);

        /**
         * This method is invoked by the {@link PgnReader} when a move is read
         * from the movetext section.
         * <p/>
         * Moves inside comments and variations are not reported.
         *
         * @param moveDescription
         *            The description of the move, as read from the movetext
         *            section.
         */
        void processMove(String moveDescription);

        /**
         * This method is invoked by the {@link PgnReader} when the game
         * termination marker is read from the movetext section.
         *
         * @param result
         *            The game result indicator read from the PGN source.
         */
        void endGame(PgnGameOutcome result);
    }

    /**
     * The tag name must start with an uppercase letter. The value group is greedy, so it runs to
     * the last quote before the closing bracket and may itself contain quotes. Because matches()
     * is used, each tag pair must fill its whole line.
     */
    private static Pattern TAG_PAIR_PATTERN =
        Pattern.compile("\\[\\s*([A-Z]\\w*)\\s*\"(.*)\"\\s*\\]");
    /**
     * Every token pattern is applied with matches(), so the whole token must fit it. "12." is a
     * white move number, "12..." fits only the black pattern, and "12.e4" fits neither and is
     * treated as a move.
     */
    private static Pattern WHITE_MOVE_NUMBER_PATTERN = Pattern.compile("(\\d+)\\.");
    private static Pattern BLACK_MOVE_NUMBER_PATTERN = Pattern.compile("(\\d+)\\.\\.\\.");
    /**
     * Comment and variation markers are only seen at the start or end of a whitespace-separated
     * token. For example, "{Good" opens a comment and "move}" closes it.
     */
    private static Pattern START_COMMENT_PATTERN = Pattern.compile("\\{.*");
    private static Pattern END_COMMENT_PATTERN = Pattern.compile(".*\\}");
    private static Pattern START_VARIATION_PATTERN = Pattern.compile("\\(.*");
    private static Pattern END_VARIATION_PATTERN = Pattern.compile(".*\\)");
    private static Pattern ANNOTATION_GLYPH_PATTERN = Pattern.compile("\\$\\d+");
    private static Pattern GAME_RESULT_PATTERN =
        Pattern.compile("(?:0-1|1-0|1/2-1/2|\\*)");

    private BufferedReader reader;
    /**
     * True until the first movetext token, which alone may set the starting move number and color.
     */
    private boolean isFirstToken = true;
    /**
     * True once the move number for the current full move has been read. A move token is rejected
     * while this is false.
     */
    private boolean readMoveNumber = false;
    /**
     * The number the next move number token must carry. It is raised after each black move.
     */
    private int moveNumber;
    private PieceColor colorToMove;
    /**
     * Comments do not nest; the first token ending in "}" closes the comment.
     */
    private boolean isInsideComment = false;
    /**
     * Count of open variations. Tokens are ignored until it drops back to zero.
     */
    private int variationNestLevel = 0;
    /**
     * Set when a move number is read. While it is true, comments, variations and termination
     * markers are rejected.
     */
    private boolean justReadMoveNumber = false;
    /**
     * Set by the termination marker and stops the reading of further lines.
     */
    private boolean gameEnded = false;


    /**
     * Creates a reader for the given PGN source.
     *
     * @param input
     *            The source of the PGN data to be parsed.
     */
    public PgnReader(Reader input) {
        // Wrapped so the input can be read line by line with readLine().
        reader = new BufferedReader(input);
    }

    /**
     * Performs the parsing of the input PGN source. All parsing events
     * are reported to the <tt>processor</tt> using methods
     * in the {@link PgnProcessor} interface.
     *
     * @param processor
     *            The callback interface used to report parsing events while
     *            reading the input source.
     * @throws IOException
     *             If there is an I/O error while reading the PGN source.
     * @throws InvalidPgnFileException
     *             If the PGN source is not valid.
     */
    public void read(PgnProcessor processor) throws IOException {
        // Order matters. The tag section consumes lines up to and including the blank separator
        // line, and the movetext reader continues from the next line.
        readTagPairSection(processor);
        readMovetextSection(processor);
    }

    /**
     * The tag pair section of a PGN file consists of tag pairs. This method
     * reads the tag pairs and reports each one to the processor.
     *
     * @throws IOException
     *             If there was an error reading a line from the input source.
     */
    private void readTagPairSection(PgnProcessor processor) throws IOException {
        // Read tag pair data: each line (until an empty line) represents a pair.
        String line = reader.readLine();
        // A null here means the input has no characters at all. A blank first line is accepted as
        // an empty tag section.
        if (line == null) {
            throw new InvalidPgnFileException("Error! The file is empty.");
        }
        // A line holding only whitespace ends the section. It is consumed here and never seen by
        // the movetext reader.
        while ((line != null) && (!line.trim().equals(""))) {
            Matcher matcher = TAG_PAIR_PATTERN.matcher(line);
            if (!matcher.matches()) {
                throw new InvalidPgnFileException(
                    "Error! Invalid tag pair data: " + line + ".");
            }
            String tagName = matcher.group(1); // Name
            String tagValue = matcher.group(2).replaceAll("\\\\([\\\\\"])", "$1"); // Value, with its escapes undone
            processor.processTagPair(tagName, tagValue);
            line = reader.readLine();
        }
        // End of input right after the tag pairs, with no blank separator, is rejected.
        // endTagPairSection is reported only once the separator line has been read.
        if (line == null) {
            throw new InvalidPgnFileException(
                "Error! Unexpected end of file: missing movetext section.");
        } else {
            // Tag pair section done.
            processor.endTagPairSection();
        }
    }

    /**
     * This method reads the tokens in the movetext section, until it reaches
     * the game termination marker or until it reaches the end of the input
     * source or an empty line.
     * <p/>
     * The moves and game termination marker are reported to the processor.
     *
     * @param processor
     *            The processor object where the method will report read move
     *            notations and game result markers to.
     * @throws IOException
     *             If there was an I/O error while reading the file.
     * @throws InvalidPgnFileException
     *             If the movetext section is not valid.
     */
    private void readMovetextSection(PgnProcessor processor) throws IOException {
        // Lines after the one holding the termination marker are never read, so the reader is left
        // positioned just past it.
        while (!gameEnded) {
            // Further data is assumed to be part of the movetext section.
            String line = reader.readLine();
            // A blank line or end of input ends the movetext. If no termination marker has been
            // seen by then, the check after the loop throws.
            if ((line == null) || line.trim().equals("")) {
                break;
            }
            // 'line' contains data to be parsed, not empty.
            String[] tokens = line.trim().split("\\s+");
            // Tokens come from the trimmed line split on runs of whitespace, so no token is empty.
            for (int i = 0; i < tokens.length; i++) {
                readToken(tokens[i], processor);
                if (gameEnded) {
                    // The marker must be the last token on its line. "1-0 extra" throws even
                    // though endGame has already been reported to the processor.
                    if (i != tokens.length - 1) {
                        String errorMessage =
                            "Error processing the following line:\n";
                        errorMessage += line + "\n";
                        errorMessage += "The game termination marker must be "
                            + "the last token in the movetext section.";
                        throw new InvalidPgnFileException(errorMessage);
                    }
                    break;
                }
            }
        }
        if (!gameEnded) {
            throw new InvalidPgnFileException(
                                        "Error! No game termination marker " +
                                        "found.");
        }
    }

    /**
     * Reads a token from the movetext section, and performs the necessary
     * reading actions.
     * <p/>
     * Moves and game termination markers are reported to the processor.
     *
     * @param token
     *            The token to be read. The token is assumed to belong to the
     *            movetext section, but is not necessarily valid.
     * @param processor
     *            The processor to receive the read move descriptions and game
     *            termination markers.
     * @throws InvalidPgnFileException
     *             If the token is an invalid PGN data token.
     */
    private void readToken(String token, PgnProcessor processor) {
        String errorMessage = "Error processing token " + token + ": ";

        // The first token is routed separately and returns early, so the justReadMoveNumber flag
        // it sets survives to the next token.
        if (isFirstToken) {
           readFirstToken(token, processor, errorMessage);
           return;
        } else if (isInsideComment) {
            // Inside a comment every token is skipped, including move numbers, results and
            // parentheses. Only a token ending in "}" ends the comment.
            if (END_COMMENT_PATTERN.matcher(token).matches()) {
                // End of comment, not inside a comment anymore.
                isInsideComment = false;
            }
            // Otherwise, irrelevant token in comment: ignore.
            return;
        } else if (variationNestLevel > 0) {
            // Nested variations are counted. For example, "(1... e5 (1... c5) )" takes the level
            // through 1, 2, 1 and back to 0. Each parenthesis of a token counts, so "(c5)" both
            // opens and closes a variation and "Nc6))" closes two.
            variationNestLevel += StringUtils.countMatches(token, "(") - StringUtils.countMatches(token, ")");
            // Otherwise, irrelevant token in variation: ignore.
            return;
        } else if (START_COMMENT_PATTERN.matcher(token).matches()) {
            readStartCommentToken(errorMessage);
            // A one-token comment such as "{good}" ends where it starts.
            isInsideComment = !END_COMMENT_PATTERN.matcher(token).matches();
        } else if (START_VARIATION_PATTERN.matcher(token).matches()) {
            readStartVariationToken(errorMessage);
            // A one-token variation such as "(2.d4)" ends where it starts.
            if (END_VARIATION_PATTERN.matcher(token).matches()) {
                variationNestLevel--;
            }
        } else if (END_COMMENT_PATTERN.matcher(token).matches()) {
            throw new InvalidPgnFileException(
                                        "Error! Unmatched end of comment " +
                                        "token: " + token + ".");
        } else if (END_VARIATION_PATTERN.matcher(token).matches()) {
            throw new InvalidPgnFileException(
                                        "Error! Unmatched end of variation " +
                                        "token: " + token + ".");
        } else if (ANNOTATION_GLYPH_PATTERN.matcher(token).matches()) {
            // Annotation glyph, ignore.
        } else if (WHITE_MOVE_NUMBER_PATTERN.matcher(token).matches()) {
            readMoveNumberToken(token, PieceColor.WHITE, errorMessage);
        } else if (BLACK_MOVE_NUMBER_PATTERN.matcher(token).matches()) {
            readMoveNumberToken(token, PieceColor.BLACK, errorMessage);
        } else if (GAME_RESULT_PATTERN.matcher(token).matches()) {
            readGameResultToken(token, processor, errorMessage);
        } else {
            // Any other token is passed on as a move without checking its syntax, e.g. "e4", "O-O"
            // or "Nf3+!".
            readMoveToken(token, processor, errorMessage);
        }
        justReadMoveNumber = false;
    }

    /**
     * The movetext must open either with a move number or with a bare termination marker. A move
     * number fixes the starting number and color, so "5..." means black moves first in move 5. A
     * marker reports move 1 for white.
     */
    private void readFirstToken(String token,
                                PgnProcessor processor,
                                String errorMessage) {
        // With a marker as the first token, isFirstToken stays true, but gameEnded stops any
        // further reading.
        if (GAME_RESULT_PATTERN.matcher(token).matches()) {
           processor.setInitialMove(1, PieceColor.WHITE);    // Defaults
           readGameResultToken(token, processor, errorMessage);
        } else {
            Matcher matcher = WHITE_MOVE_NUMBER_PATTERN.matcher(token);
            if (matcher.matches()) {
                // A number beyond int range makes parseInt throw NumberFormatException, not
                // InvalidPgnFileException.
                moveNumber = Integer.parseInt(matcher.group(1));
                colorToMove = PieceColor.WHITE;
            } else {
                matcher = BLACK_MOVE_NUMBER_PATTERN.matcher(token);
                if (matcher.matches()) {
                    moveNumber = Integer.parseInt(matcher.group(1));
                    colorToMove = PieceColor.BLACK;
                } else {
                    errorMessage +=
                        "this can't be the first token in the movetext section;";
                    throw new InvalidPgnFileException(errorMessage);
                }
            }
            processor.setInitialMove(moveNumber, colorToMove);
            // The opening number counts as read, so the next token may be the first move.
            readMoveNumber = true;
            justReadMoveNumber = true;
            isFirstToken = false;
        }
    }

    /**
     * Clearing readMoveNumber means the move after a comment needs its number repeated. "1. e4
     * {best} 1... e5" is accepted, while "1. e4 {best} e5" fails.
     */
    private void readStartCommentToken(String errorMessage) {
        if (justReadMoveNumber) {
            errorMessage += "a comment can't be specified at this location.";
            throw new InvalidPgnFileException(errorMessage);
        } else {
            isInsideComment = true;
            readMoveNumber = false;
        }
    }

    /**
     * The same rule as for comments applies: after a variation, the next move needs its number.
     */
    private void readStartVariationToken(String errorMessage) {
        if (justReadMoveNumber) {
            errorMessage += "a variation can't be specified at this location.";
            throw new InvalidPgnFileException(errorMessage);
        } else {
            variationNestLevel++;
            readMoveNumber = false;
        }
    }

    private void readMoveNumberToken(String token, PieceColor moveColor,
                                     String errorMessage) {
        // This rejects a second number for the same full move and a number for the wrong side.
        // After white's move readMoveNumber stays true, so "1. e4 1... e5" is rejected unless a
        // comment or variation comes between.
        if ((readMoveNumber) || (colorToMove != moveColor)) {
            errorMessage += "this move number can't be specified at this location.";
            throw new InvalidPgnFileException(errorMessage);
        }
        // Valid move number token.
        Pattern pattern = (moveColor == PieceColor.BLACK)
            ? BLACK_MOVE_NUMBER_PATTERN : WHITE_MOVE_NUMBER_PATTERN;
        Matcher matcher = pattern.matcher(token);
        // The token was already checked against this pattern by the caller.
        matcher.matches();
        int moveNumber = Integer.parseInt(matcher.group(1));
        // The number must continue the sequence; "1. e4 e5 3." fails with "expected 2".
        if (moveNumber != this.moveNumber) {
            errorMessage += "invalid move number (expected " + this.moveNumber
                    + ").";
            throw new InvalidPgnFileException(errorMessage);
        }
        readMoveNumber = true;
        justReadMoveNumber = true;
    }

    private void readGameResultToken(String token, PgnProcessor processor,
                                     String errorMessage) {
        if (justReadMoveNumber) {
            errorMessage +=
                "a game termination marker can't be specified at this location.";
            throw new InvalidPgnFileException(errorMessage);
        }
        // Otherwise, this is the end of the game.
        processor.endGame(PgnGameOutcome.parse(token));
        // This stops readMovetextSection after the current token.
        gameEnded = true;
    }

    private void readMoveToken(String token, PgnProcessor processor,
                               String errorMessage) {
        if (!readMoveNumber) {
            errorMessage += "missing move number specifier.";
            throw new InvalidPgnFileException(errorMessage);
        }
        // Otherwise, we're reading a move notation.
        processor.processMove(token);
        // After white's move, black's move follows without a number. After black's move, the
        // counter advances and the next white move needs its number. For example, "1. e4 e5 2.
        // Nf3" leaves moveNumber at 2 and readMoveNumber false after e5.
        colorToMove = colorToMove.getOppositeColor();
        if (colorToMove == PieceColor.WHITE) {
            moveNumber++;
            readMoveNumber = false;
        }
    }

}
