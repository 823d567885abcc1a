package hr.fer.ztel.ictaac.egalerija.components;

import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;

/**
 * Callback that receives a StoryImage once its creation has finished.
 */
public interface OnFinishedCreatingStoryImageListener {

    void finish(StoryImage storyImage);

}
