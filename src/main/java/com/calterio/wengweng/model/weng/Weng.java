package com.calterio.wengweng.model.weng;

import android.os.Parcel;
import android.os.Parcelable;

import com.calterio.wengweng.model.userinfo.UserInfo;

/**
 * Parcelable form of one weng. The parcel layout is the order of reads in CREATOR and of writes in
 * writeToParcel, not the order the fields are declared in. Both lists must keep the same order and
 * the same types; after the first mismatch, every later value is read from the wrong bytes.
 */
public class Weng  implements Parcelable {
    
    public static final Creator<Weng> CREATOR = new Creator<Weng>()
    {

        @Override
        public Weng createFromParcel(Parcel source)
        {
            // Each read below must match the write at the same position in writeToParcel. For
            // example, the third value is an int (type), and reading it as a long would also
            // consume the first bytes of weng.
            Weng weng = new Weng();
            weng.setWengid(source.readLong());
            weng.setUid(source.readLong());
            weng.setType(source.readInt());
            // readString returns null where a null String was written, so weng, forward, the times
            // and the names can all come back null.
            weng.setWeng(source.readString());
            weng.setForward(source.readString());
            weng.setLng(source.readDouble());
            weng.setLat(source.readDouble());
            weng.setGps_lng(source.readDouble());
            weng.setGps_lat(source.readDouble());
            weng.setPmddid(source.readLong());
            weng.setMddid(source.readLong());
            weng.setPoiid(source.readLong());
            weng.setCtime(source.readString());
            weng.setMtime(source.readString());
            weng.setPtime(source.readString());
            weng.setClient(source.readLong());
            weng.setPicflg(source.readLong());
            weng.setSrctid(source.readLong());
            weng.setSrcuid(source.readLong());
            weng.setDel(source.readInt());
            weng.setFav_num(source.readLong());
            weng.setReply_num(source.readLong());
            weng.setForward_num(source.readLong());
            weng.setCol_num(source.readLong());
            weng.setPlay_num(source.readLong());
            weng.setSource(source.readLong());
            weng.setNtime(source.readString());
            weng.setContent_count(source.readLong());
            weng.setIs_fav(source.readInt());
            weng.setIs_col(source.readInt());
            weng.setIs_sel(source.readInt());
            // writeParcelable also writes the class name, and this class loader lets the parcel
            // find UserInfo from it. A null userinfo reads back as null.
            weng.setUserinfo(source.readParcelable(UserInfo.class.getClassLoader()));
            weng.setPoiname(source.readString());
            weng.setPoinum(source.readLong());
            weng.setMddname(source.readString());
            weng.setPmddname(source.readString());
            weng.setDistance(source.readString());
            weng.setUser_mdd_weng_num(source.readLong());
            // This pairs with writeTypedArray. A null array is written as a length of -1 and read
            // back as null, while an empty array comes back empty.
            weng.setFav_users(source.createTypedArray(UserInfo.CREATOR));
            weng.setLbs_weng_num(source.readLong());
            weng.setOptime(source.readLong());
            // content is declared near the top of the class but sits late in the parcel, after
            // optime. Moving this read means moving its write at the same time.
            weng.setContent(source.createTypedArray(ImageContent.CREATOR));
            // This pairs with writeStringArray, and a null tag array reads back as null.
            weng.setTag(source.createStringArray());
            weng.setReply(source.createTypedArray(Reply.CREATOR));
            // share_url is the last value in the parcel. A new field is added most simply after
            // it, in both methods.
            weng.setShare_url(source.readString());
            return weng;
        }

        @Override
        public Weng[] newArray(int size)
        {
            // Parcel calls this to allocate a Weng[] when one is read as a typed array with
            // Weng.CREATOR.
            return new Weng[size];
        }
        
    };
    
    public String getShare_url()
    {
        return share_url;
    }

    public void setShare_url(String share_url)
    {
        this.share_url = share_url;
    }

    /**
     * 微件ID
    */
    private long wengid;
    /**
     * 用户ID
    */
    private long uid;
    /**
     * 内容类型
    */
    private int type;
    /**
     * 微件内容
    */
    private String weng;
    
    private String forward;
    /**
     * 发布时间
    */
    private String ctime;
    /**
     * 最后编辑时间
    */
    private String mtime;
    
    private String ptime;
    
    /**
     * The array fields content, tag, reply and fav_users are stored and returned by reference.
     * Changing an element through a getter's result changes this object's data.
     */
    private ImageContent[] content;
    /**
     * 经度
    */
    private double lng;
    /**
     * 纬度
    */
    private double lat;
    /**
     * GPS经度
    */
    private double gps_lng;
    /**
     * GPS纬度
    */
    private double gps_lat;
    /**
     * 父目的地 Id
    */
    private long pmddid;
    /**
     * 目的地 Id
    */
    private long mddid;
    /**
     * POI Id
    */
    private long poiid;
    /**
     * 客户端
    */
    private long client;
    /**
     * 媒体标记
    */
    private long picflg;
    /**
     * 标签
    */
    private String[] tag;
    
    private Reply[] reply;
    /**
     * 单微件ID
    */
    private long srctid;
    /**
     * 单微件所属用户ID
    */
    private long srcuid;
    /**
     * 用户删除标记
    */
    private int del;
    /**
     * 赞数
    */
    private long fav_num;
    /**
     * 评论数
    */
    private long reply_num;
    /**
     * 转发数
    */
    private long forward_num;
    /**
     * 收藏数
    */
    private long col_num;
    /**
     * 播放量
    */
    private long play_num;
    /**
     * 数据源标记
    */
    private long source;
    
    private String ntime;
    /**
     * 媒体数
    */
    private long content_count;
    /**
     * 是否赞过，0=无, 1=有
    */
    private int is_fav;
    /**
     * 是否收藏过，0=无, 1=有
    */
    private int is_col;
    /**
     * 是否精选，0=无, 1=有
    */
    private int is_sel;
    /**
     * 文章用户信息
    */
    private UserInfo userinfo;
    /**
     * POI名称
    */
    private String poiname;
    
    private long poinum;
    /**
     * 目的地名称
    */
    private String mddname;
    /**
     * 上一级目的地名称
    */
    private String pmddname;
    
    /**
     * distance is kept as text and parceled with writeString, not as a number.
     */
    private String distance;
    
    private long user_mdd_weng_num;
    
    private UserInfo[] fav_users;
    
    private long lbs_weng_num;
    
    /**
     * optime is a long, while ctime, mtime, ptime and ntime are Strings. They use different Parcel
     * calls, so changing a field's type means changing its read and write together.
     */
    private long optime;
    

    private String share_url;
    
    /**
     * @return the wengid
     */
    public long getWengid() {
        return wengid;
    }

    /**
     * @param wengid the wengid to set
     */
    public void setWengid(long wengid) {
        this.wengid = wengid;
    }

    /**
     * @return the uid
     */
    public long getUid() {
        return uid;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the weng
     */
    public String getWeng() {
        return weng;
    }

    /**
     * @param weng the weng to set
     */
    public void setWeng(String weng) {
        this.weng = weng;
    }

    /**
     * @return the ctime
     */
    public String getCtime() {
        return ctime;
    }

    /**
     * @param ctime the ctime to set
     */
    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    /**
     * @return the mtime
     */
    public String getMtime() {
        return mtime;
    }

    /**
     * @param mtime the mtime to set
     */
    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    /**
     * @return the ptime
     */
    public String getPtime() {
        return ptime;
    }

    /**
     * @param ptime the ptime to set
     */
    public void setPtime(String ptime) {
        this.ptime = ptime;
    }

    /**
     * @return the forward
     */
    public String getForward() {
        return forward;
    }

    /**
     * @param forward the forward to set
     */
    public void setForward(String forward) {
        this.forward = forward;
    }

    /**
     * @return the content
     */
    public ImageContent[] getContent() {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(ImageContent[] content) {
        this.content = content;
    }

    /**
     * @return the lng
     */
    public double getLng() {
        return lng;
    }

    /**
     * @param lng the lng to set
     */
    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * @return the lat
     */
    public double getLat() {
        return lat;
    }

    /**
     * @param lat the lat to set
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * @return the gps_lng
     */
    public double getGps_lng() {
        return gps_lng;
    }

    /**
     * @param gps_lng the gps_lng to set
     */
    public void setGps_lng(double gps_lng) {
        this.gps_lng = gps_lng;
    }

    /**
     * @return the gps_lat
     */
    public double getGps_lat() {
        return gps_lat;
    }

    /**
     * @param gps_lat the gps_lat to set
     */
    public void setGps_lat(double gps_lat) {
        this.gps_lat = gps_lat;
    }

    /**
     * @return the pmddid
     */
    public long getPmddid() {
        return pmddid;
    }

    /**
     * @param pmddid the pmddid to set
     */
    public void setPmddid(long pmddid) {
        this.pmddid = pmddid;
    }

    /**
     * @return the mddid
     */
    public long getMddid() {
        return mddid;
    }

    /**
     * @param mddid the mddid to set
     */
    public void setMddid(long mddid) {
        this.mddid = mddid;
    }

    /**
     * @return the poiid
     */
    public long getPoiid() {
        return poiid;
    }

    /**
     * @param poiid the poiid to set
     */
    public void setPoiid(long poiid) {
        this.poiid = poiid;
    }

    /**
     * @return the client
     */
    public long getClient() {
        return client;
    }

    /**
     * @param client the client to set
     */
    public void setClient(long client) {
        this.client = client;
    }

    /**
     * @return the picflg
     */
    public long getPicflg() {
        return picflg;
    }

    /**
     * @param picflg the picflg to set
     */
    public void setPicflg(long picflg) {
        this.picflg = picflg;
    }

    /**
     * @return the tag
     */
    public String[] getTag() {
        return tag;
    }

    /**
     * @param tag the tag to set
     */
    public void setTag(String[] tag) {
        this.tag = tag;
    }

    /**
     * @return the srctid
     */
    public long getSrctid() {
        return srctid;
    }

    /**
     * @param srctid the srctid to set
     */
    public void setSrctid(long srctid) {
        this.srctid = srctid;
    }

    /**
     * @return the srcuid
     */
    public long getSrcuid() {
        return srcuid;
    }

    /**
     * @param srcuid the srcuid to set
     */
    public void setSrcuid(long srcuid) {
        this.srcuid = srcuid;
    }

    /**
     * @return the del
     */
    public int getDel() {
        return del;
    }

    /**
     * @param del the del to set
     */
    public void setDel(int del) {
        this.del = del;
    }

    /**
     * @return the fav_num
     */
    public long getFav_num() {
        return fav_num;
    }

    /**
     * @param fav_num the fav_num to set
     */
    public void setFav_num(long fav_num) {
        this.fav_num = fav_num;
    }

    /**
     * @return the reply_num
     */
    public long getReply_num() {
        return reply_num;
    }

    /**
     * @param reply_num the reply_num to set
     */
    public void setReply_num(long reply_num) {
        this.reply_num = reply_num;
    }

    /**
     * @return the forward_num
     */
    public long getForward_num() {
        return forward_num;
    }

    /**
     * @param forward_num the forward_num to set
     */
    public void setForward_num(long forward_num) {
        this.forward_num = forward_num;
    }

    /**
     * @return the col_num
     */
    public long getCol_num() {
        return col_num;
    }

    /**
     * @param col_num the col_num to set
     */
    public void setCol_num(long col_num) {
        this.col_num = col_num;
    }

    /**
     * @return the play_num
     */
    public long getPlay_num() {
        return play_num;
    }

    /**
     * @param play_num the play_num to set
     */
    public void setPlay_num(long play_num) {
        this.play_num = play_num;
    }

    /**
     * @return the source
     */
    public long getSource() {
        return source;
    }

    /**
     * @param source the source to set
     */
    public void setSource(long source) {
        this.source = source;
    }

    /**
     * @return the ntime
     */
    public String getNtime() {
        return ntime;
    }

    /**
     * @param ntime the ntime to set
     */
    public void setNtime(String ntime) {
        this.ntime = ntime;
    }

    /**
     * @return the reply
     */
    public Reply[] getReply() {
        return reply;
    }

    /**
     * @param reply the reply to set
     */
    public void setReply(Reply[] reply) {
        this.reply = reply;
    }

    /**
     * @return the content_count
     */
    public long getContent_count() {
        return content_count;
    }

    /**
     * @param content_count the content_count to set
     */
    public void setContent_count(long content_count) {
        this.content_count = content_count;
    }

    /**
     * @return the is_fav
     */
    public int getIs_fav() {
        return is_fav;
    }

    /**
     * @param is_fav the is_fav to set
     */
    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    /**
     * @return the is_col
     */
    public int getIs_col() {
        return is_col;
    }

    /**
     * @param is_col the is_col to set
     */
    public void setIs_col(int is_col) {
        this.is_col = is_col;
    }

    /**
     * @return the is_sel
     */
    public int getIs_sel() {
        return is_sel;
    }

    /**
     * @param is_sel the is_sel to set
     */
    public void setIs_sel(int is_sel) {
        this.is_sel = is_sel;
    }

    /**
     * @return the userinfo
     */
    public UserInfo getUserinfo() {
        return userinfo;
    }

    /**
     * @param userinfo the userinfo to set
     */
    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * @return the poiname
     */
    public String getPoiname() {
        return poiname;
    }

    /**
     * @param poiname the poiname to set
     */
    public void setPoiname(String poiname) {
        this.poiname = poiname;
    }

    /**
     * @return the poinum
     */
    public long getPoinum() {
        return poinum;
    }

    /**
     * @param poinum the poinum to set
     */
    public void setPoinum(long poinum) {
        this.poinum = poinum;
    }

    /**
     * @return the mddname
     */
    public String getMddname() {
        return mddname;
    }

    /**
     * @param mddname the mddname to set
     */
    public void setMddname(String mddname) {
        this.mddname = mddname;
    }

    /**
     * @return the pmddname
     */
    public String getPmddname() {
        return pmddname;
    }

    /**
     * @param pmddname the pmddname to set
     */
    public void setPmddname(String pmddname) {
        this.pmddname = pmddname;
    }

    /**
     * @return the distance
     */
    public String getDistance() {
        return distance;
    }

    /**
     * @param distance the distance to set
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * @return the user_mdd_weng_num
     */
    public long getUser_mdd_weng_num() {
        return user_mdd_weng_num;
    }

    /**
     * @param user_mdd_weng_num the user_mdd_weng_num to set
     */
    public void setUser_mdd_weng_num(long user_mdd_weng_num) {
        this.user_mdd_weng_num = user_mdd_weng_num;
    }

    /**
     * @return the fav_users
     */
    public UserInfo[] getFav_users() {
        return fav_users;
    }

    /**
     * @param fav_users the fav_users to set
     */
    public void setFav_users(UserInfo[] fav_users) {
        this.fav_users = fav_users;
    }

    /**
     * @return the lbs_weng_num
     */
    public long getLbs_weng_num() {
        return lbs_weng_num;
    }

    /**
     * @param lbs_weng_num the lbs_weng_num to set
     */
    public void setLbs_weng_num(long lbs_weng_num) {
        this.lbs_weng_num = lbs_weng_num;
    }

    /**
     * @return the optime
     */
    public long getOptime() {
        return optime;
    }

    /**
     * @param optime the optime to set
     */
    public void setOptime(long optime) {
        this.optime = optime;
    }

    /**
     * Returning 0 declares no special contents, such as file descriptors, in this object's
     * flattened form.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the parcel layout. flags are passed unchanged to userinfo and to the
     * typed arrays.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(wengid);
        dest.writeLong(uid);
        dest.writeInt(type);
        dest.writeString(weng);
        dest.writeString(forward);
        dest.writeDouble(lng);
        dest.writeDouble(lat);
        dest.writeDouble(gps_lng);
        dest.writeDouble(gps_lat);
        dest.writeLong(pmddid);
        dest.writeLong(mddid);
        dest.writeLong(poiid);
        dest.writeString(ctime);
        dest.writeString(mtime);
        dest.writeString(ptime);
        dest.writeLong(client);
        dest.writeLong(picflg);
        dest.writeLong(srctid);
        dest.writeLong(srcuid);
        dest.writeInt(del);
        dest.writeLong(fav_num);
        dest.writeLong(reply_num);
        dest.writeLong(forward_num);
        dest.writeLong(col_num);
        dest.writeLong(play_num);
        dest.writeLong(source);
        dest.writeString(ntime);
        dest.writeLong(content_count);
        dest.writeInt(is_fav);
        dest.writeInt(is_col);
        dest.writeInt(is_sel);
        dest.writeParcelable(userinfo, flags);
        dest.writeString(poiname);
        dest.writeLong(poinum);
        dest.writeString(mddname);
        dest.writeString(pmddname);
        dest.writeString(distance);
        dest.writeLong(user_mdd_weng_num);
        // writeTypedArray writes no class names, so the reading side must pass the matching
        // CREATOR, here UserInfo.CREATOR.
        dest.writeTypedArray(fav_users, flags);
        dest.writeLong(lbs_weng_num);
        // After optime the order is content, tag, reply, then share_url. This must match the reads
        // in createFromParcel.
        dest.writeLong(optime);        
        dest.writeTypedArray(content, flags);
        dest.writeStringArray(tag);
        dest.writeTypedArray(reply, flags);
        dest.writeString(share_url);
    }    
}
