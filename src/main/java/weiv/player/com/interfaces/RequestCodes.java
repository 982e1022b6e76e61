/*
 * Integer request codes, all distinct, so result callbacks can tell requests apart by code.
 */
package weiv.player.com.interfaces;

public interface RequestCodes {

    int PERMISSIONS=10;
    int MANAGE_UNKNOWN_SOURCE =20;
    int OPTION_MENU=100;
    int OPTION_SEARCH=500;
    int OPTION_SETTING=300;
    int CONTENT=110;
    int EPISODE=120;
    int LIVETV=150;
    int LiveDETAIL=170;
    int CONTENT_DETAIL=180;

}
