/*
 * Builds a horizontal strip with one ScrollViewItem per StoryImage and snaps it so that one item
 * at a time is aligned to the left edge. The five-argument constructor stores the sizes and then
 * calls init, which lays the items out in a horizontal LinearLayout. activeItem is shared by
 * onTouch, onFling and nextItem, and the scroll target is always activeItem * itemWidth. Tapping
 * an image stops every item's player and plays that image's sound. If story listing is enabled,
 * the strip then advances to the next item when the sound completes, or at once when no player was
 * created, and the hosting activity's pagination is updated.
 */
package hr.fer.ztel.ictaac.egalerija.components;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.activity.TellAStoryActivity;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.egalerija.util.MediaUtils;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomHorizontalScrollView extends HorizontalScrollView implements
		View.OnTouchListener, GestureDetector.OnGestureListener {
	
	/**
	 * Raw screen X where the finger was lifted; compared against prevScrollX to decide the swipe
	 * direction.
	 */
	private float currentScrollX;
	private int scrollTo = 0;
	private int maxItem = 0;
	/**
	 * Index of the item currently snapped to, kept within 0..maxItem-1 by every method that
	 * changes it.
	 */
	private int activeItem = 0;
    /**
     * Raw screen X where the current gesture started.
     */
    private float prevScrollX = 0;
	/**
	 * Set again on every release so that the first MOVE of the next gesture records its start
	 * position.
	 */
	private boolean start = true;
	/**
	 * Horizontal distance between the left edges of neighbouring items; item index times this
	 * gives the scroll offset.
	 */
	private int itemWidth = 0;

	private static final int SWIPE_MIN_DISTANCE = 50;
	/**
	 * A release counts as a page swipe once the drag exceeds itemWidth divided by this factor.
	 */
	private static final int SWIPE_PAGE_ON_FACTOR = 10;
	private static final int SWIPE_THRESHOLD_VELOCITY = 800;
	private GestureDetector gestureDetector;

	private ArrayList<ScrollViewItem> scrollViewItems;

	private Context context;

	private List<StoryImage> storyImageList;

	private int imageWidth;
	private int imageHeight;
	private int imageMargin;
	
	/**
	 * Never cleared in this class, so onFling returns false at once and paging is left to onTouch.
	 */
	private boolean flingDisable = true;
	

	/**
	 * Only makes the view fill its FrameLayout parent; items are built only by the five-argument
	 * constructor, through init.
	 */
	public CustomHorizontalScrollView(Context context){
        super (context);
        this.context = context;
        this.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Constructor that adds listener on the scrollBar itself.
	 * 
	 * @param context
	 * @param storyImageList
	 * @param width
	 * @param height
	 * @param margin
	 */
	public CustomHorizontalScrollView(Context context, List<StoryImage> storyImageList, int width, int height, int margin) {
        this(context);
        this.storyImageList = storyImageList;
        this.imageWidth = width;
        this.imageHeight = height;
        this.imageMargin = margin;
        // Each item carries a left margin, so a step is image width plus margin; for example 300 +
        // 20 gives 320.
        itemWidth = width+margin;

        init();
	}
	
	
	
	private void init() {
		// Upper bound for activeItem; with an empty list no swipe can change the index.
		this.maxItem = storyImageList.size();
		gestureDetector = new GestureDetector(this);
		this.setOnTouchListener(this);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		this.scrollViewItems = new ArrayList<ScrollViewItem>();
		
		for (int i=0; i<storyImageList.size(); i++) {
			ScrollViewItem scrollViewItem = new ScrollViewItem(context, storyImageList.get(i),imageWidth, imageHeight, this);
            this.scrollViewItems.add(scrollViewItem);
			// Only the last item also gets a right margin, so the strip ends with the same gap it
			// starts with.
			linearLayout.addView(scrollViewItem.buildView(imageMargin, i == storyImageList.size()-1));
		}
		this.addView(linearLayout);
	}

	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int scrollX;
		// The detector gets the event first, once; if it consumes it, the manual paging below is
		// skipped.
		Boolean onGesture = gestureDetector.onTouchEvent(event);
		if (onGesture) {
			return true;
		} else {
			// Raw screen coordinates are used because coordinates relative to the view move as the
			// content scrolls.
			scrollX = (int) event.getRawX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				start=true;
				currentScrollX = scrollX;
				// With itemWidth 320, swipe_on is 32, so moving the finger 40 px left (prev 500,
				// current 460) selects the next item.
				int swipe_on = itemWidth/SWIPE_PAGE_ON_FACTOR;
				if (prevScrollX - currentScrollX > swipe_on) {
					if (activeItem < maxItem-1) {
						++activeItem;
						if (onPageChangedListener != null) {
							onPageChangedListener.onPageChanged(activeItem);
						}
					}
				} else if (currentScrollX - prevScrollX > swipe_on) {
					if (activeItem > 0) {
						--activeItem;
						if (onPageChangedListener != null) {
							onPageChangedListener.onPageChanged(activeItem);
						}
					}
				}
				
				//calculate scrollTo
		        scrollTo = activeItem * itemWidth;
		        // Runs on every release, so a drag shorter than swipe_on snaps back to the current
		        // item; for example item 2 at width 320 scrolls to 640.
		        this.smoothScrollTo(scrollTo, 0);
				
				return true;
			case MotionEvent.ACTION_DOWN:
				// A gesture with no MOVE, or after a cancelled one, starts where the finger went down.
				prevScrollX = scrollX;
				break;
			case MotionEvent.ACTION_MOVE:
				if (start) {
					prevScrollX = scrollX;
					start = false;
				}
				break;
			}

			// Always false here, so the HorizontalScrollView's own handling still runs and the
			// content follows the finger during DOWN and MOVE.
			return onGesture;
		}
	}

	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(flingDisable) return false;
		if (e1 == null || e2 == null) return false;
		boolean result = false;
		// A drag from right to left faster than the threshold moves forward; the bounds check
		// keeps the index from passing the last item.
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			if (activeItem < maxItem-1) {
				++activeItem;
			}
			result = true;
		}
		if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			if (activeItem >0) {
				--activeItem;
			}
			result = true;
		}
		
		//calculate scrollTo
      scrollTo = activeItem * itemWidth;
   
      this.smoothScrollTo(0, scrollTo);

		return result;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * The replacement listener consumes every event, so neither paging nor the view's own
	 * scrolling runs until enableScroll is called.
	 */
	public void disableScroll() { 
		this.setOnTouchListener(new View.OnTouchListener() {
		    @Override
			public boolean onTouch(View v, MotionEvent event) {
               return true;
		    }
		});
	}
	
	public void enableScroll() { 
		this.setOnTouchListener(this);
	}
	
	
    /**
     * Does nothing on the last item; it does not notify onPageChangedListener, so callers update
     * pagination themselves.
     */
    public void nextItem() {
        if (activeItem < maxItem-1) {
            ++activeItem;
            //calculate scrollTo
            scrollTo = activeItem * itemWidth;
            // smooth animate the scrolling
            ObjectAnimator
                    .ofInt(this, "scrollX", scrollTo)
                    .start();
        }
    }


    /**
     * Notified from onTouch only when a release actually changes activeItem, with the new index.
     */
    public interface OnPageChangedListener {
		public void onPageChanged(int page);
	}
	
	private OnPageChangedListener onPageChangedListener;
	
	public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
		this.onPageChangedListener = onPageChangedListener;
	}
	
	/**
	 * Called before any sound starts, so only one item plays at a time.
	 */
	public void stopMediaPlayer() {
		for (ScrollViewItem scrollViewItem : scrollViewItems) {
			scrollViewItem.stopMediaPlayer();
		}
	}
	
	/**
	 * Inner class, so it reads the outer storyImageList and calls the outer nextItem and
	 * activeItem.
	 */
	public class ScrollViewItem {
		
		private Context context;
		private int imageWidth;
		private int imageHeight;
		private ApplicationSettings settings;
		private Application application;
		private StoryImageView storyImageView;
		private MediaPlayer mediaPlayer;
		private int numOfImages;
		private boolean isDefaultStory;
		private CustomHorizontalScrollView parent;

		public ScrollViewItem(Context context, StoryImage storyImage, int width, int height, CustomHorizontalScrollView parent) {
			this.context = context;
			this.imageWidth = width;
			this.imageHeight = height;
			this.application = (Application) context.getApplicationContext();
			this.settings = application.getSettings();
			this.storyImageView = new StoryImageView(context, storyImage,application.getResourceLoader());
			this.numOfImages = settings.getNumOfImages();
			// Decided from the first image of the whole list, so every item of a story gets the
			// same value.
			this.isDefaultStory = storyImageList.size()>0 && storyImageList.get(0).getImagePath().contains("//defaults/");
			this.parent = parent;
		}
		
		private View buildView(int imageMargin, boolean isLastItem) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.story_image_view, null);
			
			// The extra scale(110) in height matches the fixed label height set in
			// buildStoryImageView.
			LinearLayout.LayoutParams itemViewLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight+ScreenUtils.scale(110));
			int margin = ScreenUtils.scale(30);
			// A layout with two images uses a larger top margin, scale(100) instead of scale(30).
			if (numOfImages == 2) {
				margin = ScreenUtils.scale(100);
			}
			
			itemViewLayoutParams.setMargins(imageMargin, margin, 0, 0);
			itemView.setLayoutParams(itemViewLayoutParams);
			
			if (isLastItem) {
				itemViewLayoutParams.setMargins(imageMargin, margin, imageMargin, 0);
				itemView.setLayoutParams(itemViewLayoutParams);
			}
			
			buildStoryImageView(this.storyImageView, itemView);
			
			return itemView;
		}
		
		public void buildStoryImageView(final StoryImageView storyImageView, View itemView) {
			RoundedImageView imageView = (RoundedImageView) itemView.findViewById(R.id.image);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageBitmap(storyImageView.getBitmap());
			imageView.setBorderColor(settings.getBorderColor());
			imageView.setCornerRadius(ScreenUtils.scale(10));
			imageView.setBorderWidth(2);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                imageHeight));
			imageView.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View view) {
					ScrollViewItem.this.parent.stopMediaPlayer();
					String soundPath = storyImageView.getSoundPath();
					// For default stories, voice type "M" selects the second sound path.
					if (isDefaultStory && settings.getVoiceType().equals("M")) {
						soundPath = storyImageView.getSoundPath2();
					}
					mediaPlayer = MediaUtils.createAutoreleaseMediaPlayer(application.getResourceLoader(), soundPath, null);
					
					// When no player is created, the strip advances right away instead of waiting
					// for completion.
					if (mediaPlayer != null) {
					    mediaPlayer.start();
					    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (settings.isStoryListingEnabled()) {
									nextItem();
									((TellAStoryActivity) context).changePaginationPage(activeItem);
								} 
							}
						});
					} else {
						if (settings.isStoryListingEnabled()) {
							nextItem();
							((TellAStoryActivity) context).changePaginationPage(activeItem);
						} 
					}
				}
			});
			
			TextView label = (TextView) itemView.findViewById(R.id.label);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(28));
			// The label gets a smaller text size when two images are shown.
			if (numOfImages == 2) {
				label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(25));
			}
			label.setPadding(0, ScreenUtils.scale(5), 0, ScreenUtils.scale(10));
			if (settings.isTextBelowImage()) {
				if (settings.isTextTypeUpper()) {
					label.setText(storyImageView.getLabel().toUpperCase());
				} else {
					label.setText(storyImageView.getLabel());
				}
				label.setTextColor(this.settings.getTextColor());
			} else {
				// The label stays in the layout with empty text, so item height does not depend on
				// this setting.
				label.setText("");
			}
			
			label.setLayoutParams(new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                ScreenUtils.scale(110)));
		}
		
		/**
		 * Stops and releases only while the player is playing; if any call throws, the reference
		 * is cleared.
		 */
		public void stopMediaPlayer() {
			try {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.release();
					}
				}
			} catch (Exception e) {
				mediaPlayer = null;
			}
		}

	}
	

}
