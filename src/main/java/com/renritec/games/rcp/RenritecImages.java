/*
 * Image descriptors for icons and branding, each resolved once under rsc/ in this plugin when the
 * enum class initializes. createImage builds a new SWT Image on the workbench display on every
 * call. The caller owns that image and must dispose it.
 */
package com.renritec.games.rcp;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public enum RenritecImages {

	// *** Enums ***************************************************************************************************

	GO_TO_BEGIN("other/goToBegin.png"),
	GO_TO_LONG_PREVIOUS("other/goToLongPrevious.png"),
	GO_TO_PREVIOUS("other/goToPrevious.png"),
	GO_TO_NEXT("other/goToNext.png"),
	GO_TO_LONG_NEXT("other/goToLongNext.png"),
	GO_TO_END("other/goToEnd.png"),
	HUMAN("other/human.png"),
	COMPUTER("other/computer.png"),
	ABOUT_IMAGE("branding/aboutImage.png");

	// *** Constants ***************************************************************************************************

	private static final String BASE_DIR = "rsc/";

	// *** Fields ***************************************************************************************************

	private ImageDescriptor imageDescriptor;

	// *** Initialize ***************************************************************************************************

	private RenritecImages(String location) {
		// The full path is BASE_DIR plus the location, so HUMAN resolves to rsc/other/human.png.
		imageDescriptor = RenritecPlugin.getImageDescriptor(BASE_DIR + location);
	}

	// *** Methods ***************************************************************************************************

	public Image createImage() {
		// PlatformUI.getWorkbench throws IllegalStateException if the workbench is not running, so
		// images can be created only while it is up.
		Display display = PlatformUI.getWorkbench().getDisplay();
		return imageDescriptor.createImage(display);
	}

}
