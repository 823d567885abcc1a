/*
 * Holds one story picture for display: its name, position, two sound paths, image path and decoded
 * bitmap, plus two flags that callers set (correctly selected, odd one out). The main constructor
 * copies these fields from a StoryImage and loads the bitmap either as an asset thumbnail or from
 * internal storage, recoloring images whose path marks them as symbols. A separate constructor
 * builds a placeholder from a drawable name.
 */
package hr.fer.ztel.ictaac.egalerija.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.util.BitmapUtils;
import hr.fer.ztel.ictaac.egalerija.util.ResourceLoader;

import java.io.IOException;

public class StoryImageView {
    public static String NEW_STORY_IMAGE = "NEW_STORY_IMAGE";
    private Context context;
    private String id;
    private Bitmap bitmap;
    /**
     * Set when the image path contains "symbols" anywhere; it selects the recoloring step.
     */
    private boolean isImageFromSymbol;
    private Integer index;
    private StoryImage storyImage;
    private String soundPath;
    private String soundPath2;

    private String imagePath;

    private boolean isCorrectlySelected;

    private boolean isOddOne;

    public StoryImageView(Context context, StoryImage storyImage, ResourceLoader resourceLoader) {
        this(context, storyImage, resourceLoader, true);
    }

    /**
     * When loadThumbnail is false, the image is read from internal storage even if the path is an
     * asset path, and no recoloring is applied.
     */
    public StoryImageView(Context context, StoryImage storyImage, ResourceLoader resourceLoader, boolean loadThumbnail) {
        this.context = context;
        id = storyImage.getName();
        index = storyImage.getCurrentIndex();
        this.storyImage = storyImage;
        soundPath = storyImage.getSoundPath();
        soundPath2 = storyImage.getSoundPath2();
        imagePath = storyImage.getImagePath();
        if (imagePath.contains("symbols")) {
            this.isImageFromSymbol = true;
        }

        if (loadThumbnail) {
            try {
                // Asset paths have ResourceLoader.ASSET_PREFIX stripped before the thumbnail
                // lookup; other paths are read from internal storage. An IOException only prints a
                // trace and leaves bitmap null, and that null still reaches getSymbolBitmap for
                // symbol paths.
                if (imagePath.startsWith(ResourceLoader.ASSET_PREFIX)) {
                    bitmap = BitmapUtils.getThumbnail(imagePath.substring(ResourceLoader.ASSET_PREFIX.length()), context.getAssets());
                } else {
                    bitmap = BitmapUtils.getInternallyStoredBitmap(context, imagePath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (isImageFromSymbol) {
                // Paths containing "sclera" get Color.BLACK and other symbol paths get
                // Color.WHITE; both calls pass 30.
                if(imagePath.contains("sclera")) {
                    bitmap = BitmapUtils.getSymbolBitmap(bitmap, 30, Color.BLACK);
                } else {
                    bitmap = BitmapUtils.getSymbolBitmap(bitmap, 30, Color.WHITE);
                }
            }
        } else {
            try {
                bitmap = BitmapUtils.getInternallyStoredBitmap(context, imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Placeholder built from a drawable name. Context, imagePath, index and sound paths stay null.
     * getIdentifier returns 0 for an unknown name, and decodeResource then yields null.
     */
    public StoryImageView(Context context, String id, String drawableName) {
        this.id = id;
        this.storyImage = new StoryImage("", 0);

        int imageResourceId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        bitmap = BitmapFactory.decodeResource(context.getResources(), imageResourceId);
    }

    public String getLabel() {
        if (storyImage != null) {
            return storyImage.getName();
        }
        return null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * In the main constructor the id equals the StoryImage name, the same value getLabel returns;
     * the placeholder's id is the caller's string.
     */
    public String getId() {
        return id;
    }

    public StoryImage getStoryImage() {
        return storyImage;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public boolean isImageFromSymbolGallery() {
        return isImageFromSymbol;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Integer getIndex() {
        return index;
    }

    /**
     * Both flags start false and change only through their setters.
     */
    public boolean isCorrectlySelected() {
        return isCorrectlySelected;
    }

    public void setCorrectlySelected(boolean isCorrectlySelected) {
        this.isCorrectlySelected = isCorrectlySelected;
    }

    public boolean isOddOne() {
        return isOddOne;
    }

    public void setOddOne(boolean isOddOne) {
        this.isOddOne = isOddOne;
    }

    public String getSoundPath2() {
        return soundPath2;
    }

    /**
     * soundPath2 is the only sound path that can be replaced after construction.
     */
    public void setSoundPath2(String soundPath2) {
        this.soundPath2 = soundPath2;
    }
}
