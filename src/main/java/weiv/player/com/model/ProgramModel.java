/*
 * Plain holder for one guide entry. LiveTVActivity sizes its cell from start_time and end_time
 * through Utils.getUTCMiliTime, so both must follow the class's stated UTC format. Setters store
 * values as given, null included.
 */
package weiv.player.com.model;

/**
 * One EPG programme. Times are UTC "yyyy-MM-dd HH:mm:ss". All fields start as "".
 */
public class ProgramModel {
    private String title="",description="",imageurl="",start_time="",end_time="";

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

    public void setImageurl(String url){
        this.imageurl=url;
    }

    public String getImageurl(){
        return this.imageurl;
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
