package weiv.player.com.model;

/**
 * One episode of a season. episodeID is the "Sxx Eyy" name the episode list gives. All fields
 * start as "".
 */
public class EpisodeModel {
    private String title="",overview="",releaseDate="",imgUrl="",episodeID="";

    public void setTitle(String title){
        this.title=title;
    }

    public String getTitle(){
        return this.title;
    }

    public void setOverview(String overview){
        this.overview=overview;
    }

    public String getOverview(){
        return this.overview;
    }

    public void setReleaseDate(String date){
        this.releaseDate=date;
    }

    public String getReleaseDate(){
        return this.releaseDate;
    }

    public void setImgUrl(String url){
        this.imgUrl=url;
    }

    public String getImgUrl(){
        return this.imgUrl;
    }

    public void setEpisodeID(String id){
        this.episodeID=id;
    }

    public String getEpisodeID(){
        return this.episodeID;
    }
}
