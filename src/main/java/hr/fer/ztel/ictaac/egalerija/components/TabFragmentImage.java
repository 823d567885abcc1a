/*
 * Lets the user choose a story image in one of three ways: taking a photo with the camera, picking
 * an image through the system picker, or choosing a symbol from the symbol picker activity. Each
 * way starts an activity for result, and onActivityResult sends the result by request code to a
 * process method. That method clears the thumbnail and stored file of the other two ways, records
 * lastSelectedOption, builds a bitmap and shows it on its own button. Photos and picked images are
 * written as JPEGs both to the external image directory and to app-private storage under
 * timestamped names, while symbols keep their asset path. onImageCreateSuccess then writes the
 * path and bitmap into the shared TabData, toggles the sound and label tabs through the host
 * activity and enables Next.
 */
package hr.fer.ztel.ictaac.egalerija.components;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.dao.model.Symbol;
import hr.fer.ztel.ictaac.egalerija.dialog.StoryImageDialogActivity;
import hr.fer.ztel.ictaac.egalerija.dialog.SymbolPickerDialogActivity;
import hr.fer.ztel.ictaac.egalerija.util.BitmapUtils;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.FileUtils;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.ResourceLoader;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TabFragmentImage extends Fragment implements TabFragment {

    /**
     * Request codes given to startActivityForResult and switched on in onActivityResult. Codes 2
     * and 4 reach the same handler, which uses the code to decide whether to take a persistable
     * URI permission.
     */
    private static final int CAMERA_CAPTURE_PHOTO_REQUEST = 1;
    private static final int SELECT_IMAGE_FROM_GALLERY_REQUEST = 2;
    private static final int SELECT_SYMBOL_REQUEST = 3;
    private static final int SELECT_IMAGE_FROM_KITKAT_GALLERY_REQUEST = 4;

    /**
     * Values stored in lastSelectedOption. getImagePath and resetThumbnailImageButton switch on
     * them, and the initial -1 matches none of them, so getImagePath returns null until a choice
     * succeeds.
     */
    private static final int ACTION_CAPTURE_PHOTO = 0;
    private static final int ACTION_IMAGE_FROM_GALLERY = 1;
    private static final int ACTION_SELECT_SYMBOL= 2;

    /**
     * Key under which processSelectedSymbol reads the chosen Symbol from the picker's result
     * intent.
     */
    public static final String SELECTED_SYMBOL_INTENT_EXTRA = "SELECTED_SYMBOL_INTENT_EXTRA";

    /**
     * The prefixes also encode the source of a saved image. onCreateView checks a restored path
     * for the camera prefix, then the gallery prefix, and treats any other path as a symbol. A
     * capture at millisecond t is named egalerija_photo_t.jpg.
     */
    private static final String FROM_CAMERA = "egalerija_photo";
    private static final String FROM_CAMERA_FILE_NAME = FROM_CAMERA + "_%s.jpg";

    private static final String FROM_GALLERY = "egalerija_image";
    private static final String FROM_GALLERY_FILE_NAME = FROM_GALLERY + "_%s.jpg";

    private static final int BITMAP_QUALITY = 85;
    /**
     * Equals 31,457,280 bytes. Both save methods compare a bitmap's in-memory size (row bytes ×
     * height) to this limit. For example, a 4000×3000 ARGB_8888 bitmap has 16,000 × 3,000 =
     * 48,000,000 bytes, so it is saved at JPEG quality 80. A smaller bitmap is saved at quality
     * 100.
     */
    private static final int CACHE_SIZE_LIMIT = 30 * 1024 * 1024;

    /**
     * Records which of the three buttons produced the current image. It decides which path
     * getImagePath returns and which tabs onImageCreateSuccess enables.
     */
    private int lastSelectedOption = -1;

    /**
     * URI of the file the camera writes the captured photo to.
     */
    private Uri tempPhotoFileUri;

    /**
     * Captured photo image path
     */
    private String capturedPhotoPath;
    /**
     * Bitmap of the latest successful choice. It feeds the save methods and is handed to tabData
     * in onImageCreateSuccess.
     */
    private Bitmap lastSelectedBitmap;

    /**
     * First holds the path resolved from the picked URI, then the private file name of the saved
     * copy. The reset and process methods delete whatever file it names at that moment.
     */
    private String selectedImagePath;
    /**
     * Asset-relative path of the chosen symbol with the asset prefix removed. The reset code never
     * deletes it, because it names an asset rather than a written file.
     */
    private String selectedSymbolPath;
    private Symbol selectedSymbol;

    /**
     * Shared with the host through changeTabData. onCreateView reads it to restore an edited
     * image, and onImageCreateSuccess writes into it, so it must be set before either runs.
     */
    private TabData tabData;

    private Application application;
    private ContentResolver contentResolver;

    private Button nextButton;
    private ImageButton capturePhotoImageButton;
    private ImageButton selectFromGalleryImageButton;
    private ImageButton selectSymbolImageButton;

    private ProgressDialog imageLoadingDialog;

    private OnTabStatusChangeListener onTabStatusChangeListener;
    private OnTabDataChangeListener onTabDataChangeListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TabFragmentImage.class.toString(), "onCreate()");

        super.onCreate(savedInstanceState);
        // The camera may still be writing to this file while the activity is recreated.
        if (savedInstanceState != null) {
            // Only this URI is saved and restored. processCapturedPhoto can then still read the
            // photo if the fragment was recreated while the camera app was in front. The other
            // paths are not kept across recreation.
            tempPhotoFileUri = savedInstanceState.getParcelable("tempPhotoFileUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TabFragmentImage.class.toString(), "onSaveInstanceState()");

        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putParcelable("tempPhotoFileUri", tempPhotoFileUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_image_content, container, false);

        // Setup TextView with title
        TextView textView = (TextView) view.findViewById(R.id.tab_image_title);
        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Sizes pass through ScreenUtils.scale. Text sizes use COMPLEX_UNIT_PX, so the scaled
        // number is taken as raw pixels, not sp.
        textViewLayoutParams.topMargin = ScreenUtils.scale(12);
        textView.setLayoutParams(textViewLayoutParams);
        textView.setTypeface(Application.FONT_SEMI_BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(25));

        // Setup TabContent
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.tab_image_container);
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 40 top margin leaves room for the title. The 60 bottom margin matches the Next
        // button height set below.
        containerLayoutParams.topMargin = ScreenUtils.scale(40);
        containerLayoutParams.bottomMargin = ScreenUtils.scale(60);

        relativeLayout.setLayoutParams(containerLayoutParams);

        application = (Application) getActivity().getApplication();
        contentResolver = getActivity().getContentResolver();

        // Both casts require the host activity to be a StoryImageDialogActivity; any other host
        // throws ClassCastException here.
        onTabStatusChangeListener = (StoryImageDialogActivity) getActivity();
        onTabDataChangeListener = (StoryImageDialogActivity) getActivity();

        capturePhotoImageButton = (ImageButton)  view.findViewById(R.id.btn_capture_photo);
        // One 152×152 LayoutParams instance is shared by all three image buttons, and one text
        // params instance by all three labels. Changing either object later changes every view
        // that uses it.
        LinearLayout.LayoutParams captureButtonLayoutParams = new LinearLayout.LayoutParams(
                ScreenUtils.scale(152),
                ScreenUtils.scale(152)
        );
        capturePhotoImageButton.setLayoutParams(captureButtonLayoutParams);
        capturePhotoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openIntentToCapturePhoto();
            }
        });

        TextView textViewTakePhoto = (TextView) view.findViewById(R.id.btn_capture_photo_text);
        LinearLayout.LayoutParams captureTextViewLayoutParams = new LinearLayout.LayoutParams(
                ScreenUtils.scale(152),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        captureTextViewLayoutParams.topMargin = ScreenUtils.scale(10);
        textViewTakePhoto.setLayoutParams(captureTextViewLayoutParams);
        textViewTakePhoto.setTypeface(Application.FONT_REGULAR);
        textViewTakePhoto.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(16));

        selectFromGalleryImageButton = (ImageButton) view.findViewById(R.id.btn_from_gallery);
        selectFromGalleryImageButton.setLayoutParams(captureButtonLayoutParams);
        selectFromGalleryImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openIntentToSelectImageFromGallery();
            }
        });

        TextView textViewFromGallery = (TextView) view.findViewById(R.id.btn_from_gallery_text);
        textViewFromGallery.setLayoutParams(captureTextViewLayoutParams);
        textViewFromGallery.setTypeface(Application.FONT_REGULAR);
        textViewFromGallery.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(16));

        selectSymbolImageButton = (ImageButton) view.findViewById(R.id.btn_from_symbols);
        selectSymbolImageButton.setLayoutParams(captureButtonLayoutParams);
        selectSymbolImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogToSelectSymbol();
            }
        });

        TextView textViewFromSymbols = (TextView) view.findViewById(R.id.btn_from_symbols_text);
        textViewFromSymbols.setLayoutParams(captureTextViewLayoutParams);
        textViewFromSymbols.setTypeface(Application.FONT_REGULAR);
        textViewFromSymbols.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(16));

        // Setup Next button
        nextButton = (Button) view.findViewById(R.id.btn_next_label);

        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.scale(60));
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        nextButton.setLayoutParams(buttonLayoutParams);
        nextButton.setBackgroundDrawable(GraphicsUtils.createDialogGreenButton(getActivity()));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the label tab. This fragment enables the button only after restoring an
                // edited image or creating a new one.
                onTabStatusChangeListener.selectNextTab(Constants.LABEL_TAB_TAG);
            }
        });
        nextButton.setTypeface(Application.FONT_REGULAR);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));

        // Restore components when we are editing old story
        if (tabData != null && tabData.isEditing()) {
            String imagePath = tabData.getImagePath();

            // The route is inferred from the file-name prefix, so tabData.getImagePath must be
            // non-null here or contains throws. Restoring sets the matching path field and
            // lastSelectedOption, so getImagePath and the reset methods act on the restored image
            // as if it had just been chosen.
            if (imagePath.contains(FROM_CAMERA)) {
                lastSelectedOption = ACTION_CAPTURE_PHOTO;
                capturedPhotoPath = tabData.getImagePath();
                showThumbnailOfCapturedPhoto(tabData.getBitmap());
            } else if (imagePath.contains(FROM_GALLERY)) {
                lastSelectedOption = ACTION_IMAGE_FROM_GALLERY;
                selectedImagePath = tabData.getImagePath();
                showThumbnailOfSelectedImage(tabData.getBitmap());
            } else {
                showThumbnailOfSelectedSymbol(tabData.getBitmap());
                selectedSymbolPath = tabData.getImagePath();
                lastSelectedOption = ACTION_SELECT_SYMBOL;
            }

            nextButton.setEnabled(true);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results fall through untouched, leaving the previous choice and its
        // files in place.
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_CAPTURE_PHOTO_REQUEST:
                    processCapturedPhoto(data);
                    break;
                case SELECT_IMAGE_FROM_GALLERY_REQUEST:
                case SELECT_IMAGE_FROM_KITKAT_GALLERY_REQUEST:
                    processImageFromGallery(data, requestCode);
                    break;
                case SELECT_SYMBOL_REQUEST:
                    processSelectedSymbol(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs only if some app handles ACTION_IMAGE_CAPTURE. It reserves a target path in the
     * external image directory and shares it through FileProvider with the authority
     * "<package>.fileprovider" and read/write grants. If getPhotoOutputFile throws, photoFile
     * stays null and the camera is not started. tempPhotoFileUri is set before launch, which is
     * why onSaveInstanceState keeps it.
     */
    private void openIntentToCapturePhoto() {
        Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (photoCaptureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;

            try {
                photoFile = getPhotoOutputFile(ACTION_CAPTURE_PHOTO);

                tempPhotoFileUri = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                        getActivity().getApplicationContext().getPackageName() + ".fileprovider", photoFile);
            } catch (IOException ex) {
                // Error occurred while creating the file
            }

            if (photoFile != null) {
                photoCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoFileUri);
                startActivityForResult(photoCaptureIntent, CAMERA_CAPTURE_PHOTO_REQUEST);
            }
        }
    }

    private void processCapturedPhoto(Intent data) {
        // Removes the file named by the previous capture before a new name replaces the path.
        if (capturedPhotoPath != null) {
            File file = new File(capturedPhotoPath);
            file.delete();
        }

        try {
            resetImageFromGalleryImageButton();
            resetSelectedSymbolImageButton();

            lastSelectedOption = ACTION_CAPTURE_PHOTO;

            // If the camera app returns a URI in the result, it replaces the FileProvider URI.
            // Otherwise the photo is read from the file the camera was told to write.
            if (data != null && data.getData() != null) {
                tempPhotoFileUri = data.getData();
            }

            lastSelectedBitmap = BitmapUtils.getThumbnail(tempPhotoFileUri, contentResolver);

            Log.d(Constants.TAG, "TEMP = " + tempPhotoFileUri);

            // The photo is stored twice. capturedPhotoPath gets a fresh private file name, and
            // getPhotoOutputFile generates its own external name. Only the external copy is passed
            // to the media scanner.
            capturedPhotoPath = generateImageFileName(ACTION_CAPTURE_PHOTO);
            File externalPhotoFile = getPhotoOutputFile(ACTION_CAPTURE_PHOTO);
            saveImageToExternalStorage(lastSelectedBitmap, externalPhotoFile.getAbsolutePath());
            saveImageToInternalStorage(lastSelectedBitmap, capturedPhotoPath);

            Log.d(Constants.TAG, "CAPTURED = " + capturedPhotoPath);
            showThumbnailOfCapturedPhoto(lastSelectedBitmap);
            addPhotoToGallery(externalPhotoFile);
            onImageCreateSuccess();
        } catch (IOException e) {
            // On failure the user is told and capturedPhotoPath is cleared, so getImagePath
            // returns null for this route. The other two routes were already reset above.
            Toast.makeText(getActivity(), "Došlo je do neočekivane greške kod spremanja fotografije. Molimo pokušajte ponovno.", Toast.LENGTH_LONG).show();
            capturedPhotoPath = null;
            e.printStackTrace();
        }
    }

    private void showThumbnailOfCapturedPhoto(Bitmap bitmap) {
        showThumbnail(bitmap, capturePhotoImageButton);
    }

    /**
     * Acts only when a capture exists. It deletes that file if present and restores the camera
     * button's default look.
     */
    private void resetCapturePhotoImageButton() {
        if (capturedPhotoPath != null) {
            File file = new File(capturedPhotoPath);

            if (file.exists()) {
                file.delete();
            }

            resetThumbnailImageButton(capturePhotoImageButton, ACTION_CAPTURE_PHOTO);
        }
    }

    /**
     * Joins the ResourceLoader's external image directory with a newly generated name. The file is
     * not created here: the camera or saveImageToExternalStorage creates it.
     */
    private File getPhotoOutputFile(int action) throws IOException {
        String newImageFileName = generateImageFileName(action);
        File externalImageDirectory = application.getResourceLoader().getExternalImageDirectory();

        Log.d(Constants.TAG, "GENERATED = " + new File(externalImageDirectory, newImageFileName).getAbsoluteFile());

        return new File(externalImageDirectory, newImageFileName);
    }

    /**
     * Names differ only in prefix and use the current time in milliseconds. ACTION_CAPTURE_PHOTO
     * at time 1234 gives egalerija_photo_1234.jpg, and any other action gives
     * egalerija_image_1234.jpg. Two calls in the same millisecond return the same name.
     */
    private String generateImageFileName(int action) {
        return (action == ACTION_CAPTURE_PHOTO)
                ? String.format(FROM_CAMERA_FILE_NAME, System.currentTimeMillis())
                : String.format(FROM_GALLERY_FILE_NAME, System.currentTimeMillis());
    }

    /**
     * Asks the media scanner to index the photo saved to external storage.
     */
    private void addPhotoToGallery(File photoFile) {
        // The scanner receives a plain file URI of the external copy.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(photoFile));

        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * Below KitKat, ACTION_GET_CONTENT is shown in a chooser. From KitKat on, ACTION_OPEN_DOCUMENT
     * with CATEGORY_OPENABLE is used with its own request code, so the handler knows to take a
     * persistable permission.
     */
    private void openIntentToSelectImageFromGallery() {
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Odaberite sliku"), SELECT_IMAGE_FROM_GALLERY_REQUEST);
        } else {
            // Kitkat change in action and category for gallery intent
            Intent photoPickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, SELECT_IMAGE_FROM_KITKAT_GALLERY_REQUEST);
        }
    }

    private void processImageFromGallery(Intent data, int requestCode) {
        try {
            // Removes the file of the previous selection before resetting the other two routes.
            if (selectedImagePath != null) {
                File file = new File(selectedImagePath);
                file.delete();
            }

            resetCapturePhotoImageButton();
            resetSelectedSymbolImageButton();

            lastSelectedOption = ACTION_IMAGE_FROM_GALLERY;

            Uri selectedImageUri = null;
            if (requestCode == SELECT_IMAGE_FROM_GALLERY_REQUEST) {
                selectedImageUri = data.getData();
            } else if (requestCode == SELECT_IMAGE_FROM_KITKAT_GALLERY_REQUEST) {
                selectedImageUri = data.getData();
                // Only the read/write grant bits are kept from the result flags before taking the
                // persistable permission, so the document stays readable later.
                final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().getContentResolver().takePersistableUriPermission(selectedImageUri, takeFlags);
            }

            if (selectedImageUri != null) {
                if (TextUtils.isEmpty(selectedImagePath)) {
                    selectedImagePath = selectedImageUri.getPath();
                }

                // FileUtils.getPath turns the URI into a file path or a web address. When it
                // returns null, no bitmap is made and onImageCreateSuccess is not called, although
                // the other routes have already been cleared.
                selectedImagePath = FileUtils.getPath(getActivity(), selectedImageUri);

                if (selectedImagePath != null) {
                    // Paths starting with "http" are fetched asynchronously by the application's
                    // image loader with a 256×256 target size. This method returns before the
                    // image arrives.
                    ImageSize targetSize = new ImageSize(256, 256);

                    if (selectedImagePath.startsWith("http")) {
                        application.getImageLoader().loadImage(selectedImagePath, targetSize, new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // The progress dialog is created when loading starts and dismissed
                                // in every completion, failure and cancel callback.
                                imageLoadingDialog = new ProgressDialog(getActivity());
                                imageLoadingDialog.setMessage("Dohvaćam sliku ...");
                                imageLoadingDialog.show();
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Runs after processImageFromGallery has returned, so saving and
                                // tab updates happen inside this callback.
                                lastSelectedBitmap = loadedImage;

                                saveSelectedImageAndDisplayIt();

                                imageLoadingDialog.dismiss();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                imageLoadingDialog.dismiss();
                                Toast.makeText(getActivity(), "Slika ne postoji ili se dogodila greška na mreži.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                imageLoadingDialog.dismiss();
                                Toast.makeText(getActivity(), "Slika ne postoji ili se dogodila greška na mreži.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // These URIs are decoded from the content resolver stream rather than a
                        // file path. A stream that cannot be opened drops the selected path, so the
                        // picked file is not taken for a copy of this app's and deleted later.
                        if (selectedImageUri.toString().contains("docs.file")) {
                            try {
                                InputStream imageStream = getActivity().getContentResolver().openInputStream(selectedImageUri);
                                // The whole stream is decoded at full size, unlike the
                                // BitmapUtils.getThumbnail path used for plain files.
                                lastSelectedBitmap = BitmapFactory.decodeStream(imageStream);
                                imageStream.close();
                                saveSelectedImageAndDisplayIt();
                            } catch (FileNotFoundException e) {
                                onImageLoadError();
                                e.printStackTrace();
                            }
                        } else {
                            // Local files are read through BitmapUtils.getThumbnail, which takes
                            // the File and the content resolver.
                            lastSelectedBitmap = BitmapUtils.getThumbnail(new File(selectedImagePath), getActivity().getContentResolver());
                            saveSelectedImageAndDisplayIt();
                        }
                    }
                }
            }
        } catch (IOException e) {
            onImageLoadError();
            e.printStackTrace();
        }
    }

    /**
     * Clearing selectedImagePath stops the reset code from deleting the user's picked file, and
     * makes getImagePath return null for this route.
     */
    private void onImageLoadError() {
        Toast.makeText(getActivity(), "Došlo je do neočekivane greške kod čitanja slike iz galerije. Molimo pokušajte ponovno.", Toast.LENGTH_LONG).show();
        selectedImagePath = null;
    }

    /**
     * Replaces selectedImagePath with a new private file name and writes the bitmap to that name
     * and to a separately named external file. It then shows the thumbnail and reports success.
     * Any IOException is routed to onImageLoadError.
     */
    private void saveSelectedImageAndDisplayIt() {
        try {
            selectedImagePath = generateImageFileName(ACTION_IMAGE_FROM_GALLERY);
            saveImageToExternalStorage(lastSelectedBitmap, getPhotoOutputFile(ACTION_IMAGE_FROM_GALLERY).getAbsolutePath());
            saveImageToInternalStorage(lastSelectedBitmap, selectedImagePath);

            Log.d(Constants.TAG, "SELECTED = " + selectedImagePath);

            showThumbnailOfSelectedImage(lastSelectedBitmap);
            onImageCreateSuccess();
        } catch (IOException e) {
            onImageLoadError();
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private String getSelectedImagePath(Uri imageUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(imageUri, projection, null, null, null);

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }

        return imageUri.getPath();
    }

    private void showThumbnailOfSelectedImage(Bitmap bitmap) {
        showThumbnail(bitmap, selectFromGalleryImageButton);
    }

    /**
     * Acts only when a selection path exists. It deletes that file if present and restores the
     * gallery button's default look.
     */
    private void resetImageFromGalleryImageButton() {
        if (selectedImagePath != null) {
            File file = new File(selectedImagePath);

            if (file.exists()) {
                file.delete();
            }

            resetThumbnailImageButton(selectFromGalleryImageButton, ACTION_IMAGE_FROM_GALLERY);
        }
    }

    private void openDialogToSelectSymbol() {
        startActivityForResult(new Intent(getActivity(), SymbolPickerDialogActivity.class), SELECT_SYMBOL_REQUEST);
    }

    private void processSelectedSymbol(Intent intent) {
        try {
            resetCapturePhotoImageButton();
            resetImageFromGalleryImageButton();

            lastSelectedOption = ACTION_SELECT_SYMBOL;

            // Expects the picker's result to carry a Symbol under SELECTED_SYMBOL_INTENT_EXTRA.
            // selectedSymbol is kept for onImageCreateSuccess, which copies its data into tabData.
            selectedSymbol = (Symbol) intent.getExtras().get(SELECTED_SYMBOL_INTENT_EXTRA);
            // Drops as many leading characters as ResourceLoader.ASSET_PREFIX has, whatever those
            // characters are. The remainder is opened from the app's assets on the next line.
            selectedSymbolPath = selectedSymbol.getImagePath().substring(ResourceLoader.ASSET_PREFIX.length());

            lastSelectedBitmap = BitmapUtils.getThumbnail(Uri.parse(selectedSymbolPath), getActivity().getAssets());

            showThumbnailOfSelectedSymbol(lastSelectedBitmap);
            onImageCreateSuccess();
        } catch (IOException e) {
            // On failure the symbol path is cleared, so getImagePath returns null for this route.
            Toast.makeText(getActivity(), "Došlo je do neočekivane pogreške. Molimo pokušajte ponovno.", Toast.LENGTH_LONG).show();
            selectedSymbolPath = null;
            e.printStackTrace();
        }
    }

    private void showThumbnailOfSelectedSymbol(Bitmap bitmap) {
        showThumbnail(bitmap, selectSymbolImageButton);
    }

    /**
     * Symbols are assets, so resetting only restores the button; no file is deleted.
     */
    private void resetSelectedSymbolImageButton() {
        if (selectedSymbolPath != null) {
            resetThumbnailImageButton(selectSymbolImageButton, ACTION_SELECT_SYMBOL);
        }
    }

    /**
     * Stretches the bitmap over the button with FIT_XY and uses 5px padding so the frame
     * background shows around it. Any bitmap the button displayed before is recycled. A bitmap
     * passed here must therefore not be used elsewhere once the button shows another one.
     */
    private void showThumbnail(Bitmap bitmap, ImageButton imageButton) {
        imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        imageButton.setPadding(5, 5, 5, 5);
        imageButton.setBackgroundResource(R.drawable.empty_frame);
        Drawable drawable = imageButton.getDrawable();
        if(drawable != null && drawable instanceof BitmapDrawable){
            Bitmap imageBitmap = ((BitmapDrawable) drawable).getBitmap();
            if(imageBitmap != null) {
                imageBitmap.recycle();
            }
        }

        imageButton.setImageBitmap(bitmap);
    }

    /**
     * Reverses showThumbnail: it removes the padding, recycles and clears the shown bitmap, and
     * restores the route's default background. Any action other than capture or gallery gets the
     * symbol background.
     */
    private void resetThumbnailImageButton(ImageButton imageButton, int action) {
        imageButton.setPadding(0, 0, 0, 0);
        Drawable drawable = imageButton.getDrawable();
        if(drawable != null && drawable instanceof BitmapDrawable){
            Bitmap imageBitmap = ((BitmapDrawable) drawable).getBitmap();
            if(imageBitmap != null) {
                imageBitmap.recycle();
            }
        }
        imageButton.setImageBitmap(null);
        if (action == ACTION_CAPTURE_PHOTO) {
            imageButton.setBackgroundResource(R.drawable.btn_new_photo);
        } else if (ACTION_IMAGE_FROM_GALLERY == action){
            imageButton.setBackgroundResource(R.drawable.btn_from_gallery);
        } else {
            imageButton.setBackgroundResource(R.drawable.btn_from_symbols);
        }
    }

    private boolean hasDeviceCamera() {
        return application.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Publishes the current choice: it writes the path and bitmap into tabData, which must already
     * be set. For a new item it clears the sound path. A symbol enables the sound tab and copies
     * the symbol's data. A photo or picked image disables the sound tab unless an item is being
     * edited. It then notifies the host, enables Next and opens the label tab.
     */
    private void onImageCreateSuccess() {
        tabData.setImagePath(getImagePath());
        tabData.setBitmap(lastSelectedBitmap);

        // If we're editing we don't want to reset sound path
        if (!tabData.isEditing()) {
            tabData.setSoundPath(null);
        }

        if (lastSelectedOption == ACTION_SELECT_SYMBOL) {
            onTabStatusChangeListener.enableTab(Constants.SOUND_TAB_TAG);
            tabData.setDataFromSymbol(selectedSymbol);
        } else if (!tabData.isEditing()) {
            onTabStatusChangeListener.disableTab(Constants.SOUND_TAB_TAG);
        }

        onTabDataChangeListener.onTabDataChange(tabData);
        nextButton.setEnabled(true);
        onTabStatusChangeListener.enableTab(Constants.LABEL_TAB_TAG);
    }

    /**
     * Returns the path belonging to lastSelectedOption, or null while it is still -1. Photo and
     * gallery values are bare private file names; a symbol value is an asset-relative path.
     */
    public String getImagePath() {
        switch (lastSelectedOption) {
            case ACTION_CAPTURE_PHOTO:
                return capturedPhotoPath;
            case ACTION_IMAGE_FROM_GALLERY:
                return selectedImagePath;
            case ACTION_SELECT_SYMBOL:
                return selectedSymbolPath;
        }

        return null;
    }

    @Override
    public void changeTabData(TabData tabData) {
        // Must be called before onCreateView when editing, and before any result arrives, because
        // both read tabData.
        this.tabData = tabData;
    }

    /**
     * Creates the file if it is absent and writes a JPEG at the quality chosen from
     * CACHE_SIZE_LIMIT. Exceptions inside are printed and not rethrown, so callers go on to the
     * private copy whether or not this write succeeded.
     */
    private void saveImageToExternalStorage(Bitmap finalBitmap, String filePath) throws IOException {
        Log.d(Constants.TAG, "SAVE EXTERNAL: " + filePath);
        int sizeOfBitmap = finalBitmap.getRowBytes() * finalBitmap.getHeight();

        try {
            File file = new File(filePath);
            file.createNewFile();
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
            try {
                int quality = sizeOfBitmap > CACHE_SIZE_LIMIT ? 80 : 100;
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * filePath is passed to openFileOutput, so it must be a bare name without directory
     * separators. The file is private to the app, and write errors reach the caller, which
     * reports them.
     */
    private void saveImageToInternalStorage(Bitmap finalBitmap, String filePath) throws IOException {
        Log.d(Constants.TAG, "SAVE INTERNAL: " + filePath);

        int sizeOfBitmap = finalBitmap.getRowBytes() * finalBitmap.getHeight();

        // openFileOutput in MODE_PRIVATE replaces any existing private file with the same name.
        BufferedOutputStream outputStream = new BufferedOutputStream(getActivity().openFileOutput(filePath, Context.MODE_PRIVATE));
        try {
            int quality = sizeOfBitmap > CACHE_SIZE_LIMIT ? 80 : 100;
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

}
