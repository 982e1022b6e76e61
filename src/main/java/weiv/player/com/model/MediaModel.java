/*
 * Holds a media item's ID, title and type as strings. All three start empty, so the getters return
 * "" rather than null unless a setter is given null.
 */
package weiv.player.com.model;

public class MediaModel {
    private String media_ID="",media_Title="",media_Type="";

    public void setMedia_ID(String id){
        media_ID=id;
    }

    public String getMedia_ID(){
        return media_ID;
    }

    public void setMedia_Title(String title){
        media_Title=title;
    }

    public String getMedia_Title(){
        return media_Title;
    }

    public void setMedia_Type(String type){
        media_Type=type;
    }

    public String getMedia_Type(){
        return media_Type;
    }
}
