/*
 * Groups an OptionModel with a list of mixed objects. optionModel stays null until it is set.
 */
package weiv.player.com.model;

import java.util.ArrayList;

public class HomeColumnModel {
    private OptionModel optionModel;
    private ArrayList<Object> col_arraylist=new ArrayList<>();

    public void setOptionModel(OptionModel model){
        optionModel=model;
    }

    public OptionModel getOptionModel(){
        return this.optionModel;
    }

    public void setCol_arraylist(ArrayList<Object > lists){
        // Because it clears before copying, passing in the list returned by getCol_arraylist
        // leaves that list empty.
        col_arraylist.clear();
        col_arraylist.addAll(lists);
    }

    public ArrayList<Object> getCol_arraylist(){
        return col_arraylist;
    }


}
