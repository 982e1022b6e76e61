/*
 * Pairs a tvg id with its program list. setPrograms stores the given list reference itself, so
 * later changes to that list show through getPrograms.
 */
package weiv.player.com.model;

import java.util.ArrayList;

public class EPGModel {
    private String tvg_id="";
    private ArrayList<ProgramModel> programs=new ArrayList<>();


    public void setTvg_id(String id){
        tvg_id=id;
    }

    public String getTvg_id(){
        return tvg_id;
    }

    public void setPrograms(ArrayList<ProgramModel> lists){
        programs=lists;
    }
    public ArrayList<ProgramModel> getPrograms(){
        return programs;
    }
}
