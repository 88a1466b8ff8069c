/*
 * Turns a Program into short display strings by filling one format template, cutting title, genre
 * and subtitles to configured lengths. programNowFormat fills the template with the start time and
 * uppercased title. programTodayFormat fills it with the shortened title, genre plus duration, and
 * subtitles.
 */
package com.zalrerix.androidapp.tvprogram;

import com.zalrerix.androidapp.model.Program;

public class ProgramTextFormatter {

  /**
   * programNowFormat passes two arguments and programTodayFormat three. String.format throws
   * MissingFormatArgumentException when the template has more specifiers than arguments, and
   * ignores extra arguments.
   */
  private final String HTMLTemplate;

  private final int maxTitleLength;
  private final int maxGenreLength;


  public ProgramTextFormatter(String HTMLTemplate, int maxTitleLength, int maxGenreLength) {
    this.HTMLTemplate = HTMLTemplate;
    this.maxTitleLength = maxTitleLength;
    this.maxGenreLength = maxGenreLength;
  }

  public String programNowFormat(Program program) {
    String startTime = program.getStartTime();
    String title = program.getTitle().toUpperCase();
    return String.format(HTMLTemplate, startTime, title);
  }

  /**
   * Genre Drama with duration 00:50 returns Drama (50 min); with both null the result is a single
   * space.
   */
  public String getGenre(Program program) {
    String genre = program.getGenre();
    String duration = program.getDuration();
    return genreFormatter(genre) + durationFormat(duration);
  }

  public String programTodayFormat(Program program) {
    String title = program.getTitle();
    String genre = program.getGenre();
    String duration = program.getDuration();
    String subtitles = program.getSubtitles();
    String titleFormated = titleFormat(title);
    String genreFormated = genreFormatter(genre) + durationFormat(duration);
    String subtitlesFormated = "";
    if (subtitles != null) {
      if (subtitles.length() <= maxGenreLength) {
        subtitlesFormated = subtitles;
      } else {
        // Longer subtitles are cut to maxGenreLength with no ellipsis, unlike titles.
        subtitlesFormated = subtitles.substring(0, maxGenreLength );
      }

    }
    return String.format(HTMLTemplate, titleFormated, genreFormated, subtitlesFormated);
  }

  /**
   * A null duration gives a single space rather than an empty string. 02:10 gives (2h10), using
   * the second character of the hour part.
   */
  private String durationFormat(String duration) {
    String format;
    if (duration == null) {
      format = " ";
    } else {
      String[] separatedTime = duration.split(":");
      if (Integer.parseInt(separatedTime[0]) > 0) {
        format = String
            .format(" (%sh%s)", separatedTime[0].charAt(1), separatedTime[1]);
      } else {
        format = String.format(" (%s min)", separatedTime[1]);
      }
    }
    return format;
  }

  private String titleFormat(String title) {
    String titleFormated;
    if (title.length() <= maxTitleLength) {
      titleFormated = title.toUpperCase();
    } else {
      // With maxTitleLength 5, Evening News becomes EVENI...
      titleFormated = title.substring(0, maxTitleLength).toUpperCase() + "...";
    }
    return titleFormated;
  }

  /**
   * A null genre gives an empty string.
   */
  private String genreFormatter(String genre) {
    if (genre == null) {
      return "";
    } else if (genre.length() > maxGenreLength) {
      return genre.substring(0, maxGenreLength );
    } else {
      return genre;
    }
  }
}
