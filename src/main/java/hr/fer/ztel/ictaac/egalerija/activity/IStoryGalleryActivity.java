/*
 * Callback contract for a screen that is told which Story the user picked.
 */
package hr.fer.ztel.ictaac.egalerija.activity;

import hr.fer.ztel.ictaac.egalerija.dao.model.Story;

public interface IStoryGalleryActivity {
	public void onStorySelect(Story story);
}
