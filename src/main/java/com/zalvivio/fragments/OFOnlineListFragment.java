/*
 * Base list fragment that loads JSON pages from url into a list, with pull-to-refresh and an
 * infinite-scroll footer. setUrl, called in onActivityCreated, supplies the url, and the reply is
 * handled in parseRequestResponse and didParseResponse. refreshListView restarts at page 1, and
 * onScroll near the end calls loadMoreRows for the next page. Both go through loadData, which
 * either shows a no-network view or sends the request through OFClient. The reply is parsed in a
 * background AsyncTask and finished on the UI thread.
 */
package com.zalvivio.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.zalvivio.R;
import com.zalvivio.activities.OFCustomActivity;
import com.zalvivio.handlers.OFAsyncHttpResponseHandler;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.rest.OFClient;
import com.zalvivio.views.OFLoadingMoreRowsView;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class OFOnlineListFragment extends ListFragment implements AbsListView.OnScrollListener, PullToRefreshAttacher.OnRefreshListener {

	// Basic
	protected Gson gson = new Gson();	
	protected View view;
	public String url;
	/**
	 * Current page number: refreshListView sets it to 1, loadMoreRows adds one, and didFailLoading
	 * takes one back when a next-page load fails.
	 */
	protected int page = 0;

	// View controller
	protected ViewStub missionDoItButtonViewStub;
	protected ViewStub missionSearchInputViewStub;
	protected ViewStub noNetworkViewStub;
	protected View noNetworkView;
	protected OFLoadingMoreRowsView loadingMoreRowsView;
	public BaseAdapter adapter; 

	// Pull to refresh
	private PullToRefreshAttacher mPullToRefreshAttacher;

	// Tipo di richiesta http
	protected OFClient.OFRequestType requestType = OFClient.OFRequestType.REQUEST_GET;
	
	// Dati parsati da json
	protected ArrayList items;

	// Info paginazione
	protected boolean last_page = true;
	/**
	 * Set by onScroll before a next-page load and cleared when the load succeeds or fails. While
	 * it is true, no further page is requested.
	 */
	protected boolean loadingMoreRows;
	protected boolean isInfiniteScroll = true;
	protected int visibleCellCount;
    protected int lastVisiblePosition;
    
	// Conto notifiche
	public int unread_notifications_count;

	// Campi per richieste http ai webservice
	protected RequestParams params = new RequestParams();	

	public void setUrl() {
		// Override this
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		view = inflater.inflate(R.layout.online_list, null);	

		// Setup barra di ricerca se richiesto
		missionSearchInputViewStub = (ViewStub)view.findViewById(R.id.mission_search_input_viewstub);
		missionDoItButtonViewStub = (ViewStub)view.findViewById(R.id.mission_do_it_button_viewstub);

		// Loading more rows view
		if (isInfiniteScroll) {
			// The footer is built only in infinite-scroll mode. It is added to the list in
			// onActivityCreated and stays hidden until a next page is loading.
			loadingMoreRowsView = new OFLoadingMoreRowsView(getActivity(), null);
			loadingMoreRowsView.setVisibility(View.GONE);
		}

		return view;
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The host activity has to be an OFCustomActivity, and its attacher is shared by the
		// fragments it hosts.
		mPullToRefreshAttacher = ((OFCustomActivity)getActivity()).mPullToRefreshAttacher;
		mPullToRefreshAttacher.setEnabled(true);
		
		getListView().setOnScrollListener(this);		
		
		if (isInfiniteScroll) {
			getListView().addFooterView(loadingMoreRowsView);
		}
		
		setUrl();

		// Controllo se il fragment è visibile
		if (getUserVisibleHint()) {
			pullToRefreshActionBarSetup();
		}
	}  

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Because the attacher is shared, it is pointed at this list whenever this fragment
		// becomes visible, and also in onActivityCreated if the fragment is already visible.
		if (isVisibleToUser) {
			pullToRefreshActionBarSetup();
		}
	}
	
	// Pull to refresh listener
	@Override
	public void onRefreshStarted(View view) {	
		refreshListView(OFClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE);
	}

	// Rows view listener	
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisible, int visibleCount,
			int totalCount) {		
		// Fires when the last visible row reaches the end of the list. For example, first visible
		// 15 plus 6 visible gives 21, which meets a total of 21 rows counting the footer.
		// loadingMoreRows and last_page stop it from firing again while a load runs or when no
		// page follows.
		if (!this.loadingMoreRows && 
				isInfiniteScroll &&
				!this.last_page && 
				this.adapter != null && 
				this.adapter.getCount() > 0 &&
				(firstVisible + visibleCount) >= totalCount) {			
			this.visibleCellCount = visibleCount;
			this.lastVisiblePosition = absListView.getLastVisiblePosition();

			this.loadingMoreRows = true;
			loadMoreRows();
		}
	}

	public void loadMoreRows() {
		// The page is raised before the request, and didFailLoading lowers it again on failure.
		page++;
		loadingMoreRowsView.setVisibility(View.VISIBLE);
		loadData(OFClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE);
	}

	public void refreshListView(OFClient.OFCachePolicy cachePolicy) {		
		page = 1;
		loadData(cachePolicy);
	}

	public void pullToRefreshActionBarSetup() {
		if (getView() != null) {
			if (getListView() != null) {
				mPullToRefreshAttacher.setRefreshableView(getListView(), this);
			}
		}
	}

	public void loadData(OFClient.OFCachePolicy cachePolicy) {

		if (!OFHelper.isNetworkAvailable()) {			
			// The no-network view is inflated from its stub the first time it is needed and reused
			// after that. Its reload button restarts from page 1 and lets the client use cached
			// data.
			if (noNetworkView == null) {
				noNetworkViewStub = (ViewStub)view.findViewById(R.id.no_newtork_viewstub);
				noNetworkView = noNetworkViewStub.inflate();
				Button reloadButton = (Button)noNetworkView.findViewById(R.id.no_network_reload_button);
				reloadButton.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
				reloadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						refreshListView(OFClient.OFCachePolicy.FROM_CACHE_IF_EXISTS);
					}
				});
			} 						
			noNetworkView.setVisibility(View.VISIBLE);
			didFailLoading();
		} else {					
			if (noNetworkView != null) noNetworkView.setVisibility(View.GONE);
			// The same params object serves every request, so "page" replaces its previous value
			// while any other entries stay.
			params.put("page", String.valueOf(page));
			
			OFClient.global(url, params, requestType, cachePolicy, new OFAsyncHttpResponseHandler() {

				@Override
				public void onSuccess(final String response) {
					super.onSuccess(response);
					
					// The handler is kept so the background task can read fromCache, which then
					// goes to both parse steps.
					final OFAsyncHttpResponseHandler handler = this;
					new AsyncTask<Void, Void, String>() {

						@Override
						protected String doInBackground(Void... params) {
							
							JsonParser jsonParser = new JsonParser();
							JsonObject object = jsonParser.parse(response).getAsJsonObject();
							
							// This runs off the UI thread, so anything that touches views belongs
							// in didParseResponse, which onPostExecute runs on the UI thread.
							parseRequestResponse(object, handler.fromCache);
							return null;
						}
						@Override
						protected void onPostExecute(String response) {					
							super.onPostExecute(response);
							
							didParseResponse(handler.fromCache);
						}
					}.execute();
				}

				@Override
				public void onFailure(Throwable e, String response) {
					super.onFailure(e, response);
					didFailLoading();
					
					// A toast appears only when the error has a non-empty message and the screen
					// is still shown.
					if (getActivity() != null && e.getMessage() != null && !e.getMessage().isEmpty()) {
						Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();		
					}
				}
			});
		}
	}
	
	/**
	 * Stops the refresh indicator and the footer after a load that failed or found no network. A
	 * page that did not come is asked for again on the next scroll.
	 */
	private void didFailLoading() {
		mPullToRefreshAttacher.setRefreshComplete();
		if (loadingMoreRows) {
			page--;
			loadingMoreRows = false;
			loadingMoreRowsView.setVisibility(View.GONE);
		}
	}

	/**
	 * Missing keys keep their previous values. For example, a reply without last_page leaves
	 * paging as it was.
	 */
	public void parseRequestResponse(JsonObject object, boolean fromCache) {
		
		// Assegno il valore last_page
		if (object.has("last_page")) last_page = object.get("last_page").getAsBoolean();				

		// Assegno il valore del contatore notifiche
		if (object.has("unread_notifications")) unread_notifications_count = object.get("unread_notifications").getAsInt();					
	}

	public void didParseResponse(boolean fromCache) {
		// Setto il pull to refresh a completato
		mPullToRefreshAttacher.setRefreshComplete();

		// The footer and its flag exist only in infinite-scroll mode, so they are reset only then.
		if (isInfiniteScroll) {
			// Setto il caricamento a finito
			loadingMoreRows = false; 
			loadingMoreRowsView.setVisibility(View.GONE);							
		}
	}
}
