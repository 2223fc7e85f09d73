package com.renritec.games.rcp.preferences;

/**
 * Preference store keys, all under PREFIX. For example, GAME_HISTORY_HEADER_FONT_SIZE is
 * "com.renritec.games.preferences.gameHistory.headerFontSize". Renaming a key leaves values
 * already stored under the old key unread.
 */
public final class RenritecPreferences {

    //
    // Globals
    //
    private final static String PREFIX = "com.renritec.games.preferences";

    //
    // PUBLIC CONSTANTS
    //

    /**
     * Header font size
     */
    public static final String GAME_HISTORY_HEADER_FONT_SIZE = PREFIX + ".gameHistory.headerFontSize";

    /**
     * Moves figurine font
     */
    public static final String GAME_HISTORY_MOVES_FIGURINE_FONT = PREFIX + ".gameHistory.movesFigurineFont";

    /**
     * Moves font size
     */
    public static final String GAME_HISTORY_MOVES_FONT_SIZE = PREFIX + ".gameHistory.movesFontSize";

    /**
     * Piece set
     */
    public static final String CHESS_BOARD_PIECE_SET = PREFIX + ".chessBoard.pieceSet";

    /**
     * Should the piece set preferred colors be used
     */
    public static final String CHESS_BOARD_USE_PIECE_SET_PREFERRED_COLORS = PREFIX + ".chessBoard.usePieceSetPreferredColors";

    /**
     * Color scheme
     */
    public static final String CHESS_BOARD_COLOR_SCHEME = PREFIX + ".chessBoard.colorScheme";

    /**
     * Highlight scheme
     */
    public static final String CHESS_BOARD_HIGHLIGHT_SCHEME = PREFIX + ".chessBoard.highlightScheme";
}
