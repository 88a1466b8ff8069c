/*
 * Shows a swipeable gallery of images for one detail id, with a caption panel (slug, date, title,
 * description, credits, and position out of total) that follows the selected image. onCreate
 * builds the request URL from a string resource plus the intent's id and starts the fetch. It then
 * calls init, which binds the views and shows a loading dialog. The callback parses the JSON
 * response into a list, installs the adapter and selection listener, fills the caption for the
 * restored image and dismisses the dialog. The selected position and title survive recreation
 * through the saved-instance bundle.
 */
package com.zalrerix.androidapp.enImages.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.SettingsActivity;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.json.GsonFactory;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.model.EnImageDetail;
import com.zalrerix.androidapp.section.SectionDateHelper;
import com.zalrerix.androidapp.utils.CloseActivityListener;
import com.zalrerix.androidapp.widget.DownloadableImageView;
import com.zalrerix.androidapp.widget.EllipsizingTextView;
import com.zalrerix.androidapp.widget.ImageGallery;
import com.zalrerix.androidapp.xiti.XitiTag;

import java.util.ArrayList;
import java.util.List;

public class EnImagesDetailActivity extends Activity {
	private final String TAG = LogUtils.getLogTag(EnImagesDetailActivity.class);

	private NetworkServiceFacade networkService;
	private ProgressDialog dialog;

	/**
	 * Set in onSuccess before the selection listener is installed, so the listener can index it by
	 * gallery position.
	 */
	private List<EnImageDetail> pictures;

	private ImageGallery imageGallery;
	private TextView slugTextView;
	private TextView dateTextView;
	private EllipsizingTextView titleTextView;
	private TextView descriptionTextView;
	private TextView currentPositionTextView;
	private TextView totalImagesTextView;
	private TextView creditsTextView;

	/**
	 * Index restored from the bundle (default 0), used only by onSuccess for the first selection
	 * and caption; swiping does not update it.
	 */
	private int selectedImage = 0;
	/**
	 * One title shared by every image, rendered as HTML; it comes from the intent on first launch
	 * and from the bundle after recreation.
	 */
	private String title;

	private ImageView closeImage;
	private LinearLayout closeLayout;

	// Key used to associate the detailId with the intent when
	// calling EnImagesDetailActivity
	private final String DETAIL_ID = "detailId";

	private final String SELECTED_IMAGE_BUNDLE = "selectedImage";
	/**
	 * Tag prefix followed by the image id, an underscore and the 1-based position; image id 42 at
	 * index 0 gives "Diaporama::Diaporama_42_1".
	 */
	private final String XITI_SUFFIX = "Diaporama::Diaporama_";
	private final String IMAGES_TITLE_BUNDLE = "imagesTitle";

	@Override
	public void onBackPressed() {
		// While loading, the first back press only dismisses the dialog; nulling it lets the next
		// press close the activity.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		} else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.en_images_detail);

		Intent intent = getIntent();
		String id = intent.getStringExtra(DETAIL_ID);
		// After recreation the saved title wins over the intent extra.
		if (savedInstanceState != null) {
			selectedImage = savedInstanceState.getInt(SELECTED_IMAGE_BUNDLE, 0);
			title = savedInstanceState.getString(IMAGES_TITLE_BUNDLE);
		} else
			title = intent.getStringExtra(IMAGES_TITLE_BUNDLE);
		final String url = getString(R.string.enImagesUrlToShowNews) + id;

		// The request starts before init, but onSuccess reads the view fields that init sets.
		networkService = new NetworkServiceFacade(this);
		networkService.getEnImagesDetail(url,
				new GalleryImageDetailCallback(this));
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;

		switch (item.getItemId()) {
		case R.id.settings:
			Intent preferencesActivity = new Intent(this,
					SettingsActivity.class);
			startActivity(preferencesActivity);
			break;
		default:
			retval = false;
		}

		return retval;
	}

	/**
	 * Closure of the activity after a short delay on no network
	 */
	private void onNoNetworkMessage() {
		// The toast from onNoNetwork stays on screen and the activity remains open for 1000 ms
		// before finish.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 1000);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the gallery's live position rather than selectedImage, so an image the user swiped
		// to is restored.
		outState.putInt(SELECTED_IMAGE_BUNDLE, imageGallery.getSelectedPosition());
		outState.putString(IMAGES_TITLE_BUNDLE, title);
		super.onSaveInstanceState(outState);
	}

	private void init() {
		imageGallery = (ImageGallery) findViewById(R.id.enImagesGallery);
		slugTextView = (TextView) findViewById(R.id.enImageDetailSlugTextView);
		dateTextView = (TextView) findViewById(R.id.enImageDetailDate);
		titleTextView = (EllipsizingTextView) findViewById(R.id.enImageDetailTitle);
		titleTextView.setMaxLines(1);
		descriptionTextView = (TextView) findViewById(R.id.enImageDetailDescription);
		currentPositionTextView = (TextView) findViewById(R.id.enImageDetailCurrentPicture);
		totalImagesTextView = (TextView) findViewById(R.id.enImageDetailTotalPictures);
		closeLayout = (LinearLayout) findViewById(R.id.enImageDetailCloseLayout);
		closeLayout.setOnClickListener(new CloseActivityListener(this));
		// Indeterminate dialog dismissed by onSuccess or by the back key.
		dialog = ProgressDialog.show(this, "",
				getString(R.string.loading_in_progress), true);
		creditsTextView = (TextView) findViewById(R.id.emImageDetailCreditsTextView);
	}

	/**
	 * Each item is a DownloadableImageView showing the image's large photo URL; the layout id
	 * passed to super is not used by getView.
	 */
	private class GalleryAdapter extends ArrayAdapter<EnImageDetail> {
		private Context context;
		private final ArrayList<EnImageDetail> list;

		public GalleryAdapter(Context context, int textViewResourceId,
				ArrayList<EnImageDetail> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			list = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused as DownloadableImageView, so they must come from this
			// adapter.
			DownloadableImageView imageView = (DownloadableImageView) convertView;
			if (imageView == null) {
				imageView = new DownloadableImageView(context);
			}
			imageView.changeBarStyle();
			imageView.setImageUrl(list.get(position).getPhoto().getLargePhotoUrl());
			return imageView;
		}

	}

	private class GalleryImageDetailCallback extends
			AbstractToastedNetworkRequestCallback<List<EnImageDetail>> {

		private Context callbackContext;

		public GalleryImageDetailCallback(Context context) {
			super(context);
			this.callbackContext = context;
		}

		@Override
		public void onSuccess(final List<EnImageDetail> response) {
			// The cast works because Gson builds an ArrayList for a List type.
			imageGallery.setAdapter(new GalleryAdapter(callbackContext,
					R.layout.actuality_section, (ArrayList<EnImageDetail>) response));
			imageGallery.activity = EnImagesDetailActivity.this;
			// Selection is restored before the listener is attached, so the caption for that image
			// is filled by hand below.
			imageGallery.setSelection(selectedImage);
			pictures = response;
			imageGallery
					.setOnItemSelectedListener(new EnImageDetailSelectedListener());
			// Total is shown with a leading slash, e.g. "/12" next to a current position of "3".
			totalImagesTextView.setText("/" + response.size());
			// Reads the image at the restored index to fill the initial caption and tag.
			EnImageDetail currentImage = pictures.get(selectedImage);
			XitiTag.tagAction(XITI_SUFFIX + currentImage.getId() + "_1",
					XitiTag.XitiTagActionType.XitiTagActionTypeAction);
			slugTextView.setText(currentImage.getRubriqueName().toUpperCase());
			dateTextView
					.setText(SectionDateHelper.convertDateToString(currentImage
							.getUpdatedAt()) + " ");
			titleTextView.setText(Html.fromHtml(title));
			currentPositionTextView.setText(String.valueOf(selectedImage + 1));
			// The HTML body is reduced to plain text and each blank-line pair is collapsed to one
			// newline.
			descriptionTextView.setText(Html
					.fromHtml(currentImage.getBody()).toString()
					.replace("\n\n", "\n"));
			creditsTextView.setText(Html.fromHtml(currentImage.getCredits()));
			// Hides the progress dialog.
			try {
				// The dialog is null if back was pressed during loading; the resulting exception
				// is caught and logged.
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
				Log.e(TAG + " DISMISS ERROR", e.getMessage());

			}
		}

		@Override
		public List<EnImageDetail> parseMessage(Message msg) {
			List<EnImageDetail> retval = null;

			String fileName = getResponse(msg);

			if (fileName != null) {
				String json = getFileContent(fileName);
				// The anonymous subclass keeps the generic List type for Gson.
				TypeToken<List<EnImageDetail>> typeToken = new TypeToken<List<EnImageDetail>>() {
				};
				retval = GsonFactory.getGson().fromJson(json,
						typeToken.getType());
			}

			return retval;
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onFailure(Exception e) {
			// Any failure is logged and the activity closes at once.
			Log.e(TAG, e.getMessage(), e);
			finish();
		}

		@Override
		public void onNoNetwork() {
			Toast.makeText(EnImagesDetailActivity.this,
					getString(R.string.no_internet_error), Toast.LENGTH_SHORT)
					.show();
			// Shows the toast first, then schedules the delayed finish.
			onNoNetworkMessage();
		}

	}

	/**
	 * Refreshes the whole caption and sends a tag with the 1-based position each time the gallery
	 * selection changes.
	 */
	private class EnImageDetailSelectedListener implements
			AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// pictures is assigned in onSuccess before this listener is attached.
			EnImageDetail currentImage = pictures.get(position);

			XitiTag.tagAction(XITI_SUFFIX + currentImage.getId() + "_"
					+ (position + 1),
					XitiTag.XitiTagActionType.XitiTagActionTypeAction);
			slugTextView.setText(currentImage.getRubriqueName().toUpperCase());
			dateTextView
					.setText(SectionDateHelper.convertDateToString(currentImage
							.getUpdatedAt()) + " ");
			titleTextView.setText(Html.fromHtml(title));
			currentPositionTextView.setText(String.valueOf(position + 1));
			descriptionTextView.setText(Html
					.fromHtml(currentImage.getBody()).toString()
					.replace("\n\n", "\n"));
			creditsTextView.setText(Html.fromHtml(currentImage.getCredits()));
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

}
