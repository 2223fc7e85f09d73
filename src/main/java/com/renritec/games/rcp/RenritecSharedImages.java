/*
 * Shared images served by one LocalResourceManager over the display's JFace resource registry.
 * createImage and destroyImage are reference counted through that manager, so every create needs a
 * matching destroy.
 */
package com.renritec.games.rcp;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public enum RenritecSharedImages {
	
	// *** Enums ***************************************************************************************************

	OWL_ENABLED("other/owlEnabled.png"),
	OWL_DISABLED("other/owlDisabled.png");

	// *** Constants ***************************************************************************************************

	private static final String BASE_DIR = "rsc/";

	private static final LocalResourceManager RESOURCE_MANAGER;

	static {
		// Runs once when the enum class initializes and needs the workbench display, so the
		// workbench must already be running.
		Display display = PlatformUI.getWorkbench().getDisplay();
		RESOURCE_MANAGER = new LocalResourceManager(JFaceResources.getResources(display));
	}

	// *** Fields ***************************************************************************************************

	private ImageDescriptor imageDescriptor;

	// *** Initialize ***************************************************************************************************

	private RenritecSharedImages(String location) {
		imageDescriptor = RenritecPlugin.getImageDescriptor(BASE_DIR + location);
	}

	// *** Methods ***************************************************************************************************

	public Image createImage() {
		// Repeated calls for the same descriptor return the same shared Image and raise its
		// reference count.
		return RESOURCE_MANAGER.createImage(imageDescriptor);
	}

	public void destroyImage() {
		// The manager disposes the image once its count falls to zero.
		RESOURCE_MANAGER.destroyImage(imageDescriptor);
	}

}
