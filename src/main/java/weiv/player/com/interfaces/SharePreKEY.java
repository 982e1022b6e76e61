/*
 * Distinct key strings. Some values differ from their constant names: SNAPPCODE_VERIFIED is
 * "SnappCode_Verified" and MENU_ARRAY is "Menu_Array".
 */
package weiv.player.com.interfaces;

public interface SharePreKEY {

    String SnappCode="SnappCode";
    String DeviceID="DeviceID";
    String SNAPPCODE_VERIFIED="SnappCode_Verified";
    String ClockType="ClockType";
    String VPNProfiles="VPNProfiles";
    String VPNCountries="VPNCountries";
    String EmailAddress="EmailAddress";
    String MediaUpdatedTime="MediaUpdatedTime";
    String EPGUpdatedTime="EPGUpdatedTime";
    String UUID="UUID";
    String MacAddress="MacAddress";
    String MENU_ARRAY="Menu_Array";
}
