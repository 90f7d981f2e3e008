/*
 * Binds a list of comments to list rows, with one CommentHolder per recycled row view; each holder
 * is given the owning CommentFragment. The list is replaced by setComments or extended at the
 * front by addComments, and callers then call notifyDataSetChanged, which runs the base
 * notification on the UI thread. isEmpty reports true only until the first set or add call,
 * whatever the list holds.
 */
package com.zalvivio.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvivio.R;
import com.zalvivio.fragments.comments.CommentFragment;
import com.zalvivio.holders.CommentHolder;
import com.zalvivio.models.Comment;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
	public boolean isEmpty = true;

	private CommentFragment fragment;
	public Context context;
	private ArrayList<Comment> comments;
	public Comment current_comment;
	
	public CommentAdapter(Context c, ArrayList<Comment> items, CommentFragment f) {
		fragment = f;
		context = c;
		comments = items;
	}
	
	/**
	 * The context must be an Activity. runOnUiThread runs the refresh at once on the UI thread and
	 * posts it otherwise, so this call may follow the setters from any thread.
	 */
	public void notifyDataSetChanged() {
		((Activity) context).runOnUiThread(new Runnable() {
			   public void run() {
				   CommentAdapter.super.notifyDataSetChanged();
			   }
		});
	}
	
	@Override
	public boolean isEmpty() {
		return isEmpty;
	}
	
	@Override
	public int getCount() {
		return comments != null ? comments.size() : 0;
	}

	@Override
	public Comment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setComments(ArrayList<Comment> items) {
		// A null or empty list is ignored and the previous comments stay on screen.
		if (items != null && items.size() > 0)
			comments = items;
		
		isEmpty = false;
	}
	
	public void addComments(ArrayList<Comment> items) {
		// The backing list itself (a post after older pages were added) is already in place.
		if (comments != null && items != null && items.size() > 0 && items != comments) {
			// New items go before the existing ones, inside the caller's list: existing [c3, c4]
			// plus items [c1, c2] gives [c1, c2, c3, c4].
			items.addAll(comments);
			comments = items;
		}

		isEmpty = false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_adapter, null);
			holder = new CommentHolder(convertView, context, fragment);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		
		// The last comment bound is kept in a public field and is overwritten on every row render.
		current_comment = getItem(position);
		holder.setComment(current_comment);
		return convertView;
	}
	
}
