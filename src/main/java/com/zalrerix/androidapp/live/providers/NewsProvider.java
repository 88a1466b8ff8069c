/*
 * Fetches a list of sections from a URL through the network facade and passes it, with that URL,
 * to a NewsReceiver. getNews picks the cache option, and the callback parses the response file's
 * JSON into Section objects. When there is no network, the callback does not call the receiver;
 * instead it schedules the activity to be finished after RETURN_TIMEOUT milliseconds.
 */
package com.zalrerix.androidapp.live.providers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.zalrerix.androidapp.backend.json.GsonFactory;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.backend.net.model.Request;
import com.zalrerix.androidapp.backend.net.model.RequestOption;
import com.zalrerix.androidapp.model.Section;
import com.zalrerix.androidapp.utils.ConnectionAvailableChecker;
import com.zalrerix.androidapp.utils.FinishActivityRunnable;

import java.lang.reflect.Type;
import java.util.List;

public class NewsProvider {

    private final Activity activity;

    //Delay after which the task will be executed
    private final static int RETURN_TIMEOUT = 2000;

    private final NetworkServiceFacade networkService;
    private final NewsReceiver newsReceiver;

    /**
     * Overwritten by each getNews call and read when a result arrives, so a result is reported
     * with the URL of the latest call.
     */
    private String url;

    public NewsProvider (Activity activity, NewsReceiver newsReceiver){
        this.activity = activity;
        this.newsReceiver = newsReceiver;
        networkService = new NetworkServiceFacade(activity);
    }

    public void getNews(String url, boolean force){
        this.url = url;
        RequestOption<Boolean> cacheOption;
        // IGNORE_CACHE is true only when force is set and a network is available. Setting force
        // while offline gives false, so cached data may still serve the request.
        if (ConnectionAvailableChecker.isNetworkAvailable(activity) && force) {
            cacheOption = new RequestOption<>(Request.IGNORE_CACHE, true);
        } else {
            cacheOption = new RequestOption<>(Request.IGNORE_CACHE, false);
        }

        networkService.getSections(url, new GetSectionsNetworkServiceCallback(activity),cacheOption);
    }


    private void newsLoaded(List<Section> response) {
        newsReceiver.onNewsLoadCompleted(response,url);
    }


    class GetSectionsNetworkServiceCallback extends AbstractToastedNetworkRequestCallback<List<Section>> {

        public GetSectionsNetworkServiceCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(List<Section> response) {
            newsLoaded(response);
        }

        @Override
        public List<Section> parseMessage(Message msg) {
            List<Section> result;
            String fileName = getResponse(msg);
            if (fileName == null) {
                result = null;
            } else {
                String fileContent = getFileContent(fileName);
                // The anonymous TypeToken keeps the generic List<Section> type at runtime, so Gson
                // builds Section elements.
                Type type = new TypeToken<List<Section>>() {}.getType();
                result = GsonFactory.getGson().fromJson(fileContent, type);
            }
            return result;
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one.
            Handler handler = new Handler();
            handler.postDelayed(new FinishActivityRunnable(activity), RETURN_TIMEOUT);
        }
    }
}
