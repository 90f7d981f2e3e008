/*
 * Shows one feat with its comments in a list and lets the signed-in user post a new comment. The
 * first load fetches the whole feat: parseRequestResponse takes its comments and resets page to 0,
 * and didParseResponse fills the header and shows the comment footer. moreCommentsPlease switches
 * the url to the comments endpoint, advances page and sets isPullComments, so the next
 * didParseResponse only updates the older-comments button. Sending adds the comment to items at
 * once, marked as posting, and sendComment later marks it as succeeded or failed. reloadData is
 * the single path from items to the adapter for both loads and posts.
 */
package com.zalvivio.fragments.comments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.R;
import com.zalvivio.adapters.CommentAdapter;
import com.zalvivio.fragments.OFOnlineListFragment;
import com.zalvivio.handlers.OFAsyncHttpResponseHandler;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.holders.FeatScrollHolder;
import com.zalvivio.models.Comment;
import com.zalvivio.models.Feat;
import com.zalvivio.rest.OFClient;
import com.zalvivio.utils.ClearableEditText;

import java.util.ArrayList;

public class CommentFragment extends OFOnlineListFragment {

  /**
   * Feat id used in both request urls; it must be set before setUrl or moreCommentsPlease run.
   */
  public int current_feat_id;

  private CommentAdapter adapter;
  private FeatScrollHolder commentHeader;
  private EditText commentInput;
  private ImageButton sendButton;
  private ImageLoader imageLoader;
  private ImageView avatarImage;
  private Comment current_comment_posted;
  /**
   * True only while a page of older comments is loading; it selects the branch in
   * didParseResponse, and setUrl clears it.
   */
  private boolean isPullComments = false;
  private Feat current_feat;
  private LinearLayout footerStatic;
  private View convertViewForHeader;

  /**
   * The send button stays disabled while the input is empty; each text change re-checks the
   * length.
   */
  TextWatcher editTextWatcherHandler = new TextWatcher() {

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
      sendButton.setEnabled(s.length() > 0);
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);

    // The footer holding the input, avatar and send button is hidden here and shown only once a
    // feat has been parsed in didParseResponse.
    ViewStub footerStaticViewStub = (ViewStub) v.findViewById(R.id.online_footer_viewstub);
    footerStatic = (LinearLayout) footerStaticViewStub.inflate();
    footerStatic.addView(inflater.inflate(R.layout.comment_footer, null));
    footerStatic.setVisibility(View.GONE);

    // Inflated now but wrapped by FeatScrollHolder and attached as the list header in
    // onActivityCreated.
    convertViewForHeader = inflater.inflate(R.layout.feat_holder, null);

    // The layout must supply a ClearableEditText under this id, or the cast throws
    // ClassCastException.
    commentInput = (ClearableEditText) v.findViewById(R.id.comment_input);
    commentInput.addTextChangedListener(editTextWatcherHandler);

    sendButton = (ImageButton) v.findViewById(R.id.comment_send_button);
    sendButton.setOnClickListener(sentCommentHandler);
    sendButton.setEnabled(false);

    avatarImage = (ImageView) v.findViewById(R.id.comment_avatar);

    imageLoader = ImageLoader.getInstance();

    // The avatar is loaded only when a signed-in user is already known; otherwise the image view
    // keeps its layout default.
    if (OFHelper.helper().me != null) {
      imageLoader.displayImage(OFHelper.helper().me.avatar_image, avatarImage);
    }

    return v;
  }

  View.OnClickListener sentCommentHandler = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      // When checkLogin returns false nothing is posted and the input keeps its text.
      if (!OFHelper.helper().checkLogin()) {
        return;
      }

      String comment_text = commentInput.getText().toString();
      if (comment_text.length() > 0) {

        // hide KeyB
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

        // The comment is added to the list before the server answers, marked as posting. Both
        // sendComment callbacks update the comment this field held when it was sent.
        current_comment_posted = new Comment();
        current_comment_posted.comment = comment_text;
        current_comment_posted.user = OFHelper.helper(getActivity()).me;
        current_comment_posted.is_posting = true;

        // items is still null when no load has completed yet.
        if (items != null) {
          items.add(current_comment_posted);
        } else {
          items = new ArrayList<>();
          items.add(current_comment_posted);
        }

        // Redraws the list so the pending comment shows before the server answers.
        reloadData();

        sendComment(comment_text);
      }
    }
  };

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The adapter and header are built only on the first call; later calls reuse them and just
    // reattach the adapter and reload.
    if (adapter == null) {

      adapter = new CommentAdapter(getActivity(), items, this);

      commentHeader = new FeatScrollHolder(convertViewForHeader, getActivity(), false, null);

      commentHeader.olderCommentsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          moreCommentsPlease();
        }
      });


      // The header is added before setListAdapter below, which older ListView versions require.
      getListView().addHeaderView(convertViewForHeader);
      // Opaque light grey one-pixel dividers between rows.
      getListView().setDivider(new ColorDrawable(0xffdbdbdb));
      getListView().setDividerHeight(1);
      getListView().setClickable(false);
      getListView().setFocusable(false);
      getListView().setHeaderDividersEnabled(true);

    }

    setListAdapter(adapter);

    loadData(OFClient.OFCachePolicy.FROM_CACHE_IF_EXISTS);

  }

  /**
   * Fetches the next page of older comments; e.g. after the feat load page is 0, so this request
   * asks for page 1.
   */
  public void moreCommentsPlease() {
    url = String.format("/feats/%s/comments.json", String.valueOf(current_feat_id));
    // The button shows with (true, true) while the page loads; didParseResponse later sets it with
    // (!last_page, false).
    commentHeader.setOldCommentsButtonVisible(true, true);
    page++;
    isPullComments = true;
    loadData(OFClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE);

  }

  @Override
  public void setUrl() {
    // Any refresh goes back to the full feat endpoint, so didParseResponse treats the next result
    // as a feat load and not as an older-comments page.
    isPullComments = false;
    url = String.format("/feats/%s.json", String.valueOf(current_feat_id));
  }

  @Override
  public void refreshListView(OFClient.OFCachePolicy policy) {
    // setUrl runs first, so every refresh reloads the whole feat, even after older pages were
    // fetched.
    setUrl();
    super.refreshListView(policy);
  }

  @Override
  public void parseRequestResponse(JsonObject requestResponseJSON, boolean fromCache) {
    super.parseRequestResponse(requestResponseJSON, fromCache);
    try {
      // A feat response replaces items with its comments, leaving out the caption, and resets page
      // so reloadData replaces the adapter's list; a comments response holds one page of older
      // comments.
      if (requestResponseJSON.has("feat")) {
        current_feat = gson.fromJson(requestResponseJSON.getAsJsonObject("feat"), Feat.class);
        items = current_feat.commentsWithoutCaption();
        page = 0;
      } else if (requestResponseJSON.has("comments")) {
        items = gson.fromJson(requestResponseJSON.getAsJsonArray("comments"), new TypeToken<ArrayList<Comment>>() {
        }.getType());
      }
    } catch (JsonParseException e) {
      // On a parse error items stays as it was before this response.
      e.printStackTrace();
    }
  }

  public void sendComment(String comment) {
    // The replies update the comment this call sends, even if another is posted meanwhile.
    final Comment posted = current_comment_posted;

    OFClient.commentFeat(comment, current_feat, new OFAsyncHttpResponseHandler() {
      @Override
      public void onSuccess(String responseBody) {

        JsonParser parser = new JsonParser();
        // The response must hold a "comment" object; only its created_at is copied onto the local
        // comment.
        JsonObject responseJSON = parser.parse(responseBody).getAsJsonObject();

        Comment retreive = gson.fromJson(responseJSON.get("comment").getAsJsonObject(), Comment.class);

        posted.is_posting = false;
        posted.post_with_success = true;
        posted.created_at = retreive.created_at;

        reloadData();

        getListView().smoothScrollToPosition(130);

        // The input is cleared only on success, so after a failure the text stays there to be sent
        // again.
        commentInput.setText("");
      }

      @Override
      public void onFailure(Throwable e, String responseBody) {
        posted.is_posting = false;
        posted.post_with_success = false;
        reloadData();
        getListView().smoothScrollToPosition(130);
      }
    });
  }


  private void reloadData() {

    // Page 0 or 1 replaces the adapter's comments with items; page 2 and up appends items to what
    // the adapter already holds.
    if (page == 0 || page == 1) {
      adapter.setComments(items);
    } else {
      adapter.addComments(items);
    }

    adapter.notifyDataSetChanged();

  }

  @Override
  public void didParseResponse(boolean fromCache) {
    super.didParseResponse(fromCache);
    reloadData();

    // A feat load fills the header and reveals the footer; an older-comments load only sets the
    // button, visible while last_page is false.
    if (current_feat != null && !isPullComments) {
      commentHeader.setFeat(current_feat);
      footerStatic.setVisibility(View.VISIBLE);
    } else if (isPullComments) {
      commentHeader.setOldCommentsButtonVisible(!last_page, false);
    }

  }

}
