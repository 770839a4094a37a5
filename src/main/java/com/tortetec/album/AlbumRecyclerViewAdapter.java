/*
 * Binds album items to RecyclerView rows through BaseQuickAdapter, which holds the data list
 * returned by getData. convert fills each row with a thumbnail, the name, a selection mark and a
 * progress overlay. The selection and removal methods work like those of the list adapter, except
 * that select redraws only the touched row.
 */
package com.tortetec.album;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortetec.example.R;
import com.tortetec.util.ThumbUtil;
import com.tortetec.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Album adapter for a RecyclerView of album items.
 * 
 */
public class AlbumRecyclerViewAdapter extends BaseQuickAdapter<ListItem, BaseViewHolder> {

	/**
	 * Constructor used for initializing the Data list .
	 * 
	 */
	public AlbumRecyclerViewAdapter(int layoutResId, List<ListItem> data) {
		super(layoutResId, data) ;

		init() ;
	}

	/**
	 * Constructor used for initializing the Data list .
	 *
	 */
	public AlbumRecyclerViewAdapter(int layoutResId) {
		super(layoutResId) ;
		init() ;
	}

	private void init(){
		Util.checkLocalFolder();

	}


	@Override
	protected void convert(BaseViewHolder helper, ListItem item) {
		File f = new File(Util.local_thumbnail_path + "/" + item.getName());

		String thumUrl = null;
		String original = null ;
		// A local thumbnail file comes first. Otherwise a URL starting with "http", which includes
		// "https", is kept as the original and its ThumbUtil thumbnail is shown. Any other URL is
		// shown as it is, with the original left null.
		if(f.exists()){
			thumUrl = "file://"+f.getAbsolutePath() ;

		} else {
			thumUrl = item.getUrl();
			if(thumUrl.startsWith("http")){
				original = thumUrl ;
				thumUrl = ThumbUtil.getThumb(original) ;
			}
		}
		// Records the bound adapter position on the item.
		item.position = helper.getAdapterPosition();
		Log.d(TAG, "display: " + thumUrl) ;
		helper.displayImage(R.id.thumbImage, thumUrl, R.drawable.placeholder, original) ;

		helper.setText(R.id.name, item.getName());
		helper.setVisible(R.id.check, item.isSelected());

		ViewGroup progressLayout = helper.getView(R.id.progressLayout) ;
		// Progress from 0 to 99 shows the overlay with text such as "42%"; negative values and
		// values of 100 or more hide it.
		if(item.progress >=0 && item.progress < 100){
			// Visibility is set only when it differs from the current state.
			if(progressLayout.getVisibility() != View.VISIBLE){
				progressLayout.setVisibility(View.VISIBLE);
			}
			helper.setText(R.id.progressNum, item.progress +"%");
		} else {
			if(progressLayout.getVisibility() != View.GONE){
				progressLayout.setVisibility(View.GONE);
			}
		}
	}

	public void select(int position){
		boolean selected = getItem(position).select() ;
		Log.d("AlbumAdapter", "select: " + position + ", " + selected) ;
		notifyItemChanged(position);
	}

	public List<ListItem> getSelection(){
		List<ListItem> selected = new ArrayList<>() ;

		for (ListItem item : getData()) {
			if(item.isSelected()){
				selected.add(item) ;
			}
		}

		Log.d("AlbumAdapter", "selected: " + selected.size()) ;
		return selected;
	}

	public void cancel(){
		for (ListItem item : getData()) {
			if(item.isSelected()){
				item.setSelected(false);
			}
		}
		notifyDataSetChanged();
	}

	public void removeItem(ListItem item){
		// The index is read before removal, because afterwards the item is no longer in the list.
		int position = getData().indexOf(item) ;
		getData().remove(item) ;
		notifyItemRemoved(position) ;

		notifyDataSetChanged() ;
	}

	public void removeItem(int position){
		// An empty list or an out-of-range position returns without touching the data or the view.
		if(getData().isEmpty() || position < 0 || position >= getData().size())return;
		getData().remove(position) ;
		notifyDataSetChanged() ;
	}



}
