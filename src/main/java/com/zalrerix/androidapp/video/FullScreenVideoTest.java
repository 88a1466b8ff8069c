/*
 * Plays a video link from the launching intent in a VideoView with media controls. A progress
 * dialog is shown on every start and hidden once the player is prepared or reports an error. The
 * activity stores the position on pause and stops playback on stop. On resume it seeks back to the
 * stored position if the activity was stopped, then starts again. When playback finishes, a dialog
 * offers to replay or exit. An empty link or a missing network shows a toast and finishes after
 * RETURN_TIMEOUT.
 */
package com.zalrerix.androidapp.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.utils.ConnectionAvailableChecker;
import com.zalrerix.androidapp.utils.FinishActivityRunnable;

/**
 * Activity class for playing videos
 * 
 */
public class FullScreenVideoTest extends Activity implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private static final int RETURN_TIMEOUT = 2000;

	private static final String TAG = LogUtils.getLogTag(FullScreenVideo.class);

	private VideoView videoView;

	private ProgressDialog dialog;

	/**
	 * Playback position in milliseconds, saved in onPause and used in onResume only after the
	 * activity has been stopped.
	 */
	private int lastKnownPosition;

	/**
	 * Becomes true after the first onStop and is never reset, so every later resume seeks to
	 * lastKnownPosition.
	 */
	private boolean wasStopped = false;

	public static final String CODEPAGE = "utf-8";
	public static final String BASE_URL = "http://www.ooyala.com/playerScripting-demo.html";
	public static final String CONTENT_FORMAT = "text/html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_window_full_screen_test);

		// Created here but shown only in onStart, so it appears again each time the activity
		// returns to the foreground.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loading_in_progress));

		dialog.setCancelable(true);

		String embedCode = getIntent().getStringExtra(VideoActivity.EMBED_CODE);

		initView();
		showVideo(embedCode);
	}

	/**
	 * init {@link VideoView}, with {@link MediaController}
	 */
	private void initView() {
		videoView = (VideoView) findViewById(R.id.video_view_fullscrn);

		videoView.setOnCompletionListener(new VideoCompletedListener());

		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);

		// Keeps the screen on while the VideoView is shown, so the display does not sleep during
		// playback.
		videoView.setKeepScreenOn(true);

		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		controller.setMediaPlayer(videoView);
		videoView.setMediaController(controller);
	}

	/**
	 * Function get videoView and load video link , witch we get from backend
	 * 
	 * @param embedLink
	 *            {@link String} - video link from rest service
	 */
	private void showVideo(String embedLink) {

		if (ConnectionAvailableChecker.isNetworkAvailable(this)) {

			// An empty link skips playback: a toast is shown and the activity finishes after the
			// delay.
			if (embedLink.equalsIgnoreCase("")) {

				Toast.makeText(this, "no video link from backend",
						Toast.LENGTH_LONG).show();
				Handler handler = new Handler();
				handler.postDelayed(new FinishActivityRunnable(this),
						RETURN_TIMEOUT);
				return;
			}

			Log.d(TAG, embedLink);


			Uri videoURIFromRestService = Uri.parse(embedLink);

			// Setting the URI starts preparation asynchronously; onPrepared or onError later hides
			// the dialog.
			videoView.setVideoURI(videoURIFromRestService);




		} else {

			Toast.makeText(this, getString(R.string.no_internet_error),
					Toast.LENGTH_LONG).show();
			Handler handler = new Handler();
			handler.postDelayed(new FinishActivityRunnable(this),
					RETURN_TIMEOUT);

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		Log.d(TAG, "orientation changed");

		super.onConfigurationChanged(newConfig);

	}

	/**
	 * while waiting for webview to clode javascript we want to finish the
	 * activity if user press back while loading the webview
	 */
	@Override
	public void onBackPressed() {

		Log.d(TAG, "onBack pressed");

		if (null != dialog && dialog.isShowing()) {

			dialog.dismiss();
			super.onBackPressed();

		} else {

			super.onBackPressed();

		}

	}

	private class VideoCompletedListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d("XXX ", "ON COMPLETED");
			videoView.pause();

			AlertDialog.Builder builder = new AlertDialog.Builder(
					FullScreenVideoTest.this);
			// The dialog cannot be cancelled, so the user must choose replay or exit.
			builder.setMessage(getString(R.string.see_again))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.YES),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									// Seeks to 0 before start, so replay begins from the start of
									// the video.
									videoView.seekTo(0);
									videoView.start();
								}
							})
					.setNegativeButton(getString(R.string.exit),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									FullScreenVideoTest.this.finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		dialog.hide();

		// Returning false leaves the error unhandled, so the player's default error handling still
		// runs after the dialog is hidden.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d("XXX ", "ON PREPARED");
		dialog.hide();
	}

	@Override
	public void onStop() {

		// stopPlayback releases the player, which is why onResume must seek back to the saved
		// position afterwards.
		wasStopped = true;

		videoView.stopPlayback();
		super.onStop();
	}

	@Override
	protected void onStart() {
		dialog.show();
		super.onStart();
	}

	@Override
	protected void onPause() {
		// Saved before pausing, so the position reflects where playback actually stopped.
		lastKnownPosition = videoView.getCurrentPosition();
		videoView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// For example, if the user leaves at 42000 ms, onPause saves 42000, onStop sets
		// wasStopped, and the next onResume seeks to 42000 before starting.
		if (wasStopped) {
			videoView.seekTo(lastKnownPosition);
		}

		// Also runs on the first resume, before preparation has finished.
		videoView.start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		super.onDestroy();
	}

}
