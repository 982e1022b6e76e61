package weiv.player.com.model;

/**
 * All string fields start as "", so getters return non-null unless a setter is given null. id
 * starts as 0.
 */
public class LiveTVChannelDetailModel {
    private int id = 0;
    private String name = "";
    private String tvg_id = "";
    private String path = "";

    public void setId(int Id) {
        id = Id;
    }

    public int getId() {
        return id;
    }

    public void setName(String Name) {
        name = Name;
    }

    public String getName() {
        return name;
    }

    public void setTvg_id(String Id) {
        tvg_id = Id;
    }

    public String getTvg_id() {
        return tvg_id;
    }

    public void setPath(String Path) {
        path = Path;
    }

    public String getPath() {
        return path;
    }
}
