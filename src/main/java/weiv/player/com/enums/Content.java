/*
 * Enumerates content categories, each constant overriding toString to return a display label,
 * while name() and valueOf still use the identifier. Several labels differ from their identifiers:
 * PeopleWatching gives "People watching" and ScienceFiction gives "Science Fiction". Code that
 * maps shown text back to a constant must compare against toString rather than call valueOf.
 */
package weiv.player.com.enums;

public enum Content {
    Recent {
        public String toString() {
            return "Recent";
        }
    },
    Trending {
        public String toString() {
            return "Trending";
        }
    },
    PeopleWatching {
        public String toString() {
            return "People watching";
        }
    },
    Recommended {
        public String toString() {
            return "Recommended";
        }
    },

    /**
     * The label uses the spelling "Favourites", unlike the identifier Favorites, so any match by
     * label must use that spelling.
     */
    Favorites {
        public String toString() {
            return "Favourites";
        }
    },

    Latest {
        public String toString() {
            return "Latest";
        }
    },

    /**
     * The label "Now Playing" differs from the name Nowplaying in both spacing and case.
     */
    Nowplaying
            {
                public String toString() {
                    return "Now Playing";
                }
            },
    Toprated {
        public String toString() {
            return "Top Rated";
        }
    },
    Watching {
        public String toString() {
            return "Watching";
        }
    },New{
        public String toString(){
            return "New";
        }
    },RT247{
        // The label "24/7" is not a constant name, so valueOf("24/7") throws
        // IllegalArgumentException. Menu.RT247 uses the same label.
        public String toString() {
            return "24/7";
        }
    },Action{
       public String toString() {
            return "Action";
        } },Adventure{
        public String toString() {
            return "Adventure";
        }
    },Animation{
        public String toString() {
            return "Animation";
        }
    },Comedy{
        public String toString() {
            return "Comedy";
        }
    },Crime{
        public String toString() {
            return "Crime";
        }
    },Documentary{
        public String toString() {
            return "Documentary";
        }
    },Drama{
        public String toString() {
            return "Drama";
        }
    },Family{
        public String toString() {
            return "Family";
        }
    },Fantasy{
        public String toString() {
            return "Fantasy";
        }
    },
    History{
        public String toString() {
            return "History";
        }},
    Horror {
        public String toString() {
            return "Horror";
        }
    },
    Music {
        public String toString() {
            return "Music";
        }
    },
    Mystery {
        public String toString() {
            return "Mystery";
        }
    },
    Romance {
        public String toString() {
            return "Romance";
        }
    },
    ScienceFiction {
        public String toString() {
            return "Science Fiction";
        }
    },
    TV_Movie {
        public String toString() {
            return "TV Movie";
        }
    }
}
