/*
 * Drives the song search page. A query goes to library.loadSongs, and results come back
 * asynchronously through onChange. onChange swaps in the library's song list, resets the search
 * button and spinner, and shows errors either as status text or in the list footer. The list is
 * wrapped in a paging adapter whose "next page" asks library.loadMore. Tapping a row plays the
 * song. Each row's download button queues the song in repository and counts clicks to show ads at
 * thresholds taken from MainActivity.promoteManager.
 */
package com.torvevex.simple.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;
import com.torvevex.simple.R;
import com.torvevex.simple.adapter.FooterListAdapter;
import com.torvevex.simple.common.CommandMessage;
import com.torvevex.simple.entity.SongEntity;
import com.torvevex.simple.util.ApiConstants;
import com.torvevex.simple.util.AppPreferences;
import com.torvevex.simple.util.AppUtils;
import com.torvevex.simple.util.ListenerRegistry;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;

/**
 * Fragment shown as the first page of the page adapter; searches songs and adds them to the downloads.
 */
public class MusicFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	private EditText searchEditText;
	private ImageButton searchButton;
	private ListView musicListView;
	private SearchPagingAdapter listAdapter;
	private ProgressBar progressBar;
	private TextView statusTextView;
	private TextView errorTextView;
	/**
	 * Replaced by refreshSongs with the library's own list. SongListAdapter reads this field on
	 * every call, so it always reflects the latest reference.
	 */
	private ArrayList<SongEntity> songs;
	/**
	 * Set in onAttach, which runs before onCreateView, where it is used to construct the Appnext
	 * ad.
	 */
	Activity activity;
	StartAppAd startAppAd ;
	Appnext appnextAd;
	/**
	 * Counts download clicks since the last reset. It returns to zero only when it reaches twice
	 * the ad threshold.
	 */
	int downloadCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_music, null);
		searchEditText = (EditText) view.findViewById(R.id.searchEditText);
		searchButton = ((ImageButton) view.findViewById(R.id.searchButton));
		musicListView = (ListView) view.findViewById(R.id.musicListView);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		statusTextView = (TextView) view.findViewById(R.id.statusTextView);
		searchButton.setOnClickListener(this);

		// Registers with the library's dispatcher. onChange then receives UPDATE_SONG_LIST and
		// REQUEST_ERROR messages from it.
		addDispatcher(library.getDispatcher());

		songs = new ArrayList<SongEntity>();
		listAdapter = new SearchPagingAdapter(new SongListAdapter());
		// Loading more pages stays off until refreshSongs enables it because the library reports
		// it can load more.
		listAdapter.setAutoLoadEnabled(false);

		musicListView.setAdapter(listAdapter);
		musicListView.setOnItemClickListener(this);
		
		setupSearchListeners();
		
		startAppAd = new StartAppAd(view.getContext());
		
		appnextAd = new Appnext(activity);
		appnextAd.setAppID("YOUR_APPNEXT_APP_ID");
		appnextAd.cacheAd();

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	private void setupSearchListeners() {
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateSearchButton();
			}
		});
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		updateSearchButton();
	}

	private void updateSearchButton() {
		// The button is enabled only for non-empty text. This runs after every edit and once at
		// setup.
		searchButton.setEnabled(!TextUtils.isEmpty(searchEditText.getText()));
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.title_music);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.searchButton:
			performSearch();
			break;
		// Retry clears the state set by setLoading(true) on REQUEST_ERROR, the same call
		// performSearch makes before a new search.
		case R.id.retryButton:
			listAdapter.setLoading(false);
			break;
		}
	}

	/**
	 * The button and spinner stay in this state until onChange receives REQUEST_ERROR, or
	 * UPDATE_SONG_LIST while the library is not loading.
	 */
	private void performSearch() {
		searchButton.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		statusTextView.setVisibility(View.GONE);

		listAdapter.setLoading(false);

		String q = searchEditText.getText().toString();
		library.loadSongs(q);
	}

	class SongListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public SongListAdapter() {
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
		}

		@Override
		public int getCount() {
			return songs.size();
		}

		@Override
		public Object getItem(int location) {
			return songs.get(location);
		}

		@Override
		public long getItemId(int location) {
			// Every item reports id 0, so onItemClick works from position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Recycled rows are reused. Every view below is rebound, so a reused row never keeps
			// the previous song's data.
			if (v == null) {
				v = inflater.inflate(R.layout.song_item, null);
			}

			final SongEntity entity = songs.get(position);

			ImageView artworkView = (ImageView) v.findViewById(R.id.icon);
			TextView songTitleView = (TextView) v.findViewById(R.id.songTitle);
			TextView songArtistView = (TextView) v.findViewById(R.id.songArtist);
			View extendedView = v.findViewById(R.id.extendLayout);
			TextView loveCountView = (TextView) v.findViewById(R.id.loveCount);
			TextView downloadCountView = (TextView) v.findViewById(R.id.downloadCount);
			TextView durationView = (TextView) v.findViewById(R.id.duration);
			TextView genreView = (TextView) v.findViewById(R.id.genre);

			imageLoader.displayImage(entity.getArtworkUrl(), artworkView, ApiConstants.defaultImageOptions);
			songTitleView.setText(entity.getTitle());
			songArtistView.setText(entity.getArtist());
			loveCountView.setText(String.valueOf(entity.getLikeCount()));
			downloadCountView.setText(String.valueOf(entity.getDownloadCount()));
			durationView.setText(AppUtils.formatDuration(entity.getDuration()));
			genreView.setText(entity.getGenre());

			bindDownloadButton(extendedView, entity);
			
			return v;
		}
		private void bindDownloadButton(View extendedView, final SongEntity entity) {
			ImageButton downloadButton = (ImageButton) extendedView.findViewById(R.id.downloadButton);
			// A non-focusable button lets the surrounding list row still receive item clicks for
			// playback.
			downloadButton.setFocusable(false);
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					downloadCount++;
					addToDownloads(entity);
					Log.d(" downloadCount ", ""+ downloadCount);
					Log.d(" number to load ads ", ""+ MainActivity.promoteManager.getShowAdsCount());
					Log.d(" isdisplay startapp  ", ""+ MainActivity.promoteManager.isStartAppEnabled());
					Log.d(" isdisplay appnext  ", ""+ MainActivity.promoteManager.isAppNextEnabled());
					// Example with a threshold of 3: click 3 shows a StartApp ad, and click 6
					// shows an Appnext bubble or a StartApp ad, then the count resets, so the
					// cycle repeats every six clicks. A threshold of zero or less never matches,
					// because downloadCount is at least 1 here.
					if (MainActivity.promoteManager.getShowAdsCount() == downloadCount) {
						showAd();
						
					} 
					if (MainActivity.promoteManager.getShowAdsCount() * 2 == downloadCount) {
						if(MainActivity.promoteManager.isAppNextEnabled()) {
							try{
								appnextAd.showBubble();
							}catch(Exception e){}
							// fall back to a StartApp ad when Appnext has nothing to show
							appnextAd.setNoAdsInterface(new com.appnext.appnextsdk.NoAdsInterface() {
								
								@Override
								public void noAds() {
									showAd();
								}
							});
						}
						else {
							showAd();
						}
						// Resetting only at twice the threshold means the single-threshold ad
						// fires once per cycle.
						downloadCount = 0;
					}
				}
			});

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or beyond the song count belong to rows added by the paging adapter, so
		// they do not trigger playback.
		if (position < songs.size()) {
			library.play(songs.get(position));
		} 
	}

	@Override
	public void onChange(ListenerRegistry listenerRegistry, CommandMessage message) {
		switch (message.getCommand()) {
		// The list refreshes on every update. The button, spinner and "no result" text are reset
		// only once the library has stopped loading, so the spinner stays up during partial
		// updates.
		case UPDATE_SONG_LIST:
				refreshSongs();
			if (!library.isLoading()) {
				searchButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				if (songs.isEmpty()) {
					statusTextView.setVisibility(View.VISIBLE);
					statusTextView.setText(R.string.no_result);
				}
			}
			break;
		case REQUEST_ERROR:
			searchButton.setEnabled(true);
			progressBar.setVisibility(View.GONE);
			// The error text is parsed as HTML. With no songs yet it replaces the status text.
			// Otherwise it goes into the footer and the adapter is switched into its error state.
			listAdapter.finishLoading();

			String error = (String) message.getData();
			if (songs.isEmpty()) {
				statusTextView.setVisibility(View.VISIBLE);
				statusTextView.setText(Html.fromHtml(error));
			} else {
				errorTextView.setText(Html.fromHtml(error));
				listAdapter.setLoading(true);
			}
			break;		
		}
	}

	private void refreshSongs() {
		// songs now refers to the library's own list. The adapter reads it directly on each call.
		songs = library.getSongs();
		
		// The paging row is cleared first, then load-more is switched on or off from the library's
		// current answer.
		listAdapter.finishLoading();
		if (library.canLoadMore()) {
			listAdapter.enableLoadMore();
		} else {
			listAdapter.disableLoadMore();
		}
	}

	private void addToDownloads(SongEntity entity) {
		// The guide reappears on every download until the user taps OK, because only that button
		// clears the flag.
		if (AppPreferences.getInstance().isFirstDownload()) {
			showDownloadGuide();
		}
		
		// When enqueue returns false, the toast says the song was already added instead of naming
		// it.
		String message = repository.enqueue(entity) ? getString(R.string.add_to_downloads, entity.getTitle()) : getString(R.string.already_added_to_downloads);
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	private void showDownloadGuide() {
		String message = getString(R.string.first_download_guide, "Download/mp3");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppPreferences.getInstance().setFirstDownload(false);
			}
		});
		builder.create().show();
	}
	
	class SearchPagingAdapter extends FooterListAdapter {
		public SearchPagingAdapter(ListAdapter adapter) {
			super(adapter, false);
		}

		@Override
		protected boolean loadNextPage() throws Exception {
			// Returns true as soon as the request is made. The page itself arrives later through
			// onChange, where refreshSongs calls finishLoading.
			library.loadMore();
			return true;
		}
		
		@Override
		protected void onLoadFinished() {}

		@Override
		protected View createLoadingView(ViewGroup parent) {
			return getActivity().getLayoutInflater().inflate(R.layout.loading_item, null);
		}

		@Override
		public View createFooterView() {
			View view = getActivity().getLayoutInflater().inflate(R.layout.error_item, null);
			ImageButton retryButton = (ImageButton) view.findViewById(R.id.retryButton);
			retryButton.setOnClickListener(MusicFragment.this);
			// errorTextView is assigned here, so REQUEST_ERROR writes into the most recently
			// created footer.
			errorTextView = (TextView) view.findViewById(R.id.errorTextView);
			return view;
		}
	}
	
	/**
	 * After showing, the next ad is loaded so a later call has one ready. Any exception from
	 * either call is ignored.
	 */
	private void showAd() {
		try {
			startAppAd.showAd();
			
			 startAppAd.loadAd();
		} catch(Exception e) {
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Forwards the fragment's resume and pause to the StartApp ad instance created in
		// onCreateView.
		startAppAd.onResume();		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
	}
}
