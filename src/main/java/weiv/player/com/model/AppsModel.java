/*
 * Declares no fields or methods, so its instances carry no data.
 */
package weiv.player.com.model;

public class AppsModel {
}
