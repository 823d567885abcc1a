/*
 * Backs a paged drag-and-drop grid of two rows by three columns that shows a story's images in
 * order and plays each image's sound when it is tapped. The constructor sizes square tiles from
 * the screen height, then splits the items into pages of six. The grid reads counts and tiles
 * through the adapter methods, and it reorders or removes items through the swap, move and delete
 * callbacks, which edit the page lists. One media player is shared by all tiles, and
 * stopMediaPlayer() lets the caller silence it.
 */
package hr.fer.ztel.ictaac.egalerija.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.components.RoundedImageView;
import hr.fer.ztel.ictaac.egalerija.components.StoryImageView;
import hr.fer.ztel.ictaac.egalerija.components.StoryImageViewPage;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.egalerija.util.MediaUtils;
import hr.fer.ztel.ictaac.egalerija.util.ResourceLoader;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TellAStoryAdapter implements PagedDragDropGridAdapter {

    private static final int COLUMN_COUNT = 3;

    private static final int ROW_COUNT = 2;

    private Context context;

    private PagedDragDropGrid gridView;

    private List<StoryImageViewPage> pages = new ArrayList<StoryImageViewPage>();

    private Application application;

    private ApplicationSettings settings;

    private MediaPlayer mediaPlayer;

    private boolean isDefaultStory;

    private boolean editModeStarted;

    private int imageHeight;

    private int imageWidth;

    public TellAStoryAdapter(Context context, List<StoryImage> items, PagedDragDropGrid gridView) {
        this.context = context;
        this.gridView = gridView;
        this.application = (Application) context.getApplicationContext();
        this.settings = application.getSettings();
        // A story counts as default when the image path of its first item contains "//defaults/".
        // Only then can the voice setting switch tiles to the second sound path, and an empty list
        // is never default.
        this.isDefaultStory = items.size() > 0 && items.get(0).getImagePath().contains("//defaults/");

        // Two scaled 40s are subtracted beyond the margins because each tile is imageHeight plus a
        // scaled 40 for its label, so both labels come out of the shared height. For example, with
        // scale returning its argument and a height of 800, (800 - 50 - 30 - 40 - 40) / 2 = 320,
        // which gives tiles of 320 x 360.
        Integer totalVerticalMargins = ScreenUtils.scale(10) * (ROW_COUNT + 1);
        Integer addMargin = ScreenUtils.scale(50);
        imageHeight = (application.getScreenHeight() - addMargin - totalVerticalMargins - ScreenUtils.scale(40) - ScreenUtils.scale(40)) / ROW_COUNT;
        imageWidth = imageHeight;

        initializeGridView(items);
    }

    public void setEditModeStarted(boolean editModeStarted) {
        this.editModeStarted = editModeStarted;
    }

    /**
     * Starts a new page at every sixth item and stores the previous page, then adds the last
     * partial page after the loop, so 14 items give pages of 6, 6 and 2. Each page is constructed
     * with i, the index of its first item (0, 6 or 12).
     */
    private void initializeGridView(List<StoryImage> items) {
        ResourceLoader resourceLoader = application.getResourceLoader();
        StoryImageViewPage page = null;
        for (int i = 0; i < items.size(); i++) {
            if (i % 6 == 0) {
                if (page != null) {
                    pages.add(page);
                }
                page = new StoryImageViewPage(i, gridView);
            }
            page.addItem(new StoryImageView(context, items.get(i), resourceLoader));
        }

        if (page != null) {
            pages.add(page);
        }

        // An empty story still gets one empty page, so pageCount() never returns zero.
        if (pages.isEmpty()) {
            pages.add(new StoryImageViewPage(0, gridView));
        }
    }

    @Override
    public void printLayout() {

    }

    @Override
    public boolean disableZoomAnimationsOnChangePage() {
        return false;
    }

    @Override
    public int pageCount() {
        return pages.size();
    }

    @Override
    public int rowCount() {
        return ROW_COUNT;
    }

    @Override
    public int columnCount() {
        return COLUMN_COUNT;
    }

    @Override
    public int itemCountInPage(int page) {
        return itemsInPage(page).size();
    }

    @Override
    public int getPageWidth(int page) {
        return 0;
    }

    @Override
    public boolean showRemoveDropZone() {
        return true;
    }

    @Override
    public Object getItemAt(int page, int index) {
        return null;
    }

    @Override
    public int deleteDropZoneLocation() {
        return 2;
    }

    @Override
    public View view(int page, int index) {
        final StoryImageView item = getItem(page, index);
        final RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.story_image_view, null);
        // The tile is imageHeight tall for the image plus a scaled 40, which matches the label
        // height set at the end.
        itemView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight + ScreenUtils.scale(40)));

        final RoundedImageView imageView = (RoundedImageView) itemView.findViewById(R.id.image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(item.getBitmap());
        imageView.setBorderColor(settings.getBorderColor());
        imageView.setCornerRadius(ScreenUtils.scale(10));
        imageView.setBorderWidth(2);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any sound still playing is stopped before the tapped image's sound starts, so
                // only one sound plays at a time.
                stopMediaPlayer();

                String soundPath = item.getSoundPath();
                // For default stories with voice type "M", the second sound path replaces the
                // first; a null path leaves the tap silent.
                if (isDefaultStory && settings.getVoiceType().equals("M")) {
                    soundPath = item.getSoundPath2();
                }

                if (soundPath != null) {
                    mediaPlayer = MediaUtils.createAutoreleaseMediaPlayer(application.getResourceLoader(), soundPath, null);
                    // A null player returned by MediaUtils is skipped rather than started.
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
            }
        });

        LinearLayout wrapper = (LinearLayout) itemView.findViewById(R.id.story_image_wrapper);
        FrameLayout.LayoutParams wrapperParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        wrapperParams.setMargins(0, 0, 0, 0);
        wrapper.setLayoutParams(wrapperParams);
        wrapper.setPadding(0, 0, 0, ScreenUtils.scale(5));

        TextView label = (TextView) itemView.findViewById(R.id.label);
        label.setSingleLine(true);
        label.setHorizontallyScrolling(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setPadding(0, ScreenUtils.scale(3), 0, 0);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(17));
        // Label text appears only when the setting asks for it, uppercased with the default locale
        // if requested. Otherwise the text is blanked, but the label keeps its scaled 40 height so
        // tiles stay the same size.
        if (settings.isTextBelowImage()) {
            if (settings.isTextTypeUpper()) {
                label.setText(item.getLabel().toUpperCase());
            } else {
                label.setText(item.getLabel());
            }
            label.setTextColor(settings.getTextColor());
        } else {
            label.setText("");
        }

        label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(40)));
        return itemView;
    }

    private StoryImageView getItem(int page, int index) {
        return itemsInPage(page).get(index);
    }

    private List<StoryImageView> itemsInPage(int page) {
        // A page out of range yields an empty list instead of throwing, so itemCountInPage()
        // reports 0 for it; getPage() has no such guard.
        if (pages.size() > page) {
            return pages.get(page).getItems();
        } else {
            return Collections.emptyList();
        }
    }

    private StoryImageViewPage getPage(int pageNumber) {
        return pages.get(pageNumber);
    }

    @Override
    public void swapItems(int page, int indexOne, int indexTwo) {
        getPage(page).swapItems(indexOne, indexTwo);
    }

    @Override
    public void moveItemToPreviousPage(int oldPage, int index) {
        int newPage = oldPage - 1;
        // The item is removed from its page and appended to the previous one; a move from the
        // first page is ignored.
        if (newPage >= 0) {
            StoryImageViewPage oldStoryImagePage = getPage(oldPage);
            StoryImageView storyImageView = oldStoryImagePage.removeItem(index);
            getPage(newPage).addItem(storyImageView);
        }
    }

    @Override
    public void moveItemToNextPage(int oldPage, int index) {
        int newPage = oldPage + 1;
        // Moves past the last page are ignored; otherwise the item is appended to the following
        // page.
        if (newPage < pageCount()) {
            StoryImageViewPage oldStoryImagePage = getPage(oldPage);
            StoryImageView storyImageView = oldStoryImagePage.removeItem(index);
            getPage(newPage).addItem(storyImageView);
        }
    }

    @Override
    public void deleteItem(int page, int index) {
        getPage(page).deleteItem(index);
    }

    /**
     * Stops and releases only a player that is still playing; if that throws, the reference is
     * dropped.
     */
    public void stopMediaPlayer() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            mediaPlayer = null;
        }
    }

}
