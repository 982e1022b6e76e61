package weiv.player.com.model;

/**
 * One row title of the home screen, e.g. "Menu" or "Recent", with its icon. Both fields start as "".
 */
public class OptionModel {
    private String name="",imageurl="";

    public void setName(String name){
        this.name=name;
    }

    public String getName(){
        return this.name;
    }

    public void setImageurl(String url){
        this.imageurl=url;
    }

    public String getImageurl(){
        return this.imageurl;
    }
}
