/*
 * Tests that each engine class answers White's e4 with a legal move under a given clock and
 * config, and checks the commands the player logged. gameProxy queues the moves that the player
 * passes to makeMove. answer points the engine at an executable found from the class name, plays
 * e4 on a fresh game, and waits up to a minute for the queued reply. It then returns the log and
 * disposes the player in every case.
 */
package com.renritec.games.chess.model.playing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.chess.model.ChessSimpleMoveNotation;
import com.renritec.games.model.Move;
import com.renritec.games.model.Piece.PieceColor;
import com.renritec.games.model.playing.Engine;
import com.renritec.games.model.playing.EngineConfig;
import com.renritec.games.model.playing.IClock;
import com.renritec.games.model.playing.IGameProxy;
import com.renritec.games.model.playing.MovesPerTimeClock;
import com.renritec.games.model.playing.TimePerMoveClock;
import com.renritec.utils.ProcessConfig;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Plays against the engines as a local game does: the engine answers a move on the game, within its clock.
 */
public class ComputerPlayerTest {

    /**
     * Blocking, so the test can wait with a timeout for the move the player hands over.
     */
    private final BlockingQueue<Move> engineMoves = new LinkedBlockingQueue<>();
    /**
     * Only makeMove matters here; draw offers, draw acceptance and resignation are ignored.
     */
    private final IGameProxy gameProxy = new IGameProxy() {
        public void makeMove(Move move) {
            engineMoves.add(move);
        }
        public void makeDrawOffer(PieceColor fromColor) {
        }
        public void communicateDrawAcceptance() {
        }
        public void communicateResignation(PieceColor fromColor) {
        }
    };

    /** Finds an engine where start.sh looks for it: on the PATH, in /usr/games, or among the stand-ins. */
    private static String locate(String name) {
        // Directories are tried in order: the PATH entries, then /usr/games, then stubs/crafty,
        // and the first executable file found wins.
        String path = System.getenv("PATH") + File.pathSeparator + "/usr/games" + File.pathSeparator + "stubs/crafty";
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, name);
            if (file.canExecute()) return file.getAbsolutePath();
        }
        // Fails the test with the name of the program that was not found.
        throw new AssertionError(name + " is not installed");
    }

    /** @return what the player and the engine said to each other */
    private String[] answer(Engine engine, EngineConfig config, IClock clock) throws Exception {
        // The program name is the class name without "Engine", in lower case; a class named
        // FooEngine looks for foo. It is started with no arguments and an empty environment map.
        engine.setProcessConfig(new ProcessConfig(locate(engine.getClass().getSimpleName().replace("Engine", "").toLowerCase()),
                new String[0], new HashMap<String, String>()));
        // The player plays Black, and any error it reports is printed.
        ComputerPlayer player = new ComputerPlayer(PieceColor.BLACK, clock, engine, config, false, gameProxy, e -> e.printStackTrace());
        try {
            ChessGame game = new ChessGame();
            Move e4 = new ChessSimpleMoveNotation().getMove("e2e4", game);
            // The move is made on the test's game first, so the engine's answer can be checked for
            // legality in the position after e4.
            game.move(e4);
            player.move(e4);
            // A null after 60 seconds fails the next assertion, which shows the log.
            Move answer = engineMoves.poll(60, TimeUnit.SECONDS);
            assertNotNull("no answer; log: " + Arrays.toString(player.getLog().getMessages()), answer);
            assertTrue(game.isLegal(answer));
            return player.getLog().getMessages();
        } finally {
            player.dispose();
        }
    }

    @Test
    public void sjengAnswersWithMovesPerTimeClock() throws Exception {
        String[] log = answer(new SjengEngine(), new EngineConfig(false), new MovesPerTimeClock(40, 1));
        // The clock's 40 moves and 1 minute appear in the logged command.
        assertTrue(Arrays.asList(log).contains("level 40 1 0"));
    }

    @Test
    public void gnuchessAnswersInItsOwnMoveFormat() throws Exception {
        String[] log = answer(new GnuchessEngine(), new EngineConfig(false), new TimePerMoveClock(1));
        assertTrue(Arrays.asList(log).contains("st 1"));
    }

    @Test
    public void craftyAnswersAfterItsSkillIsSet() throws Exception {
        // No clock is given; the skill of 50 comes from the config.
        String[] log = answer(new CraftyEngine(), new CraftyEngineConfig(false, 50), null);
        assertTrue(Arrays.asList(log).contains("White(1): skill 50"));
    }
}
