/*
 * Filters a private copy of a program list by time and channel. getBroadcastedNowPrograms and
 * showChannel remove entries from that shared copy and return it, so later calls on the same
 * instance see the reduced list. The evening and photo selections build new lists and leave the
 * copy intact. They walk the list in order and treat each consecutive run of one channel ID as one
 * channel, padding short channels with a placeholder Program after setAllFieldsEmpty.
 */
package com.zalrerix.androidapp.tvprogram;

import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.model.Program;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Class responsible to filter programs by some criteria
 */

public class ProgramsListSorter {

  private List<Program> workList;

  private static final String TAG = LogUtils.getLogTag(ProgramsListSorter.class);

  /**
   * Copies the given list so removals never change the caller's list; a null list makes addAll
   * throw NullPointerException.
   */
  public ProgramsListSorter(List<Program> programs) {
    this.workList = new ArrayList<Program>();
    workList.addAll(programs);
  }

  /**
   * Keeps a program when start <= now <= start + duration, with both ends inclusive. A program
   * starting at 20:00 and lasting one hour is kept at 20:00, at 20:30 and at exactly 21:00.
   */
  public List<Program> getBroadcastedNowPrograms() {
    Calendar calendarNow = Calendar.getInstance();
    Long nowInMillis = calendarNow.getTimeInMillis();
    Iterator<Program> iterator = workList.iterator();
    Program program;
    while (iterator.hasNext()) {
      program = iterator.next();
      Long programInMills = program.getStartDateTimeInMills();
      int started = nowInMillis.compareTo(programInMills);
      programInMills += program.getDurationTimeInMills();
      int ended = nowInMillis.compareTo(programInMills);
      if (started >= 0 && ended <= 0) {
        continue;
      }
      iterator.remove();
    }
    return workList;
  }

  /**
   * Keeps up to two programs per channel run that start at or after 20:30:59 today; Calendar.set
   * keeps today's date and the current milliseconds. When the channel changes after a run with at
   * most one kept program, the shared placeholder is added before the next channel's programs.
   */
  public List<Program> getEveningPrograms() {
    Calendar calendarNow = Calendar.getInstance();
    Long oldTime = calendarNow.getTimeInMillis();
    calendarNow.set(Calendar.HOUR_OF_DAY, 20);
    calendarNow.set(Calendar.MINUTE, 30);
    calendarNow.set(Calendar.SECOND, 59);
    Log.d("Now evening ", Long.toString(calendarNow.getTimeInMillis() - oldTime));

    Iterator<Program> iterator = workList.iterator();
    Program program;
    String chanelID = null;
    int progForChanel = 0;
    List<Program> programsToKeep = new ArrayList<>();
    Program emptyProgram = new Program();
    emptyProgram.setAllFieldsEmpty();
    Long nowInMills = calendarNow.getTimeInMillis();
    while (iterator.hasNext()) {
      program = iterator.next();
      Long programInMills = program.getStartDateTimeInMills();
      int started = nowInMills.compareTo(programInMills);
      if (started > 0) {
        continue;
      }
      if (chanelID == null) {
        chanelID = program.getChanelID();
      }
      // The first kept program sets chanelID, so it always counts as 1 here; a new channel
      // restarts the count at 1.
      if (chanelID.equalsIgnoreCase(program.getChanelID())) {
        ++progForChanel;
      } else {
        if (progForChanel <= 1) {
          Log.d(TAG, "Only one evening program for channel: " + program.getChanelID());
          programsToKeep.add(emptyProgram);
        }
        progForChanel = 1;
        chanelID = program.getChanelID();
      }
      // The count keeps rising past 2 but adds nothing, which caps each channel at two programs.
      if (progForChanel <= 2) {
        programsToKeep.add(program);
      }
    }
    return programsToKeep;
  }

  /**
   * A null channel returns the whole copy unchanged and unsorted. Otherwise programs of other
   * channels are removed, compared case-insensitively, and the rest are sorted by Program's
   * natural order.
   */
  public List<Program> showChannel(String channelID) {
    if (channelID == null) {
      return workList;
    } else {
      Iterator<Program> iterator = workList.iterator();
      Program program;
      while (iterator.hasNext()) {
        program = iterator.next();
        String programChannelID = program.getChanelID();
        if (!programChannelID.equalsIgnoreCase(channelID)) {
          iterator.remove();
        }
      }
      Collections.sort(workList);
      return workList;
    }
  }

  /**
   * For each channel run from 12:59:59 today on, keeps the first program with a photo and the
   * program right after it. A run with only the photo program is padded with the placeholder. A
   * run with no photo program falls back to getTwoProgramForChannel.
   */
  public List<Program> getProgramsWithPhoto() {
    Calendar calendarNow = Calendar.getInstance();
    Long oldTime = calendarNow.getTimeInMillis();
    calendarNow.set(Calendar.HOUR_OF_DAY, 12);
    calendarNow.set(Calendar.MINUTE, 59);
    calendarNow.set(Calendar.SECOND, 59);
    Log.d("Now evening ", Long.toString(calendarNow.getTimeInMillis() - oldTime));

    Iterator<Program> iterator = workList.iterator();
    Program program;
    String chanelID = null;
    int progForChanel = 0;
    List<Program> programsToKeep = new ArrayList<>();
    Program emptyProgram = new Program();
    emptyProgram.setAllFieldsEmpty();
    Long nowInMills = calendarNow.getTimeInMillis();
    while (iterator.hasNext()) {
      program = iterator.next();
      Long programInMills = program.getStartDateTimeInMills();
      int started = nowInMills.compareTo(programInMills);
      if (started > 0) {
        continue;
      }
      if (chanelID == null) {
        chanelID = program.getChanelID();
      }
      if (!chanelID.equalsIgnoreCase(program.getChanelID())) {
        if (progForChanel == 1) {
          Log.d(TAG, "Only one evening program for channel: " + chanelID);
          programsToKeep.add(emptyProgram);
        }
        if (progForChanel == 0) {
          Log.d(TAG, "No program with photo for channel" + chanelID);
          programsToKeep.addAll(getTwoProgramForChannel(chanelID));
        }
        // Resetting to 0 lets the current program, the new channel's first, be tested for a photo
        // in this same pass.
        progForChanel = 0;
        chanelID = program.getChanelID();
      }
      // This check comes before the photo check, so the photo program just kept is not added again
      // as the second one.
      if (progForChanel == 1) {
        programsToKeep.add(program);
        progForChanel = 2;
      }
      if (program.getPhotoLink() != null && progForChanel == 0) {
        programsToKeep.add(program);
        progForChanel = 1;
      }
    }
    // The last channel is closed in the same way, as no next channel comes after it.
    if (progForChanel == 1) {
      programsToKeep.add(emptyProgram);
    }
    if (progForChanel == 0 && chanelID != null) {
      programsToKeep.addAll(getTwoProgramForChannel(chanelID));
    }
    return programsToKeep;
  }

  /**
   * Returns the first two programs of the channel that start at or after 19:59:59 today. It pads
   * with the placeholder when only one qualifies and returns an empty list when none does. It
   * scans the whole copy, not just one run.
   */
  public List<Program> getTwoProgramForChannel(String channel) {
    Calendar calendarNow = Calendar.getInstance();
    Long oldTime = calendarNow.getTimeInMillis();
    calendarNow.set(Calendar.HOUR_OF_DAY, 19);
    calendarNow.set(Calendar.MINUTE, 59);
    calendarNow.set(Calendar.SECOND, 59);
    Log.d("Now evening ", Long.toString(calendarNow.getTimeInMillis() - oldTime));

    Iterator<Program> iterator = workList.iterator();
    Program program;
    int progForChanel = 0;
    List<Program> programsToKeep = new ArrayList<>();
    Program emptyProgram = new Program();
    emptyProgram.setAllFieldsEmpty();
    Long nowInMills = calendarNow.getTimeInMillis();
    while (iterator.hasNext()) {
      program = iterator.next();
      if (!program.getChanelID().equalsIgnoreCase(channel)) {
        continue;
      }
      Long programInMills = program.getStartDateTimeInMills();
      int started = nowInMills.compareTo(programInMills);
      if (started > 0) {
        continue;
      }
      // Testing 1 before 0 keeps one program from being added twice in a single pass.
      if (progForChanel == 1) {
        programsToKeep.add(program);
        progForChanel = 2;
      }
      if (progForChanel == 0) {
        programsToKeep.add(program);
        progForChanel = 1;
      }
    }
    if (progForChanel == 1) {
      Log.d(TAG, "Only one evening program ");
      programsToKeep.add(emptyProgram);
    }
    return programsToKeep;
  }
}
