/*
 * Exposes one typed request method per kind of server content, each handing the url, an action,
 * the caller's callback and the options to the inherited sendRequest. Only getPicture uses the
 * binary action; every other method uses the text action, so the text methods differ only in the
 * result type their callback declares. Results reach the caller through the callback rather than
 * as return values.
 */
package com.zalrerix.androidapp.backend.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalrerix.androidapp.backend.net.client.AbstractNetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.model.Action;
import com.zalrerix.androidapp.backend.net.model.NetworkServiceCallback;
import com.zalrerix.androidapp.backend.net.model.RequestOption;
import com.zalrerix.androidapp.model.Article;
import com.zalrerix.androidapp.model.Comment;
import com.zalrerix.androidapp.model.EnImage;
import com.zalrerix.androidapp.model.EnImageDetail;
import com.zalrerix.androidapp.model.HoroscopePrediction;
import com.zalrerix.androidapp.model.MenuItem;
import com.zalrerix.androidapp.model.Program;
import com.zalrerix.androidapp.model.Section;
import com.zalrerix.androidapp.model.WeatherForecast;
import com.zalrerix.androidapp.model.advertising.AdvertisingContainer;
import com.zalrerix.androidapp.section.CinemaPlaceHolder.CinemaModel;
import com.zalrerix.androidapp.video.VideoModel;

import java.util.List;

/**
 * The facade we can use to interact with the server.
 * Caches are enabled by default.
 */
public class NetworkServiceFacade extends AbstractNetworkServiceFacade {

    /**
     * Equivalent to the two-argument constructor with useCacheOnNoNetwork set to true.
     */
    public NetworkServiceFacade(Context ctx) {
        this(ctx, true);
    }

    /**
     * The flag goes only to the superclass; this class keeps no state of its own.
     */
    public NetworkServiceFacade(Context ctx, boolean useCacheOnNoNetwork) {
        super(ctx, useCacheOnNoNetwork);
    }

    /**
     * The only call using Action.GET_BINARY; its callback is typed for a Bitmap instead of a model
     * object.
     */
    public void getPicture(String url, NetworkServiceCallback<Bitmap> requestCallback, RequestOption ... options) {
        sendRequest(url, Action.GET_BINARY, requestCallback, options);
    }

    /**
     * Options are varargs, so callers may pass none; the array is forwarded unchanged.
     */
    public void getArticle(String url, NetworkServiceCallback<Article> requestCallback, RequestOption ... options) {
        sendRequest(url, Action.GET_TEXT, requestCallback, options);
    }

    public void getSections(String url, NetworkServiceCallback<List<Section>> requestCallback, RequestOption ... options) {
        sendRequest(url, Action.GET_TEXT, requestCallback, options);
    }
    
    /**
     * The url is passed through exactly as given; this class adds no base address or query
     * parameters.
     */
    public void getEntertainmentCinemas(String url, NetworkServiceCallback<List<CinemaModel>> requestCallback, RequestOption ... options) {
        sendRequest(url, Action.GET_TEXT, requestCallback, options);
    }
    
    public void getMenuItems(String url, NetworkServiceCallback<List<MenuItem>> requestCallback, RequestOption ... options) {
        sendRequest(url, Action.GET_TEXT, requestCallback, options);
    }
    
    public void getVideoModelItems(String url, NetworkServiceCallback<List<VideoModel>> requestCallback, RequestOption ... options) {
        sendRequest(url, Action.GET_TEXT, requestCallback, options);
    }
    
    public void getHoroscopePredictionItems(String url, NetworkServiceCallback<List<HoroscopePrediction>> requestCallback, RequestOption ... options) {
        sendRequest(url, Action.GET_TEXT, requestCallback, options);
    }
    
    public void getArticleComments(String url, NetworkServiceCallback<List<Comment>> requestCallback, RequestOption ... options) {
        sendRequest(url, Action.GET_TEXT, requestCallback, options);
    }
    
    public void getWeatherForecastItems(String url, NetworkServiceCallback<List<WeatherForecast>> requestCallback, RequestOption ... options) {
        sendRequest(url, Action.GET_TEXT, requestCallback, options);
    }
    
    public void getProgramItems(String url, NetworkServiceCallback<List<Program>> requestCallback, RequestOption ... options) {
        sendRequest(url, Action.GET_TEXT, requestCallback, options);
    }
    
    public void getEnImages(String url, NetworkServiceCallback<List<EnImage>> requestCallback, RequestOption ... options) {
        sendRequest(url, Action.GET_TEXT, requestCallback, options);
    }
    
    public void getEnImagesDetail(String url, NetworkServiceCallback<List<EnImageDetail>> requestCallback, RequestOption ... options) {
        sendRequest(url, Action.GET_TEXT, requestCallback, options);
    }
    
    /**
     * Unlike the list-typed methods above, this callback takes a single AdvertisingContainer.
     */
    public void getAdvertising(String url, NetworkServiceCallback<AdvertisingContainer> requestCallback, RequestOption ... options) {
        sendRequest(url, Action.GET_TEXT, requestCallback, options);
    }
}
