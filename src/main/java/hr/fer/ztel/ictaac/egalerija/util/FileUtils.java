package hr.fer.ztel.ictaac.egalerija.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copying files and finding the file behind a Uri.
 */
public class FileUtils {

	/**
	 * Copies the file, replacing the destination if it exists.
	 */
	public static void copy(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * The path of a file: Uri, of a document Uri from the media or external storage documents
	 * provider, or the data column the content resolver gives for the Uri; null when there is none.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String selection = null;
		String[] selectionArgs = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String[] documentId = DocumentsContract.getDocumentId(uri).split(":", 2);
			if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && "primary".equals(documentId[0])) {
				return new File(Environment.getExternalStorageDirectory(), documentId[1]).getPath();
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority()) && "image".equals(documentId[0])) {
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				selection = MediaStore.MediaColumns._ID + "=?";
				selectionArgs = new String[] { documentId[1] };
			}
		}
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
		} finally {
			cursor.close();
		}
	}
}
