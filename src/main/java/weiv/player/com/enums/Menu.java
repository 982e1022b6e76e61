/*
 * Lists menu sections in a fixed declaration order, and each constant's toString returns its
 * display label. Labels can differ from identifiers: LiveTV gives "Live TV", LiveMovies gives
 * "Live Movies" and RT247 gives "24/7", while TVShows stays without a space.
 */
package weiv.player.com.enums;

public enum Menu {
    LiveTV {
        public String toString() {
            return "Live TV";
        }
    },
    Sports {
        public String toString() {
            return "Sports";
        }
    },
    Adult {
        public String toString() {
            return "Adult";
        }
    },
    RT247 {
        public String toString() {
            return "24/7";
        }
    },
    TVShows {
        public String toString() {
            return "TVShows";
        }
    },
    LiveMovies {
        public String toString() {
            return "Live Movies";
        }
    },
    Music {
        public String toString() {
            return "Music";
        }
    },
    Movies {
        public String toString() {
            return "Movies";
        }
    },
    Series {
        public String toString() {
            return "Series";
        }
    },
    /**
     * Apps, Kodi and Gaming come last and hold the highest ordinals, so adding a constant before
     * them changes those ordinals.
     */
    Apps {
        public String toString() {
            return "Apps";
        }

    },Kodi{
        public String toString(){
            return "Kodi";
        }
    },Gaming{
        public String toString(){
            return "Gaming";
        }
    }
}
