package weiv.player.com.model;

/**
 * One menu of the home screen, e.g. "Live TV". Both fields start as "".
 */
public class MenuModel {
    private String name="",imageUrl="";

    public void setName(String name){
        this.name=name;
    }

    public String getName(){
        return this.name;
    }

    public void setImageUrl(String url){
        this.imageUrl=url;
    }

    public String getImageUrl(){
        return this.imageUrl;
    }
}
