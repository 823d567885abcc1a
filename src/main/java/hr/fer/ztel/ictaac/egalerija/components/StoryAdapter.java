/*
 * Binds StoryView items into a DynamicGridView of book-like tiles and turns taps on them into
 * actions. The constructor computes one tile size from the screen width. Each inflated view gets a
 * StoryViewHolder that sizes its frame once, then on every getView rebinds layout params, texts,
 * overlay and edit controls. A shared touch listener animates a press and, on release, asks the
 * host activity either for the new-story dialog or to open the selected story; in edit mode it
 * steps aside so the grid can drag. The delete button opens a confirmation dialog that removes the
 * story from both the adapter and the repository.
 */
package hr.fer.ztel.ictaac.egalerija.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.activity.IStoryGalleryActivity;
import hr.fer.ztel.ictaac.egalerija.activity.StoryGallery1Activity;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

public class StoryAdapter extends BaseDynamicGridAdapter {

    /**
     * Tile margin in scaled pixels; it is static, so each constructor call recomputes it for every
     * instance.
     */
    private static int STORY_MARGIN;
    Application application;
    Context context;

    /**
     * Read only when a view is bound, so tiles already on screen change mode only after they are
     * bound again.
     */
    boolean editModeStarted;

    int imageWidth;
    int imageHeight;

    public StoryAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
        this.application = (Application) context.getApplicationContext();
        this.context = context;
        STORY_MARGIN = ScreenUtils.scale(30);
        // Three columns with four margins across the screen: if scale(30) gives 30 on a 1200-pixel
        // screen, the width is (1200 - 120) / 3 = 360 and the height 360 * 1.1 = 396. Integer
        // division drops any remainder.
        imageWidth = ((application.getScreenWidth() - STORY_MARGIN*4) / 3);
        imageHeight = ((int) (imageWidth * 1.1));
    }

    public void setEditModeStarted(boolean editModeStarted) {
        this.editModeStarted = editModeStarted;
    }

    /**
     * View recycling: a new view is inflated, its holder is stored as the tag and the shared touch
     * listener is attached once; a recycled view reuses its holder. Either way the holder is
     * rebound to the item at position with the current edit flag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        StoryViewHolder storyViewHolder;
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so the root's XML layout attributes are not applied; the
            // holder sets explicit params on the children instead.
            view = layoutInflater.inflate(R.layout.story_view, null);
            storyViewHolder = new StoryViewHolder(view);
            view.setTag(storyViewHolder);
            view.setOnTouchListener(storyOnTouchListener);
        } else {
            storyViewHolder = (StoryViewHolder) view.getTag();
        }

        storyViewHolder.build(position, editModeStarted);
        return view;
    }

    /**
     * One listener is shared by all tiles; it finds the tile's holder and overlay through the
     * touched view itself.
     */
    private View.OnTouchListener storyOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false in edit mode lets the DynamicGridView take the touch for dragging.
            // The parent must be that grid, or the cast fails.
            if(((DynamicGridView) view.getParent()).isEditMode()) {
                return false;
            }

            final StoryViewHolder storyViewHolder = (StoryViewHolder) view.getTag();
            final ImageView gradientOverlay = (ImageView) view.findViewById(R.id.gradient_overlay);

            // Only down, up and cancel are handled; other actions such as move fall through and
            // are still consumed by the final return true.
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // The add tile's flat overlay is hidden at rest, so a press shows it. A story
                    // tile instead lowers its gradient alpha from the resting 0.7 to 0.5.
                    if (storyViewHolder.isAddNewStory()) {
                        gradientOverlay.setVisibility(View.VISIBLE);
                    } else {
                        gradientOverlay.setAlpha(0.5f); // when pressed
                    }
                    // Shifts the tile 5 pixels down over 100 ms and keeps it there (fill after)
                    // until up or cancel runs a zero translation.
                    TranslateAnimation anim = new TranslateAnimation(0,0,0,5); // when pressed
                    anim.setDuration(100);
                    anim.setFillAfter(true);
                    view.startAnimation(anim);
                } break;
                case MotionEvent.ACTION_UP: {
                    // Release acts as the click. The add tile opens the new-story dialog, which
                    // requires the context to be a StoryGallery1Activity; any other tile is passed
                    // to the IStoryGalleryActivity host.
                    if (storyViewHolder.isAddNewStory()) {
                        gradientOverlay.setVisibility(View.INVISIBLE);
                        ((StoryGallery1Activity) getContext()).showNewStoryDialog();
                    } else {
                        gradientOverlay.setAlpha(0.7f);
                        ((IStoryGalleryActivity) getContext()).onStorySelect(storyViewHolder.story);
                    }
                    TranslateAnimation anim = new TranslateAnimation(0,0,0,0); // not pressed
                    anim.setDuration(100);
                    anim.setFillAfter(false);
                    view.startAnimation(anim);
                } break;
                // Cancel restores the resting look without triggering any action.
                case MotionEvent.ACTION_CANCEL: {
                    TranslateAnimation anim = new TranslateAnimation(0,0,0,0); // not pressed
                    anim.setDuration(100);
                    anim.setFillAfter(false);
                    view.startAnimation(anim);
                    if (storyViewHolder.isAddNewStory()) {
                        gradientOverlay.setVisibility(View.INVISIBLE);
                    } else {
                        gradientOverlay.setAlpha(0.7f);
                    }
                } break;
            }

            // Consuming the down event is what makes the later up and cancel events reach this
            // listener.
            return true;
        }
    };

    /**
     * Caches the child views of one tile and rebinds them to whichever item the view currently
     * shows.
     */
    private class StoryViewHolder {

        /**
         * Item from the last build; the touch listener reads it on release.
         */
        private Story story;
        private StoryView storyView;

        private ImageView emptyBook;
        private ImageView storyImage;
        private ImageView gradientOverlay;
        private ImageView bookSpine;
        private RelativeLayout titleWrapper;
        private TextView storyTitle;
        private TextView storyTitleCopy;

        private FrameLayout editOverlay;
        private ImageView editDragButton;
        private Button editDeleteButton;

        private StoryViewHolder(View view) {
            emptyBook = (ImageView) view.findViewById(R.id.empty_book);
            storyImage = (ImageView) view.findViewById(R.id.story_image_wrapper);
            gradientOverlay = (ImageView) view.findViewById(R.id.gradient_overlay);
            bookSpine = (ImageView) view.findViewById(R.id.book_spine);
            titleWrapper = (RelativeLayout) view.findViewById(R.id.title_wrapper);
            storyTitle = (TextView) view.findViewById(R.id.header_title);
            storyTitleCopy = (TextView) view.findViewById(R.id.story_title_copy);

            editOverlay = (FrameLayout) view.findViewById(R.id.edit_overlay);
            editDragButton = (ImageView) view.findViewById(R.id.edit_drag_button);
            editDeleteButton = (Button) view.findViewById(R.id.edit_delete_button);

            FrameLayout storyFrame = (FrameLayout) view.findViewById(R.id.story_frame);
            // The frame gets the computed tile size. Its margins are scale(10) on the left,
            // STORY_MARGIN on top and STORY_MARGIN minus scale(10) on the right, so each tile adds
            // exactly one STORY_MARGIN horizontally.
            RelativeLayout.LayoutParams storyFrameParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            storyFrameParams.setMargins(ScreenUtils.scale(10), STORY_MARGIN, STORY_MARGIN-ScreenUtils.scale(10), 0);
            storyFrame.setLayoutParams(storyFrameParams);
        }

        /**
         * Layout params are rebuilt on every call. Most layers share a right margin of scale(28)
         * and a bottom margin of scale(20); the empty book uses a right margin of scale(20), and
         * the spine is a strip scale(15) wide. The add-tile styling runs after the gradient layout
         * is set, and delete-button visibility is decided last.
         */
        public void build(Integer position, boolean editMode) {
            // getItem must return a StoryView, or the cast fails.
            storyView = (StoryView) getItem(position);
            story = storyView.getStory();

            FrameLayout.LayoutParams emptyBookLayout = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
            emptyBookLayout.rightMargin = ScreenUtils.scale(20);
            emptyBookLayout.bottomMargin = ScreenUtils.scale(20);
            emptyBook.setLayoutParams(emptyBookLayout);
            FrameLayout.LayoutParams storyImageLayout = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
            storyImageLayout.rightMargin = ScreenUtils.scale(28);
            storyImageLayout.bottomMargin = ScreenUtils.scale(20);
            storyImage.setLayoutParams(storyImageLayout);
            storyImage.setImageDrawable(storyView.getImageDrawable());
            FrameLayout.LayoutParams bookSpineLayout = new FrameLayout.LayoutParams(ScreenUtils.scale(15), android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
            bookSpineLayout.bottomMargin = ScreenUtils.scale(20);
            bookSpine.setLayoutParams(bookSpineLayout);
            FrameLayout.LayoutParams titleWrapperLayout = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
            titleWrapperLayout.rightMargin = ScreenUtils.scale(28);
            titleWrapperLayout.bottomMargin = ScreenUtils.scale(20);
            titleWrapper.setLayoutParams(titleWrapperLayout);
            RelativeLayout.LayoutParams storyTitleParams = new RelativeLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
            storyTitleParams.bottomMargin = ScreenUtils.scale(90);
            storyTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            storyTitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            storyTitle.setLayoutParams(storyTitleParams);
            storyTitle.setText(storyView.getTitle());
            // The size is given in raw pixels from ScreenUtils.scale, so the text follows the
            // layout scaling and ignores the user's font-size setting.
            storyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(34));
            storyTitle.setPadding(ScreenUtils.scale(15), 0, ScreenUtils.scale(10), 0);
            // The copy gets the same text, size and padding as the title, but renderInEditMode
            // does not hide it.
            storyTitleCopy.setText(storyView.getTitle());
            storyTitleCopy.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(34));
            storyTitleCopy.setPadding(ScreenUtils.scale(15), 0, ScreenUtils.scale(10), 0);
            FrameLayout.LayoutParams gradientOverlayLayout = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
            gradientOverlayLayout.bottomMargin = ScreenUtils.scale(20);
            if (storyView.isImageFromSymbol()) {
                storyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                gradientOverlayLayout.rightMargin = ScreenUtils.scale(28);
                gradientOverlay.setLayoutParams(gradientOverlayLayout);
            } else {
                storyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                gradientOverlayLayout.rightMargin = ScreenUtils.scale(28);
                gradientOverlay.setLayoutParams(gradientOverlayLayout);
            }
            FrameLayout.LayoutParams editOverlayLayout = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
            editOverlayLayout.rightMargin = ScreenUtils.scale(28);
            editOverlayLayout.bottomMargin = ScreenUtils.scale(20);
            editOverlay.setLayoutParams(editOverlayLayout);

            RelativeLayout.LayoutParams editDragButtonParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(40), ScreenUtils.scale(40));
            editDragButtonParams.topMargin = ScreenUtils.scale(70);
            editDragButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            editDragButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            editDragButton.setLayoutParams(editDragButtonParams);
            GraphicsUtils.setDrawablesForButton(context, editDragButton, R.drawable.ic_drag_normal, R.drawable.ic_drag_pressed);
            RelativeLayout.LayoutParams editDeleteButtonParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(35), ScreenUtils.scale(35));
            editDeleteButtonParams.bottomMargin = ScreenUtils.scale(70);
            editDeleteButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            editDeleteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            editDeleteButton.setLayoutParams(editDeleteButtonParams);
            // The StoryView is stored on the button's tag, so the confirm dialog reads whichever
            // item the button was bound to most recently.
            editDeleteButton.setTag(storyView);
            editDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteStoryConfirmDialog(view);
                }
            });
            GraphicsUtils.setDrawablesForButton(context, editDeleteButton, R.drawable.ic_delete_normal, R.drawable.ic_delete_pressed);

            // special case for "dodaj novu priču":
            if (isAddNewStory()) {
                // The add tile gets a flat black overlay at 0.4 alpha, hidden until pressed, and
                // its image is stretched with FIT_XY. Every other tile gets the visible gradient
                // image at 0.7. Both branches set the same overlay properties because a recycled
                // holder may have shown the other kind before.
                gradientOverlay.setVisibility(View.INVISIBLE);
                gradientOverlay.setImageDrawable(null);
                gradientOverlay.setBackgroundColor(getContext().getResources().getColor(R.color.black));
                gradientOverlay.setAlpha(0.4f);
                storyImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                gradientOverlay.setVisibility(View.VISIBLE);
                gradientOverlay.setImageResource(R.drawable.gradient_story);
                gradientOverlay.setBackgroundResource(0);
                gradientOverlay.setAlpha(0.7f);
            }
            // Edit mode hides the title and shows the overlay with the drag and delete controls;
            // normal mode does the reverse.
            if(editMode) {
                renderInEditMode();
            } else {
                renderInNormalMode();
            }

            // default stories cannot be deleted
            if (storyView.isDefaultStory()) {
                editDeleteButton.setVisibility(View.GONE);
            } else {
                editDeleteButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * True for the placeholder tile whose id is StoryView.NEW_STORY. It depends on build
         * having set storyView first.
         */
        public boolean isAddNewStory() {
            return StoryView.NEW_STORY.equals(storyView.getId());
        }

        public void renderInEditMode() {
            storyTitle.setVisibility(View.INVISIBLE);
            editOverlay.setVisibility(View.VISIBLE);
        }

        public void renderInNormalMode() {
            storyTitle.setVisibility(View.VISIBLE);
            editOverlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a Yes/No dialog. No does nothing. Yes removes the tagged StoryView from the adapter,
     * then deletes its Story through the application's repository and shows a short toast.
     */
    private void showDeleteStoryConfirmDialog(final View deleteButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_delete_story_message)
                .setTitle(R.string.dialog_warning);
        builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                StoryView clickedStoryView = (StoryView) deleteButton.getTag();
                StoryAdapter.this.remove(clickedStoryView);
                StoryAdapter.this.application.getStoryRepository().delete(clickedStoryView.getStory());
                Toast.makeText(context, "Priča je uspješno izbrisana", Toast.LENGTH_SHORT).show();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
