/*
 * Three languages whose toString labels equal their constant names, so name() and toString()
 * agree.
 */
package weiv.player.com.enums;

public enum Language {
    English {
        public String toString() {
            return "English";
        }
    },
    Spanish {
        public String toString() {
            return "Spanish";
        }
    },
    Italian {
        public String toString() {
            return "Italian";
        }
    }
}
