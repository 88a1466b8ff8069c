/*
 * Turns a successful response into a Bitmap by decoding the file whose path the reply message
 * carries; failure and no-network handling come from the toasting superclass.
 */
package com.zalrerix.androidapp.backend.net.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

public abstract class AbstractBitmapNetworkRequestCallback extends AbstractToastedNetworkRequestCallback<Bitmap> {

    public AbstractBitmapNetworkRequestCallback(Context context) {
        super(context);
    }

    @Override
    public Bitmap parseMessage(Message msg) {
        String filePath = getResponse(msg);
        return BitmapFactory.decodeFile(filePath);
    }

}
