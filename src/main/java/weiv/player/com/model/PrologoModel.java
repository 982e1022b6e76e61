/*
 * Holds a show name and an image URL string, both starting empty so the getters return "" until
 * set.
 */
package weiv.player.com.model;

public class PrologoModel {
    private String showname="",imageurl="";

    public void setShowname(String showName){
        this.showname=showName;
    }

    public String getShowname(){
        return this.showname;
    }

    public void setImageurl(String URL){
        this.imageurl=URL;
    }

    public String getImageurl(){
        return this.imageurl;
    }
}
