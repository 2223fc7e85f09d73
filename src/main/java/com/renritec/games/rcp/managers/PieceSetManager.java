package com.renritec.games.rcp.managers;

import com.renritec.games.chess.view.ChessPieceType;
import com.renritec.games.rcp.RenritecLog;
import com.renritec.games.view.IPieceImageDescriptor;
import com.renritec.games.view.UrlPieceImageDescriptor;
import com.renritec.rcp.InvalidPluginConfigurationException;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

/**
 * Loads piece set categories and piece sets from one extension point. A piece set is kept only if
 * all twelve piece images exist in its contributing bundle.
 */
public class PieceSetManager extends AbstractManager {
	
	/** Extension point containing piece set extensions */
	private static final String PIECE_SETS_EXTENSION_POINT = "com.renritec.games.pieceSets";

	/** Maps ChessPieceType to piece image file names */
	private static final Map<ChessPieceType, String> PIECE_FILE_NAMES;
	static {
		// Exactly one file name for each piece type. loadPieceImages requires every one of them to
		// be present.
		PIECE_FILE_NAMES = new HashMap<ChessPieceType, String>();
		PIECE_FILE_NAMES.put(ChessPieceType.BLACK_ROOK, "blackRook.png");
		PIECE_FILE_NAMES.put(ChessPieceType.BLACK_KNIGHT, "blackKnight.png");
		PIECE_FILE_NAMES.put(ChessPieceType.BLACK_BISHOP, "blackBishop.png");
		PIECE_FILE_NAMES.put(ChessPieceType.BLACK_QUEEN, "blackQueen.png");
		PIECE_FILE_NAMES.put(ChessPieceType.BLACK_KING, "blackKing.png");
		PIECE_FILE_NAMES.put(ChessPieceType.BLACK_PAWN, "blackPawn.png");
		PIECE_FILE_NAMES.put(ChessPieceType.WHITE_ROOK, "whiteRook.png");
		PIECE_FILE_NAMES.put(ChessPieceType.WHITE_KNIGHT, "whiteKnight.png");
		PIECE_FILE_NAMES.put(ChessPieceType.WHITE_BISHOP, "whiteBishop.png");
		PIECE_FILE_NAMES.put(ChessPieceType.WHITE_QUEEN, "whiteQueen.png");
		PIECE_FILE_NAMES.put(ChessPieceType.WHITE_KING, "whiteKing.png");
		PIECE_FILE_NAMES.put(ChessPieceType.WHITE_PAWN, "whitePawn.png");
	}
	
	/** Singleton instance */
	private static PieceSetManager instance;
	
	/** Maps piece set id to piece set */
	private Map<String, PluginPieceSet> pieceSets = new HashMap<String, PluginPieceSet>();
	
	/** Maps piece set category id to piece set category */
	private Map<String, PieceSetCategory> categories = new HashMap<String, PieceSetCategory>();
	
	/**
	 * Categories must load first, because loadCategory looks piece set categories up in the
	 * categories map. Reversing these calls would leave every piece set with a null category and a
	 * warning.
	 */
	private PieceSetManager() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// get the extension point
		IExtensionPoint pieceSetsExtensionPoint = registry.getExtensionPoint(PIECE_SETS_EXTENSION_POINT);
		// Load categories
		createCategories(pieceSetsExtensionPoint);
		// Load piece sets and use the previously loaded categories, if applicable
		createPieceSets(pieceSetsExtensionPoint);
	}
	
	/**
	 * Returns the singleton instance of the PieceSetManager.
	 * 
	 * @return					The singleton piece set manager.
	 */
	public static PieceSetManager getInstance() {
		// The first call scans the extension point. Building piece sets also calls
		// ColorSchemeManager.getInstance and HighlightSchemeManager.getInstance.
		if (instance == null) {
			instance = new PieceSetManager();
		}
		
		return instance;
	}
	
	/**
	 * Retrieves all the available piece set categories.
	 * 
	 * @return					All the available piece set categories.
	 */
	public PieceSetCategory[] getAvailableCategories() {
		return categories.values().toArray(new PieceSetCategory[0]);
	}
	
	/**
	 * Retrieves all the available piece sets.
	 * 
	 * @return					All the available piece sets.
	 */
	public PluginPieceSet[] getAvailablePieceSets() {
		return pieceSets.values().toArray(new PluginPieceSet[0]);
	}
	
	/**
	 * Retrieves all the available piece sets for the specified category.
	 * 
	 * @param category			The category for which the piece sets will be returned.
	 * @return					All the available piece sets for the specified category.
	 */
	public PluginPieceSet[] getAvailablePieceSets(PieceSetCategory category) {
		// Only category objects held by this manager are accepted. A null or foreign category is
		// logged and gives an empty array, not an exception.
		if ((category == null) || (!categories.containsValue(category))) {
			// Invalid category specified. Log it and return an empty array instead.
			String errorMessage = "Error! Invalid piece set category.";
			errorMessage += "\nReturning empty array instead.";
			RenritecLog.logError(errorMessage, new IllegalArgumentException(errorMessage));
			return new PluginPieceSet[0];
		}

		// Ok to filter piece sets based on specified category
		List<PluginPieceSet> selectedPieceSets = new ArrayList<PluginPieceSet>();
		for (PluginPieceSet pieceSet : pieceSets.values()) {
			// Identity comparison works because each piece set holds the same instance that is
			// stored in the categories map.
			if (pieceSet.getCategory() == category) {
				selectedPieceSets.add(pieceSet);
			}
		}
		
		return selectedPieceSets.toArray(new PluginPieceSet[0]);
	}
	
	/**
	 * Retrieves the piece set with the specified id.
	 * 
	 * @param pieceSetId		The id of the piece set to return.
	 * @return					Piece set with the specified id, or null if such piece set isn't found.
	 */
	public PluginPieceSet getPieceSet(String pieceSetId) {
		return pieceSets.get(pieceSetId);
	}
	
	private void createCategories(IExtensionPoint pieceSetsExtensionPoint) {
		// Iterate through available piece set extensions
		for (IExtension extension : pieceSetsExtensionPoint.getExtensions()) {
			String pluginName = extension.getContributor().getName();
			for (IConfigurationElement config : extension.getConfigurationElements()) {
				// One extension may mix category and pieceSet elements. Each pass picks out its
				// own element name.
				if (!config.getName().equals("category")) {
					continue;	// Not a category definition
				}
				
				// Load current category definition
				String id = config.getAttribute("id");
				if ((id == null) || id.trim().equals("")) {
					// Invalid config. Id is required. Log it and continue.
					String errorMessage = "Error loading piece set category from " + pluginName + "plugin: category id can't be empty." ;
					RenritecLog.logError(errorMessage);
					continue;	// Continue loading other categories
				}
				// else id is ok
				try {
					// Ensure there are no duplicate ids
					if (categories.containsKey(id)) {
						// The first category registered under an id wins. Later duplicates are
						// logged and dropped.
						throw new Exception("Duplicate piece set category id.");
					}
					
					// name
					String name = config.getAttribute("name");
					checkNonEmpty(name, "Piece set category name can't be empty.");
					
					// All category attributes loaded successfully. Create category object.
					PieceSetCategory category = new PieceSetCategory(name);
					categories.put(id, category);
				} catch (Exception e) {
					// Error loading the category at hand. Log it and continue loading other categories.
					String errorMessage = "Error loading piece set category " + id + " contributed by " + pluginName + " plugin.";
					RenritecLog.logError(errorMessage, e);
				}
			}
		}
	}
	
	private void createPieceSets(IExtensionPoint pieceSetsExtensionPoint) {
		// Iterate through available piece set extensions
		for (IExtension extension : pieceSetsExtensionPoint.getExtensions()) {
			String pluginName = extension.getContributor().getName();
			Bundle bundle = Platform.getBundle(pluginName);
			for (IConfigurationElement config : extension.getConfigurationElements()) {
				if (!config.getName().equals("pieceSet")) {
					continue;	// Not a piece set definition
				}
				
				// Piece set found. Create PluginPieceSet object;
				String id = config.getAttribute("id");
				if ((id == null) || id.trim().equals("")) {
					// Invalid config. Id is required. Log it and continue.
					String errorMessage = "Error loading piece set from " + pluginName + " plugin: piece set id can't be empty.";
					RenritecLog.logError(errorMessage);
					continue;	// Continue loading other piece sets
				}
				// else id is ok
				try {
					// Ensure there are no duplicate ids
					if (pieceSets.containsKey(id)) {
						throw new Exception("Duplicate piece set id.");	// Caught in the following catch block.
					}
					
					// name
					String name = config.getAttribute("name");
					checkNonEmpty(name, "Piece set name can't be empty.");
					
					// category
					String categoryId = config.getAttribute("category");
					// An unknown category id yields null with a warning. The piece set itself is
					// still loaded.
					PieceSetCategory category = loadCategory(pluginName, id, categoryId);
					
					// prefColorSchemeId
					String prefColorSchemeIdString = config.getAttribute("preferredColorScheme");
					// Validating against ColorSchemeManager may build that manager here if it
					// hasn't been built yet.
					String prefColorSchemeId = loadPrefColorSchemeId(pluginName, id, prefColorSchemeIdString);
					
					// prefHighlightSchemeId
					String prefHighlightSchemeIdString = config.getAttribute("preferredHighlightScheme");
					String prefHighlightSchemeId = loadPrefHighlightSchemeId(pluginName, id, prefHighlightSchemeIdString);
					
					// Mascot images
					ImageDescriptor enabledMascotImage = null;
					ImageDescriptor disabledMascotImage = null;
					
					// enabledMascotImage
					String enabledMascotImagePath = config.getAttribute("mascotImageEnabled");
					// The disabled image is read only when an enabled image is given, and it falls
					// back to the enabled image. With no enabled image, both stay null.
					if ((enabledMascotImagePath != null) && !enabledMascotImagePath.trim().equals("")) {
						// Ok to load image
						enabledMascotImage = AbstractUIPlugin.imageDescriptorFromPlugin(pluginName, enabledMascotImagePath);
						
						// disabledMascotImage
						String disabledMascotImagePath = config.getAttribute("mascotImageDisabled");
						if ((disabledMascotImagePath != null) && !disabledMascotImagePath.trim().equals("")) {
							// Ok to load image
							disabledMascotImage = AbstractUIPlugin.imageDescriptorFromPlugin(pluginName, disabledMascotImagePath);
						} else {
							// Disabled image not specified. Set to enabled image
							disabledMascotImage = enabledMascotImage;
						}
					}
					
					// imageDir
					String imageDir = config.getAttribute("imageDir");
					// imageDir is joined to the file names with no separator, so it must end in
					// "/". For example, "pieces/classic/" gives "pieces/classic/whiteKing.png",
					// but "pieces/classic" gives "pieces/classicwhiteKing.png".
					checkNonEmpty(imageDir, "Image directory can't be empty.");
					
					// Load the piece images
					Map<ChessPieceType, IPieceImageDescriptor> pieceImageDescriptors = loadPieceImages(bundle, imageDir);

					// All piece set fields loaded successfully. Create piece set object.
					PluginPieceSet pieceSet = new PluginPieceSet(id, name, category, pieceImageDescriptors, prefColorSchemeId, prefHighlightSchemeId, enabledMascotImage, disabledMascotImage);
					pieceSets.put(id, pieceSet);
				} catch (Exception e) {
					// Error loading the current piece set, continue loading other piece sets
					String errorMessage = "Error loading piece set " + id + " contributed by " + pluginName + " plugin.";
					RenritecLog.logError(errorMessage, e);
				}
			}
		}
	}

	private PieceSetCategory loadCategory(String pluginName, String pieceSetId, String categoryId) {
		PieceSetCategory category = null;
		// A null or blank category id means no category and logs no warning.
		if ((categoryId != null) && !categoryId.trim().equals("")) {
			category = categories.get(categoryId);
			// Check if category id valid, and log warning if necessary
			if (category == null) {
				String warningMessage = "Warning: invalid piece set category " + categoryId;
				warningMessage += " when loading piece set " + pieceSetId;
				warningMessage += " from " + pluginName + " plugin." ;
				warningMessage += "\nSetting category to null instead.";
				RenritecLog.logWarning(warningMessage);
			}
		}
		
		return category;
	}

	private String loadPrefColorSchemeId(String pluginName, String pieceSetId, String prefColorSchemeIdString) {
		String prefColorSchemeId = null;
		// Unlike the category check, there is no trim here. An id of only spaces goes to the
		// lookup, fails, and logs a warning.
		if (prefColorSchemeIdString == null || prefColorSchemeIdString.equals("")) {
			// Nothing specified for preferred color scheme
		} else if (ColorSchemeManager.getInstance().getColorScheme(prefColorSchemeIdString) != null) {
			// Ok to set preferred color scheme id
			prefColorSchemeId = prefColorSchemeIdString;
		} else {
			// Logic should only get here if color scheme id string not empty, but not a valid
			// color scheme id. Log warning and set preferred color scheme id to null;
			String warningMessage = "Warning: invalid preferred color scheme id " + prefColorSchemeIdString;
			warningMessage += " when loading piece set " + pieceSetId;
			warningMessage += " from " + pluginName + " plugin." ;
			warningMessage += "\nSetting preferred color scheme id to null instead.";
			RenritecLog.logWarning(warningMessage);
		}
		
		return prefColorSchemeId;
	}
	
	private String loadPrefHighlightSchemeId(String pluginName, String pieceSetId, String prefHighlightSchemeIdString) {
		String prefHighlightSchemeId = null;
		// There is no trim here either. An id of only spaces ends with a warning and a null id.
		if (prefHighlightSchemeIdString == null || prefHighlightSchemeIdString.equals("")) {
			// Nothing specified for preferred highlight scheme
		} else if (HighlightSchemeManager.getInstance().getHighlightScheme(prefHighlightSchemeIdString) != null) {
			// Ok to set preferred highlight scheme id
			prefHighlightSchemeId = prefHighlightSchemeIdString;
		} else {
			// Logic should only get here if highlight scheme id string not empty, but not a valid
			// highlight scheme id. Log warning and set preferred highlight scheme id to null;
			String warningMessage = "Warning: invalid preferred highlight scheme id " + prefHighlightSchemeIdString;
			warningMessage += " when loading piece set " + pieceSetId;
			warningMessage += " from " + pluginName + " plugin." ;
			warningMessage += "\nSetting preferred highlight scheme id to null instead.";
			RenritecLog.logWarning(warningMessage);
		}
		
		return prefHighlightSchemeId;
	}

	/**
	 * One missing image throws and drops the whole piece set. There is no partial set.
	 */
	private Map<ChessPieceType, IPieceImageDescriptor> loadPieceImages(Bundle bundle, String imageDir) {
		Map<ChessPieceType, IPieceImageDescriptor> pieceImageDescriptors = new HashMap<ChessPieceType, IPieceImageDescriptor>();
		
		// Iterate piece file names and initialize system image descriptors.
		for (ChessPieceType piece : PIECE_FILE_NAMES.keySet()) {
			String imageFile = imageDir + PIECE_FILE_NAMES.get(piece);
            // The path is resolved against the contributing bundle's root. getEntry returns null
            // when there is no such entry.
            URL imageUrl = bundle.getEntry(imageFile);
            if (imageUrl == null) {
            	throw new InvalidPluginConfigurationException(
            	"Could not find file " + 
            	imageFile + 
            	" .");
            }
            
            IPieceImageDescriptor pieceImageDescriptor = new UrlPieceImageDescriptor(imageUrl);
            pieceImageDescriptors.put(piece, pieceImageDescriptor);
		}
		
		return pieceImageDescriptors;
	}

}
