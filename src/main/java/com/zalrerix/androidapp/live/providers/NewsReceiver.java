/*
 * Receives NewsProvider's parsed sections with the URL recorded for that load.
 */
package com.zalrerix.androidapp.live.providers;

import com.zalrerix.androidapp.model.Section;

import java.util.List;

public interface NewsReceiver {

    void onNewsLoadCompleted(List<Section> sections,String url);

}
