/*
 * Downloads and parses today's TV program list on a worker thread and hands the result to the
 * activity on the UI thread. run prepares a Looper, starts the request with a callback, and then
 * loops until that callback quits the Looper. A null parsed result triggers one retry with a
 * changed request option. Success and failure each end by quitting the loop, and the no-network
 * path does so after a delay.
 */
package com.zalrerix.androidapp.tvprogram;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.backend.net.model.Request;
import com.zalrerix.androidapp.backend.net.model.RequestOption;
import com.zalrerix.androidapp.model.Program;
import com.zalrerix.androidapp.tvprogram.xmlparse.SAXTVProgramParser;
import com.zalrerix.androidapp.utils.FinishActivityRunnable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProgramListProvider implements Runnable {

  private final TVProgramActivity activity;
  private Looper myLooper;

  /**
   * Counts retries; with NUMBER_OF_TRYING at 1, a null response is retried at most once, after
   * which null is passed on to showProgram.
   */
  private int tryNumber = 0;
  private RequestOption<Boolean> requestOption;

  private static final int NUMBER_OF_TRYING = 1;
  /**
   * Delay in milliseconds before the activity is finished and the loop quit when there is no
   * network.
   */
  private static final int RETURN_TIMEOUT = 2000;

  private static final String TAG = LogUtils.getLogTag(ProgramListProvider.class);

  public ProgramListProvider(TVProgramActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // Prerequisite for Handler(achieved with Looper.myLooper()) which we want to use in callbacks

    Looper.prepare();

    NetworkServiceFacade networkService = new NetworkServiceFacade(activity);

    requestOption = new RequestOption<Boolean>(Request.IGNORE_CACHE, false);
    // Stored before the request starts so that any callback can quit this thread's loop.
    myLooper = Looper.myLooper();
    networkService
        .getProgramItems(getTodayUrl(), new GetProgramsNetworkServiceCallback(activity),
            requestOption);

    // Blocks here until myLooper.quit() is called in onSuccess or onFailure, or after the finish in
    // onNoNetwork.
    Looper.loop();
  }

  /**
   * Builds the backend URL followed by a ddMMyyyy date and .XML. Before 05:00 the previous day's
   * date is used, so a request at 03:00 fetches the day before's listing.
   */
  private String getTodayUrl() {
    final String url = activity.getResources().getString(R.string.tv_program_backend_url);

    Calendar calendar = Calendar.getInstance();
    if (calendar.get(Calendar.HOUR_OF_DAY) < 5) {
      calendar.add(Calendar.DATE, -1);
    }
    Date date = calendar.getTime();
    DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");

    return url + dateFormat.format(date) + ".XML";
  }

  private class GetProgramsNetworkServiceCallback
      extends AbstractToastedNetworkRequestCallback<List<Program>> {

    public GetProgramsNetworkServiceCallback(Context context) {
      super(context);
    }

    @Override
    public void onSuccess(final List<Program> response) {
      // Only a null result is retried; an empty list is shown as it is. The retry reuses this
      // callback, so tryNumber is shared across attempts.
      if (response == null && tryNumber < NUMBER_OF_TRYING) {
        tryNumber++;
        requestOption = new RequestOption<Boolean>(Request.IGNORE_CACHE, true);
        new NetworkServiceFacade(activity).getProgramItems(getTodayUrl(), this, requestOption);
      } else {
        // showProgram touches views, so it is posted to the UI thread, and it is skipped if the
        // activity is finishing.
        if (activity != null && !activity.isFinishing()) {
          activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
              activity.showProgram(response);
            }
          });
        }
        myLooper.quit();
      }
    }

    @Override
    public void onFailure(Exception exception) {
      super.onFailure(exception);
      myLooper.quit();
    }

    @Override
    public void onNoNetwork() {
      super.onNoNetwork();
      // finish activity if no network , but with some sort of delay
      Handler handler = new Handler();
      handler.postDelayed(new FinishActivityRunnable(activity), RETURN_TIMEOUT);
      handler.postDelayed(new Runnable() {

        @Override
        public void run() {
          myLooper.quit();
        }
      }, RETURN_TIMEOUT);
    }

    @Override
    public List<Program> parseMessage(Message msg) {
      // A null response string gives a null list, which onSuccess treats as a reason to retry.
      String message = getResponse(msg);
      if (message == null) {
        return null;
      } else {
        SAXTVProgramParser saxFeedParser = new SAXTVProgramParser(message,
            activity.getResources());
        return saxFeedParser.parse();
      }
    }
  }
}
