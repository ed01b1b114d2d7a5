/*
 * Shows a list of News items in a RecyclerView and keeps its scroll position and per-item view
 * states across pause and resume. The news list comes in through the fragment arguments and is
 * held in a view model so it outlives view rebuilds. Each time the view is built or the data is
 * reloaded, that list is copied into a fresh object list for a new adapter. Adapter callbacks
 * record item states into a SparseArray, which onPause stores in a static bundle with the layout
 * manager state and onResume reads back.
 */
package com.peltera.runwithtreadr.fragments;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.peltera.runwithtreadr.data.News;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.SpaceItemDecoration;
import com.peltera.runwithtreadr.viewmodels.NewsFragmentViewModel;

import java.util.ArrayList;

public class NewsFragment extends Fragment implements MainAdapter.OnMainAdapterListener {

    private final String TAG = "NewsFragment";

    /**
     * Static so the saved state survives the fragment instance being recreated; newInstance clears
     * it so a new fragment does not restore an older scroll position.
     */
    private static Bundle stateBundle;
    /**
     * Shared with the adapter, which fills it through onSaveRecyclerViewState; replaced by a new
     * array on every loadObjects call.
     */
    private SparseArray<Parcelable> stateArray;
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    private NewsFragmentViewModel viewModel;

    private View rootView;
    private TextView noNewsTextView;
    private RecyclerView recyclerView;
    private MainAdapter mainAdapter;

    private OnNewsFragmentListener listener;

    public NewsFragment() {

    }

    public static NewsFragment newInstance(ArrayList<News> newsList) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putSerializable("argNewsList", newsList);
        fragment.setArguments(args);
        stateBundle = null;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPrefs = getContext().getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        viewModel = ViewModelProviders.of(this).get(NewsFragmentViewModel.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSharedElementEnterTransition(TransitionInflater.from(getContext())
                    .inflateTransition(android.R.transition.move));
            setSharedElementReturnTransition(TransitionInflater.from(getContext())
                    .inflateTransition(android.R.transition.move));
            setEnterTransition(TransitionInflater.from(getContext())
                    .inflateTransition(android.R.transition.fade));
        }

        // Arguments are copied only while the view model is uninitialized, so after recreation the
        // view model's list, possibly replaced through setNewsArrayList, takes precedence over the
        // original arguments.
        if (getArguments() != null && !viewModel.initialized) {
            viewModel.newsArrayList = (ArrayList<News>) getArguments()
                    .getSerializable("argNewsList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news, container, false);

        setup();
        // listener is non-null here because onAttach runs before onCreateView and throws if the
        // host lacks the interface.
        listener.onPageFullyLoaded();
        // Set after the first build so later onCreate calls that get the same view model skip the
        // argument copy.
        viewModel.initialized = true;
        return rootView;
    }

    @Override
    public void onSaveRecyclerViewState(Parcelable recyclerViewState, int position) {
        // Keyed by adapter position, so saving the same position twice keeps only the latest
        // state.
        stateArray.put(position, recyclerViewState);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();

        // Relies on onCreateView having run, since recyclerView is assigned there.
        stateBundle = new Bundle();
        stateBundle.putParcelable("layoutManagerState", recyclerView.getLayoutManager().onSaveInstanceState());
        stateBundle.putSparseParcelableArray("stateArray", stateArray);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();

        if (stateBundle != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(stateBundle.getParcelable("layoutManagerState"));
            // Copies the saved item states into the array the adapter was built with.
            SparseArray<Parcelable> savedArray = stateBundle.getSparseParcelableArray("stateArray");
            // The identity check skips copying when the bundle already refers to the current
            // array, as when the view has not been rebuilt since the last pause.
            if (savedArray != null && savedArray != stateArray) {
                for (int i = 0; i < savedArray.size(); i++) {
                    stateArray.put(savedArray.keyAt(i), savedArray.valueAt(i));
                }
            }
        }
    }

    private void setup() {
        noNewsTextView = rootView.findViewById(R.id.noNews_textView);

        // Must run before the adapter is built, since it creates the list and state array the
        // adapter receives, and after noNewsTextView is looked up, because it sets that view's
        // visibility.
        loadObjects();

        mainAdapter = new MainAdapter(getContext(), (MainActivity) getActivity(),
                viewModel.objectArrayList, this, stateArray, Constants.PAGE_NEWS_FRAGMENT);

        mainAdapter.setPage(Constants.PAGE_NEWS_FRAGMENT);
        mainAdapter.setNoDataView(noNewsTextView);

        recyclerView = rootView.findViewById(R.id.news_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(20));
        recyclerView.setAdapter(mainAdapter);
    }

    private void loadObjects() {
        viewModel.objectArrayList = new ArrayList<>();
        // A new array drops item states saved for the previous list; 5 is only the starting
        // capacity, and the array grows as entries are added.
        stateArray = new SparseArray<Parcelable>(5);

        if (viewModel.newsArrayList != null) {
            viewModel.objectArrayList.addAll(viewModel.newsArrayList);
        }

        // For example, a null or empty news list leaves the object list at size 0, so the no-news
        // text is shown.
        if (viewModel.objectArrayList.size() > 0) {
            noNewsTextView.setVisibility(View.GONE);
        } else {
            noNewsTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the list and a new adapter from the view model's current news, so callers set the
     * data with setNewsArrayList first; it needs the view to exist, since it uses recyclerView and
     * noNewsTextView. The existing layout manager and decoration are kept.
     */
    public void updateFragment() {
        loadObjects();

        mainAdapter = new MainAdapter(getContext(), (MainActivity) getActivity(),
                viewModel.objectArrayList, this, stateArray, Constants.PAGE_NEWS_FRAGMENT);
        mainAdapter.setPage(Constants.PAGE_NEWS_FRAGMENT);
        mainAdapter.setNoDataView(noNewsTextView);

        recyclerView.setAdapter(mainAdapter);
    }

    public MainAdapter getMainAdapter() {
        return mainAdapter;
    }

    public void setNewsArrayList(ArrayList<News> newsArrayList) {
        viewModel.newsArrayList = newsArrayList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails as soon as the fragment attaches to a host that does not implement the callback,
        // rather than later in onCreateView.
        if (context instanceof OnNewsFragmentListener) {
            listener = (OnNewsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnNewsFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the host after detaching.
        listener = null;
    }

    public interface OnNewsFragmentListener {
        void onPageFullyLoaded();
    }
}
