/*
 * Holds one movie item's data as plain fields with getters and setters and no validation. The
 * strings start as "", while id and Rating start at 0, and breakTime and length start as
 * "00:00:00". An item with nothing set therefore still returns non-null values.
 */
package weiv.player.com.model;

import java.util.ArrayList;

public class MovieItemModel {
    private int id=0;
    private String Title="",Description="",Image_path="",Video_path="";
    private float Rating=0;
    private String tmdbid="",releaseDate="";
    /**
     * setGenre_ids replaces this field with the caller's list, and getGenre_ids returns it
     * directly. Edits on either side therefore change the stored ids.
     */
    private ArrayList<Integer> genre_ids=new ArrayList<>();
    private String breakTime="00:00:00";
    private String length="00:00:00";

    public void setId(int id){
        this.id=id;
    }
    public int getId(){
        return this.id;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getTitle() {
        return this.Title;
    }

    public void setDescription(String desc) {
        this.Description = desc;
    }

    public String getDescription() {
        return this.Description;
    }

    public void setImage_path(String path) {
        this.Image_path = path;
    }

    public String getImage_path() {
        return this.Image_path;
    }

    public void setVideo_path(String path) {
        this.Video_path = path;
    }

    public String getVideo_path() {
        return this.Video_path;
    }

    public void setRating(float rating){
        this.Rating=rating;
    }

    public float getRating(){
        return this.Rating;
    }

    public void setTmdbid(String tmdbID){
        this.tmdbid=tmdbID;
    }

    public String getTmdbid(){
        return this.tmdbid;
    }

    public void setReleaseDate(String date){
        this.releaseDate=date;
    }

    public String getReleaseDate(){
        return this.releaseDate;
    }

    public void setGenre_ids(ArrayList<Integer> ids){
        this.genre_ids=ids;
    }

    public ArrayList<Integer> getGenre_ids(){
        return this.genre_ids;
    }

    /**
     * Stores the string as given with no parsing or format check, so a value such as "90" is kept
     * unchanged.
     */
    public void setBreakTime(String time){
        this.breakTime=time;
    }

    public String getBreakTime(){
        return this.breakTime;
    }

    public void setLength(String length){
        this.length=length;
    }

    public String getLength(){
        return this.length;
    }


}
