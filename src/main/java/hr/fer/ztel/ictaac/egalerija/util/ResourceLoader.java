/*
 * Resolves where gallery symbols, their sounds and user images live, reading bundled content from
 * the APK assets and user content from the app's private or external storage. Stored paths are
 * strings: those starting with the asset prefix point into the assets and lose the prefix before
 * AssetManager opens them, while any other path is opened as a file name in private storage. The
 * listing methods walk the symbols/<gallery>/<category>/<image> tree in the assets. The sound
 * listing is read once and cached for later lookups. The storage helpers choose a location by
 * platform version, and most of them create the directory if it is missing.
 */
package hr.fer.ztel.ictaac.egalerija.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import hr.fer.ztel.ictaac.egalerija.dao.model.Symbol;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResourceLoader {
	
	public static final String SOUND_SUBDIR = "sounds";
	
	public static final String ALBUM_NAME = "e-Galerija";
	
	public static final String SOUND_EXT = ".mp3";
	
	public static final String MALE_SOUNDS = "muski";
	public static final String FEMALE_SOUNDS = "zenski";
	
	public static final String ASSET_PROTOCOL = "file:///android_asset";
	public static final String ASSET_PREFIX = "asset:///";
	
	public static final String SYMBOLS_DIR = "symbols";
	public static final String SOUNDS_DIR = "sounds";
	public static final String DEFAULTS_DIR = "defaults";
	public static final String IMAGE_SUBDIR = "images";
	
	public static final String SDDATA_SUBDIR = "/Android/data/%s/";
	
	private AssetManager assetManager;
	
	private Context context;
	
	/**
	 * Names of the files in the sounds asset directory, filled on the first getSoundAssetPath call
	 * and reused afterwards.
	 */
	private Set<String> soundSet = null;
	
	public ResourceLoader(Context context, AssetManager assetManager) {
		super();
		this.context = context;
		this.assetManager = assetManager;
	}
	
	public String[] getGalleries() {
		try {
			return assetManager.list(SYMBOLS_DIR);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Merges categories across galleries in first-seen order and drops duplicates, so a,b from one
	 * gallery and b,c from another give a,b,c. Any listing failure returns null rather than a
	 * partial list.
	 */
	public String[] getCategories(String... galleries) {
		try {
			List<String> categories = new ArrayList<String>();
			for (String gallery : galleries) {
				for (String category : assetManager.list(SYMBOLS_DIR + File.separator + gallery)) {
					if (!categories.contains(category)) categories.add(category);
				}
			}
			return categories.toArray(new String[0]);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String[] getImages(String gallery, String category) {
		try {
			String path = SYMBOLS_DIR + File.separator + gallery + File.separator + category;
			return assetManager.list(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public InputStream getImageStream(String gallery, String category, String image) {
		String path = SYMBOLS_DIR + File.separator + gallery + File.separator + category + File.separator + image;
		try {
			return assetManager.open(path);
		} catch (IOException e) {
			e.printStackTrace();
			// Unlike the listing methods, a failure here is thrown as an unchecked exception
			// instead of returning null.
			throw new RuntimeException(e.getMessage());
		}
	}
	
	// Paths with the asset prefix are read from the APK assets, others from the app's private files.
	public InputStream getImageAsInputStream(String path) {
		Log.d(getClass().getCanonicalName(), "READ = " +path);
		if (path.startsWith(ASSET_PREFIX)) {
			try {
				return assetManager.open(path.substring(ASSET_PREFIX.length()));
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException();
			}
		} else {
			try {
				Log.d(getClass().getCanonicalName(), "READ REAL = " + context.getFilesDir() + "/"+ path);
				// openFileInput takes a name inside the private files directory, so non-asset
				// paths must be names relative to it.
				return new BufferedInputStream(context.openFileInput(path));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Reached only when the private file cannot be found.
		return null;
	}

	public InputStream getImageStream(Symbol symbol) {
		return getImageAsInputStream(symbol.getImagePath());
	}

	public AssetFileDescriptor getSoundDescriptor(Symbol symbol) throws IOException, FileNotFoundException {
		return getSoundDescriptor(symbol.getSoundPath());
	}

	public AssetFileDescriptor getSoundDescriptor(String soundPath) throws IOException, FileNotFoundException {
		// Only asset sounds can be opened as descriptors, so any other path returns null here.
		if (!soundPath.startsWith(ASSET_PREFIX))
			return null;

		String assetPath = soundPath.substring(ASSET_PREFIX.length());
		return assetManager.openFd(assetPath);
	}

	public String getSoundPath(Symbol symbol) {
		return getSoundPath(symbol.getSoundPath());
	}

	public String getSoundPath(String soundPath) {
		if (soundPath.startsWith(ASSET_PREFIX)) {

			String assetPath = soundPath.substring(ASSET_PREFIX.length());
			 return  ASSET_PROTOCOL + File.separator + assetPath;
		}
		return soundPath;
	}

	public InputStream getSoundStream(Symbol symbol) {
		// Sound paths follow the same prefix rule as image paths, so the image reader serves both.
		return getImageAsInputStream(symbol.getSoundPath());
	}

	public String getImageAssetPath(String gallery, String category, String image) {		
		String localPath = SYMBOLS_DIR + File.separator + gallery + File.separator + category + File.separator + image;
		// Produces the prefixed form that getImageAsInputStream recognises as an asset.
		return ASSET_PREFIX + localPath;		
	}
	
	public String getSoundAssetPath(String sound) {
		if (soundSet == null) {
			try {
				// If listing fails, soundSet stays null, so the next call tries again.
				soundSet = new HashSet<String>(Arrays.asList(assetManager.list(SOUNDS_DIR)));
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		sound += SOUND_EXT;

		if (soundSet.contains(sound)) {
			String persistentPath = SOUNDS_DIR + File.separator + sound;
			return ASSET_PREFIX + persistentPath;
		}
		return null;
	}
	
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	public File getExternalImageDirectory() {
		File file;
		// Below API 8 the public Pictures directory call is unavailable, so the album sits at the
		// external storage root.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			file = new File(Environment.getExternalStorageDirectory(), ALBUM_NAME +"/");
		} else {
			file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_NAME);
		}
		file.mkdirs();
		return file;
	}

	public File getLocalImageStore() {
		File file = new File(context.getFilesDir(), IMAGE_SUBDIR);
		file.mkdirs();
		return file;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public File getExternalDataDirectory() {		
		// Below API 8 it builds the same /Android/data/<package>/ path by hand and does not create
		// it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return context.getExternalFilesDir(null);
		} else {
			File file = Environment.getExternalStorageDirectory();
			String subdir = String.format(SDDATA_SUBDIR, context.getPackageName());
			String fullPath = file.getAbsolutePath() + subdir;
			return new File(fullPath);
		}
	}

	public File getInternalSoundStorage() {
		File file = new File(context.getFilesDir(), SOUND_SUBDIR);
		file.mkdirs();
		return file;
	}

	/**
	 * Same directory as getLocalImageStore.
	 */
	public File getInternalImageStorage() {
		File file = new File(context.getFilesDir(), IMAGE_SUBDIR);
		file.mkdirs();
		return file;
	}


	public File getAppCacheDir() {
		// Up to API 7 it uses a hand-built external path, on API 8 the external files directory,
		// and on later versions the external cache directory.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
			String packageName = context.getPackageName();
			String path = String.format("%s/Android/data/%s",
					Environment.getExternalStorageDirectory().getAbsolutePath(),
					packageName);
			return new File(path);
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
			return context.getExternalFilesDir(null);
		} else {
			return context.getExternalCacheDir();
		}
	}


	public String getImagePath(String filename) {
		// getDir gives a separate private directory, not the images folder under getFilesDir that
		// the store methods return.
		File dir = context.getDir(IMAGE_SUBDIR, Context.MODE_PRIVATE);
		return new File(dir, "/" + filename).toString();
	}

}
