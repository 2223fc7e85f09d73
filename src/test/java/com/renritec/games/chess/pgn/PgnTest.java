/*
 * Tests the PGN reader and writer through strings: read imports one game from text, and write
 * exports a game to text. The tests cover a round trip of the game info and the position, the
 * skipping of comments and nested variations, and a start position kept as a FEN tag. They also
 * check the results of games ended by resignation, agreement or time, and the refusal of a stray
 * end of comment.
 */
package com.renritec.games.chess.pgn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.chess.model.ChessGameResult;
import com.renritec.games.chess.model.ChessGameResultReason;
import com.renritec.games.chess.model.ChessSimpleMoveNotation;
import com.renritec.games.chess.model.ForsythEdwardsNotation;
import com.renritec.games.model.GameInfo;
import com.renritec.games.model.GameOutcome;
import com.renritec.games.model.Piece.PieceColor;

import java.io.StringReader;
import java.io.StringWriter;

import org.joda.time.LocalDate;

import org.junit.Test;

public class PgnTest {

    /**
     * Seven tag pairs and a blank line that separates them from the move text; each test appends
     * its moves and a result.
     */
    private static final String TAGS = "[Event \"Try\"]\n[Site \"Here\"]\n[Date \"2026.12.17\"]\n[Round \"1\"]\n"
            + "[White \"A\"]\n[Black \"B\"]\n[Result \"1-0\"]\n\n";

    private static ChessGame read(String pgn) throws Exception {
        return new PgnImporter(new StringReader(pgn)).importGame();
    }

    private static String write(ChessGame game) {
        StringWriter writer = new StringWriter();
        new PgnExporter(writer).exportGame(game);
        return writer.toString();
    }

    @Test
    public void savedGameReadsBackTheSame() throws Exception {
        ChessGame game = read(TAGS + "1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 1-0\n");
        // Three full moves make 6 plies.
        assertEquals(6, game.getPlayedPlyCount());
        assertEquals(GameOutcome.WHITE_WINS, game.getResult().getOutcome());
        // The fields of Edit Game Info.
        GameInfo info = new GameInfo();
        // The quotes in this value have to be escaped with backslashes when written, which the
        // check on the exported text looks for.
        info.setEvent("The \"Club\"");
        info.setSite("Home");
        info.setDate(new LocalDate(2026, 12, 17));
        info.setRound(3);
        info.setWhitePlayer("Alice");
        info.setBlackPlayer("Bob");
        info.setWhiteElo(2100);
        info.setBlackElo(1950);
        game.setInfo(info);
        // The clone carries an equal info object.
        assertEquals(info, game.clone().getInfo());
        String pgn = write(game);
        // In the PGN text this reads [Event "The \"Club\""], with each inner quote preceded by one
        // backslash.
        assertTrue(pgn, pgn.contains("[Event \"The \\\"Club\\\"\"]"));
        ChessGame reread = read(pgn);
        assertEquals(info, reread.getInfo());
        // The reread moves must lead to the same final position.
        assertEquals(ForsythEdwardsNotation.getInstance().getPositionDescription(game),
                ForsythEdwardsNotation.getInstance().getPositionDescription(reread));
    }

    @Test
    public void oneTokenCommentsAndVariationsAreSkipped() throws Exception {
        // Only e4, e5, Nf3, Nc6 and Bb5 count, which makes 5 plies. Both variations are skipped,
        // including the one written without a space after the dots.
        ChessGame game = read(TAGS + "1. e4 {good} 1... e5 (1... c5) 2. Nf3 {a long comment} 2... Nc6 (2...d6) 3. Bb5 1-0\n");
        assertEquals(5, game.getPlayedPlyCount());
    }

    @Test
    public void tokenClosingTwoVariationsEndsBoth() throws Exception {
        // The token "Nc6))" ends the inner and outer variations at once, leaving the main line e4
        // e5 Nf3 Nc6, which is 4 plies.
        ChessGame game = read(TAGS + "1. e4 e5 (1... c5 2. Nf3 (2. Nc3 Nc6)) 2. Nf3 Nc6 1-0\n");
        assertEquals(4, game.getPlayedPlyCount());
    }

    @Test
    public void gameFromAnotherPositionKeepsItsStartWhenSaved() throws Exception {
        // Only the two kings and a white pawn on e2.
        String fen = "4k3/8/8/8/8/8/4P3/4K3 w - - 0 1";
        ChessGame game = ForsythEdwardsNotation.getInstance().getGame(fen);
        game.move(new ChessSimpleMoveNotation().getMove("e2e4", game));
        String pgn = write(game);
        // Without this tag, the reread moves would be played from the usual start position.
        assertTrue(pgn, pgn.contains("[FEN \"" + fen + "\"]"));
        ChessGame reread = read(pgn);
        assertEquals(ForsythEdwardsNotation.getInstance().getPositionDescription(game),
                ForsythEdwardsNotation.getInstance().getPositionDescription(reread));
    }

    @Test
    public void resignationAgreedDrawAndFlagFallAreSavedAsTheirResult() {
        // White resigns, so the result is 0-1. An agreed draw gives 1/2-1/2, and Black's flag
        // falling gives 1-0.
        ChessGame resigned = new ChessGame(true, true);
        resigned.resign(PieceColor.WHITE);
        assertEquals(new ChessGameResult(GameOutcome.BLACK_WINS, ChessGameResultReason.RESIGNATION), resigned.getResult());
        assertTrue(write(resigned).contains("[Result \"0-1\"]"));
        ChessGame drawn = new ChessGame(true, true);
        drawn.setDrawByCommonAgreement();
        assertEquals(new ChessGameResult(GameOutcome.DRAW, ChessGameResultReason.COMMON_AGREEMENT), drawn.getResult());
        assertTrue(write(drawn).contains("[Result \"1/2-1/2\"]"));
        ChessGame flagged = new ChessGame(true, true);
        flagged.callTimeFlag(PieceColor.BLACK);
        assertEquals(new ChessGameResult(GameOutcome.WHITE_WINS, ChessGameResultReason.TIME_FORFEIT), flagged.getResult());
        assertTrue(write(flagged).contains("[Result \"1-0\"]"));
    }

    @Test(expected = InvalidPgnFileException.class)
    public void unmatchedEndOfCommentIsRefused() throws Exception {
        // A "}" with no opening "{" must be refused.
        read(TAGS + "1. e4 e5} 1-0\n");
    }
}
