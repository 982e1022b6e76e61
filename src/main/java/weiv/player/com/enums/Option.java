/*
 * Four options whose labels equal their names. Menu and Content here are constants, not the
 * same-named enums in this package.
 */
package weiv.player.com.enums;

public enum Option {
    Search {
        public String toString() {
            return "Search";
        }
    },
    Settings {
        public String toString() {
            return "Settings";
        }
    },
    Menu{
        public String toString() {
            return "Menu";
        }
    }
    ,
    Content{
        public String toString() {
            return "Content";
        }
    }
}
