/*
 * Backs a single-page drag-and-drop grid of two rows by three columns for a game where the player
 * picks the odd ones out. The constructor sizes square tiles from the screen height and builds one
 * shuffled page of four correct images and two odd-one images. The grid calls view() for each
 * position, which inflates a tile and attaches a click handler. The handlers share the media
 * player, the index of the last wrong pick and a counter of odd ones found. A wrong pick gets a
 * "wrong" highlight that is cleared on the next pick, while a right pick keeps its highlight.
 * After the second right pick every tile is disabled, and once the success sound ends the hosting
 * activity's congratulations dialog opens.
 */
package hr.fer.ztel.ictaac.egalerija.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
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
import hr.fer.ztel.ictaac.egalerija.activity.RemoveOddOneOutActivity;
import hr.fer.ztel.ictaac.egalerija.components.RoundedImageView;
import hr.fer.ztel.ictaac.egalerija.components.StoryImageView;
import hr.fer.ztel.ictaac.egalerija.components.StoryImageViewPage;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.MediaUtils;
import hr.fer.ztel.ictaac.egalerija.util.ResourceLoader;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemoveOddOneOutAdapter implements PagedDragDropGridAdapter {

    /**
     * Asset URIs passed to MediaUtils for a right pick and a wrong pick.
     */
    private static final String SOUND_CORRECT = "asset:///sound_correct.wav";

    private static final String SOUND_WRONG = "asset:///sound_wrong.wav";

    private static final int COLUMN_COUNT = 3;

    private static final int ROW_COUNT = 2;

    private static final int STORY_IMAGE_MARGIN = 10;

    private Context context;

    private PagedDragDropGrid grid;

    private List<StoryImageViewPage> pages = new ArrayList<StoryImageViewPage>();

    private Application application;

    private ApplicationSettings settings;

    private MediaPlayer mediaPlayer;

    /**
     * Grid index of the tile currently shown as a wrong pick, or -1 when there is none, so at most
     * one wrong highlight is tracked at a time.
     */
    private int lastWrongIndex = -1;

    /**
     * Counts odd-one tiles picked. A tile adds at most once, because tiles already selected return
     * early in the click handler, so a value of 2 means both odd ones were found.
     */
    private int oddOneSelectedCounter = 0;

    /**
     * Every RoundedImageView returned by view() is appended on each call, so disableAllItems()
     * also reaches tiles rendered earlier.
     */
    List<RoundedImageView> imageViews = new ArrayList<RoundedImageView>();

    private int imageHeight;

    private int imageWidth;

    public RemoveOddOneOutAdapter(Context context, PagedDragDropGrid grid, List<StoryImage> correctStoryImages, List<StoryImage> oddOneOutStoryImages) {
        this.context = context;
        this.grid = grid;
        this.application = (Application) context.getApplicationContext();
        this.settings = application.getSettings();

        // Tiles are square: the screen height, minus a scaled 50 and three scaled margins (above,
        // between and below the two rows), is split over the rows. For example, if scale returned
        // its argument and the height were 800, the result is (800 - 50 - 30) / 2 = 360 for both
        // height and width.
        Integer totalVerticalMargins = ScreenUtils.scale(STORY_IMAGE_MARGIN) * (ROW_COUNT + 1);
        Integer addMargin = ScreenUtils.scale(50);
        imageHeight = (application.getScreenHeight() - addMargin - totalVerticalMargins) / ROW_COUNT;
        imageWidth = imageHeight;

        initializeGridView(correctStoryImages, oddOneOutStoryImages);
    }

    /**
     * Needs at least four correct images, of which only the first four are used, and at least one
     * odd image; fewer makes get() throw IndexOutOfBoundsException. When there is exactly one odd
     * image it fills two tiles, otherwise the first two are used, so the page always holds six
     * items that fill the 2 x 3 grid.
     */
    private void initializeGridView(List<StoryImage> correctStoryImages, List<StoryImage> oddOneOutStoryImages) {
        ResourceLoader resourceLoader = application.getResourceLoader();
        // The six items for the single page.
        List<StoryImageView> pageItems = new ArrayList<StoryImageView>(6);

        for (int i = 0; i < 4; i++) {
            pageItems.add(new StoryImageView(context, correctStoryImages.get(i), resourceLoader));
        }

        if (oddOneOutStoryImages.size() == 1) {
            StoryImageView imageView = new StoryImageView(context, oddOneOutStoryImages.get(0), resourceLoader);
            imageView.setOddOne(true);

            StoryImageView secondImageView = new StoryImageView(context, oddOneOutStoryImages.get(0), resourceLoader);
            secondImageView.setOddOne(true);

            pageItems.add(imageView);
            pageItems.add(secondImageView);

        } else {
            StoryImageView imageView = new StoryImageView(context, oddOneOutStoryImages.get(0), resourceLoader);
            imageView.setOddOne(true);

            StoryImageView secondImageView = new StoryImageView(context, oddOneOutStoryImages.get(1), resourceLoader);
            secondImageView.setOddOne(true);

            pageItems.add(imageView);
            pageItems.add(secondImageView);
        }

        // Shuffling places the odd ones at random positions rather than always in the last two
        // cells.
        Collections.shuffle(pageItems);
        // The page is created with index 0 and pageCount() reports one page, so every item lives
        // on page 0.
        StoryImageViewPage page = new StoryImageViewPage(0, grid);
        page.setItems(pageItems);
        pages.add(page);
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
        return 1;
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
        return getPage(page).getItem(index);
    }

    @Override
    public int deleteDropZoneLocation() {
        return 2;
    }

    @Override
    public View view(final int page, int index) {
        // A fresh tile is built on every call, so state that must survive a rebuild, such as being
        // correctly selected, is kept on the StoryImageView item and reapplied further down.
        final StoryImageView item = getItem(page, index);
        final RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.arrange_story_image_view, null);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));

        // Image frame resize
        FrameLayout imageFrameView = (FrameLayout) itemView.findViewById(R.id.image_frame);
        // Leaves a scaled 45 for the label, whose height is set to the same scaled 45 at the end
        // of this method.
        Integer imageFrameHeight = imageHeight - ScreenUtils.scale(45);
        imageFrameView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageFrameHeight));

        final View imageOverlay = itemView.findViewById(R.id.image_overlay);
        final ImageView imageOverlayIcon = (ImageView) itemView.findViewById(R.id.image_overlay_icon);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ScreenUtils.scale(60), ScreenUtils.scale(60));
        iconParams.gravity = Gravity.CENTER;
        imageOverlayIcon.setLayoutParams(iconParams);

        final RoundedImageView imageView = (RoundedImageView) itemView.findViewById(R.id.image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBorderColor(settings.getBorderColor());
        imageView.setCornerRadius(ScreenUtils.scale(10));
        imageView.setBorderWidth(2);
        imageView.setImageBitmap(item.getBitmap());

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops and releases the player only if it is still playing; if that check throws,
                // the reference is dropped.
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                } catch (Exception e) {
                    mediaPlayer = null;
                }

                // Clicking an odd one that was already found only stops the sound, which keeps the
                // counter from counting it twice.
                if (item.isCorrectlySelected()) {
                    // No sound for already selected image
                    return;
                } else {
                    // Any other click first clears the previous wrong highlight. The tile is
                    // looked up on page 0 by its stored index, a null view is skipped, and the
                    // index is reset either way.
                    if (lastWrongIndex != -1) {
                        // Remove border when user selects another picture
                        View lastViewItem = grid.getGrid().getView(0, lastWrongIndex);
                        if (lastViewItem != null) {
                            lastViewItem.setBackgroundResource(0);
                            lastViewItem.findViewById(R.id.image_overlay).setBackgroundResource(0);
                            ((ImageView) lastViewItem.findViewById(R.id.image_overlay_icon)).setImageDrawable(null);
                        }
                        lastWrongIndex = -1;
                    }
                }

                if (item.isOddOne()) {
                    itemView.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(Color.parseColor("#3356AD31"), 1, Color.parseColor("#56AD31"), ScreenUtils.scale(10)));

                    imageOverlay.setBackgroundDrawable(GraphicsUtils.getOverlayDrawable(Color.parseColor("#9956AD31"), ScreenUtils.scale(10)));

                    imageOverlayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_correct));

                    // Marking the item lets view() redraw the highlight if the grid rebuilds this
                    // tile.
                    item.setCorrectlySelected(true);

                    oddOneSelectedCounter++;
                    // With two odd tiles on the page, the second right pick ends the round by
                    // disabling every image view collected so far.
                    if (oddOneSelectedCounter == 2) {
                        disableAllItems();
                    }

                    // Play sound of correctly selected element
                    mediaPlayer = MediaUtils.createAutoreleaseMediaPlayer(application.getResourceLoader(), SOUND_CORRECT,
                            new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // The counter is checked again when the sound ends. Opening
                                    // the dialog requires the context to be a
                                    // RemoveOddOneOutActivity, otherwise the cast throws
                                    // ClassCastException.
                                    if (oddOneSelectedCounter == 2) {
                                        ((RemoveOddOneOutActivity) context).openCongratsDialog();
                                    }
                                }
                            });
                } else {
                    // Play sound for wrong element
                    mediaPlayer = MediaUtils.createAutoreleaseMediaPlayer(application.getResourceLoader(), SOUND_WRONG, null);

                    itemView.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(Color.parseColor("#33ED2910"), 1, Color.parseColor("#ED2910"), ScreenUtils.scale(10)));

                    imageOverlay.setBackgroundDrawable(GraphicsUtils.getOverlayDrawable(Color.parseColor("#99ED2910"), ScreenUtils.scale(10)));

                    imageOverlayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wrong));

                    // Records this tile so that the next click on an unselected tile clears its
                    // highlight.
                    lastWrongIndex = index;
                }

                // Both branches assign a new player, so start() plays whichever sound was just
                // chosen.
                mediaPlayer.start();
            }
        });

        imageViews.add(imageView);

        // Restores the correct highlight from drawable resources when a picked tile is rebuilt;
        // wrong highlights are not restored here.
        if (item.isCorrectlySelected()) {
            itemView.setBackgroundResource(R.drawable.correct_border);
            imageOverlay.setBackgroundResource(R.drawable.correct_background);
            imageOverlayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_correct));
        }

        LinearLayout wrapper = (LinearLayout) itemView.findViewById(R.id.story_image_wrapper);
        RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        wrapperParams.setMargins(0, 0, 0, 0);
        wrapper.setLayoutParams(wrapperParams);
        wrapper.setPadding(ScreenUtils.scale(10), ScreenUtils.scale(10), ScreenUtils.scale(10), ScreenUtils.scale(5));

        TextView label = (TextView) itemView.findViewById(R.id.label);
        label.setSingleLine(true);
        label.setHorizontallyScrolling(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setPadding(0, ScreenUtils.scale(3), 0, 0);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(17));
        // The label keeps its fixed height even when its text is blank, so the image area stays
        // the same size under either setting; toUpperCase uses the default locale.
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

        label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(45)));
        return itemView;
    }

    /**
     * Disables clicks on every image view created so far; views built after this call are not
     * affected.
     */
    private void disableAllItems() {
        for (RoundedImageView imageView : imageViews) {
            imageView.setEnabled(false);
        }
    }

    private StoryImageView getItem(int page, int index) {
        return itemsInPage(page).get(index);
    }

    /**
     * A page out of range yields an empty list instead of throwing, so itemCountInPage() reports 0
     * for it; getPage() has no such guard.
     */
    private List<StoryImageView> itemsInPage(int page) {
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
        // Moves the item only when a previous page exists: it is removed from the old page and
        // appended to the new one.
        int newPage = oldPage - 1;
        if (newPage >= 0) {
            StoryImageViewPage oldStoryImagePage = getPage(oldPage);
            StoryImageView storyImageView = oldStoryImagePage.removeItem(index);
            getPage(newPage).addItem(storyImageView);
        }
    }

    @Override
    public void moveItemToNextPage(int oldPage, int index) {
        int newPage = oldPage + 1;
        // Because pageCount() is fixed at 1, moving from page 0 gives newPage 1, which fails this
        // check, so no move happens.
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
}
