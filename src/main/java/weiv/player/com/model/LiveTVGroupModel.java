package weiv.player.com.model;

import java.util.ArrayList;

/**
 * One channel group of a live menu with its channels. name starts as "" and channels empty.
 */
public class LiveTVGroupModel {
    private String name="";
    private ArrayList<LiveTVChannelDetailModel> channels=new ArrayList<>();

    public void setName(String name){
        this.name=name;
    }

    public String getName(){
        return this.name;
    }

    public void setChannels(ArrayList<LiveTVChannelDetailModel> channels){
        this.channels=channels;
    }

    public ArrayList<LiveTVChannelDetailModel> getChannels(){
        return this.channels;
    }
}
