/*
 * Command handler that copies the active chess game editor's board image to the system clipboard,
 * converting the SWT ImageData to an AWT BufferedImage and wrapping it in an ImageSelection for
 * the AWT Clipboard API.
 */
package com.renritec.games.rcp.editors;

import com.renritec.utils.ImageSelection;
import com.renritec.utils.ImageUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.image.BufferedImage;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.handlers.HandlerUtil;

public class TakeScreenshotHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ChessGameEditor activeEditor = (ChessGameEditor) HandlerUtil.getActiveEditor(event);
		ImageData imageData = activeEditor.getBoardImage();
		BufferedImage bufferedImage = ImageUtils.convertToAwt(imageData);
		Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// With a null owner, no callback is registered for when another program replaces the
		// clipboard contents.
		systemClipboard.setContents(new ImageSelection(bufferedImage), null);
		return null;
	}

}
