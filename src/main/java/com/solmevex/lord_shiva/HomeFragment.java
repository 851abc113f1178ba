/*
 * Inflates the home layout, gives the program list a GHoriListViewAdapter and publishes the song
 * ListView in a static field so CommonMethods.CallSongListAdapter can fill it.
 */
package com.solmevex.lord_shiva;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solmevex.lord_shiva.util.GHoriListViewAdapter;

public class HomeFragment extends Fragment
{
	public static ListView lv_SongList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		((ListView) view.findViewById(R.id.lv_ProgramList)).setAdapter(new GHoriListViewAdapter(getActivity()));
		// The static reference is replaced on each onCreateView and stays null until the view is
		// first created.
		lv_SongList = view.findViewById(R.id.lv_SongList);
		return view;
	}
}
