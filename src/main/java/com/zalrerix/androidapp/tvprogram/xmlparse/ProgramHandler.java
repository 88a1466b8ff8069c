package com.zalrerix.androidapp.tvprogram.xmlparse;

import android.content.res.Resources;
import android.util.Log;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.model.Program;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Processing with SAX will call each event's handler method as
 * it happens in the document. Where a DOM parser requires the entire
 * input tree to be in memory, SAX requires much less memory because
 * it deals with individual events in isolation.* <br>
 * This handler used for optimization of parsing process. It ignore all messages, that
 * doesn't belong to specific chanel.
 *
 */
public class ProgramHandler extends DefaultHandler{
	private static final String TAG = LogUtils.getLogTag(ProgramHandler.class);

	private List<Program> messages;
	/** Used to add all read characters from XML file into string. */
	private StringBuilder builder;
	/** Used to parse duration in format "01:30:00" */
	private static final String DURATION_FORMAT = "HH:mm:ss";
	/** Used to handle date and time in format "2012-09-19T00:00:00" */
	private static final String START_DATE_PARSE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	/** Ust to display start date (start time) in format "22:15" */
	private static final String START_DATE_FORMAT_FOR_USER = "HH:mm";

	private String channelTAG;
	private String programTAG;
	private String startDateTAG;
	private String titleTAG;
	private String genreTAG;
	private String durationTAG;
	private String photoTAG;
	private String subtitlesTAG;
	private String episodeTAG;
	private String seasonTAG;
	private String textTAG;
	private Program currentMessage;
	private String currentChanel;
	/** If not null, then only this channel is kept and all others are ignored. */
	private String targetChanel;
	/** True, when parsing section for {@link #targetChanel} */
	private boolean isTargetChanel = false;
	/** Resources used to read the tag names. */
	private Resources resources;
	/**
	 * If this flag is true (by default), then ignore all messages, that doesnt
	 * belong to {@link #targetChanel} chanel.
	 */
	private boolean chanelFilter = true;

	/**
	 * A null channel turns filtering off and marks every section as the target, so programs of all
	 * channels are kept.
	 */
	public ProgramHandler(Resources resources, String chanel){
		this.resources = resources;
		if (chanel == null) {
			chanelFilter = false;
			targetChanel = null;
			isTargetChanel = true;
		} else {
			targetChanel = chanel;
		}
	}

	public List<Program> getMessages(){
		return messages;
	}

	/** External entities are never loaded; they resolve to empty content. */
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws IOException, SAXException {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one element's text in several chunks, so the chunks are appended here
		// and read when the element closes.
		builder.append(ch, start, length);
	}

	/**
	 * Gets be called on closing tags; stores the collected text into the
	 * current program.
	 */
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// 1. Main parse, data one
		if (!isTargetChanel) {
			// Elements of other channels are skipped
		} else if (currentMessage != null) {
			if (localName.equalsIgnoreCase(startDateTAG)) {
				String dateTime = builder.toString();
				// timeForShowToUser also sets startDateTimeInMills, so this call must run before
				// the next line reads that field.
				currentMessage.setStartTime(timeForShowToUser(dateTime));
				currentMessage.setStartDateTimeInMills(startDateTimeInMills);
			} else if (localName.equalsIgnoreCase(titleTAG)) {
				currentMessage.setTitle(builder.toString());
			} else if (localName.equalsIgnoreCase(genreTAG)) {
				currentMessage.setGenre(builder.toString());
			} else if (localName.equalsIgnoreCase(durationTAG)) {
				String duration = builder.toString();
				// checkFormat also sets durationTimeInMills, so it must run before the next line
				// reads that field.
				currentMessage.setDuration(checkFormat(duration));
				currentMessage.setDurationTimeInMills(durationTimeInMills);
			} else if (localName.equalsIgnoreCase(photoTAG)) {
				currentMessage.setPhotoLink(builder.toString());
			} else if (localName.equalsIgnoreCase(subtitlesTAG)) {
				currentMessage.setSubtitles(builder.toString());
			} else if (localName.equalsIgnoreCase(episodeTAG)) {
				currentMessage.setEpisode(builder.toString());
			} else if (localName.equalsIgnoreCase(seasonTAG)) {
				currentMessage.setSeason(builder.toString());
			} else if (localName.equalsIgnoreCase(textTAG)) {
				currentMessage.setText(builder.toString());
			} else if (localName.equalsIgnoreCase(programTAG)) {
				// A program is added only when its closing tag is reached, and it is tagged with
				// the id of the enclosing channel section.
				currentMessage.setChanelID(currentChanel);
				messages.add(currentMessage);
			}
		}
		// Cleared after every closing tag so that text between elements does not leak into the
		// next element's value.
		builder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// strings vars
		channelTAG = resources.getString(R.string.tv_program_channel_tag);
		programTAG = resources.getString(R.string.tv_program_program_tag);
		startDateTAG = resources.getString(R.string.tv_program_starttime_tag);
		titleTAG = resources.getString(R.string.tv_program_title_tag);
		genreTAG = resources.getString(R.string.tv_program_genre_tag);
		durationTAG = resources.getString(R.string.tv_program_duration_tag);
		photoTAG = resources.getString(R.string.tv_program_photo_tag);
		subtitlesTAG = resources.getString(R.string.tv_program_subtitles_tag);
		seasonTAG = resources.getString(R.string.tv_program_season_tag);
		episodeTAG = resources.getString(R.string.tv_program_episode_tag);
		textTAG = resources.getString(R.string.tv_program_text_tag);
		// data vars
		messages = new ArrayList<Program>();
		builder = new StringBuilder();
	}

	/**
	 * Gets be called on opening tags.
	 */
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		builder.setLength(0);
		// 1. Detect whether this channel section is the target one.
		if (chanelFilter) {
			if (localName.equalsIgnoreCase(channelTAG)) {
				// The channel tag's attribute at index 1 is compared with the target,
				// case-insensitively. The result stays in effect until the next channel tag.
				isTargetChanel = attributes.getValue(1).equalsIgnoreCase(
						targetChanel);
			}
		}
		// 2. Remember the current channel id and start a new program.
		if (localName.equalsIgnoreCase(channelTAG)) {
			// The attribute at index 0 is the channel id given to every program in this section,
			// whether or not filtering is on.
			currentChanel = attributes.getValue(0);
		}
		if (isTargetChanel && localName.equalsIgnoreCase(programTAG)) {
			currentMessage = new Program();
		}
	}

	/** Start time in milliseconds, kept besides the "HH:mm" text shown to users. */
	private long startDateTimeInMills;

	/**
	 * Parses a start such as "2012-09-19T22:15:00" into "22:15" and stores its epoch milliseconds.
	 * Unparseable input gives "00:00" and 0 ms.
	 */
	private String timeForShowToUser(String dateTime) {
		// 1. Get Date object
		DateFormat formatter = new SimpleDateFormat(START_DATE_PARSE_FORMAT);
		Date date = null;
		String result = "00:00";
		try {
			date = formatter.parse(dateTime);
		} catch (ParseException e) {
			Log.e(TAG, "Wrong start date format from backend", e);
		}
		startDateTimeInMills = 0;
		if (date != null) {
			startDateTimeInMills = date.getTime();
			// 2. get formatted string
			DateFormat formatter1 = new SimpleDateFormat(
					START_DATE_FORMAT_FOR_USER);
			result = formatter1.format(date);
		}
		return result;
	}

	private static final int HOURS_MILLISECOND = 3600000;
	private static final int MINUTES_MILLISECOND = 60000;
	private long durationTimeInMills;

	/**
	 * Returns the text unchanged if it parses, or "00:00:00" if it does not. Only hours and
	 * minutes count toward the milliseconds, so "01:30:45" gives 1*3,600,000 + 30*60,000 =
	 * 5,400,000.
	 */
	private String checkFormat(String checked) {
		Date date = null;
		DateFormat formatter = new SimpleDateFormat(DURATION_FORMAT);
		try {
			date = formatter.parse(checked);
		} catch (ParseException e) {
			checked = "00:00:00";
			Log.e(TAG, "Wrong duration format from backend", e);
		}
		// now specific variables
		if (date != null) {
			durationTimeInMills = date.getMinutes() * MINUTES_MILLISECOND
					+ date.getHours() * HOURS_MILLISECOND;
		} else {
			durationTimeInMills = 0;
		}

		return checked;
	}
}
