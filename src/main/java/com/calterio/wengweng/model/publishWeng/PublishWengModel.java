/*
 * Builds the request that publishes one post and handles its reply. setParameter must supply a
 * PublishItem first. makeRefreshTask copies that item's fields into an authorised HttpDataTask
 * tagged with CATEGORY. doParseJson then reads the reply: it parses any returned posts into
 * modelItemList and opens the detail screen for the first one, or shows a toast with the server's
 * info text when no data object came back.
 */
package com.calterio.wengweng.model.publishWeng;

import android.text.TextUtils;
import android.widget.Toast;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.Model;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.WengDetailActivity;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.model.PublishItem;
import com.calterio.wengweng.model.explore.WengListModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishWengModel extends Model implements Serializable {

	private static final long serialVersionUID = 5965796291932176354L;
	public static final String CATEGORY = "publish_wengweng";
	
	/**
	 * Status code from the most recent reply; it stays zero until doParseJson runs, and
	 * getNetworkStatus hands it back.
	 */
	private int ret;
	private String info;
	
	private PublishItem publishItem;
	
	private ArrayList<WengListModel.WengListModelItem> modelItemList=new ArrayList<WengListModel.WengListModelItem>();
	
	public void setParameter(PublishItem publishItem)
	{
		this.publishItem=publishItem;
	}
	
	public PublishItem getPublishItem()
	{
		return this.publishItem;
	}
	
	public String getRequestCategory() {
		return CATEGORY;
	}

	public int getNetworkStatus() {
		return ret;
	}

	public HttpDataTask makeRefreshTask() {
		HttpDataTask task = new HttpDataTask();
		task.canceler=this;
		
		task.httpMethod = 2;
		
		task.params = new HashMap<String, String>();
		task.params.put("t", "publish_weng");
		
		
		// Falls back to a fixed label when no watermark name is set, so this parameter is never
		// null.
		task.params.put("water",publishItem.getWaterName()==null?"无水印":publishItem.getWaterName());
		task.params.put("weng",publishItem.getWengContent());
		task.params.put("lng",publishItem.getLng());
		task.params.put("lat",publishItem.getLat());
		task.params.put("sina", publishItem.getSinaSync()+"");
		task.params.put("ptime", publishItem.getPtime()+"");
		
		// The filtered image is attached as the upload part named file only when a non-empty path
		// exists; otherwise the post is sent without a file.
		String path=publishItem.getFilterImagePath();
		if(!TextUtils.isEmpty(path)){
			HttpDataTask.UploadFile uploadFile=new HttpDataTask.UploadFile();
			uploadFile.fileName="file";
			uploadFile.filePath=path;
			task.addUploadFile(uploadFile);
		}
		
		if(publishItem.getmAt()!=null && publishItem.getmAt().size()>0)
		{
			// Joins the mentioned uids with commas and drops the trailing one, so ["12", "34"]
			// becomes "12,34". The at parameter is left out entirely when the list is null or
			// empty.
			String str="";
			for(String uid : publishItem.getmAt())
			{
				str+=uid+",";
			}
			if (str.length() > 0) {
				str = str.substring(0, str.length() - 1);
			}
			task.params.put("at", str);
		}
		
		task.params.put("poiid",publishItem.getPoiId()+"");
		
		task.requestUrl = "https://m.mafengwo.cn/ww5/post.php";
		task.identify=getRequestCategory();
		
		CommonAuth.auth(task);
		
		return task;
	}

	/**
	 * Returns true once a data object is present, even if it holds no weng array. A reply without
	 * data shows a toast and returns false, and so does any parse failure.
	 */
	public boolean doParseJson(String jsonStr) {
		try {
			JSONObject jsonData = new JSONObject(jsonStr);
			if(jsonData!=null){
				ret = jsonData.optInt("status");
				info = jsonData.optString("info");
				JSONObject dataObj = jsonData.optJSONObject("data");
				if(dataObj!=null){
					JSONArray wengArray = dataObj.optJSONArray("weng");
					if(wengArray!=null){
						int l = wengArray.length();
						JSONObject wengObj = null;
						WengListModel.WengListModelItem wengItem=null;
						for (int i = 0; i < l; i++) {
							wengObj = wengArray.optJSONObject(i);
							wengItem = new WengListModel.WengListModelItem();
							wengItem.parseJson(wengObj);
							modelItemList.add(wengItem);
						}
						
						// Opens the detail screen for the first parsed post. If the weng array is
						// empty, get(0) throws, and the generic catch makes the method return
						// false.
						WengDetailActivity.launch(WengApplication.getInstance().getApplicationContext(), modelItemList.get(0).weng.getWengid());
					}
					return true;
				}
				else
				{
					Toast.makeText(WengApplication.getInstance().getApplicationContext(), "wengweng发布失败! "+info, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
}
