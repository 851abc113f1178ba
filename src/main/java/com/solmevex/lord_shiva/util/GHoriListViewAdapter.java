/*
 * Adapter for a horizontal list of program titles, one row per entry in Constants.astrListTitle.
 * Tapping a title loads that program's songs from the database and appends those not yet in the
 * player queue. It then marks the title as selected, redraws the list, animates HomeFragment's
 * song list and shows the songs through CallSongListAdapter. The selection lives in
 * Constants.strCurrentListSelectedItem, which getView reads to paint the selected row white.
 */
package com.solmevex.lord_shiva.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmevex.lord_shiva.CommonMethods;
import com.solmevex.lord_shiva.Constants;
import com.solmevex.lord_shiva.HomeFragment;
import com.solmevex.lord_shiva.MainActivity;
import com.solmevex.lord_shiva.R;

public class GHoriListViewAdapter extends BaseAdapter implements View.OnClickListener
{
	Context context; 
	private LayoutInflater inflater;
	/**
	 * Static view references are overwritten by each getView or click, so they point at the last
	 * row handled.
	 */
	public static TextView tv_ProgTitleL, tv_ProgTitleM, tv_ProgTitleR;
	public static String strNameL, strNameM, strNameR="Top songs";
	public static LinearLayout ll_txt_progList_container;
	public static int iCount = 0;
	public Animation animBlink ;
	public GHoriListViewAdapter(Context co)
	{
		context = co;
	}
	/**
	 * One row per title entry.
	 */
	public int getCount()
	{
		return Constants.astrListTitle.length;
	}

	/**
	 * The position itself serves as both item and id.
	 */
	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Inflates a new row on every call rather than reusing convertView. The title matching the
	 * stored selection, compared ignoring case, is painted white; all other titles are painted
	 * black.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.adapter_ghorlist, parent,false);
		tv_ProgTitleL = convertView.findViewById(R.id.listNameL);
		// Loaded anew on each getView; onClick plays the most recently loaded animation on the
		// song list.
		animBlink = AnimationUtils.loadAnimation( MainActivity.cContext, R.anim.righttoleft );
		strNameL = Constants.astrListTitle[position][Constants.LIST_TITLE];
		tv_ProgTitleL.setTypeface(tv_ProgTitleL.getTypeface(), Typeface.BOLD);
		tv_ProgTitleL.setText(strNameL);
		tv_ProgTitleL.setOnClickListener(this);
		tv_ProgTitleL.setTextColor(Color.BLACK);
		if(Constants.strCurrentListSelectedItem != null) {
			if(Constants.strCurrentListSelectedItem.equalsIgnoreCase(strNameL))
			{
				tv_ProgTitleL.setTextColor(Color.WHITE);
			}
		}
		return convertView;
	}
	@Override
	public void onClick(View v) {
		// The program name comes from the tapped view's text.
		strNameL = ((TextView)v).getText().toString();
		String[][] data = CommonMethods.getProgramSongListFromDatabase(strNameL, context);

		if(data != null)
		{
			for(int i = 0; i < data.length; i++)
			{
				// The per-row queue check keeps repeated taps from adding the same song twice.
				if(!CommonMethods.CheckSongExistsinPlayerQueue(data[i]))
				{
					Constants.player_queue.add(data[i]);
				}
			}
		}
		
		
		// The selection is stored before notifyDataSetChanged, so the redraw paints only this
		// title white.
		setTextColor(v,strNameL);
		notifyDataSetChanged();
		HomeFragment.lv_SongList.startAnimation(animBlink);
		CommonMethods.CallSongListAdapter(MainActivity.cContext, data);

	}
	/**
	 * Static so it can be called without an adapter instance; it records the selection and styles
	 * the given row's title.
	 */
	public static void setTextColor(View v,String strNameL)
	{
		Constants.strCurrentListSelectedItem = strNameL;
		tv_ProgTitleL = v.findViewById(R.id.listNameL);
		tv_ProgTitleL.setTextColor(Color.WHITE);
		tv_ProgTitleL.setTypeface(tv_ProgTitleL.getTypeface(), Typeface.BOLD);
	}
}
