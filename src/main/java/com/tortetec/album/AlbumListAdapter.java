/*
 * Adapts a caller-supplied list of album items to a list or grid view and tracks which items are
 * selected. The list is stored, not copied, so the selection and removal methods change the
 * caller's list too, and then they redraw. getView chooses a detailed or a plain row layout from
 * the constructor flag and reuses each row's holder. It shows a thumbnail from a local file named
 * after the item when that file exists, and otherwise from a URL that ThumbUtil builds.
 */
package com.tortetec.album;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortetec.example.R;
import com.tortetec.util.ThumbUtil;
import com.tortetec.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Album adapter for list and grid views of album items.
 * 
 */
public class AlbumListAdapter extends BaseAdapter {

	private ArrayList<ListItem> listData;

	private LayoutInflater layoutInflater;
	private boolean usingListView = false;
	
	/**
	 * Constructor used for initializing the Data list .
	 * 
	 * @param context
	 * @param listData
	 * @param usingListView
	 */
	public AlbumListAdapter(Context context, ArrayList<ListItem> listData , boolean usingListView) {
		this.usingListView = usingListView;
		this.listData = listData;
		layoutInflater = LayoutInflater.from(context);
		// Runs once here, before any row looks up files under Util.local_thumbnail_path.
		Util.checkLocalFolder();
	}

	/**
	 * Returns size of Image List
	 */
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public ListItem getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever an item is removed.
		return position;
	}

	public void select(int position){
		// The boolean returned by ListItem.select is only logged; the redraw is what shows the
		// change.
		boolean selected = getItem(position).select() ;
		Log.d("AlbumAdapter", "select: " + position + ", " + selected) ;
		notifyDataSetChanged();
	}

	/**
	 * Builds a new list in data order, which is empty when nothing is selected.
	 */
	public List<ListItem> getSelection(){
		List<ListItem> selected = new ArrayList<>() ;

		for (ListItem item : listData) {
			if(item.isSelected()){
				selected.add(item) ;
			}
		}

		Log.d("AlbumAdapter", "selected: " + selected.size()) ;
		return selected;
	}

	public void cancel(){
		// Clears every selection, then redraws once after the loop.
		for (ListItem item : listData) {
			if(item.isSelected()){
				item.setSelected(false);
			}
		}
		notifyDataSetChanged();
	}

	public void removeItem(ListItem item){
		// Removes the first equal item; when nothing matches, the list stays the same but the view
		// still redraws.
		listData.remove(item) ;

		notifyDataSetChanged() ;
	}

	public void removeItem(int position){
		// An empty list or an out-of-range position returns without redrawing; for example,
		// position 5 on a 5-item list.
		if(listData.isEmpty() || position < 0 || position >= listData.size())return;
		listData.remove(position) ;
		notifyDataSetChanged() ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so the chosen layout is inflated
		// and its views are kept in a holder stored as the tag.
		if (convertView == null) {
			if(usingListView){
				convertView = layoutInflater.inflate(R.layout.list_row_detail, parent, false);
			} else {
				convertView = layoutInflater.inflate(R.layout.list_row_layout, parent, false);
			}
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.thumbImage);
			holder.name = convertView.findViewById(R.id.name);
			holder.checkBox = convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ListItem item = listData.get(position);
		
		String thumUrl = null ;
		// A local file named after the item, in the thumbnail folder, takes priority; otherwise
		// ThumbUtil derives a URL from the item's own URL.
		File f = new File(Util.local_thumbnail_path + "/" + item.getName());
		if(f.exists()){
			thumUrl = "file://"+f.getAbsolutePath() ;
		} else {
			thumUrl = ThumbUtil.getThumb(item.getUrl());
		}
		

		ImageLoader.getInstance().displayImage(thumUrl, holder.imageView);

		holder.name.setText(item.getName());
		// GONE rather than INVISIBLE, so the mark takes up no space on unselected rows.
		holder.checkBox.setVisibility(item.isSelected() ? View.VISIBLE: View.GONE);

		return convertView;
	}

	static class ViewHolder {
		ImageView checkBox;
		ImageView imageView;
		TextView name;
	}

}
