/*
 * Shows one row with mddname and pmddname and a delete icon. Tapping the icon opens a confirmation
 * dialog, and confirming sends an unsub_mdd request through the app's shared HTTP provider, with
 * this holder as the task's observer. If the response's status is not "-1", the holder sends a
 * local DELETE_SUBMDD broadcast carrying the mddid, and any receiver registered for it does the
 * follow-up. If the status is "-1", the server's info text is shown as a toast.
 */
package com.calterio.wengweng.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.model.setting.LiveListModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveListItemViewHolder extends ListItemViewHolder implements DataObserver.DataRequestObserver {

	private TextView tvMddname;
	private TextView tvPmddname;
	private ImageView ivDeleteLive;
	
	/**
	 * DELETE_SUBMDD is both the broadcast action and the prefix of each task's identify, from
	 * which onRequestSuccess recovers the mddid.
	 */
	public static final String DELETE_SUBMDD="DELETE_SUBMDD";
	@Override
	public int getResId() {
		return R.layout.list_item_live;
	}

	@Override
	public void init(View view) {
		tvMddname = (TextView) view.findViewById(R.id.tv_mddname_live);
		tvPmddname = (TextView) view.findViewById(R.id.tv_pmddname_live);
		ivDeleteLive = (ImageView) view.findViewById(R.id.iv_delete_live);
	}

	@Override
	protected void reloadData(ModelItem modelItem) {
		LiveListModel.LiveListModelItem item = (LiveListModel.LiveListModelItem) modelItem;
		tvMddname.setText(item.mddname);
		tvPmddname.setText(item.pmddname);
		// A new listener is set on each rebind, so the captured mddid and mddname follow the
		// current item when the row is recycled.
		ivDeleteLive.setOnClickListener(new DeleteListener(item.mddid,item.mddname));
	}
	
	
	class DeleteListener implements View.OnClickListener {
		private int mddid;
		private String mddname;
		public DeleteListener(int mddid,String mddname) {
			this.mddid = mddid;
			this.mddname = mddname;
		}
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(context)
					.setMessage("是否取消关注"+mddname)
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									doDeleteSubmdd(mddid);
								}
							}).setNegativeButton("否", null).create().show();
		}
	}
	
	public void doDeleteSubmdd(int mddid){
		HttpDataTask task = new HttpDataTask();
		task.httpMethod = 1;
		task.params = new HashMap<String, String>();
		task.params.put("t", "unsub_mdd");
		task.params.put("mddids", mddid+"");
		task.requestUrl = "https://m.example/ww5/post.php";
		// Example: mddid 42 gives identify "DELETE_SUBMDD42", which onRequestSuccess strips back
		// to the int 42.
		task.identify = DELETE_SUBMDD+mddid;
		CommonAuth.auth(task);
		// The observer is registered under task.index before request(task) is called, so this
		// holder is already attached when the provider reports on that index.
		DataObserver.getInstance().addRequestObserver(this, task.index);
		WengApplication.getInstance().WengHttpProvider.request(task);
	}
	
	@Override
	public void onRequestAdded(DataTask task) {
		
	}

	@Override
	public void onRequestStart(DataTask task) {
		
	}

	@Override
	public void onRequestSuccess(DataTask task) {
		
		HttpDataTask httpDataTask = (HttpDataTask)task;
		// The body is decoded with the platform default charset; if it is not valid JSON, the
		// error is printed and the response is dropped.
		String response = new String(httpDataTask.data);
		JSONObject json = null;
		try {
			json = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(json == null){
			return;
		}
		// optString returns "" for a missing status, so only an explicit "-1" shows the toast. Any
		// other value, including no status at all, takes the broadcast path.
		if(json.optString("status").equals("-1")){
			Toast.makeText(context, json.optString("info"), Toast.LENGTH_SHORT).show();
		}else{
			if(task.identify.contains(DELETE_SUBMDD)){
				int mddid = Integer.parseInt(task.identify.replace(DELETE_SUBMDD, ""));
				Intent intent = new Intent();
				intent.setAction(DELETE_SUBMDD);
				intent.putExtra("mddid", mddid);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}
	}

	@Override
	public void onRequestFailed(DataTask task) {
		
	}

	@Override
	public void onRequestCanceled(DataTask task) {
		
	}
}
