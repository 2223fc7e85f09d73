/*
 * Shows, in a read-only monospaced text widget, the log of the computer player for one color in
 * the active local chess game editor. An ActiveEditorListener reports editor changes through
 * setActiveEditor, which picks the engine color, notifies the color control and calls
 * updateEngineLog; setEngineColor also calls it when the color changes. updateEngineLog detaches
 * the old InternalLogListener, clears the text, and attaches a new listener after replaying the
 * existing messages. New messages arrive on other threads, are batched by the listener's
 * scheduler, and are then appended on the UI thread.
 */
package com.renritec.games.rcp.views;

import com.renritec.games.chess.model.playing.ComputerPlayer;
import com.renritec.games.model.Piece;
import com.renritec.games.model.playing.EngineLog;
import com.renritec.games.model.playing.IPlayer;
import com.renritec.games.rcp.editors.LocalChessGameEditor;
import com.renritec.games.rcp.managers.FontManager;
import com.renritec.games.view.Font;
import com.renritec.rcp.ActiveEditorListener;
import com.renritec.rcp.IEditorAware;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

public class EngineView extends ViewPart implements IEditorAware<LocalChessGameEditor>
{
	public static final String ID = "com.renritec.games.engineView";
	public static final String FONT_ID = "com.renritec.games.fonts.dejaVuSansMono";

	/**
	 * Point size combined with the font name from FontManager to build the SWT font.
	 */
	private static final int FONT_SIZE = 9;

	private Text text;
	private Piece.PieceColor engineColor;
	private EngineLog engineLog;
	private InternalLogListener logListener;
	private LocalChessGameEditor localGameEditor;

	private IPartListener partListener = new ActiveEditorListener<LocalChessGameEditor>(this);
	private SelectEngineColorControl engineColorControl;

	public Piece.PieceColor getEngineColor(){
		return engineColor;
	}

	public void setEngineColor(Piece.PieceColor engineColor){
		// Reloads the log only on an actual change, so re-selecting the current color keeps the
		// text as it is.
		if (engineColor != this.engineColor){
			this.engineColor = engineColor;
			updateEngineLog();
		}
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent){
		parent.setLayout(new FillLayout());
		text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);

		Font font = FontManager.getInstance().getFont(FONT_ID);
		// This view creates and owns the SWT font, so the dispose listener frees it together with
		// the text widget.
		final org.eclipse.swt.graphics.Font swtFont = new org.eclipse.swt.graphics.Font(parent.getDisplay(), font.getFontName(), FONT_SIZE, SWT.NORMAL);
		text.setFont(swtFont);
		text.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e){
				swtFont.dispose();
			}
		});

		IWorkbenchPage page = getViewSite().getPage();
		page.addPartListener(partListener);
		IEditorPart activeEditor = page.getActiveEditor();

		// Default color when the active editor is not a LocalChessGameEditor; setActiveEditor may
		// override it.
		engineColor = Piece.PieceColor.WHITE;
		if (activeEditor instanceof LocalChessGameEditor){
			setActiveEditor((LocalChessGameEditor)activeEditor);
		}
	}

	public void setFocus(){
		// Nothing to do.
	}

	@Override
	public void dispose(){
		// updateEngineLog sets and clears engineLog and logListener together, so a non-null log
		// means there is a listener to remove.
		if (engineLog != null){
			engineLog.removeListener(logListener);
			logListener.dispose();
		}
		getViewSite().getPage().removePartListener(partListener);
		super.dispose();
	}

	@Override
	public Class<LocalChessGameEditor> getEditorClass(){
		return LocalChessGameEditor.class;
	}

	@Override
	public LocalChessGameEditor getActiveEditor(){
		return localGameEditor;
	}

	@Override
	public void setActiveEditor(LocalChessGameEditor localGameEditor){
		this.localGameEditor = localGameEditor;
		// The engine color is white when there is no editor or no computer player, and also when
		// white is a ComputerPlayer even if black is too. It is black only when black alone is a
		// ComputerPlayer.
		if (this.localGameEditor == null){
			engineColor = Piece.PieceColor.WHITE;
		}else if (this.localGameEditor.getWhitePlayer() instanceof ComputerPlayer){
			engineColor = Piece.PieceColor.WHITE;
		}else if (this.localGameEditor.getBlackPlayer() instanceof ComputerPlayer){
			engineColor = Piece.PieceColor.BLACK;
		}else{
			engineColor = Piece.PieceColor.WHITE;
		}
		if (engineColorControl != null){
			engineColorControl.updateEngineColor();
		}
		updateEngineLog();
	}

	/*package*/ void setEngineColorControl(SelectEngineColorControl engineColorControl){
		this.engineColorControl = engineColorControl;
	}

	private void updateEngineLog(){
		if (engineLog != null){
			engineLog.removeListener(logListener);
			logListener.dispose();
			logListener = null;
		}

		engineLog = null;
		text.setText("");

		if (localGameEditor != null){
			// When the chosen color's player is not a ComputerPlayer, the text stays empty and no
			// listener is attached.
			IPlayer player = engineColor == Piece.PieceColor.WHITE ? localGameEditor.getWhitePlayer() : localGameEditor.getBlackPlayer();
			if (player instanceof ComputerPlayer){
				engineLog = ((ComputerPlayer)player).getLog();
				logListener = new InternalLogListener();
				text.setRedraw(false);
				// Registration and the snapshot of past messages come from one call, so messages
				// logged after it reach the listener.
				for (String message: engineLog.addListenerAndGetMessages(logListener)){
					text.append(message + text.getLineDelimiter());
				}
				text.setRedraw(true);
			}
		}
	}

	private class InternalLogListener implements EngineLog.ILogListener
	{
		/**
		 * Milliseconds between the first pending message and the flush; messages logged within
		 * that window are appended in one redraw.
		 */
		private static final long UPDATE_MESSAGES_DELAY = 250L;
		private final Display display;
		private final ScheduledExecutorService scheduler;
		/**
		 * Guarded by the listener's monitor, because logging threads add to it while the UI-thread
		 * flush reads and clears it.
		 */
		private List<String> pendingMessages;

		private volatile ScheduledFuture<?> updatePendingMessagesFuture;

		private InternalLogListener(){
			display = getViewSite().getShell().getDisplay();
			scheduler = Executors.newSingleThreadScheduledExecutor();
			pendingMessages = new ArrayList<String>();
			updatePendingMessagesFuture = null;
		}

		@Override
		public synchronized void messageLogged(final String message){
			// After dispose, no more messages are queued or scheduled.
			if (!scheduler.isShutdown()){
				pendingMessages.add(message);
				// A flush is scheduled only when none is pending; updatePendingMessages clears the
				// future so that the next message starts a new batch.
				if (updatePendingMessagesFuture == null){
					updatePendingMessagesFuture = scheduler.schedule(new Runnable(){
						@Override
						public void run(){
							display.asyncExec(new Runnable(){
								@Override
								public void run(){
									updatePendingMessages();
								}
							});
						}
					}, UPDATE_MESSAGES_DELAY, TimeUnit.MILLISECONDS);
				}
			}
		}

		public synchronized void dispose(){
			// shutdownNow drops a scheduled flush that has not started. A flush already posted to
			// the display is stopped from touching the text by the isShutdown check in
			// updatePendingMessages.
			scheduler.shutdownNow();
		}

		private synchronized void updatePendingMessages(){
			if (!scheduler.isShutdown()){
				text.setRedraw(false);
				for (String message: pendingMessages){
					String lineDelimiter = text.getLineDelimiter();
					// Once 600 lines are reached, drop the oldest 300
					if (text.getLineCount() >= 2 * EngineLog.MAX_SIZE){
						String currentText = text.getText();
						// ordinalIndexOf finds the EngineLog.MAX_SIZE-th delimiter, and the
						// substring after it keeps only the lines that follow it.
						int index = StringUtils.ordinalIndexOf(currentText, lineDelimiter, EngineLog.MAX_SIZE);
						String newText = currentText.substring(index + lineDelimiter.length(), currentText.length());
						text.setText(newText);
					}
					text.append(message + lineDelimiter);
				}
				pendingMessages.clear();
				text.setRedraw(true);
			}
			// Cleared even after shutdown, so a null future means no flush is pending.
			updatePendingMessagesFuture = null;
		}
	}
}
