/*
 * Shows the details of one Program in a dialog that is built once and then reused. The constructor
 * inflates the layout, keeps each child view in a field and creates the AlertDialog. Each show
 * call then fills those views from the given program before displaying it. Because the views are
 * reused across calls, every optional field sets its visibility both ways, so nothing from the
 * previous program stays visible. Duration and season text use localized string resources, and the
 * photo URL is the backend URL plus the program's photo link.
 */
package com.zalrerix.androidapp.tvprogram;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.model.Program;
import com.zalrerix.androidapp.widget.DownloadableImageView;

public class ProgramDetailDialog {

  /**
   * Package name and resource type passed to getIdentifier, which looks up a channel logo drawable
   * by name at run time.
   */
  private static final String PACKAGE_NAME = "com.zalrerix.androidapp";
  private static final String RESOURCE_TYPE = "drawable";

  private DownloadableImageView downloadableImageView;
  private ImageView channelImageView;
  private ImageView closeButton;

  private TextView startTimeTV;
  private TextView titleTV;
  private TextView genreTV;
  private TextView durationTV;
  private TextView seasonTV;
  private TextView subtitleTV;
  private TextView textTV;

  private AlertDialog alertDialog;

  private Context context;
  private String url;
  private Resources resources;

  /**
   * Read once from resources in the constructor; the channel ID is appended to it to form the logo
   * drawable name.
   */
  private final String CHANNEL_FILE_NAME_PREFIX;

  private Activity activity;

  public ProgramDetailDialog(Activity activity) {
    context = activity;
    resources = context.getResources();
    // Resources must be assigned before this read and before initializeDialog, which also reads
    // from them.
    CHANNEL_FILE_NAME_PREFIX = resources.getString(R.string.tv_program_channel_file_name_prefix);
    this.activity = activity;
    initializeDialog();
  }

  private void initializeDialog() {
    // Base URL to which each program's photo link is appended in fillDialog.
    url = resources.getString(R.string.tv_program_backend_url);
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with a null parent because the view is handed to the dialog builder, which attaches
    // it.
    View view = inflater.inflate(R.layout.tv_program_details, null);
    channelImageView = (ImageView) view.findViewById(R.id.tv_program_details_channel_image);
    downloadableImageView = (DownloadableImageView) view
        .findViewById(R.id.tv_program_detail_item_image);
    startTimeTV = (TextView) view.findViewById(R.id.tv_program_details_start_time);
    titleTV = (TextView) view.findViewById(R.id.tv_program_details_title);
    genreTV = (TextView) view.findViewById(R.id.tv_program_details_genre);
    durationTV = (TextView) view.findViewById(R.id.tv_program_details_duration);
    seasonTV = (TextView) view.findViewById(R.id.tv_program_details_season);
    subtitleTV = (TextView) view.findViewById(R.id.tv_program_details_subtitle);
    textTV = (TextView) view.findViewById(R.id.tv_program_details_text);
    closeButton = (ImageView) view.findViewById(R.id.tv_program_details_exit);

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setView(view);
    alertDialog = builder.create();
    // The flag is passed as both value and mask, so only this bit changes; it keeps the dialog
    // window from interacting with the soft input method.
    alertDialog.getWindow()
              .setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
              WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    // The close icon dismisses this same dialog instance, which stays ready for the next show
    // call.
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
  }

  public void setOwnerActivity(Activity activity) {
    alertDialog.setOwnerActivity(activity);
  }

  public void dismiss() {
        alertDialog.dismiss();
    }

  public boolean isShowing(){
       return  alertDialog.isShowing();
    }

  /**
   * Filling happens before show, so the dialog never appears with the previous program's content.
   */
  public void show(Program program) {
    fillDialog(program);
    alertDialog.show();
  }

  private void fillDialog(Program program) {
    // getIdentifier returns 0 when no drawable has this name; the dialog then shows no logo.
    int imageIdentifier = resources.getIdentifier(CHANNEL_FILE_NAME_PREFIX + program.getChanelID(),
        RESOURCE_TYPE, PACKAGE_NAME);
    channelImageView.setImageDrawable(imageIdentifier == 0 ? null
        : resources.getDrawable(imageIdentifier));

    startTimeTV.setText(program.getStartTime());
    // The title must be non-null; toUpperCase on a null title throws NullPointerException.
    titleTV.setText(program.getTitle().toUpperCase());
    String photoName = program.getPhotoLink();
    // Both branches set visibility because the image view is reused; a program without a photo
    // hides the view and calls setBlank.
    if (photoName != null) {
      downloadableImageView.changeBarStyle();
      // changeBarStyle runs before the URL is set, and only then is the view made visible.
      downloadableImageView.setImageUrl(url + photoName);
      downloadableImageView.setVisibility(View.VISIBLE);
    } else {
      downloadableImageView.setVisibility(View.GONE);
      downloadableImageView.setBlank();
    }
    String genre = program.getGenre();
    setOptionalTextView(genreTV, genre);

    String duration = formatDuration(program);
    setOptionalTextView(durationTV, duration);

    String season = formatSeason(program);
    setOptionalTextView(seasonTV, season);

    String subtitles = program.getSubtitles();
    setOptionalTextView(subtitleTV, subtitles);

    String text = program.getText();
    if(text !=null) {
    // appends blank lines after the text
    text = text + "\n \n ";
    }
    // Padding is added only to non-null text, so a program without text still hides the view.
    setOptionalTextView(textTV, text);
  }

  /**
   * Builds the localized duration line from an HH:MM string, or returns null so the view is
   * hidden. For 01:30 the hour part parses to 1, giving label: (1h30); for 00:45 it gives label:
   * (45 min). A non-numeric hour part makes Integer.parseInt throw NumberFormatException.
   */
  private String formatDuration(Program program) {
    String format;
    String duration = program.getDuration();
    String durationLocalezation = resources.getString(R.string.tv_program_duration_local);
    if (duration == null) {
      format = null;
    } else {
      String[] separatedTime = duration.split(":");
      if (Integer.parseInt(separatedTime[0]) > 0) {
        format = String.format("%s: (%sh%s)",
            durationLocalezation,
            separatedTime[0].charAt(1),
            separatedTime[1]);
      } else {
        format = String.format("%s: (%s min)",
            durationLocalezation,
            separatedTime[1]);
      }
    }
    return format;
  }

  /**
   * Joins the localized season and episode labels, adding a comma only when both exist. Season 2
   * with episode 5 gives the season label, 2, a comma, then the episode label and 5. Episode alone
   * gives only its own part, and neither gives null so the view is hidden.
   */
  private String formatSeason(Program program) {
    String season = program.getSeason();
    String seasonLocalization = resources.getString(R.string.tv_program_season_local);
    String episode = program.getEpisode();
    String episodeLocalization = resources.getString(R.string.tv_program_episode_local);
    String format;
    if (season == null && episode == null) {
      format = null;
    } else {
      StringBuilder stringBuilder = new StringBuilder();
      if (season != null) {
        stringBuilder.append(seasonLocalization);
        stringBuilder.append(" ");
        stringBuilder.append(season);
      }
      if (season != null && episode != null) {
        stringBuilder.append(", ");
      }
      if (episode != null) {
        stringBuilder.append(episodeLocalization);
        stringBuilder.append(" ");
        stringBuilder.append(episode);
      }
      format = stringBuilder.toString();
    }
    return format;
  }

  /**
   * Null hides the view without clearing its old text; non-null text is set and the view is shown
   * again.
   */
  private void setOptionalTextView(TextView textView, String textString) {
    if (textString != null) {
      textView.setText(textString);
      textView.setVisibility(View.VISIBLE);
    } else {
      textView.setVisibility(View.GONE);
    }
  }
}
