/*
 * Holds a channel's id, name and tvg id. tvgid starts as an empty string but channel_name starts
 * as null, so getChannel_name returns null until it is set.
 */
package weiv.player.com.model;

public class ChannelModel {
    private int id;
    private String channel_name;
    private String tvgid="";

    public void setId(int id){
        this.id=id;
    }

    public int getId(){
        return this.id;
    }

    public void setTvgid(String tvgid){
        this.tvgid=tvgid;
    }

    public String getTvgid(){
        return this.tvgid;
    }

    public void setChannel_name(String channel_name){
        this.channel_name=channel_name;
    }

    public String getChannel_name(){
        return this.channel_name;    }
}
