/*
 * Drives an external chess engine process over the CECP text protocol on behalf of one side of a
 * game. The constructor launches the process, lets the Engine subclass run its prompt-driven
 * setup, starts a background reader thread, negotiates features with "protover 2", then sends
 * pondering, opponent and clock settings and puts a white engine in force mode. Afterward the
 * opponent's moves come in through move(), are rendered as text in the current notation and
 * written to the engine's stdin, while the listening thread parses the engine's replies and
 * reports moves, draw offers and resignations to the IGameProxy. Both directions update the shared
 * internalGame and the waitingForMove and isDrawOffered flags.
 */
package com.renritec.games.chess.model.playing;

import com.renritec.games.chess.model.ChessAlgebraicMoveNotation;
import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.chess.model.ChessGameResult;
import com.renritec.games.chess.model.ChessGameResultReason;
import com.renritec.games.chess.model.ChessSimpleMoveNotation;
import com.renritec.games.model.GameOutcome;
import com.renritec.games.model.GameResult;
import com.renritec.games.model.IMoveNotation;
import com.renritec.games.model.Move;
import com.renritec.games.model.Piece.PieceColor;
import com.renritec.games.model.playing.ClockTime;
import com.renritec.games.model.playing.Engine;
import com.renritec.games.model.playing.EngineConfig;
import com.renritec.games.model.playing.EngineLog;
import com.renritec.games.model.playing.FischerClock;
import com.renritec.games.model.playing.IClock;
import com.renritec.games.model.playing.ICommandLine;
import com.renritec.games.model.playing.IGameProxy;
import com.renritec.games.model.playing.IPlayer;
import com.renritec.games.model.playing.MovesPerTimeClock;
import com.renritec.games.model.playing.TimePerMoveClock;
import com.renritec.utils.IExceptionHandler;
import com.renritec.utils.ProcessConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Communicates with an executable (a <code>process</code>).  The process
 * will be dealt with blindly - no certainty is expected from it.
 */
public class ComputerPlayer implements IPlayer
{
   
    /**
     * Chunk size for raw character reads while scanning for a prompt in outputAtPrompt.
     */
    private static final int BUFFER_SIZE = 1024;
    private static final String LINE_DELIMITER = "\n";
    /**
     * Milliseconds processFeatures waits for "done=1" before going on with whatever features have
     * arrived by then.
     */
    private static final long FEATURE_PROCESSING_TIMEOUT_PERIOD = 2000;
    
    /**
     * Shared by all instances only to give each listening thread a distinct name; incremented in
     * the thread constructor.
     */
    private static int engineListeningThreadNumber = 0;
    
    private PieceColor myColor;
    private Engine engine;
    private IGameProxy gameProxy;
    private IExceptionHandler exceptionHandler;
    private EngineLog log = new EngineLog();
    /**
     * Mirror of the game used both to render outgoing moves as text and to parse incoming move
     * text, so every move in either direction must be applied here or later descriptions would
     * refer to the wrong position.
     */
    private ChessGame internalGame;
    /**
     * Starts as simple notation and is replaced by a configured algebraic notation only if the
     * engine announces san=1.
     */
    private IMoveNotation notation;
    
    /**
     * Set once the reader thread has started; from then on the command line's outputAtPrompt is
     * refused, since the thread would be reading the same stream.
     */
    private boolean isListeningToEngine = false;
    /**
     * Written by the reader thread on "done=1" and by processFeatures on timeout, and polled in a
     * spin loop, hence volatile.
     */
    private volatile boolean allFeaturesInputed = false;
    /**
     * Insertion-ordered so features are answered in the order the engine sent them; a repeated
     * name keeps its first position but takes its last value.
     */
    private LinkedHashMap<String, Object> featureValues = new LinkedHashMap<String, Object>();
    private BufferedReader in;
    private OutputStreamWriter out;
    /**
     * True after usermove=1, in which case each outgoing move is prefixed with "usermove ".
     */
    private boolean useLongMoveCommand = false;
    /**
     * True while the engine expects the opponent's move; move() requires it, it turns false when a
     * move is sent and true again when the engine replies with its own move.
     */
    private volatile boolean waitingForMove;
    /**
     * Set when this side sends "draw", so the reader can tell the engine accepting our offer from
     * the engine offering a draw itself; cleared whenever the engine moves.
     */
    private volatile boolean isDrawOffered = false;
    private volatile boolean isDisposed = false;
    
    
    /**
     * Order matters here: the process must run before features are read, and features must be
     * processed before any move text is produced because they choose the notation and the usermove
     * prefix; "new" then precedes "force" and the clock command so those apply to the fresh game.
     */
    public ComputerPlayer(PieceColor engineColor, IClock clock,
                          Engine engine, EngineConfig engineConfig,
                          boolean opponentIsComputer,
                          IGameProxy gameProxy,
                          IExceptionHandler exceptionHandler) throws IOException
    {
        myColor = engineColor;
        this.engine = engine;
        this.gameProxy = gameProxy;
        this.exceptionHandler = exceptionHandler;

        internalGame = new ChessGame();
        notation = new ChessSimpleMoveNotation();
        
        // Start the process to wrap and get it ready to roll.
        startProcess(engine, engineConfig);

        // Process the feature list.
        processFeatures();
        
        // Set some things up.
        output("post");
        if (engineConfig.isPonder())
        {
            output("hard");  // Turn on engine pondering.
        }
        else
        {
            output("easy");  // Turn off engine pondering.
        }
        if (opponentIsComputer)
        {
            output("computer"); 
        }
     
        // After "new" a CECP engine plays black, so by default it starts out waiting for white's
        // first move.
        waitingForMove = true;
        output("new");  // Reset.
        
        if (myColor == PieceColor.WHITE)
        {
            // White gets first move, so we can force until
            // we send a move.
            waitingForMove = false;
            output("force");
        }
        
        // A null clock sends no time control at all.
        configureClock(clock);
    }
 
    
    public EngineLog getLog()
    {
        return (log);
    }
    
    
    /**
     * Only a white engine is started explicitly; a black engine starts thinking when white's first
     * move reaches it through move().
     */
    public void go()
    {
        if (myColor == PieceColor.WHITE)
        {
            output("go");
        }
    }
    
    
    /**
     * Throws IllegalArgumentException when the engine is the side to move. The move is applied to
     * a clone in internalGame before being described, since getLastMoveDescription reads the last
     * move from that game; the flag is cleared before writing so the reader thread can set it
     * again on the reply. Write failures go to the exception handler instead of propagating.
     */
    public void move(Move move)
    {
        if (! waitingForMove)
        {
            String errorMessage = "Error! A move was sent to the engine when " +
            		              "it was the engine's turn to play.";
            throw new IllegalArgumentException(errorMessage);
        }
        
        internalGame.move(move.clone());
        String moveDescription = internalGame.getLastMoveDescription(notation);

        try
        {
        	waitingForMove = false;
            if (useLongMoveCommand)
            {
                output("usermove " + moveDescription);
            }
            else
            {
                output(moveDescription);
            }
        }
        catch (Exception exception)
        {
            exceptionHandler.handle(exception);
        }
    }


    /**
     * Sends both clocks, the engine's own as "time" and the other side's as "otim"; dividing
     * milliseconds by 10 truncates to centiseconds, e.g. 65432 becomes 6543.
     */
    public void setTime(ClockTime time)
    {
        long myTime;
        long opponentTime;
        
        // Check the color of the engine, and make the appropriate
        // time values.
        if (myColor == PieceColor.WHITE)
        {
            myTime = time.getWhiteTime();
            opponentTime = time.getBlackTime();
        }
        else
        {
            myTime = time.getBlackTime();
            opponentTime = time.getWhiteTime();
        }
        
        try
        {
            // Times need to be expressed in centiseconds as specified by the
            // CECP protocol.
            output("time " + (myTime / 10));       // my clock, in centiseconds
            output("otim " + (opponentTime / 10)); // opponent clock, in centiseconds
        }
        catch (Exception exception)
        {
            exceptionHandler.handle(exception);
        }
    }
    
    
    /**
     * Delegates entirely to the Engine subclass, which decides how much time margin its engine
     * needs.
     */
    public long calculateTimeThreshold(long availableTime)
    {
        return (engine.calculateTimeThreshold(availableTime));
    }
    
    
    /**
     * In CECP "?" tells the engine to stop thinking and play its current best move at once.
     */
    public void moveNow()
    {
        try
        {
            output("?");
        }
        catch (Exception exception)
        {
            exceptionHandler.handle(exception);
        }
    }


    /**
     * Builds a CECP "result" line from outcome and reason, e.g. black winning by resignation gives
     * "result 0-1 {White resigns}". The cast means any GameResult that is not a ChessGameResult
     * throws ClassCastException; reasons not listed fall back to "White wins", "Black wins" or
     * "Draw", and every outcome other than the two wins is reported as a draw.
     */
    public void setResult(GameResult result)
    {
        String outcomeDescription;
        String resultReasonDescription;
        GameOutcome outcome = result.getOutcome();
        ChessGameResultReason resultReason = ((ChessGameResult) result).getResultReason();
        
        if (outcome == GameOutcome.WHITE_WINS)
        {
            outcomeDescription = "1-0";
            if (resultReason == ChessGameResultReason.CHECKMATE)
            {
                resultReasonDescription = "White mates";
            }
            else if (resultReason == ChessGameResultReason.RESIGNATION)
            {
                resultReasonDescription = "Black resigns";
            }
            else if (resultReason == ChessGameResultReason.TIME_FORFEIT)
            {
                resultReasonDescription = "Black forfeits on time";
            }
            else
            {
                resultReasonDescription = "White wins";
            }
        }
        else if (outcome == GameOutcome.BLACK_WINS)
        {
            outcomeDescription = "0-1";
            if (resultReason == ChessGameResultReason.CHECKMATE)
            {
                resultReasonDescription = "Black mates";
            }
            else if (resultReason == ChessGameResultReason.RESIGNATION)
            {
                resultReasonDescription = "White resigns";
            }
            else if (resultReason == ChessGameResultReason.TIME_FORFEIT)
            {
                resultReasonDescription = "White forfeits on time";
            }
            else
            {
                resultReasonDescription = "Black wins";
            }
        }
        else // Draw.
        {
            outcomeDescription = "1/2-1/2";
            if (resultReason == ChessGameResultReason.STALEMATE)
            {
                resultReasonDescription = "Stalemate";
            }
            else if (resultReason == ChessGameResultReason.DEAD_POSITION)
            {
                resultReasonDescription = "Insufficient material";
            }
            else if (resultReason == ChessGameResultReason.POSITION_REPETITION)
            {
                resultReasonDescription = "Draw by 3-fold repetition";
            }
            else if (resultReason == ChessGameResultReason.FIFTY_MOVE_RULE)
            {
                resultReasonDescription = "Draw by 50 move rule";
            }
            else if (resultReason == ChessGameResultReason.COMMON_AGREEMENT)
            {
                resultReasonDescription = "Draw by common agreement";
            }
            else
            {
                resultReasonDescription = "Draw";
            }
        }
  
        try
        {
            output("result " + outcomeDescription + " {" + resultReasonDescription + "}");
        }
        catch (Exception exception)
        {
            exceptionHandler.handle(exception);
        }
    }
    
    
    public boolean isDisposed()
    {
        return (isDisposed);
    }
    
    
    /**
     * Sends "quit"; the disposed flag is set only if that write succeeded, and the reader thread
     * checks it to stop at its next line.
     */
    public void dispose()
    {
        try
        {
            output("quit");
            isDisposed = true;
        }
        catch (Exception exception)
        {
            // If there's a problem, don't worry about it since we're
            // trying to dispose an object anyway.
        }
    }


    /**
     * The flag is set before sending so an "offer draw" reply that arrives immediately is treated
     * as acceptance.
     */
    public void offerDraw()
    {
        try
        {
        	isDrawOffered = true;
            output("draw");
        }
        catch (Exception exception)
        {
            exceptionHandler.handle(exception);
        }
    }
    
    
    /**
     * Reads raw characters rather than lines, because a prompt has no trailing newline, until the
     * accumulated text ends with the prompt. Splitting with limit -1 keeps the trailing segment
     * holding the prompt, which the loop skips; each complete line is logged, then prompt and
     * command are logged as one entry and the command is written. End of stream before the prompt
     * throws EOFException, which is wrapped in RuntimeException like every other IO error.
     */
    private void outputAtPrompt(String promptString, String command)
    {
        try
        {
            StringBuilder input = new StringBuilder();
            char[] buffer = new char[BUFFER_SIZE];
            
            while (! input.toString().endsWith(promptString))
            {
                int charsRead = in.read(buffer);
                if (charsRead == -1)
                {
                    throw new EOFException("Error! The engine closed its output before its prompt " + promptString + ".");
                }
                input.append(buffer, 0, charsRead);
            }
            
            String[] lines = input.toString().split(LINE_DELIMITER, -1);
            for (int i = 0; i < (lines.length - 1); ++i)
            {
                log.log(lines[i]);
            }
            log.log(promptString + command);

            out.write(command + LINE_DELIMITER);
            out.flush();
        }
        catch (IOException exception)
        {
            throw new RuntimeException(exception);
        }
    }
    
    
    /**
     * Logs the command, then writes it with a newline and flushes at once so the engine sees it
     * without waiting for the buffer to fill; IO errors are rethrown unchecked.
     */
    private void output(String command)
    {
        try
        {
            log.log(command);
            out.write(command + LINE_DELIMITER);
            out.flush();
        }
        catch (IOException exception)
        {
            throw new RuntimeException(exception);
        }
    }
    

    /**
     * The command is the executable followed by its parameters; the extra environment variables
     * are added over the inherited ones, the working directory is the executable's parent (null
     * for a bare name, which ProcessBuilder treats as the current directory), and stderr is merged
     * into stdout so the reader sees both. The ICommandLine handed to postConfigure only allows
     * prompt reads before the reader starts, and its output starts the reader first; the final
     * call starts the reader for engines whose postConfigure never calls output.
     */
    private void startProcess(Engine engine, EngineConfig engineConfig) throws IOException
    {
        ProcessConfig processConfig = engine.preConfigure(engineConfig);
        
        String executable = processConfig.getExecutable();
        String[] parameters = processConfig.getParameters();
        String[] command = new String[parameters.length + 1];
        command[0] = executable;
        System.arraycopy(parameters, 0, command, 1, parameters.length);
        ProcessBuilder processBuilder = new ProcessBuilder(command);

        Map<String, String> environment = processBuilder.environment();
        for (String variableName : processConfig.getEnvironment().keySet())
        {
            String variableValue = processConfig.getEnvironment().get(variableName);
            environment.put(variableName, variableValue);
        }
        
        File workingDirectory = new File(executable).getParentFile();
        processBuilder.directory(workingDirectory);
        processBuilder.redirectErrorStream(true);
        
        Process process = processBuilder.start();
        
        in = new BufferedReader(new InputStreamReader(new BufferedInputStream(process.getInputStream())));
        out = new OutputStreamWriter(new BufferedOutputStream(process.getOutputStream()));
        
        engine.postConfigure(engineConfig, new ICommandLine()
        {
        
            public void outputAtPrompt(String promptString, String command)
            {
                if (isListeningToEngine)
                {
                    throw new IllegalStateException("Error! Communication with the engine is being handled asynchronously.");
                }
                
                ComputerPlayer.this.outputAtPrompt(promptString, command);
            }
            
            
            public void output(String command)
            {
                startListeningToEngine();
                ComputerPlayer.this.output(command);
            }
            
        });
        startListeningToEngine();
    }


    /**
     * Starts at most one reader thread per player; later calls do nothing.
     */
    private void startListeningToEngine()
    {
        if (! isListeningToEngine)
        {
            new EngineListeningThread().start();
            isListeningToEngine = true;
        }
    }

    
    /**
     * Sends "protover 2" and spins until the reader thread sees "done=1" or the timeout passes,
     * then answers every collected feature. The timeout check runs under the same lock the reader
     * holds while parsing a line, and the reader stores features only while the flag is false, so
     * none are added once the loop ends.
     */
    private void processFeatures() throws IOException
    {
        output("protover 2");
        
        // Wait until the listening thread has stored all the features
        // the engine inputs.
        long startTime = System.currentTimeMillis();
        while (! allFeaturesInputed)
        {
            synchronized (this)
            {
                // For engines that do not implement the protocol, we don't
                // want to block forever, therefore we timeout this loop.
                long now = System.currentTimeMillis();
                if ((now - startTime) > FEATURE_PROCESSING_TIMEOUT_PERIOD)
                {
                    // Pretend we reached the end of the features.
                    allFeaturesInputed = true;
                    
                    break;
                }
            }
            
            Thread.yield();
        }
        
        // Now we have all the features.  Process them.
        for (String featureName : featureValues.keySet())
        {
            processFeature(featureName, featureValues.get(featureName));
        }
    }
    
  
    /**
     * Unknown names and values of the wrong type are answered "rejected"; everything else is
     * "accepted", even features whose value is not acted on. Only san=1 and usermove=1 change
     * behavior: for example "feature san=1" switches to algebraic notation using O for castling, =
     * for promotion, # for mate and no en passant marker.
     */
    private void processFeature(String featureName, Object featureValue)
    {
        CECPFeature feature = CECPFeature.getFeature(featureName);
        if (feature == null)
        {
            // The engine sent us a feature name we don't recognize, so reject it.
            output("rejected " + featureName);
            return;
        }

        if (! feature.validate(featureValue))
        {
            String errorMessage = "Error! Invalid feature value for " +
                                  featureName + ": " + featureValue +
                                  " (" + feature.getFriendlyTypeName() + 
                                  " value expected).";
            log.log(errorMessage);
            output("rejected " + featureName);
            return;
        }
        
        if (featureName.equals(CECPFeature.SAN.getName()))
        {
            Integer sanFeatureValue = (Integer) featureValue;
            if (sanFeatureValue == 1)
            {
                ChessAlgebraicMoveNotation algebraicNotation =
                    new ChessAlgebraicMoveNotation();
                algebraicNotation.setIndicateEnPassant(false);
                algebraicNotation.setUseLetterOForCastle(true);
                algebraicNotation.setUseEqualsForPromotion(true);
                algebraicNotation.setUseHashForCheckmate(true);
                
                notation = algebraicNotation;
            }
        }
        else if (featureName.equals(CECPFeature.USER_MOVE.getName()))
        {
            Integer userMoveFeatureValue = (Integer) featureValue;
            if (userMoveFeatureValue == 1)
            {
                useLongMoveCommand = true;
            }
        }
        
        // Accept the feature.
        output("accepted " + featureName);
    }
    
    
    /**
     * Maps each clock kind to a CECP command, passing its values through unconverted: a
     * moves-per-time clock with 40 moves gives "level 40 <totalTime> 0", a Fischer clock gives
     * "level 0 <fixedTime> <increment>" and a fixed time per move gives "st <timePerMove>". Any
     * other clock class throws IllegalArgumentException.
     */
    private void configureClock(IClock clock)
    {
        if (clock == null)
        {
            return;
        }
        
        String clockCommand;
        if (clock instanceof MovesPerTimeClock)
        {
            MovesPerTimeClock movesPerTimeClock = (MovesPerTimeClock) clock;

            // level <movesCount> <totalTime> 0
            clockCommand = "level ";
            clockCommand += movesPerTimeClock.getMovesCount() + " ";
            clockCommand += movesPerTimeClock.getTotalTime() + " 0";
        }
        else if (clock instanceof FischerClock)
        {
            FischerClock fischerClock = (FischerClock) clock;
            
            // level 0 <fixedTime> <increment>
            clockCommand = "level 0 ";
            clockCommand += fischerClock.getFixedTime() + " ";
            clockCommand += fischerClock.getIncrement();
            
        }
        else if (clock instanceof TimePerMoveClock)
        {
            TimePerMoveClock timePerMoveClock = (TimePerMoveClock) clock;
            
            clockCommand = "st " + timePerMoveClock.getTimePerMove();
        }
        else
        {
            throw new IllegalArgumentException("Error! Invalid clock.");
        }
        
        output(clockCommand);
    }

    
    /**
     * Reads the engine's output line by line for the player's lifetime, handling each line while
     * holding the ComputerPlayer lock. Until negotiation ends only "feature" lines are parsed;
     * after that each trimmed line is checked for a move, then a draw message, then a resignation.
     */
    private class EngineListeningThread extends Thread
    {
        
        /**
         * Matches name=integer or name="quoted string" pairs; for example feature ping=1
         * myname="X" yields ping mapped to 1 and myname mapped to "X", with several pairs on one
         * line found in turn.
         */
        private final Pattern FEATURE_PATTERN = Pattern.compile("(\\w+)=(?:(\\d+)|(?:\"(.*?)\"))");
        // GNU Chess 6 answers "My move is : X" instead of "move X".
        private final Pattern MOVE_COMMAND_PATTERN = Pattern.compile("(?:move|My move is :)\\s+(\\S+)");
        private final String DRAW_COMMAND = "offer draw";
        /**
         * Built per thread because the resignation text depends on the engine's color.
         */
        private Pattern resignCommandPattern;

        
        public EngineListeningThread()
        {
            super("Engine Listening Thread " + (engineListeningThreadNumber++));
            
            // The losing score as seen from the engine: a white engine resigning reports "0-1", so
            // a line such as "0-1 {White resigns}" counts as resignation alongside plain "resign".
            String resignOutcomeDescription = ((myColor == PieceColor.WHITE) ? "0-1" : "1-0");
            String resignCommandPatternString = "(?:(?:resign)|(?:" + resignOutcomeDescription + " \\{.*\\}))";
            resignCommandPattern = Pattern.compile(resignCommandPatternString);
        }
        
        
        public void run()
        {
            try
            {
                for (;;)
                {
                    // Blocks until the engine writes a line; null at end of stream ends the loop.
                    String input = in.readLine();
                
                    if (isDisposed || (input == null))
                    {
                        // Don't process this or anything further - we're done.
                        break;
                    }
                   
                    // Logged before trimming so the log keeps the raw text.
                    log.log(input);
                    input = input.trim();
                    
                    synchronized (ComputerPlayer.this)
                    {
                        if (! allFeaturesInputed)
                        {
                            // Other output during negotiation is dropped.
                            if (! input.startsWith("feature"))
                            {
                                continue;
                            }
                            
                            Matcher matcher = FEATURE_PATTERN.matcher(input);
                            while (matcher.find())
                            {
                                String featureName = matcher.group(1);
                                Object featureValue = (matcher.group(2) != null)
                                                        // An integer.
                                                        ? (new Integer(matcher.group(2)))
                                                        // A string.
                                                        : matcher.group(3);
                                featureValues.put(featureName, featureValue);
                                
                                // Only the exact pair text "done=1" ends negotiation, and pairs
                                // after it on the same line are not stored; "done=0" is stored and
                                // waiting continues.
                                if (matcher.group().equals("done=1"))
                                {
                                    allFeaturesInputed = true;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            Matcher matcher = MOVE_COMMAND_PATTERN.matcher(input);
                            // The whole trimmed line must be "move X" or "My move is : X". Moves
                            // after the game is over are ignored.
                            if (matcher.matches())
                            {
                                if (! internalGame.isOver())
                                {
                                    String moveDescription = matcher.group(1);
                                    // Parsed against the mirror before applying, so the notation
                                    // reads the position the engine moved from; a clone goes to
                                    // the proxy, keeping the mirror's own move object separate.
                                    Move move = notation.getMove(moveDescription, internalGame);
                                    internalGame.move(move);
                                    // The engine has moved, so it now waits for the opponent and
                                    // any pending draw offer from this side lapses.
                                    waitingForMove = true;
                                    isDrawOffered = false;
                                    gameProxy.makeMove(move.clone());
                                }
                            }
                            // The engine either accepts our draw offer or offers a draw itself.
                            else if (DRAW_COMMAND.equals(input))
                            {
                                if (isDrawOffered)
                                {
                                    isDrawOffered = false;
                                    gameProxy.communicateDrawAcceptance();
                                }
                                else
                                {  
                                    gameProxy.makeDrawOffer(myColor);
                                }
                            }
                            // The engine resigns.
                            else if (resignCommandPattern.matcher(input).matches())
                            {
                                gameProxy.communicateResignation(myColor);
                            }
                        }
                    }
               }
               
            }
            catch (IOException exception)
            {
                // IO failures end the thread with an unchecked exception.
                throw new RuntimeException(exception);
            }
        }
        
    }

}
