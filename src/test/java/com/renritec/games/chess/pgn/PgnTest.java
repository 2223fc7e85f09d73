package com.renritec.games.chess.pgn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.chess.model.ChessSimpleMoveNotation;
import com.renritec.games.chess.model.ForsythEdwardsNotation;
import com.renritec.games.model.GameOutcome;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class PgnTest {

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
        assertEquals(6, game.getPlayedPlyCount());
        assertEquals(GameOutcome.WHITE_WINS, game.getResult().getOutcome());
        ChessGame reread = read(write(game));
        assertEquals(game.getInfo().getWhitePlayer(), reread.getInfo().getWhitePlayer());
        assertEquals(ForsythEdwardsNotation.getInstance().getPositionDescription(game),
                ForsythEdwardsNotation.getInstance().getPositionDescription(reread));
    }

    @Test
    public void oneTokenCommentsAndVariationsAreSkipped() throws Exception {
        ChessGame game = read(TAGS + "1. e4 {good} 1... e5 (1... c5) 2. Nf3 {a long comment} 2... Nc6 (2...d6) 3. Bb5 1-0\n");
        assertEquals(5, game.getPlayedPlyCount());
    }

    @Test
    public void gameFromAnotherPositionKeepsItsStartWhenSaved() throws Exception {
        String fen = "4k3/8/8/8/8/8/4P3/4K3 w - - 0 1";
        ChessGame game = ForsythEdwardsNotation.getInstance().getGame(fen);
        game.move(new ChessSimpleMoveNotation().getMove("e2e4", game));
        String pgn = write(game);
        assertTrue(pgn, pgn.contains("[FEN \"" + fen + "\"]"));
        ChessGame reread = read(pgn);
        assertEquals(ForsythEdwardsNotation.getInstance().getPositionDescription(game),
                ForsythEdwardsNotation.getInstance().getPositionDescription(reread));
    }

    @Test(expected = InvalidPgnFileException.class)
    public void unmatchedEndOfCommentIsRefused() throws Exception {
        read(TAGS + "1. e4 e5} 1-0\n");
    }
}
