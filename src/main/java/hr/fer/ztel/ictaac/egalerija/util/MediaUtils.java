package hr.fer.ztel.ictaac.egalerija.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Media players that free themselves once their sound has played.
 */
public class MediaUtils {

	/**
	 * A prepared player for an asset:/// path or a file path. When the sound ends, the listener
	 * (if any) is called and the player released. Null when the sound can't be opened.
	 */
	public static MediaPlayer createAutoreleaseMediaPlayer(ResourceLoader resourceLoader, String soundPath,
			final MediaPlayer.OnCompletionListener onCompletionListener) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor descriptor = resourceLoader.getSoundDescriptor(soundPath);
			if (descriptor != null) {
				mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
			} else {
				mediaPlayer.setDataSource(soundPath);
			}
			mediaPlayer.prepare();
		} catch (Exception e) {
			// Missing or unreadable sound, or no path at all.
			e.printStackTrace();
			mediaPlayer.release();
			return null;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(mp);
				}
				mp.release();
			}
		});
		return mediaPlayer;
	}
}
