/*
 * Callback receiving the MediaModel of a selected search title.
 */
package weiv.player.com.interfaces;

import weiv.player.com.model.MediaModel;

public interface SearchItemSelectLitener {
    void onSelectSearchTitle(MediaModel mediaModel);
}
