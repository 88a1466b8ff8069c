/*
 * Runs each started intent on the IntentService worker pool and answers an intent that has extras
 * with a Message sent to the Messenger in those extras. With a network it wraps a new
 * DefaultHttpRequestSender in a CachedRequestSender backed by cachingStorage, and lets the Action
 * from the extras do the work and fill the message. Without a network it can only return a file
 * already cached for the URL, and only when the request asks for that. The reply carries a
 * NetworkRequestStatus under Response.STATUS, plus a file path, the URL or an exception depending
 * on the path taken.
 */
package com.zalrerix.androidapp.backend.net.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.cache.CachedRequestSender;
import com.zalrerix.androidapp.backend.cache.FileCacheStorage;
import com.zalrerix.androidapp.backend.net.NetworkRequestStatus;
import com.zalrerix.androidapp.backend.net.model.Action;
import com.zalrerix.androidapp.backend.net.model.Request;
import com.zalrerix.androidapp.backend.net.model.Response;
import com.zalrerix.androidapp.backend.net.resp.BinaryResponseProcessor;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class NetworkService extends IntentService {

    private static final String TAG = LogUtils.getLogTag(NetworkService.class);

    /**
     * Created in onCreate and then read by every worker task of this instance.
     */
    protected FileCacheStorage cachingStorage;

    public NetworkService() {
        super(TAG);
    }

    @Override
    public void onCreate(){
        // Must run first so the shared pool is recreated if an earlier instance shut it down.
        super.onCreate();

        String cacheDir = resolveCacheDir();
        Log.d(TAG, "Using cacheDir: " +cacheDir);
        this.cachingStorage = new FileCacheStorage(cacheDir);
    }

    private String resolveCacheDir() {
        // Null when external storage is unavailable; the internal cache directory is used then.
        File cacheDirFile = this.getExternalCacheDir();
        if(cacheDirFile == null) {
            cacheDirFile = this.getCacheDir();
        }
        return cacheDirFile.getAbsolutePath();
    }

    @Override
    public void onDestroy(){
        // Shuts the shared pool down; tasks already queued still run.
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent i){
        Log.i(TAG, "Starting processing of download request at " + new Date());
        // Stays FAILED unless a branch below sets it, so an IOException reply reports FAILED.
        NetworkRequestStatus result = NetworkRequestStatus.FAILED;
        Bundle extras = i.getExtras();
        // With no extras there is no Messenger to answer, so nothing is sent back.
        if(extras == null) {
            Log.w(TAG, "Unsupported intent passed: no extras found [" + i + "]");
        } else {
            Message responseMessage = Message.obtain();
            if(!this.isNetworkAvailable()) {
                Log.w(TAG, "No network available. Checking if we should use from cache...");
                // Stays NO_NETWORK unless a cached file is found below.
                result = NetworkRequestStatus.NO_NETWORK;
                if(extras.getBoolean(Request.USE_CACHE_ON_NO_NETWORK.getKey())) {
                    Log.d(TAG, "Trying to fetch from cache");
                    String urlToFetch = extras.getString(Request.URL.getKey());
                    // Null means nothing is cached for this URL; the reply then has NO_NETWORK and
                    // no RESPONSE entry.
                    File file = cachingStorage.get(urlToFetch, false);
                    if(file != null) {
                        responseMessage.getData().putString(Response.RESPONSE, file.getAbsolutePath());
                        responseMessage.getData().putSerializable(Response.REQUESTED_URL, urlToFetch);
                        result = NetworkRequestStatus.OK;
                    }
                }
            } else {
                Action action = (Action)extras.getSerializable(Request.ACTION.getKey());
                // A new downloader per intent, so onStart and onStop bracket exactly one request.
                CachedRequestSender<File> downloader = new CachedRequestSender<>(
                        new DefaultHttpRequestSender<File>(), cachingStorage);
                try {
                    // This IllegalArgumentException is not caught by the IOException handler; it
                    // leaves onHandleIntent after onStop and no reply is sent.
                    if(action == null) {
                        throw new IllegalArgumentException("Cannot find action to perform");
                    }
                    downloader.onStart();
                    // Downloads go into the same directory cachingStorage uses.
                    BinaryResponseProcessor responseProcessor = new BinaryResponseProcessor(this.resolveCacheDir());
                    // The action does the download and puts its own results into responseMessage.
                    action.doAction(downloader, responseProcessor, extras, responseMessage);
                    result = NetworkRequestStatus.OK;
                } catch (IOException e) {
                    Log.e(TAG, "Unable to process request: " + e.getMessage(), e);
                    // The exception travels to the caller alongside the FAILED status.
                    responseMessage.getData().putSerializable(Response.EXCEPTION, e);
                } finally {
                    downloader.onStop();
                }
            }

            responseMessage.getData().putSerializable(Response.STATUS, result);
            final Messenger messenger = (Messenger)extras.get(Request.EXTRA_MESSENGER.getKey());
            sendResponseMessage(messenger, responseMessage);
        }
    }

    private boolean isNetworkAvailable(){
        boolean result = false;
        final ConnectivityManager connectivityManager;
        try {
            connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network info means no connection.
            result = (activeNetworkInfo != null)? activeNetworkInfo.isConnected() : false;
        }catch(Exception e){
            Log.e(TAG, "Unable to get network info.", e);
        }
        return result;
    }

    private void sendResponseMessage(Messenger messenger, Message responseMessage){
        try{
            messenger.send(responseMessage);
        }catch (RemoteException e){
            Log.w(TAG, "Unable to send message to the caller: " + e.getMessage(), e);
        }
    }
}
