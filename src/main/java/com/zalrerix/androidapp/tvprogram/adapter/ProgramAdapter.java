/*
 * Supplies the list plumbing shared by the program lists. Count, item and id come straight from
 * the program list, and each subclass builds its rows in getView from itemLayoutID and the
 * formatter it sets.
 */
package com.zalrerix.androidapp.tvprogram.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.zalrerix.androidapp.model.Program;
import com.zalrerix.androidapp.tvprogram.ProgramTextFormatter;

import java.util.List;

/**
 * Base adapter for the TV program lists: one program per row unless a subclass says otherwise.
 * Subclasses set itemLayoutID and htmlCodeForFirstElementInItemCreaterText in their constructor.
 */
public abstract class ProgramAdapter extends BaseAdapter {

	/** Activity giving the layout inflater and the resources. */
	protected Activity activity;
	/** Programs shown by this adapter. */
	protected List<Program> programs;
	/** Layout inflated for each row. */
	protected int itemLayoutID;
	/** Formats the text of the first program in a row. */
	protected ProgramTextFormatter htmlCodeForFirstElementInItemCreaterText;

	public ProgramAdapter(Activity activity, List<Program> programs) {
		this.activity = activity;
		// The list is stored, not copied, so the owner's later changes show up once it calls
		// notifyDataSetChanged.
		this.programs = programs;
	}

	@Override
	public int getCount() {
		// Throws if the list passed to the constructor was null.
		return programs.size();
	}

	@Override
	public Object getItem(int position) {
		return programs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids shift when programs are inserted or removed;
		// hasStableIds keeps BaseAdapter's default of false.
		return position;
	}

}
