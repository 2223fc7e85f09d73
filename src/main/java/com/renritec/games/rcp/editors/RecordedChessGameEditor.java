/*
 * Opens a recorded chess game, either as a new empty game or by importing a PGN file. init accepts
 * only NullEditorInput or FileEditorInput. A missing or unreadable file does not throw: it
 * replaces the input with an InvalidEditorInput that carries a message. Every branch that does not
 * throw leaves the editor not dirty.
 */
package com.renritec.games.rcp.editors;

import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.chess.model.ChessGameResult;
import com.renritec.games.chess.pgn.PgnImporter;
import com.renritec.games.rcp.RenritecLog;
import com.renritec.rcp.FileEditorInput;
import com.renritec.rcp.InvalidEditorInput;
import com.renritec.rcp.NullEditorInput;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class RecordedChessGameEditor extends ChessGameEditor {

	public static final String ID = "com.renritec.games.recordedChessGameEditor";

    /**
     * 1 * 1000 * 1000 is 1,000,000 bytes; only files smaller than this have their content added to
     * the error log.
     */
    private static final long MAX_FILE_SIZE_FOR_LOGGING = 1 * 1000 * 1000; // 1MB

    @Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		boolean validInputType = (input instanceof NullEditorInput) || (input instanceof FileEditorInput);

		if (input == null || !validInputType) {
			throw new PartInitException("Error! Invalid editor input type to RecordedChessGameEditor.");
		}

		setSite(site);

		if (input instanceof NullEditorInput) {
    		setInput(input);

			game = new ChessGame();

			isDirty = false;

		} else { 
			FileEditorInput fileEditorInput = (FileEditorInput) input;
			File file = fileEditorInput.getFile();
			// A file removed from disk still opens the editor, but with an InvalidEditorInput
			// instead of an exception.
			if (!input.exists()) {
				String errorMessage = "Game file has been deleted from disk.";
    			setInput(new InvalidEditorInput(input.getName(), errorMessage));

        		isDirty = false;
	        } else {
	            FileReader reader = null;
				try {
	                reader = new FileReader(file);
	                PgnImporter importer = new PgnImporter(reader);
	                
	                game = importer.importGame();
	    			setInput(input);
	                isDirty = false;
	            } catch (Exception exception) {
	    			String errorMessage = "Error opening PGN file from " + file.getAbsolutePath() + ".\n";
                    if (file.length() < MAX_FILE_SIZE_FOR_LOGGING) {
                        try {
                            // If the content cannot be read, the log still records the path and
                            // the original exception.
                            errorMessage += FileUtils.readFileToString(file);
                        } catch (IOException e) {
                            // Do nothing
                        }
                    }
	    			RenritecLog.logError(errorMessage, exception);
	    			setInput(new InvalidEditorInput(input.getName(), "Invalid PGN file."));

	            	isDirty = false;

	            } finally {
	                // closeQuietly also handles a null reader, which is what remains when the
	                // FileReader constructor threw.
	                IOUtils.closeQuietly(reader);
	            }
	        }
		}
	}

	public void setGameResult(ChessGameResult result) {
		soundController.playGameEndingSound(result);
		game.setResult(result);
	}

    @Override
    protected void onGameSavedToFile(FileEditorInput fileEditorInput) {
        // setInputWithNotify also fires the input property change, so listeners see the newly
        // saved file.
        setInputWithNotify(fileEditorInput);
    }

}
