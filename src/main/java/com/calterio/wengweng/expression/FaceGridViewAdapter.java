/*
 * Builds the pages of an emoji and category picker for a ViewPager: each page is a grid filled
 * from a fixed-size slice of the resource arrays in WengTypeUtil, and taps go to a
 * FaceKeyboardClickListener as absolute item indices. The constructor picks the face or the
 * category layout from its type argument, which fixes the grid size, page size and page count that
 * getCount, instantiateItem and createIndicator rely on. Each page gets its own inner FaceAdapter
 * built from a list of Integer arrays, where -1 marks an empty cell that getView hides. In face
 * mode every page ends with a delete cell that calls onDelClick instead of onFaceClick.
 */
package com.calterio.wengweng.expression;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calterio.wengweng.R;
import com.calterio.wengweng.utils.WengTypeUtil;
import com.calterio.wengweng.widget.messageInput.MessageInputLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class FaceGridViewAdapter extends PagerAdapter {

    /**
     * These hold only the most recently instantiated page and its grid; each instantiateItem call
     * overwrites them, so they don't refer to any particular visible page.
     */
    private WengGridView mGridView;
    private FaceAdapter mFaceAdapter;
    private View mView;
    /**
     * View ids of the four indicator dots used by createIndicator, which can only handle positions
     * 0 to 3 because it indexes this array.
     */
    private int[] mIndicators = {R.id.indicator1, R.id.indicator2, R.id.indicator3, R.id.indicator4};
    private Context mContext;
    private int horizenum;// 水平放多少个
    private int virticalum;// 垂直放多少个
    private int viewNum;// 视图数量
    private int pageNum;//每页数量
    private int itemNum;//总数量
    private MessageInputLayout.FaceKeyboardClickListener mListener;
    /**
     * Set once in the constructor; WENG_FACE selects the face layout, and any other value selects
     * the category layout.
     */
    private int currentType = 0; //  0 表情   1 分类

    public static final int WENG_FACE = 0;
    public static final int WENG_TYPE = 1;


    static class AwesomePagerViewHolder {

        ImageView mFaceImg;
        ImageView mfaceText;
    }

    protected FaceGridViewAdapter(Context context, int type, MessageInputLayout.FaceKeyboardClickListener listener) {
        mContext = context;
        mListener = listener;
        currentType = type;
        if(isFaceType())
            initFaceList();
        else
            initWengTypeList();
    }

    private void initFaceList(){
        horizenum = 4;
        virticalum = 8;
        itemNum = WengTypeUtil.WENGFACE_IMAGE.length;
        // One cell per page is kept for the delete key, so a grid of 4 rows by 8 columns shows 31
        // faces; viewNum is the ceiling of itemNum / pageNum, e.g. 100 faces give 3 full pages
        // plus 7 faces on a fourth.
        pageNum = horizenum * virticalum - 1;
        viewNum = itemNum % pageNum == 0 ? itemNum / pageNum : itemNum / pageNum + 1;
    }

    private void initWengTypeList(){
        horizenum = 2;
        virticalum = 6;
        itemNum = WengTypeUtil.WENGTYPE_IMAGE.length;
        // There is no delete key here, so all 12 cells (2 rows of 6 columns) hold categories; the
        // page count is again rounded up.
        pageNum = horizenum * virticalum ;
        viewNum = itemNum % pageNum == 0 ? itemNum / pageNum : itemNum / pageNum +1 ;
    }

    @Override
    public int getCount() {
        return viewNum;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == obj;
    }

    @Override
    public Object instantiateItem(View container, final int pagePosition) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.face_page, null);
        mGridView = (WengGridView) mView.findViewById(R.id.face_view);
        // virticalum is used as the column count, so horizenum is the number of rows: 4 rows of 8
        // for faces, 2 rows of 6 for categories.
        mGridView.setNumColumns(virticalum);
        if(isFaceType()) {
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mListener != null) {
                        // The delete cell is appended after the pageNum face cells, so its
                        // position equals pageNum (31 with the face layout).
                        if (position == pageNum) {
                            mListener.onDelClick();
                        } else {
                            // Converts the in-page position to an index into WENGFACE_IMAGE, e.g.
                            // page 2, cell 5 gives 2 * 31 + 5 = 67; padding cells past the last
                            // face are ignored.
                            int index = pagePosition * pageNum + position;
                            if (index < itemNum) {
                                mListener.onFaceClick(index);
                            }
                        }
                    }
                }
            });

            ArrayList<Integer[]> mAlbumlist = new ArrayList<Integer[]>();
            // Fills exactly pageNum slots so that the delete key always lands at position pageNum,
            // padding the last page with -1 entries.
            for (int i = 0; i < pageNum; i++) {
                int index = pageNum * pagePosition + i;
                if (index >= itemNum) {
                    mAlbumlist.add(new Integer[]{-1});
                } else {
                    mAlbumlist.add(new Integer[]{WengTypeUtil.WENGFACE_IMAGE[index]});
                }
            }
            //最后一个为删除键
            mAlbumlist.add(new Integer[]{R.drawable.btn_comment_face_del});
            mFaceAdapter = new FaceAdapter(mContext, mAlbumlist);
        } else {

            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mListener != null) {
                        // Uses the same page-to-index mapping as the face grid, with 12 cells per
                        // page and no delete cell.
                        int index = pagePosition * pageNum + position;
                        mListener.onFaceClick(index);
                    }
                }
            });
            ArrayList<Integer[]> mAlbumlist = new ArrayList<Integer[]>();
            for (int i = 0; i < pageNum; i++) {
                int index = pageNum * pagePosition + i;
                if (index >= itemNum) {
                    mAlbumlist.add(new Integer[]{-1,-1});
                } else {
                    // Each entry pairs the category image with the text image at the same index,
                    // which getView reads as elements 0 and 1.
                    mAlbumlist.add(new Integer[]{WengTypeUtil.WENGTYPE_IMAGE[index], WengTypeUtil.WENGTYPE_DESC[index]});
                }
            }

            mFaceAdapter = new FaceAdapter(mContext, mAlbumlist);
        }

        mGridView.setAdapter(mFaceAdapter);
        ((ViewPager) container).addView(mView, 0);
        return mView;
    }

    @Override
    public void destroyItem(View container, int position, Object obj) {
        ((ViewPager) container).removeView((View) obj);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No pager state is kept, so nothing is restored on recreation.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * Marks the dot for position as selected and the others as normal, then hides dots at or
     * beyond the page count; this method never makes a hidden dot visible again.
     */
    public void createIndicator(LinearLayout view, int position) {
        for (int i = 0; i < mIndicators.length; i++) {
            if (mIndicators[i] == mIndicators[position]) {
                ((ImageView) view.findViewById(mIndicators[i])).setImageResource(R.drawable.dot_selected);
            } else {
                ((ImageView) view.findViewById(mIndicators[i])).setImageResource(R.drawable.dot_normal);
            }
            if (i >= viewNum) {
                view.findViewById(mIndicators[i]).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Backs one page's grid with a list of Integer arrays: element 0 is a drawable id, or -1 for
     * an empty cell, and in category mode element 1 is the text drawable.
     */
    private class FaceAdapter extends BaseAdapter {

        private List<Integer[]> items;

        private Context mContext;

        @SuppressWarnings("unchecked")
        public FaceAdapter(Context context, List list) {
            this.mContext = context;
            this.items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses the holder stored as the cell view's tag, so findViewById runs only when a
            // cell is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.face_item, null);
                holder = new ViewHolder();
                holder.mFaceItem = (LinearLayout) convertView.findViewById(R.id.face_item);
                holder.mFaceImg = (ImageView) convertView.findViewById(R.id.face_pic);
                holder.mFaceText = (ImageView) convertView.findViewById(R.id.face_pic_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Integer item = items.get(position)[0];
            // Padding cells are hidden rather than removed, which keeps positions aligned with the
            // click index math; the other branch makes a recycled view visible again.
            if (item == -1) {
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
                if (isFaceType()) {
                    holder.mFaceText.setVisibility(View.GONE);

                    if (item != -1) {
                        holder.mFaceImg.setImageResource(item);
                    }
                } else {
                    final Integer text = items.get(position)[1];
                    holder.mFaceImg.setImageResource(item);
                    holder.mFaceText.setImageResource(text);
                    holder.mFaceText.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    static class ViewHolder {

        LinearLayout mFaceItem;
        ImageView mFaceImg;
        ImageView mFaceText;
    }

    private boolean isFaceType() {
        return currentType == FaceGridViewAdapter.WENG_FACE;
    }
}
