/*
 * Two keys whose toString returns the lowercase forms "movies" and "series".
 */
package weiv.player.com.enums;

public enum DBKey {
    Movies{
        public String toString(){
            return "movies";
        }
    },
    Series{
        public String toString() {
            return "series";
        }
    }
}
