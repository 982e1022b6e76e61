/*
 * Plain holder for one live channel row of the home screen. It holds the channel's id, tvg_id and
 * name, the programme on it (title, description, image URL) and that programme's start and end
 * times. WeivPlayerApp.setArray_live_content casts home-row items to this type. Setters store
 * values as given, so a null passed in replaces the empty default.
 */
package weiv.player.com.model;

/**
 * One live channel of a home row with the programme airing on it. Strings start as "" and id as 0.
 */
public class ContentModel {
    private int id=0;
    private String tvg_id="",channelName="",title="",description="",imgUrl="",start_time="",end_time="";

    public void setId(int id){
        this.id=id;
    }

    public int getId(){
        return this.id;
    }

    public void setTvg_id(String tvg_id){
        this.tvg_id=tvg_id;
    }

    public String getTvg_id(){
        return this.tvg_id;
    }

    public void setChannelName(String name){
        this.channelName=name;
    }

    public String getChannelName(){
        return this.channelName;
    }

    public void setTitle(String title){
        this.title=title;
    }

    public String getTitle(){
        return this.title;
    }

    public void setDescription(String description){
        this.description=description;
    }

    public String getDescription(){
        return this.description;
    }

    public void setImgUrl(String url){
        this.imgUrl=url;
    }

    public String getImgUrl(){
        return this.imgUrl;
    }

    public void setStart_time(String time){
        this.start_time=time;
    }

    public String getStart_time(){
        return this.start_time;
    }

    public void setEnd_time(String time){
        this.end_time=time;
    }

    public String getEnd_time(){
        return this.end_time;
    }
}
