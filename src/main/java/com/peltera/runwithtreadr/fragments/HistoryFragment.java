/*
 * Lists the runs in the user's run history, with a spacer before and after them and a text shown
 * when there are none. Arguments from newInstance are copied once into a HistoryFragmentViewModel
 * obtained through ViewModelProviders. loadObjects then resolves each history entry to a Run
 * through MainActivity, and MainAdapter displays the result. Per-item states pushed back by the
 * adapter, and the list's scroll position, are saved to a static Bundle on pause and restored on
 * resume. addRunToHistory and updateFragment rebuild the list and replace the adapter.
 */
package com.peltera.runwithtreadr.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.adapters.MainAdapter;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.Spacer;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.SpaceItemDecoration;
import com.peltera.runwithtreadr.viewmodels.HistoryFragmentViewModel;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements MainAdapter.OnMainAdapterListener
{
	private final String TAG = "HistoryFragment";

	//LISTENER
	private OnHistoryFragmentListener listener;

	//VIEWS
	private View rootView;
	private RecyclerView recyclerView;
	private TextView noRunsTextView;

	//ADAPTERS
	private MainAdapter mainAdapter;

	//VARIABLES
	private SparseArray<Parcelable> stateArray;
	/**
	 * Static, so the saved state outlives this fragment instance; newInstance clears it so a newly
	 * created fragment restores neither scroll position nor item states.
	 */
	private static Bundle stateBundle;
	private static SharedPreferences sharedPrefs;
	private static SharedPreferences.Editor prefEditor;

	//VIEWMODEL
	private HistoryFragmentViewModel viewModel;

	public HistoryFragment() {
		// Required empty public constructor
	}

	public static HistoryFragment newInstance(User user, ArrayList<Run> runHistoryArrayList)
	{
		HistoryFragment fragment = new HistoryFragment();

		//set arguments
		Bundle args = new Bundle();
		args.putSerializable("argUser", user);
		args.putSerializable("argRunHistoryList", runHistoryArrayList);
		fragment.setArguments(args);

		stateBundle = null;

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//get shared preferences
		sharedPrefs = getContext().getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
		prefEditor = sharedPrefs.edit();

		//get ViewModel
		viewModel = ViewModelProviders.of(this).get(HistoryFragmentViewModel.class);

		//fragment transitions
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move));
			setSharedElementReturnTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move));
			setEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.fade));
		}

		//get information passed from Activity
		if (getArguments() != null && !viewModel.initialized)
		{
			// Arguments are applied only while the ViewModel is uninitialized. Once onCreateView
			// has set initialized, a recreated fragment keeps the ViewModel's user and list
			// instead.
			viewModel.user = (User) getArguments().getSerializable("argUser");
			viewModel.runHistoryArrayList = (ArrayList<Run>) getArguments().getSerializable("argRunHistoryList");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_history, container, false);

		setup();

		// listener is set in onAttach, which runs before view creation, so the host is notified
		// each time the view is built.
		listener.onPageFullyLoaded();

		viewModel.initialized = true;

		return rootView;
	}

	/**
	 * Called by the adapter to store a Parcelable state under an item type key, in the stateArray
	 * that the current adapter was given.
	 */
	@Override
	public void onSaveRecyclerViewState(Parcelable p, int type)
	{
		//add state to array
		stateArray.put(type, p);
	}

	@Override
	public void onPause()
	{
		Log.d(TAG, "onPause: ");
		super.onPause();
		//save state
		stateBundle = new Bundle();
		// recyclerView is assigned in setup during onCreateView, so it is set by the time the
		// fragment pauses.
		stateBundle.putParcelable("layoutManagerState", recyclerView.getLayoutManager().onSaveInstanceState());
		stateBundle.putSparseParcelableArray("stateArray", stateArray);
	}

	@Override
	public void onResume()
	{
		Log.d(TAG, "onResume: ");
		super.onResume();
		//check if state saved
		if (stateBundle != null)
		{
			// Runs on every resume. On the first resume after newInstance, stateBundle is null and
			// nothing is restored.
			recyclerView.getLayoutManager().onRestoreInstanceState(stateBundle.getParcelable("layoutManagerState"));
			// Copies the saved states into the array built in loadObjects, which the adapter holds.
			SparseArray<Parcelable> restoredArray = stateBundle.getSparseParcelableArray("stateArray");
			if (restoredArray != null)
			{
				for (int i = 0; i < restoredArray.size(); i++)
				{
					stateArray.put(restoredArray.keyAt(i), restoredArray.valueAt(i));
				}
			}
		}
	}

	/**
	 * noRunsTextView must be found before loadObjects, which sets its visibility. The adapter
	 * receives the same stateArray that loadObjects has just created.
	 */
	private void setup()
	{
		//TextView for no data
		noRunsTextView = rootView.findViewById(R.id.noRuns_textView);

		//add elements
		loadObjects();

		//adapter
		mainAdapter = new MainAdapter(getContext(), (MainActivity) getActivity(), viewModel.objectArrayList, this, stateArray, Constants.PAGE_HISTORY_FRAGMENT);
		mainAdapter.setPage(Constants.PAGE_HISTORY_FRAGMENT);

		// Without a user the adapter gets no run history list, and loadObjects has added only the
		// two spacers.
		if (viewModel.user != null)
		{
			mainAdapter.setRunHistoryList(viewModel.user.getRunHistoryList());
		}
		//add nodata textView to adapter
		mainAdapter.setNoDataView(noRunsTextView);

		//recyclerview
		recyclerView = rootView.findViewById(R.id.history_recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.addItemDecoration(new SpaceItemDecoration(20));
		recyclerView.setAdapter(mainAdapter);
	}

	private void loadObjects()
	{
		Log.d(TAG, "loadObjects: ");

		//re-instantiate objectArrayList
		viewModel.objectArrayList = new ArrayList<>();
		// A new array is made on every rebuild, so item states saved for a previous adapter are
		// dropped. The capacity of 5 is only an initial sizing hint.
		stateArray = new SparseArray<>(5);

		//add spacer
		viewModel.objectArrayList.add(new Spacer((int) getResources().getDimension(R.dimen.eight_dp)));

		//add run history elements
		if (viewModel.user != null)
		{
			for (RunHistory runHistory : viewModel.user.getRunHistoryList())
			{
				// History entries whose run id MainActivity cannot resolve to a Run are skipped;
				// the rest keep the user's history order.
				Run run = ((MainActivity) getActivity()).getRun(runHistory.getRunId());
				if (run != null)
				{
					viewModel.objectArrayList.add(run);
				}
			}
		}

		//TextView for no runs
		if (viewModel.objectArrayList.size() > 1)
		{
			// The size check runs before the trailing spacer is added, so a size above 1 means at
			// least one run. With no runs the list holds only the leading spacer, size 1, and the
			// text is shown.
			noRunsTextView.setVisibility(View.GONE);
		}
		else
		{
			noRunsTextView.setVisibility(View.VISIBLE);
		}

		//add spacer
		viewModel.objectArrayList.add(new Spacer((int) getResources().getDimension(R.dimen.eight_dp)));
	}

	public void addRunToHistory(User user, Run run)
	{
		viewModel.user = user;
		// The run goes to the front of runHistoryArrayList. The displayed list, though, is built
		// by loadObjects from user.getRunHistoryList(), not from this list.
		viewModel.runHistoryArrayList.add(0, run);

		updateFragment(user);
	}

	/**
	 * Rebuilds the list from user and swaps in a new adapter holding the fresh stateArray. Unlike
	 * setup, it reads user.getRunHistoryList() without a null check, so user must not be null.
	 */
	public void updateFragment(User user)
	{
		viewModel.user = user;
		loadObjects();

		mainAdapter = new MainAdapter(getContext(), (MainActivity) getActivity(), viewModel.objectArrayList, this, stateArray, Constants.PAGE_HISTORY_FRAGMENT);
		mainAdapter.setPage(Constants.PAGE_HISTORY_FRAGMENT);
		mainAdapter.setRunHistoryList(user.getRunHistoryList());
		mainAdapter.setNoDataView(noRunsTextView);
		recyclerView.setAdapter(mainAdapter);
	}

	public MainAdapter getMainAdapter()
	{
		return mainAdapter;
	}

	//----------------------------------------------GETTERS/SETTERS-----------------------------------------------

	public void setUser(User user)
	{
		viewModel.user = user;
	}

	public User getUser()
	{
		return viewModel.user;
	}

	public void setRunHistoryArrayList(ArrayList<Run> runHistoryArrayList)
	{
		viewModel.runHistoryArrayList = runHistoryArrayList;
	}

	//---------------------------------------------INTERFACE STUFF------------------------------------------------

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnHistoryFragmentListener) {
			listener = (OnHistoryFragmentListener) context;
		} else {
			// The host activity must implement OnHistoryFragmentListener; attaching to any other
			// context throws here.
			throw new RuntimeException(context.toString()
					+ " must implement OnHistoryFragmentListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to the detached activity.
		listener = null;
	}

	public interface OnHistoryFragmentListener
	{
		void onHistoryFragmentInteraction(Uri uri);
		void onPageFullyLoaded();
	}
}
