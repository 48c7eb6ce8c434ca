/*
 * Binds one event row in a list. The row's three views are cached once, then filled from the Event
 * in each model item. The title falls back to empty text. The subtitle falls back to the start
 * time and then to empty text. The picture is loaded through the shared image loader only when a
 * picture URL is present.
 */
package com.calterio.wengweng.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.model.Event;
import com.calterio.wengweng.model.EventsListModel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EventsListItemViewHolder extends ListItemViewHolder{

    protected ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView mTitleTextView;
	private TextView mSubtitleTextView;
	private ImageView mEventImageView;
    
    @Override
	public int getResId() {
		return R.layout.events_list_view;
	}

	@Override
	public void init(View view) {
		// reloadData writes to these cached views without null checks, so init must run before the
		// first bind.
		mTitleTextView = (TextView)view.findViewById(R.id.events_title_textview);
		mSubtitleTextView = (TextView)view.findViewById(R.id.events_subtitle_textview);
	    mEventImageView = (ImageView)view.findViewById(R.id.events_pic_imageview);
	}

	@Override
	protected void reloadData(ModelItem data) {
		// A null item or an item without an Event returns without touching any view.
		EventsListModel.EventsListModelItem eventItem = (EventsListModel.EventsListModelItem) data;
		if (eventItem != null) {
		    Event event = eventItem.event;
		    if (event != null) {
		        if (!TextUtils.isEmpty(event.getTitle())) {
    	        	mTitleTextView.setText(event.getTitle());	            
    	        } else {
    	        	mTitleTextView.setText("");
    	        }
    	        
    	        // A non-empty sub_title wins. An empty sub_title with a non-empty stime shows the
    	        // stime. When both are empty, the subtitle view gets empty text.
    	        String subtitle = event.getSub_title();
    	        if(TextUtils.isEmpty(subtitle)){
    	            if (!TextUtils.isEmpty(event.getStime())) {
                        mSubtitleTextView.setText(event.getStime());                    
                    } else {
                        mSubtitleTextView.setText("");
                    }
    	        } else {
    	            mSubtitleTextView.setText(event.getSub_title());
    	        }
    	        
    	        if (!TextUtils.isEmpty(event.getUrlpic())) {
                    // The same wengImageOptions from the application are used for every event
                    // picture.
                    imageLoader.displayImage(event.getUrlpic(), mEventImageView, WengApplication.getInstance().wengImageOptions);		            
                } 
		    }
		}
	}

}
